/*
 * Read-only facility: id kept as a string, name and icon, all text.
 */
package com.garnolor.app.beam;

public class FacilitiesItem {

	private String facilityId;
	private String name;
	private String icon;

	public String getFacilityId() {
		return facilityId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
