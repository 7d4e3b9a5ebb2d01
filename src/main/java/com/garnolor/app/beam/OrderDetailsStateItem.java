/*
 * Serializable wrapper for one ifMatch flag, read-only and false by default.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class OrderDetailsStateItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ifMatch;

	public boolean isIfMatch() {
		return ifMatch;
	}
}
