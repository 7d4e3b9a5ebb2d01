/*
 * Stand-in for the Baidu map SDK, which no registry serves: a marker picture, kept as its resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Not in the real SDK: lets tests tell the pictures apart. */
	public int getResourceId() {
		return resourceId;
	}
}
