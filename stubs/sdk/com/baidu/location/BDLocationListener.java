/*
 * Stand-in for the Baidu location SDK, which no registry serves: receives LocationClient's fixes.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
