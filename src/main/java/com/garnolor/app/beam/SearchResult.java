/*
 * One hit in a search result list, carrying ids and texts for hotels, scenic spots, subjects and
 * products side by side, with getters only; int ids left unset read 0 and object fields null.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.ThemeType;

import java.math.BigDecimal;

public class SearchResult {

	private int hotelId;
	private int scenicId;
	private int subjectId;
	private int productId;
	private String pictureUrl;
	private String name;
	private String subTitle;
	private String productName;
	private String productSubtitle;
	private String title;
	private String subhead;
	private String location;
	private String linkUrl;
	/**
	 * BigDecimal keeps the price exact; it is null when the field was never filled.
	 */
	private BigDecimal minPrice;
	/**
	 * Typed as the ThemeType enum here, whereas ThemeData keeps its subject type as a String that
	 * callers compare against ThemeType names.
	 */
	private ThemeType subjectType;

	public int getHotelId() {
		return hotelId;
	}

	public int getScenicId() {
		return scenicId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public int getProductId() {
		return productId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getName() {
		return name;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductSubtitle() {
		return productSubtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getLocation() {
		return location;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public BigDecimal getMinPrice() {
		return minPrice;
	}

	public ThemeType getSubjectType() {
		return subjectType;
	}
}
