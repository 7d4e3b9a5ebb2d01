/*
 * Mutable outing type: an int id and a name, each with a getter and setter and no checks on the
 * values set.
 */
package com.garnolor.app.beam;

public class OutingType {

	private int outingTypeId;
	private String outingTypeName;

	public int getOutingTypeId() {
		return outingTypeId;
	}

	public void setOutingTypeId(int outingTypeId) {
		this.outingTypeId = outingTypeId;
	}

	public String getOutingTypeName() {
		return outingTypeName;
	}

	public void setOutingTypeName(String outingTypeName) {
		this.outingTypeName = outingTypeName;
	}
}
