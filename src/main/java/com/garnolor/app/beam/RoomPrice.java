/*
 * One night of a stay: its date as text, its price as a BigDecimal and the room count that
 * PriceAdapter shows.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;

public class RoomPrice {

	private String date;
	private BigDecimal price;
	private int remain;

	public String getDate() {
		return date;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}
}
