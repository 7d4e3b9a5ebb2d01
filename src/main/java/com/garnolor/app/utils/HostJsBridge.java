package com.garnolor.app.utils;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONArray;

/**
 * Lets a page's script reach the public static methods of {@link HostJsScope}. WebActivity adds it
 * to its WebView under the name {@link #NAME}, so a page calls for example
 * {@code HostApp.call("showHotelDetail", "[12]")}: the method name, then its arguments after the
 * WebView as a JSON array. The call runs on the UI thread; a name or argument list that matches no
 * method is logged and ignored.
 */
public class HostJsBridge {

	public static final String NAME = "HostApp";
	private static final String TAG = "HostJsBridge";

	private final WebView webView;

	public HostJsBridge(WebView webView) {
		this.webView = webView;
	}

	@JavascriptInterface
	public void call(final String method, final String args) {
		// Script calls arrive on the WebView's bridge thread; the scope opens screens and
		// dialogs, so it runs on the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				invoke(method, args);
			}
		});
	}

	private void invoke(String name, String argsJson) {
		try {
			JSONArray args = argsJson == null || argsJson.trim().equals("") ? new JSONArray()
					: new JSONArray(argsJson);
			for (Method method : HostJsScope.class.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
						|| types.length != args.length() + 1 || types[0] != WebView.class) {
					continue;
				}
				Object[] values = new Object[types.length];
				values[0] = webView;
				for (int i = 0; i < args.length(); i++) {
					Class<?> type = types[i + 1];
					if (type == int.class || type == Integer.class) {
						values[i + 1] = args.getInt(i);
					} else if (type == String.class) {
						values[i + 1] = args.isNull(i) ? null : args.getString(i);
					} else {
						values[i + 1] = args.get(i);
					}
				}
				method.invoke(null, values);
				return;
			}
			Log.w(TAG, "no HostJsScope method " + name + " for " + argsJson);
		} catch (Exception e) {
			Log.w(TAG, "call " + name + " failed", e);
		}
	}
}
