/*
 * One room or hotel entry for a list: id, name, picture, overall score, comment and order counts,
 * distance and price, with getters only.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;

public class TempRoom {

	private int responseId;
	private String name;
	private String picture;
	private BigDecimal overallScore;
	private int commentCount;
	private int orderQuantity;
	/**
	 * The distance is held as a String, not a number, so it cannot be compared or sorted without
	 * parsing it first.
	 */
	private String distance;
	private BigDecimal price;

	public int getResponseId() {
		return responseId;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public BigDecimal getOverallScore() {
		return overallScore;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getOrderQuantity() {
		return orderQuantity;
	}

	public String getDistance() {
		return distance;
	}

	public BigDecimal getPrice() {
		return price;
	}
}
