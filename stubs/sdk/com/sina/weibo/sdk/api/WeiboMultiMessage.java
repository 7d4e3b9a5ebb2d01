/*
 * Stand-in for the Weibo SDK, which no registry serves: a text, picture and web page shared together.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
