/*
 * Stand-in for the WeChat open SDK, which no registry serves: an answer from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
