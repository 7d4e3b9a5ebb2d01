/*
 * Serializable, read-only hotel summary: id, name, picture URL, scenic name, subtitle, systemTag,
 * minPrice and overallScore as BigDecimal, distance and discountValue as text, orderQuantity and a
 * tags array.
 */
package com.garnolor.app.beam;

import java.io.Serializable;
import java.math.BigDecimal;

public class Hotel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hotelId;
	private String name;
	private String pictureUrl;
	private String scenicName;
	private String subTitle;
	private String systemTag;
	private BigDecimal minPrice;
	private String distance;
	private String discountValue;
	private BigDecimal overallScore;
	private int orderQuantity;
	/**
	 * getTags returns this array itself, so writes through it change the stored tags; it is null
	 * when never set.
	 */
	private String[] tags;

	public int getHotelId() {
		return hotelId;
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getScenicName() {
		return scenicName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getSystemTag() {
		return systemTag;
	}

	public BigDecimal getMinPrice() {
		return minPrice;
	}

	public String getDistance() {
		return distance;
	}

	public String getDiscountValue() {
		return discountValue;
	}

	public BigDecimal getOverallScore() {
		return overallScore;
	}

	public int getOrderQuantity() {
		return orderQuantity;
	}

	public String[] getTags() {
		return tags;
	}
}
