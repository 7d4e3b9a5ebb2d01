/*
 * One display item of mixed kind: link, product, hotel, scenic and subject fields sit side by side
 * with nested HomeItem entries, colored tags and banner pictures, all read through getters. It is
 * Serializable, but serializing it works only when every list element is serializable too;
 * TagColor is.
 */
package com.garnolor.app.beam;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ViewData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * link and linkUrl are two separate strings, and neither getter falls back to the other when
	 * one is empty.
	 */
	private String link;
	private String linkUrl;
	private String subjectType;
	/**
	 * Declared as ArrayList, which is Serializable, while tags and bannerList are typed only as
	 * List and hold whatever list instance was set.
	 */
	private ArrayList<HomeItem> itemList;
	private String productName;
	private String productRemark;
	private String productSubtitle;
	private String hotelName;
	private String hotelRemark;
	private String name;
	private String title;
	private String subTitle;
	private String pictureUrl;
	/**
	 * price is an exact BigDecimal that reads null when absent, while minPrice is a double that
	 * reads 0.0, so the two need different handling when formatted or compared.
	 */
	private BigDecimal price;
	private double minPrice;
	/**
	 * The int ids read 0 when unset.
	 */
	private int hotelId;
	private int productId;
	private int scenicId;
	private int subjectId;
	private List<TagColor> tags;
	private List<HotelPicture> bannerList;

	public String getLink() {
		return link;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public ArrayList<HomeItem> getItemList() {
		return itemList;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductRemark() {
		return productRemark;
	}

	public String getProductSubtitle() {
		return productSubtitle;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getHotelRemark() {
		return hotelRemark;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public int getHotelId() {
		return hotelId;
	}

	public int getProductId() {
		return productId;
	}

	public int getScenicId() {
		return scenicId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public List<TagColor> getTags() {
		return tags;
	}

	public List<HotelPicture> getBannerList() {
		return bannerList;
	}
}
