package com.garnolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolor.app.net.RequestManager;
import com.garnolor.app.stubserver.StubServer;
import com.garnolor.app.utils.PreferencesOperate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub server for each test, points the app's API_ENDPOINT preference at it and gives the
 * app a fresh Volley queue; helpers wait for replies while the main looper runs, and follow started screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context app;
	protected PreferencesOperate prefs;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = new PreferencesOperate(app);
		prefs.writeSharedPreferences("API_ENDPOINT", server.url());
		Field instance = RequestManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		RequestManager old = (RequestManager) instance.get(null);
		if (old != null) {
			old.getRequestQueue().stop();
			instance.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on Volley's threads). */
	protected void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the requests in flight finish and their replies reach the screens. */
	protected void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(app, cls);
		}
		intent.setClass(app, cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The screen that from started last, launched with the intent it was given. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return launch(expected, next);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		settle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** All texts shown under a view, one line each. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Logs a phone number in through the app's own login calls and stores the token as LoginActivity does. */
	protected void login(String mobile) {
		final String[] result = new String[1];
		com.garnolor.app.net.RequestDataApi api = api();
		api.getVerifyCode(mobile, callBack(result));
		await("verify code", () -> result[0] != null);
		result[0] = null;
		api.operateLogin(mobile, server.lastCode(mobile), callBack(result));
		await("login", () -> result[0] != null);
		try {
			String token = new org.json.JSONObject(result[0]).getJSONObject("customer").getString("token");
			prefs.writeSharedPreferences("token", token);
			prefs.writeSharedPreferences("regTel", mobile);
		} catch (org.json.JSONException e) {
			throw new AssertionError(result[0], e);
		}
	}

	/** The app's API on a plain screen (its loading dialog needs one). */
	protected com.garnolor.app.net.RequestDataApi api() {
		return new com.garnolor.app.net.RequestDataApiImpl(Robolectric.buildActivity(Activity.class).setup().get());
	}

	protected static com.garnolor.app.net.ApiCallBack callBack(final String[] into) {
		return new com.garnolor.app.net.ApiCallBack() {
			@Override
			public void completed(String result) {
				into[0] = result;
			}

			@Override
			public void failed(int httpStatus, String result) {
				into[0] = "failed " + httpStatus + " " + result;
			}
		};
	}
}
