/*
 * Read-only item of a BuyNowOrder: its name and a BigDecimal price.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;

public class BuyNowOrderItem {

	private String itemName;
	private BigDecimal itemPrice;

	public String getItemName() {
		return itemName;
	}

	public BigDecimal getItemPrice() {
		return itemPrice;
	}
}
