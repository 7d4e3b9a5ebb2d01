/*
 * One subject in the theme list; FindMoreThemeFragment builds lists of these from JSON with Gson
 * and reads them back from a Bundle through getSerializable, which is why the class is
 * Serializable.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class ThemeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int subjectId;
	/**
	 * A String compared with the ThemeType names SCENIC, HOTEL, PRODUCT, MIXTURE and LINK to
	 * choose the screen to open.
	 */
	private String subjectType;
	private String title;
	private String subhead;
	private String desc;
	private String pictureUrl;
	/**
	 * For a LINK subject FindMoreThemeFragment opens this address in WebActivity; null or empty
	 * opens nothing.
	 */
	private String linkUrl;
	private String[] tags;

	public int getSubjectId() {
		return subjectId;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public String getTitle() {
		return title;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getDesc() {
		return desc;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String[] getTags() {
		return tags;
	}
}
