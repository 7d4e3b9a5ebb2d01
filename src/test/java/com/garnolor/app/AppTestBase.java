package com.garnolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolor.app.net.RequestManager;
import com.garnolor.app.stubserver.StubServer;
import com.garnolor.app.utils.PreferencesOperate;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Starts the stub server for each test, points the app's API_ENDPOINT preference at it and gives the
 * app a fresh Volley queue and local broadcasts without earlier tests' receivers; helpers wait for replies while the main looper runs, and follow started screens.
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
		Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
		local.setAccessible(true);
		local.set(null, null);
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

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void tap(View v) {
		v.performClick();
		settle();
	}

	/** A row's view as its adapter makes it, counted without the list's headers. */
	protected static View rowView(AdapterView<?> l, int i) {
		int p = i + (l instanceof ListView ? ((ListView) l).getHeaderViewsCount() : 0);
		return l.getAdapter().getView(p, null, l);
	}

	/** Taps a row, counted without the list's headers. */
	protected void tap(AdapterView<?> l, int i) {
		int p = i + (l instanceof ListView ? ((ListView) l).getHeaderViewsCount() : 0);
		l.performItemClick(rowView(l, i), p, l.getItemIdAtPosition(p));
		settle();
	}

	/** The screen started last from `from` (waiting for it), as an intent (its class checked), without opening it. */
	protected Intent started(Activity from, Class<?> cls) {
		await(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The content of the popup window opened last. */
	protected View popup() {
		return shadowOf((Application) app).getLatestPopupWindow().getContentView();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The user scrolls to the end of the list and lets go. */
	protected void scrollToEnd(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		int n = l.getAdapter().getCount();
		p.onScroll(l, 0, n, n);
		p.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** A finger drags the list down from its top and lets go. */
	protected void pullDown(PullToRefreshListView p) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, 10 + 30 * i, 0));
		}
		settle();
	}

	/** Points the app at a closed port, so that every request fails, or back at the server. */
	protected void offline(boolean off) {
		prefs.writeSharedPreferences("API_ENDPOINT", off ? "http://127.0.0.1:1" : server.url());
	}

	/** Taps 确认支付 and runs the screen's tasks one by one until the server's pay parameters are in. */
	protected void startPaying(Activity pay) throws InterruptedException {
		View confirm = pay.findViewById(R.id.confirm_pay);
		confirm.performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 15000; !confirm.isEnabled(); ) {
			assertTrue("pay parameters", System.currentTimeMillis() < end);
			if (main.isIdle()) Thread.sleep(10);
			else main.runOneTask();
		}
	}

	protected static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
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
		com.garnolor.app.net.RequestDataApi api = api();
		call(cb -> api.getVerifyCode(mobile, cb));
		String reply = call(cb -> api.operateLogin(mobile, server.lastCode(mobile), cb));
		try {
			String token = new org.json.JSONObject(reply).getJSONObject("customer").getString("token");
			prefs.writeSharedPreferences("token", token);
			prefs.writeSharedPreferences("regTel", mobile);
		} catch (org.json.JSONException e) {
			throw new AssertionError(reply, e);
		}
	}

	/** The app's API on a plain screen (its loading dialog needs one). */
	protected com.garnolor.app.net.RequestDataApi api() {
		return new com.garnolor.app.net.RequestDataApiImpl(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Makes one API call and waits for its reply; a failure reads "failed STATUS TEXT". */
	protected String call(Consumer<com.garnolor.app.net.ApiCallBack> request) {
		String[] r = new String[1];
		request.accept(callBack(r));
		await("reply", () -> r[0] != null);
		return r[0];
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
