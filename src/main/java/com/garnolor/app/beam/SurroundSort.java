/*
 * One sort or filter option: name, value and the selected flag can be set, while the distance and
 * time texts, distance bounds, city and scenic ids are read-only.
 */
package com.garnolor.app.beam;

public class SurroundSort {

	private String name;
	private String value;
	/**
	 * Its getter is getSelected, not isSelected, so code that looks up boolean properties by the
	 * is prefix will not find it.
	 */
	private boolean selected;
	private String distanceDesc;
	private String timeDesc;
	/**
	 * Both bounds are ints that read 0 when unset, so a bound of 0 cannot be told apart from a
	 * missing one.
	 */
	private int minDistance;
	private int maxDistance;
	private int cityId;
	private int scenicId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getDistanceDesc() {
		return distanceDesc;
	}

	public String getTimeDesc() {
		return timeDesc;
	}

	public int getMinDistance() {
		return minDistance;
	}

	public int getMaxDistance() {
		return maxDistance;
	}

	public int getCityId() {
		return cityId;
	}

	public int getScenicId() {
		return scenicId;
	}
}
