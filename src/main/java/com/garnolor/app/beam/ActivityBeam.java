/*
 * Read-only holder for one activity entry: picture URL, title, subhead, link and an
 * ActivityStatus; nothing in the class sets its fields.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.ActivityStatus;

public class ActivityBeam {

	private String pictureUrl;
	private String title;
	private String subhead;
	private String link;
	private ActivityStatus activityStatus;

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getLink() {
		return link;
	}

	public ActivityStatus getActivityStatus() {
		return activityStatus;
	}
}
