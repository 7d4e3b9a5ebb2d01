/*
 * Stand-in for the Baidu location SDK, which no registry serves: start() reports one fix to the
 * registered listeners through a post on the main thread (unless stop() comes first). The fix is a
 * test position taken from the default SharedPreferences: "testLatitude", "testLongitude" (numbers,
 * stored as strings or numbers) and "testAddress"; without them it is central Hangzhou. The same
 * coordinates are reported whatever coordinate type the option asks for.
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final double DEFAULT_LATITUDE = 30.2741;
	private static final double DEFAULT_LONGITUDE = 120.1551;
	private static final String DEFAULT_ADDRESS = "浙江省杭州市";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = readTestLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation readTestLocation() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		double latitude = readDouble(prefs, "testLatitude", DEFAULT_LATITUDE);
		double longitude = readDouble(prefs, "testLongitude", DEFAULT_LONGITUDE);
		Object address = prefs.getAll().get("testAddress");
		return new BDLocation(latitude, longitude, address != null ? address.toString() : DEFAULT_ADDRESS);
	}

	private static double readDouble(SharedPreferences prefs, String key, double defaultValue) {
		Object value = prefs.getAll().get(key);
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value != null && value.toString().length() > 0)
			return Double.parseDouble(value.toString());
		return defaultValue;
	}
}
