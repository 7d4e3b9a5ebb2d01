/*
 * Serializable, read-only order record: ids and number, name and tag, OrderType and OrderState,
 * hotel, three BigDecimal amounts, contact and address text, flags, shopkeeper mobile, Gift, time,
 * duration, a status list and items. A single orderItem and a list orderItems sit side by side.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.OrderType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {

	/**
	 * Fixed at 1L, so any field added here must tolerate being absent in older serialized copies,
	 * where it reads back as its default.
	 */
	private static final long serialVersionUID = 1L;

	private int orderId;
	private String orderNumber;
	private String orderName;
	private String orderTag;
	private OrderType orderType;
	private OrderState orderStatus;
	private int hotelId;
	private String hotelName;
	/**
	 * totalPrice, discount and customerPayFee are BigDecimal so amounts stay exact; nothing here
	 * checks how they relate.
	 */
	private BigDecimal totalPrice;
	private BigDecimal discount;
	private BigDecimal customerPayFee;
	private String contactName;
	private String contactMobile;
	private String remark;
	private String addressRegion;
	private String addressDetail;
	/**
	 * Primitive flags and ints read false or 0 when never set, unlike the object fields, which
	 * read null.
	 */
	private boolean commented;
	private boolean purchaseTwoKilo;
	private String shopKeeperMobile;
	private Gift gift;
	private String orderTime;
	private int duration;
	/**
	 * Holds OrderDetailsStateItem entries; getOrderStatusList returns the stored list itself.
	 */
	private ArrayList<OrderDetailsStateItem> orderStatusList;
	private OrderItem orderItem;
	private List<OrderItem> orderItems;

	public int getOrderId() {
		return orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getOrderTag() {
		return orderTag;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public OrderState getOrderStatus() {
		return orderStatus;
	}

	public int getHotelId() {
		return hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public BigDecimal getCustomerPayFee() {
		return customerPayFee;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getRemark() {
		return remark;
	}

	public String getAddressRegion() {
		return addressRegion;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public boolean isCommented() {
		return commented;
	}

	public boolean isPurchaseTwoKilo() {
		return purchaseTwoKilo;
	}

	public String getShopKeeperMobile() {
		return shopKeeperMobile;
	}

	public Gift getGift() {
		return gift;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public int getDuration() {
		return duration;
	}

	public ArrayList<OrderDetailsStateItem> getOrderStatusList() {
		return orderStatusList;
	}

	public OrderItem getOrderItem() {
		return orderItem;
	}

	public List<OrderItem> getOrderItems() {
		return orderItems;
	}
}
