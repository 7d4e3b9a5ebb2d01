/*
 * One scenic spot inside a subject, with its name, subhead and picture content and three lists,
 * recommended items, hotels and products, each null when the data leaves it out.
 */
package com.garnolor.app.beam;

import java.util.List;

public class ThemeScenic {

	private int scenicId;
	private String scenicName;
	private String subhead;
	private String pictureContent;
	private List<HomeItem> recommendList;
	private List<ThemeHotel> subjectHotels;
	private List<Product> subjectProducts;

	public int getScenicId() {
		return scenicId;
	}

	public String getScenicName() {
		return scenicName;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getPictureContent() {
		return pictureContent;
	}

	public List<HomeItem> getRecommendList() {
		return recommendList;
	}

	public List<ThemeHotel> getSubjectHotels() {
		return subjectHotels;
	}

	public List<Product> getSubjectProducts() {
		return subjectProducts;
	}
}
