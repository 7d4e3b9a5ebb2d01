/*
 * Stand-in for the Weibo SDK, which no registry serves: a text to share.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
