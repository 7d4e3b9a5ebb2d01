package com.garnolor.app.context;

/**
 * One constant per result group: scenic, hotel, subject, product.
 */
public enum SearchResultType {
    /**风景搜索结果*/
    SCENIC,
    /**酒店搜索结果*/
    HOTEL,
    /**专题搜索结果*/
    SUBJECT,
    /**专区的搜索结果*/
    PRODUCT;
}
