/*
 * Detail of one subject: type, title, text, picture, link, the scenic spots under it and related
 * subjects. Unlike ThemeData it is not Serializable, and subjectType is again a String rather than
 * a ThemeType.
 */
package com.garnolor.app.beam;

import java.util.ArrayList;

public class ThemeDesc {

	private String subjectType;
	private String title;
	private String desc;
	private String pictureUrl;
	private String linkUrl;
	private ArrayList<ThemeScenic> subjectScenics;
	private ArrayList<HomeItem> relevantSubjects;

	public String getSubjectType() {
		return subjectType;
	}

	public String getTitle() {
		return title;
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

	public ArrayList<ThemeScenic> getSubjectScenics() {
		return subjectScenics;
	}

	public ArrayList<HomeItem> getRelevantSubjects() {
		return relevantSubjects;
	}
}
