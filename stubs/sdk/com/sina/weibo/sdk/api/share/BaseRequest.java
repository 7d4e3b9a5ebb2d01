/*
 * Stand-in for the Weibo SDK, which no registry serves: a request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
