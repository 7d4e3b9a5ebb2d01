/*
 * Four order kinds, declared as plain constants without attached values.
 */
package com.garnolor.app.context;

public enum OrderType {
    BOOK_HOTEL_ORDER, DIRECT_PAY_ORDER, PRODUCT_ORDER, TEMPORARY_BOOKING
}
