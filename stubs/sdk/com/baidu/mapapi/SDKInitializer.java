/*
 * Stand-in for the Baidu map SDK, which no registry serves: initialization has nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
