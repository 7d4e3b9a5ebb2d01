/*
 * Text, link, picture and icon for one share, held as plain strings with getters only; any field
 * left unset reads as null.
 */
package com.garnolor.app.beam;

public class Share {

	private String title;
	private String content;
	private String linkUrl;
	private String pictureUrl;
	private String icon;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getIcon() {
		return icon;
	}
}
