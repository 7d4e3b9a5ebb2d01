/*
 * Stand-in for the Weibo SDK, which no registry serves: the Weibo app's answer to a request.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
	public String transaction;
}
