package com.garnolor.app.context;

/**
 * MIXTURE covers themes that mix the other kinds; it is declared last.
 */
public enum ThemeType {
    /**风景主题*/
    SCENIC,
    /**酒店主题*/
    HOTEL,
    /**一链通版主题*/
    LINK, 
    /**专区主题*/
    PRODUCT,
    /**混合主题*/
    MIXTURE;
}
