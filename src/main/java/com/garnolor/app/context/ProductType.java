/*
 * Two product kinds: specialty goods and tourism products.
 */
package com.garnolor.app.context;

public enum ProductType {
    /**特产类型*/
    SPECIALTY_PRODUCT,
    /**旅游产品*/
    TOURISM_PRODUCT;
}
