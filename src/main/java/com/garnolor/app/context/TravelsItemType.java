/*
 * Three travels item kinds declared as constants, with no values.
 */
package com.garnolor.app.context;

public enum TravelsItemType {

    NOTE,
    PHOTO,
    TITLE
}
