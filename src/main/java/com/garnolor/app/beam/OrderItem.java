/*
 * Serializable, read-only order line with room fields (id, name, arrive and leave times, duration,
 * room counts, costDetail) and item fields (consume time, detail, name, BigDecimal price,
 * quantity, productId).
 */
package com.garnolor.app.beam;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All int fields read 0 when unset, so a 0 roomId or productId cannot be told apart from an
	 * absent one.
	 */
	private int roomId;
	private String roomName;
	/**
	 * Times are kept as strings, not parsed dates.
	 */
	private String arriveTime;
	private String leaveTime;
	private int duration;
	private int roomCount;
	private int availableRoomCount;
	private String costDetail;
	private String consumeTime;
	private String itemDetail;
	private String itemName;
	private BigDecimal itemPrice;
	private int purchaseQuantity;
	private int productId;

	public int getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public int getDuration() {
		return duration;
	}

	public int getRoomCount() {
		return roomCount;
	}

	public int getAvailableRoomCount() {
		return availableRoomCount;
	}

	public String getCostDetail() {
		return costDetail;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public String getItemDetail() {
		return itemDetail;
	}

	public String getItemName() {
		return itemName;
	}

	public BigDecimal getItemPrice() {
		return itemPrice;
	}

	public int getPurchaseQuantity() {
		return purchaseQuantity;
	}

	public int getProductId() {
		return productId;
	}
}
