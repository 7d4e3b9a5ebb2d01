/*
 * Seven dialog identifiers as plain constants, without values or methods.
 */
package com.garnolor.app.context;

public enum DialogFlag {
    CALENDAR, COUPONS, DISCOUNT_COUPON, ALERT_TIPS, CONFIRM_DIALOG, COUPON_FOUND_ROOM, CHANGE_ENVIRONMENT
}
