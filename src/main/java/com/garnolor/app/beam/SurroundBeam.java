/*
 * Groups three lists for one response, outing types, recommended hotel pictures and hotels, each
 * exposed by a getter and null until filled.
 */
package com.garnolor.app.beam;

import java.util.ArrayList;

public class SurroundBeam {

	private ArrayList<OutingType> outingTypeList;
	private ArrayList<HotelPicture> recommendHotelList;
	private ArrayList<Hotel> hotelList;

	public ArrayList<OutingType> getOutingTypeList() {
		return outingTypeList;
	}

	public ArrayList<HotelPicture> getRecommendHotelList() {
		return recommendHotelList;
	}

	public ArrayList<Hotel> getHotelList() {
		return hotelList;
	}
}
