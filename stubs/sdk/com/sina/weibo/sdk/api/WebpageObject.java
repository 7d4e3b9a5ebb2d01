/*
 * Stand-in for the Weibo SDK, which no registry serves: a web page to share.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
