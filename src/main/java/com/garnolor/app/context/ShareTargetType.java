/*
 * Five kinds of item that can be the target of a share.
 */
package com.garnolor.app.context;

public enum ShareTargetType {
    HOTEL, ORDER, PRODUCT, SUBJECT, SCENIC
}
