/*
 * Read-only full hotel record combining text fields, counts, a BigDecimal overallScore, two
 * hasMore flags, a tags array and lists of pictures, comments and facilities. Unlike Hotel it is
 * not Serializable, so it cannot go where Java serialization is required.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HotelDetails {

	private int hotelId;
	private String name;
	private String address;
	private String shopKeeperAvatar;
	private String head;
	private String subTitle;
	private String introductionTitle;
	private String introduction;
	private String pictureUrl;
	private String scenicName;
	/**
	 * Latitude and longitude are kept as strings, so callers must parse them before any numeric
	 * use.
	 */
	private String latitude;
	private String longitude;
	/**
	 * commentCount is text while pageView and orderQuantity are ints.
	 */
	private String commentCount;
	private int pageView;
	private int orderQuantity;
	private BigDecimal overallScore;
	/**
	 * Both flags are primitives and read false unless set.
	 */
	private boolean hasMoreFacilities;
	private boolean hasMoreComments;
	private String[] tags;
	/**
	 * The list getters return the stored lists themselves; facilities is declared as ArrayList,
	 * the others as List.
	 */
	private List<HotelPicture> pictures;
	private List<Comments> comments;
	private ArrayList<FacilitiesItem> facilities;

	public int getHotelId() {
		return hotelId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getShopKeeperAvatar() {
		return shopKeeperAvatar;
	}

	public String getHead() {
		return head;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getIntroductionTitle() {
		return introductionTitle;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getScenicName() {
		return scenicName;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public int getPageView() {
		return pageView;
	}

	public int getOrderQuantity() {
		return orderQuantity;
	}

	public BigDecimal getOverallScore() {
		return overallScore;
	}

	public boolean isHasMoreFacilities() {
		return hasMoreFacilities;
	}

	public boolean isHasMoreComments() {
		return hasMoreComments;
	}

	public String[] getTags() {
		return tags;
	}

	public List<HotelPicture> getPictures() {
		return pictures;
	}

	public List<Comments> getComments() {
		return comments;
	}

	public ArrayList<FacilitiesItem> getFacilities() {
		return facilities;
	}
}
