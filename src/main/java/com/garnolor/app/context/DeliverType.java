/*
 * Two delivery options, free or charged, with no extra data.
 */
package com.garnolor.app.context;

public enum DeliverType {
    FREE, CHARGE
}
