/*
 * A tag with two name and icon pairs, name/icon and tagName/tagIcon, plus a numeric tagId, all
 * read-only.
 */
package com.garnolor.app.beam;

public class Tag {

	private String name;
	private String icon;
	private int tagId;
	private String tagName;
	private String tagIcon;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public String getTagIcon() {
		return tagIcon;
	}
}
