/*
 * Checks how the app starts and where outside events lead: a launcher start, a shared link, push
 * messages, a stored room request, update checks and a missing network. Custom shadows from
 * StartApp are installed for the tab classes. Tests follow the app's own navigation one screen at
 * a time: next waits for the intent the last screen started and launches it with its extras. tab
 * reads the activity inside MainActivity's current tab, and shown finds a showing dialog by its
 * text. Preferences, the login helper and the test server come from AppTestBase.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.StartApp;
import com.garnolor.app.activity.BookOrderDetailsActivity;
import com.garnolor.app.activity.CouponsListActivity;
import com.garnolor.app.activity.FindMoreActivity;
import com.garnolor.app.activity.FoundRoomActivity;
import com.garnolor.app.activity.HomeNewActivity;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.activity.LoginActivity;
import com.garnolor.app.activity.MainActivity;
import com.garnolor.app.activity.MeActivity;
import com.garnolor.app.activity.ProductDetailsActivity;
import com.garnolor.app.activity.StartActivity;
import com.garnolor.app.activity.SurroundingNewActivity;
import com.garnolor.app.activity.ThemeDescActivity;
import com.garnolor.app.activity.ThemeMixActivity;
import com.garnolor.app.activity.ThemeProductActivity;
import com.garnolor.app.activity.ThemeScenicDetailsActivity;
import com.garnolor.app.activity.WebActivity;
import com.garnolor.app.net.RequestDataApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import cn.jpush.android.api.JPushInterface;

/** Jobs A1–A6: the start, a shared link, push messages, the room-request resume, the update check, the offline warning. */
@Config(qualifiers = "w360dp-h640dp", shadows = {StartApp.RealTabActivity.class, StartApp.RealTabHost.class,
		StartApp.RealTabSpec.class, StartApp.NoSandbox.class})
public class StartJobsTest extends AppTestBase {
	// Mobile number used to log in and as the order contact.
	private static final String ME = "13900000007";

	/** The screen the last one started (the splash starts its successor from its timer thread). */
	private Activity next(Activity from) throws Exception {
		// Peeking leaves the intent in place while waiting; the next line then takes it, so later
		// calls see only newer intents.
		await("the screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Turns the intent's component class name back into a class, so the started screen gets
		// the same intent with all its extras.
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	private Activity tab(MainActivity main) {
		// The tab host runs each tab as a child activity; the local activity manager holds the one
		// in front.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** MainActivity as the push SDK opens it, with the message's extra JSON. */
	private MainActivity push(String extra) {
		return launch(MainActivity.class, new Intent().putExtra(JPushInterface.EXTRA_EXTRA, extra));
	}

	/** The dialog on screen that shows the text, or null. */
	private static Dialog shown(String text) {
		// The shadow list keeps dialogs shown earlier in the test, so isShowing filters out the
		// ones already closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	// Changes the versionCode the package manager reports for this app, which the start and update
	// checks compare against.
	private void installedVersion(int code) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	@Test
	public void laterStartsGoStraightToMainAndAVersionChangeShowsTheIntroAgain() throws Exception {
		// what the first run (StartApp) leaves behind
		prefs.writeSharedPreferences("versionCode", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		prefs.writeSharedPreferences("first_time", false);
		prefs.writeSharedPreferences("locationCityId", 310100);
		prefs.writeSharedPreferences("locationCityName", "上海");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = next(launch(StartActivity.class, launcher));
		assertTrue(welcome.isFinishing());
		MainActivity main = (MainActivity) next(welcome);
		assertEquals(HomeNewActivity.class, tab(main).getClass());
		await("home feed", () -> screen(main).contains("上海"));

		// An installed version one higher counts as a new version: the three-page intro shows,
		// nothing is started, and the stored city is reset from 上海 to 杭州.
		installedVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1);
		welcome = next(launch(StartActivity.class, launcher));
		assertFalse(welcome.isFinishing());
		assertEquals(3, ((ViewPager) welcome.findViewById(R.id.welcome_pager)).getAdapter().getCount());
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		assertEquals("杭州", prefs.readString("locationCityName"));
		assertEquals(330100, prefs.readInt("locationCityId"));
	}

	@Test
	public void radioButtonsSwitchTheTabs() {
		MainActivity main = launch(MainActivity.class, null);
		Class<?>[] tabs = {HomeNewActivity.class, SurroundingNewActivity.class, FoundRoomActivity.class, FindMoreActivity.class, MeActivity.class};
		String[] shows = {"春季踏青季", "上海", "马上找房", "杭州必游景点", "我的优惠券"};
		int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			// Button i opens tab (i + 1) % 5; for example, i = 4 is radio_button0, which opens tab
			// 0, the home screen.
			int t = (i + 1) % 5;
			assertEquals(t, main.getTabHost().getCurrentTab());
			assertEquals(tabs[t], tab(main).getClass());
			await(shows[t], () -> screen(main).contains(shows[t]));
		}
		// With a network present, no offline warning appears.
		assertNull(shown("网络连接不可用"));
	}

	@Test
	public void aSharedHotelLinkOpensThatHotelAfterTheIntro() throws Exception {
		// The link must resolve to StartActivity, so it goes through the intro before MainActivity
		// opens hotel 12.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("garnolor://share?target=HOTEL&targetId=12"));
		ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
		assertEquals(StartActivity.class.getName(), handler.activityInfo.name);
		Activity welcome = next(launch(StartActivity.class, view));
		// Two swipes reach the third and last intro page, after which the welcome screen starts
		// MainActivity.
		StartApp.swipe(welcome.findViewById(R.id.welcome_pager));
		StartApp.swipe(welcome.findViewById(R.id.welcome_pager));
		MainActivity main = (MainActivity) next(welcome);
		HotelDetailsActivity hotel = (HotelDetailsActivity) next(main);
		assertEquals(12, hotel.getIntent().getIntExtra("hotelId", 0));
		await("hotel", () -> screen(hotel).contains("断桥云舍"));
	}

	@Test
	public void pushMessagesOpenTheirScreens() throws Exception {
		// coupon soon to expire: log in first, then the coupon list
		assertEquals(LoginActivity.class, next(push("{\"notifyType\":\"CouponSoonToExpire\"}")).getClass());
		login(ME);
		Activity coupons = next(push("{\"notifyType\":\"CouponSoonToExpire\"}"));
		assertEquals(CouponsListActivity.class, coupons.getClass());
		await("coupons", () -> screen(coupons).contains("新人礼券"));

		RequestDataApi api = api();
		// Places a real order through the API so the push below refers to an order id the server
		// knows.
		JSONObject item = new JSONObject().put("roomId", 121).put("roomCount", 1)
				.put("arriveTime", LocalDate.now() + " 00:00:00").put("leaveTime", LocalDate.now().plusDays(1) + " 00:00:00");
		JSONObject order = new JSONObject().put("hotelId", 12).put("contactName", "张三").put("contactMobile", ME)
				.put("remark", "").put("orderItems", new JSONArray().put(item));
		String s = new JSONObject().put("order", order).put("discounts", new JSONArray()).toString();
		// The reply's order field is itself a JSON string, so it is parsed a second time to reach
		// orderId.
		int orderId = new JSONObject(new JSONObject(call(cb -> api.submitOrder(s, cb))).getString("order")).getInt("orderId");
		Activity details = next(push("{\"notifyType\":\"orderStatusChanged\",\"OrderId\":" + orderId + ",\"OrderStatus\":\"UNPAID\"}"));
		assertEquals(BookOrderDetailsActivity.class, details.getClass());
		await("order", () -> screen(details).contains("断桥云舍") && screen(details).contains("云舍大床房 1间1晚"));
		// a status the app does not know still opens the order
		Activity unknown = next(push("{\"notifyType\":\"orderStatusChanged\",\"OrderId\":" + orderId + ",\"OrderStatus\":\"ON_HOLD\"}"));
		assertEquals(BookOrderDetailsActivity.class, unknown.getClass());
		await("order", () -> screen(unknown).contains("断桥云舍"));

		// bookResponse opens no new screen; it switches MainActivity to the room-finding tab and
		// checks its radio button.
		MainActivity main = push("{\"notifyType\":\"bookResponse\"}");
		assertEquals(FoundRoomActivity.class, tab(main).getClass());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button2)).isChecked());

		// Each row gives a subject id, the screen its push should open and a text that screen
		// shows; subject 203 is checked separately because it opens a web page.
		Object[][] subjects = {{201, ThemeScenicDetailsActivity.class, "第一次来杭州，这几处一定要去。"}, {202, ThemeDescActivity.class, "推窗见湖的好酒店。"},
				{204, ThemeProductActivity.class, "茶叶、糕点与一日游。"}, {205, ThemeMixActivity.class, "两天一夜的周末安排。"}};
		for (Object[] subject : subjects) {
			Activity theme = next(push("{\"notifyType\":\"showSubjectDetail\",\"subjectId\":" + subject[0] + "}"));
			assertEquals(subject[1], theme.getClass());
			await("subject " + subject[0], () -> screen(theme).contains((String) subject[2]));
		}
		main = push("{\"notifyType\":\"showSubjectDetail\",\"subjectId\":203}");
		Activity link = next(main);
		assertEquals(WebActivity.class, link.getClass());
		// The web view loads the page URL from the server's test data.
		assertEquals(server.url() + "/page/summer", shadowOf((WebView) link.findViewById(R.id.web_view)).getLastLoadedUrl());
		// the "me" tab still opens the Me screen afterwards
		click(main, R.id.radio_button4);
		assertEquals(MeActivity.class, tab(main).getClass());

		Activity product = next(push("{\"notifyType\":\"showProductDetail\",\"productId\":101}"));
		assertEquals(ProductDetailsActivity.class, product.getClass());
		await("product", () -> screen(product).contains("西湖游船+雷峰塔一日游"));
		String page = server.url() + "/page/spring";
		// A banner push carries its page URL in contentPicture, and the web view loads it exactly
		// as given.
		Activity web = next(push("{\"notifyType\":\"showBannerDetail\",\"contentPicture\":\"" + page + "\"}"));
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

		// A push without notifyType opens MainActivity and nothing more.
		main = push("{\"title\":\"no type\"}");
		assertNull(shadowOf((Activity) main).peekNextStartedActivity());
	}

	/** What FoundRoomActivity leaves when the app is closed during a request for rooms at 千岛湖 (two hotels, at most 6 rooms). */
	private void requestRooms(int rooms) throws Exception {
		RequestDataApi api = api();
		// Starts a real request on the server and stores what it returns; isFoundRoom and time
		// then mark a request as still running.
		prefs.writeSharedPreferences("notyCoordinate", call(cb -> api.startFoundRoom(rooms, 119.04, 29.6, cb)));
		prefs.writeSharedPreferences("isFoundRoom", true);
		prefs.writeSharedPreferences("time", Long.valueOf(System.currentTimeMillis()));
	}

	@Test
	public void anUnfinishedRoomRequestIsResumedDroppedOrTurnedIntoCoupons() throws Exception {
		login(ME);
		requestRooms(1);
		MainActivity main = launch(MainActivity.class, null);
		Dialog resume = shown("提示：有一个正在进行的订单，是否恢复？");
		assertEquals("恢复订单", ((TextView) resume.findViewById(R.id.title)).getText().toString());
		resume.findViewById(R.id.confirm).performClick();
		settle();
		assertFalse(resume.isShowing());
		assertEquals(FoundRoomActivity.class, tab(main).getClass());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button2)).isChecked());
		// Resuming brings back the running request: the room tab with its cancel button and the
		// two hotels notified.
		assertTrue(screen(main), screen(main).contains("取消找房") && screen(main).contains("已经通知2个老板"));

		main = launch(MainActivity.class, null);
		// Declining clears the flag, stays on the home tab and cancels on the server, which then
		// reports NO_REQUEST.
		shown("恢复订单").findViewById(R.id.cancle).performClick();
		settle();
		assertFalse(prefs.readBooleanDefaultFalse("isFoundRoom"));
		assertEquals(HomeNewActivity.class, tab(main).getClass());
		assertTrue(call(cb -> api().isFoundRoom(cb)).contains("NO_REQUEST"));

		// nine rooms: neither hotel has them, and after ten minutes the server gives up
		requestRooms(9);
		server.advanceMinutes(10);
		main = launch(MainActivity.class, null);
		Dialog notFound = shown("抱歉，附近暂时没有找到房间");
		assertEquals("立享1000元预订红包", ((TextView) notFound.findViewById(R.id.content2)).getText().toString());
		notFound.findViewById(R.id.look).performClick();
		settle();
		assertFalse(notFound.isShowing());
		Activity coupons = next(main);
		assertEquals(CouponsListActivity.class, coupons.getClass());
		await("coupons", () -> screen(coupons).contains("找房红包"));

		main = launch(MainActivity.class, null);
		// Choosing to search again clears the flag and shows the room tab in its idle state.
		shown("抱歉，附近暂时没有找到房间").findViewById(R.id.re_fondRoom).performClick();
		settle();
		assertFalse(prefs.readBooleanDefaultFalse("isFoundRoom"));
		assertEquals(FoundRoomActivity.class, tab(main).getClass());
		assertTrue(screen(main), screen(main).contains("马上找房"));
	}

	@Test
	public void theUpdateCheckOffersOrForcesAnUpdate() {
		// These installed versionCodes produce the three outcomes against the server's update
		// data: 2 gets an optional offer, 1 a forced update, and 3 no dialog.
		installedVersion(2);
		launch(MainActivity.class, null);
		Dialog offer = shown("有新版本可以更新");
		offer.dismiss();

		installedVersion(1);
		MainActivity main = launch(MainActivity.class, null);
		AlertDialog must = (AlertDialog) shown("不更新可能导致重要功能无法使用");
		// The forced dialog cannot be cancelled; its positive button leads to the normal offer and
		// the app stays open, while its negative button finishes MainActivity.
		assertFalse(shadowOf(must).isCancelable());
		must.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(shown("有新版本可以更新").isShowing());
		assertFalse(main.isFinishing());
		shown("有新版本可以更新").dismiss();

		main = launch(MainActivity.class, null);
		((AlertDialog) shown("重要更新")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(main.isFinishing());

		installedVersion(3);
		launch(MainActivity.class, null);
		assertNull(shown("重要更新"));
		assertNull(shown("有新版本可以更新"));
	}

	@Test
	public void withoutNetworkAWarningShowsAndTheStartGoesOn() {
		// No active network makes the start show the warning, and after confirming it the home tab
		// still loads.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = launch(MainActivity.class, null);
		AlertDialog warning = (AlertDialog) shown("网络连接不可用，请检查您的网络设置");
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(warning.isShowing());
		assertFalse(main.isFinishing());
		assertEquals(HomeNewActivity.class, tab(main).getClass());
	}
}
