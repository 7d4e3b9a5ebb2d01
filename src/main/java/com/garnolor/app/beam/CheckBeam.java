/*
 * Read-only, Serializable record of one direct-pay entry: ids, status, hotel and scenic names,
 * three BigDecimal amounts, consume time, a Gift and the bdDemo flag.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.OrderState;

import java.io.Serializable;
import java.math.BigDecimal;

public class CheckBeam implements Serializable {

	/**
	 * Kept at 1L so serialized copies stay compatible across field changes; fields absent from a
	 * stream read back as their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int directPayId;
	private String directPayNumber;
	private OrderState directPayStatus;
	private int hotelId;
	private String hotelName;
	private String scenicName;
	private BigDecimal consumption;
	private BigDecimal discount;
	private BigDecimal customerPayFee;
	private String consumeTime;
	private Gift gift;
	/**
	 * A primitive, so it reads false when never set.
	 */
	private boolean bdDemo;

	public int getDirectPayId() {
		return directPayId;
	}

	public String getDirectPayNumber() {
		return directPayNumber;
	}

	public OrderState getDirectPayStatus() {
		return directPayStatus;
	}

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

	public BigDecimal getDiscount() {
		return discount;
	}

	public BigDecimal getCustomerPayFee() {
		return customerPayFee;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public Gift getGift() {
		return gift;
	}

	public boolean isBdDemo() {
		return bdDemo;
	}
}
