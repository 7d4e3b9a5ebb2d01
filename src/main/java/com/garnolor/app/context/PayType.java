/*
 * Three payment method constants, with no data or behaviour attached.
 */
package com.garnolor.app.context;

public enum PayType {
    COUPON, ALIPAY, WXPAY
}
