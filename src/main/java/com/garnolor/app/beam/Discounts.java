/*
 * Read-only discount line: its name and value, both kept as text.
 */
package com.garnolor.app.beam;

public class Discounts {

	private String discountName;
	private String discountValue;

	public String getDiscountName() {
		return discountName;
	}

	public String getDiscountValue() {
		return discountValue;
	}
}
