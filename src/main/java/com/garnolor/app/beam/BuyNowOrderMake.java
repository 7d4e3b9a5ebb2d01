/*
 * Read-only bundle of a BuyNowOrder, its Discounts list and the coupons held in AvailableDiscount.
 */
package com.garnolor.app.beam;

import java.util.ArrayList;

public class BuyNowOrderMake {

	private BuyNowOrder order;
	private AvailableDiscount availableDiscount;
	private ArrayList<Discounts> discounts;

	public BuyNowOrder getOrder() {
		return order;
	}

	public AvailableDiscount getAvailableDiscount() {
		return availableDiscount;
	}

	public ArrayList<Discounts> getDiscounts() {
		return discounts;
	}

	/**
	 * Wraps the Coupon list one level deeper, so callers reach it through
	 * getAvailableDiscount().getCoupons().
	 */
	public static class AvailableDiscount {

		private ArrayList<Coupon> coupons;

		public ArrayList<Coupon> getCoupons() {
			return coupons;
		}
	}
}
