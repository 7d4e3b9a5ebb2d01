/*
 * Read-only group of facilities: a type name and the FacilitiesItem entries under it.
 */
package com.garnolor.app.beam;

import java.util.List;

public class Facilities {

	private String facilityTypeName;
	private List<FacilitiesItem> subFacilities;

	public String getFacilityTypeName() {
		return facilityTypeName;
	}

	public List<FacilitiesItem> getSubFacilities() {
		return subFacilities;
	}
}
