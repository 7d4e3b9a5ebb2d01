/*
 * Stand-in for the Baidu map SDK, which no registry serves: the status a BaiduMap was last moved to.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}
}
