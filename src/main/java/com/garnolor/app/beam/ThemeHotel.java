/*
 * A hotel listed under a subject's scenic spot: id, name, picture, text, a distance string and the
 * lowest price as an exact BigDecimal, with getters only.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;

public class ThemeHotel {

	private int hotelId;
	private String hotelName;
	private String pictureUrl;
	private String desc;
	private String distance;
	private BigDecimal minPrice;

	public int getHotelId() {
		return hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getDistance() {
		return distance;
	}

	public BigDecimal getMinPrice() {
		return minPrice;
	}
}
