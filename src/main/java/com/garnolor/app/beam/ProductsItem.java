/*
 * Serializable, read-only option of a Product: its productItemId, itemName and stock, the last
 * kept as a string.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class ProductsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int productItemId;
	private String itemName;
	private String stock;

	public int getProductItemId() {
		return productItemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getStock() {
		return stock;
	}
}
