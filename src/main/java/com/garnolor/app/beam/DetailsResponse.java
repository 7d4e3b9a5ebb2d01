/*
 * Read-only details record: hotel and room names, customer mobile, introduction, arrive and leave
 * times as text, baseCount, a BigDecimal price and lists of HotelPicture and FacilitiesItem.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DetailsResponse {

	private int hotelId;
	private String hotelName;
	private String roomName;
	private String customerMobile;
	private String introduction;
	private String arriveTime;
	private String leaveTime;
	private int baseCount;
	private BigDecimal price;
	/**
	 * The two lists have different declared types, pictures as List and facilities as ArrayList;
	 * both getters return the stored list itself.
	 */
	private List<HotelPicture> pictures;
	private ArrayList<FacilitiesItem> facilities;

	public int getHotelId() {
		return hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public int getBaseCount() {
		return baseCount;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public List<HotelPicture> getPictures() {
		return pictures;
	}

	public ArrayList<FacilitiesItem> getFacilities() {
		return facilities;
	}
}
