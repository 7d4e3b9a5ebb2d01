/*
 * Serializable gift with icon and link strings, both read-only; held by CheckBeam and Order.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class Gift implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;
	private String link;

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}
}
