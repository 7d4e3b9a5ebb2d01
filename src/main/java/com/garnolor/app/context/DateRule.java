/*
 * Three date rules: none, a non-specific selected date range, or an exact booking date.
 */
package com.garnolor.app.context;

public enum DateRule {
    NONE,
    /** 选择日期（支持连续日期，但不是特指具体某年某月某日）*/
    SELECT,
    /** 预订日期（特指具体某年某月某日）*/
    BOOK;
}
