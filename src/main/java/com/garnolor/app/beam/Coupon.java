/*
 * Serializable coupon with an id, a BigDecimal value, title, rule text, expiry and use times as
 * strings, used and expired flags and a CouponType.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.CouponType;

import java.io.Serializable;
import java.math.BigDecimal;

public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;

	private int couponId;
	/**
	 * BigDecimal keeps the coupon value exact rather than rounded as a double would be.
	 */
	private BigDecimal value;
	private String title;
	private String rule;
	private String expireTime;
	private String usedTime;
	private boolean used;
	private boolean expired;
	/**
	 * The only mutable field, toggled through setChecked; as a primitive it starts false.
	 */
	private boolean checked;
	private CouponType couponType;

	public int getCouponId() {
		return couponId;
	}

	public BigDecimal getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	public String getRule() {
		return rule;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getUsedTime() {
		return usedTime;
	}

	public boolean isUsed() {
		return used;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public CouponType getCouponType() {
		return couponType;
	}
}
