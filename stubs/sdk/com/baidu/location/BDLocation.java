/*
 * Stand-in for the Baidu location SDK, which no registry serves: one location fix.
 */
package com.baidu.location;

public class BDLocation {

	/** Baidu's documented code of a successful network fix. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getRadius() {
		return 30f;
	}

	public int getLocType() {
		return TypeNetWorkLocation;
	}
}
