/*
 * Serializable hotel picture with its hotel id, name, link and a URL; the URL is the only field
 * with a setter, so it can be replaced after creation.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class HotelPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hotelId;
	private String name;
	private String pictureUrl;
	private String link;

	public int getHotelId() {
		return hotelId;
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getLink() {
		return link;
	}
}
