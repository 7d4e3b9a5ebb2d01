/*
 * Room offer with id, name, bedType, area, BigDecimal minPrice and originalPrice, ensure and
 * package descriptions, and an availability flag; only isSelected can change after creation.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;

public class Room {

	private int roomId;
	private String name;
	private String bedType;
	private String area;
	private BigDecimal minPrice;
	private BigDecimal originalPrice;
	private String ensureDesc;
	private String packageDesc;
	private boolean roomAvailable;
	/**
	 * A primitive, so it starts false; its getter is named getIsSelected rather than isIsSelected.
	 */
	private boolean isSelected;

	public int getRoomId() {
		return roomId;
	}

	public String getName() {
		return name;
	}

	public String getBedType() {
		return bedType;
	}

	public String getArea() {
		return area;
	}

	public BigDecimal getMinPrice() {
		return minPrice;
	}

	public BigDecimal getOriginalPrice() {
		return originalPrice;
	}

	public String getEnsureDesc() {
		return ensureDesc;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public boolean isRoomAvailable() {
		return roomAvailable;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
