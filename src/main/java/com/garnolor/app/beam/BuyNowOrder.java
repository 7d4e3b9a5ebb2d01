/*
 * Read-only order summary: a list of items, totalPrice kept as text and customerPayFee as an exact
 * BigDecimal.
 */
package com.garnolor.app.beam;

import java.math.BigDecimal;
import java.util.List;

public class BuyNowOrder {

	private List<BuyNowOrderItem> orderItems;
	private String totalPrice;
	private BigDecimal customerPayFee;

	public List<BuyNowOrderItem> getOrderItems() {
		return orderItems;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public BigDecimal getCustomerPayFee() {
		return customerPayFee;
	}
}
