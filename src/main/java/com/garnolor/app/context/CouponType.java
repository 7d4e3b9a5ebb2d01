/*
 * Four coupon kinds as bare constants, with no attached values.
 */
package com.garnolor.app.context;

public enum CouponType {
    NO_LIMIT_COUPON, BOOK_HOTEL_COUPON, BD_DEMO_COUPON, DIRECT_PAY_COUPON
}
