package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.view.MapMsgView;

/**
 * The hotel on the map: centred on its position, with a marker and the hotel name above it. Needs
 * the extras "latitude" and "longitude" (double) and "hotelName".
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before the layout with its MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);

		Bundle bundle = getIntent().getExtras();
		double latitude = bundle.getDouble("latitude");
		double longitude = bundle.getDouble("longitude");
		String hotelName = bundle.getString("hotelName");

		((TextView) findViewById(R.id.map_title)).setText(hotelName);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		LatLng point = new LatLng(latitude, longitude);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_mark_notify);
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(bitmap));
		// The name window sits just above the marker.
		mBaiduMap.showInfoWindow(new InfoWindow(new MapMsgView(this, hotelName), point, -20));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
