/*
 * One travel note: ids, title, summary, header image, author name and avatar, a date string and
 * its sections as TravelsDetails, each made of TravelsItem blocks. Read-only; the date stays a
 * String, so nothing here parses it.
 */
package com.garnolor.app.beam;

import java.util.List;

public class TravelsBeam {

	private int tripId;
	private int recommendId;
	private String title;
	private String summary;
	private String headerImage;
	private String userAvatar;
	private String user;
	private String date;
	private List<TravelsDetails> trips;

	public int getTripId() {
		return tripId;
	}

	public int getRecommendId() {
		return recommendId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUser() {
		return user;
	}

	public String getDate() {
		return date;
	}

	public List<TravelsDetails> getTrips() {
		return trips;
	}
}
