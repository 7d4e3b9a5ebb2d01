/*
 * City entry with a fixed id and name plus two mutable fields, sortLetters and the chenked flag,
 * that callers set after creation.
 */
package com.garnolor.app.beam;

public class City {

	private int cityId;
	private String name;
	private String sortLetters;
	private boolean chenked;

	public int getCityId() {
		return cityId;
	}

	public String getName() {
		return name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isChenked() {
		return chenked;
	}

	public void setChenked(boolean chenked) {
		this.chenked = chenked;
	}
}
