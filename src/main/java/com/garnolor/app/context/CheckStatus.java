/*
 * Three named constants, carrying no data or methods of their own.
 */
package com.garnolor.app.context;

public enum CheckStatus {
    NO_REQUEST, FINDING_HOTEL, NOT_FOUND
}
