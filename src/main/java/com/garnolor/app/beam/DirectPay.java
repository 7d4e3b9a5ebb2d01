/*
 * Serializable record of a direct payment: hotel id, hotel and scenic names, and the consumption
 * and customerPayFee amounts as BigDecimal; serialVersionUID stays 1L.
 */
package com.garnolor.app.beam;

import java.io.Serializable;
import java.math.BigDecimal;

public class DirectPay implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hotelId;
	private String hotelName;
	private String scenicName;
	private BigDecimal consumption;
	private BigDecimal customerPayFee;

	public int getHotelId() {
		return hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getScenicName() {
		return scenicName;
	}

	public BigDecimal getConsumption() {
		return consumption;
	}

	public BigDecimal getCustomerPayFee() {
		return customerPayFee;
	}
}
