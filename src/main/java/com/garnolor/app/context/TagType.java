/*
 * Three tag kinds declared as plain constants, with no values.
 */
package com.garnolor.app.context;

public enum TagType {
    CITY, SCENIC, FEATURE
}
