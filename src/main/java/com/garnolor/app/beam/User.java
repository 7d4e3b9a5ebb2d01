/*
 * Account data: a Customer record and the list of coupons, read-only. Customer keeps its id as a
 * String, unlike the int ids elsewhere in this package.
 */
package com.garnolor.app.beam;

import java.util.List;

public class User {

	private Customer customer;
	private List<Coupon> coupons;

	public Customer getCustomer() {
		return customer;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public static class Customer {

		private String customerId;
		private String name;
		private String mobile;
		private String token;

		public String getCustomerId() {
			return customerId;
		}

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}

		public String getToken() {
			return token;
		}
	}
}
