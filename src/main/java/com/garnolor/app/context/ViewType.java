/*
 * Seven view kinds as plain constants, carrying no data or methods.
 */
package com.garnolor.app.context;

public enum ViewType {
    BANNER, ACTIVITY, SUBJECT, SCENIC, FEATURE, PRODUCT, HOTEL
}
