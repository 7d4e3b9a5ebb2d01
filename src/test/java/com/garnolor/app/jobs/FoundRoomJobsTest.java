/*
 * Robolectric tests for the last-minute room request: FoundRoomActivity on a Baidu map,
 * FoundRoomService polling the server, the list of offers, order confirmation and Alipay payment.
 * Each test places the screen by writing test coordinates into preferences before launch. minutes
 * moves the server clock and Robolectric's clock together. poll runs one tick of the service's
 * timer task by hand instead of waiting for it. Markers and the map's bubble are read back as text
 * to see which hotels were notified or answered, and check asks the server for the request state.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.ShadowPaidPayTask;
import com.garnolor.app.activity.ConfirmFoundRoomOrderActivity;
import com.garnolor.app.activity.CouponsListActivity;
import com.garnolor.app.activity.FoundRoomActivity;
import com.garnolor.app.activity.FoundRoomListActivity;
import com.garnolor.app.activity.IntroductionActivity;
import com.garnolor.app.activity.LoginActivity;
import com.garnolor.app.activity.OrderPayActivity;
import com.garnolor.app.activity.ShowOrderPaySuccessActivity;
import com.garnolor.app.beam.Order;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.OrderType;
import com.garnolor.app.service.FoundRoomService;
import com.garnolor.app.stubserver.StubServer;
import com.garnolor.app.utils.PreferencesOperate;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Set;
import java.util.TimerTask;

/**
 * Jobs E1–E2: the last-minute room request on the map, merchants' responses, taking an offer, cancelling.
 * FoundRoomActivity is instrumented so that its System.currentTimeMillis() follows Robolectric's clock,
 * which the tests move together with the server's.
 */
@Config(qualifiers = "h2000dp", instrumentedPackages = "com.garnolor.app.activity.FoundRoomActivity")
public class FoundRoomJobsTest extends AppTestBase {
	/**
	 * This phone number is the login for every test in this class.
	 */
	private static final String ME = "13900000005";
	/** Qiandao Lake: hotels 18 (nearest, responds after 1 minute) and 19 (after 3) within reach. */
	private static final String[] LAKE = {"29.6", "119.04"};

	@After
	public void stopScreenTimers() {
		// Screen timers run on threads whose class name ends in $TimingThread. Interrupting them
		// after each test keeps them from running into the next.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$TimingThread"))
				t.interrupt();
	}

	/** The found-room tab, launched as MainActivity's tab does, with the location stand-in at a place. */
	private FoundRoomActivity tab(String... latLng) {
		// The place must be written before launch, because the screen reads it as it starts.
		prefs.writeSharedPreferences("testLatitude", latLng[0]);
		prefs.writeSharedPreferences("testLongitude", latLng[1]);
		prefs.writeSharedPreferences("testAddress", "千岛湖镇新安大街");
		return launch(FoundRoomActivity.class, null);
	}

	/** A request for that many rooms from the tab. */
	private void find(FoundRoomActivity a, int rooms) {
		// The count starts at 1, so rooms - 1 taps on plus give the wanted number.
		for (int i = 1; i < rooms; i++)
			click(a, R.id.btn_plus);
		click(a, R.id.btn_foundroom);
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The markers as "latitude n|y" (notified, or the yellow responded one). */
	private static String markers(Activity a) {
		StringBuilder s = new StringBuilder();
		for (Overlay o : map(a).getOverlays()) {
			Marker m = (Marker) o;
			// The notify icon is written as n. Any other icon counts as y, the yellow marker of a
			// hotel that answered.
			s.append(m.getPosition().latitude).append(m.getIcon().getResourceId() == R.drawable.baidu_mark_notify ? " n;" : " y;");
		}
		return s.toString();
	}

	private static String bubble(Activity a) {
		return texts(map(a).getInfoWindow().getView());
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Runs one tick of FoundRoomService's minute timer: the task its onCreate schedules. */
	private void poll() throws Exception {
		// The service is only built, not created, so no timer of its own starts. The first
		// anonymous class, $1, is the task: its constructor takes the service and a
		// PreferencesOperate, in that order, and one run stands for one tick.
		FoundRoomService svc = Robolectric.buildService(FoundRoomService.class).get();
		Constructor<?> c = Class.forName(FoundRoomService.class.getName() + "$1").getDeclaredConstructors()[0];
		c.setAccessible(true);
		((TimerTask) c.newInstance(svc, new PreferencesOperate(svc))).run();
		// settle lets the replies posted by the task be handled before the test checks anything.
		settle();
	}

	private String check() {
		// This asks the server for the request state as text. The tests look for FINDING_HOTEL,
		// NO_REQUEST or NOT_FOUND in it.
		return call(api()::isFoundRoom);
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog may return a dialog already dismissed, so only a showing one counts.
		// null means no dialog is on screen.
		return d != null && d.isShowing() ? d : null;
	}

	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** The clocks of the server and the screen move on together. */
	private void minutes(int n) {
		// Because the screen's currentTimeMillis follows Robolectric's clock, moving only the
		// server would leave the screen's waiting timer behind.
		server.advanceMinutes(n);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(n));
	}

	/** Destroying the service stops its minute timer. */
	@Test
	public void e1_destroyedServiceStopsPolling() throws Exception {
		// The thread set is taken before create, so the new timer is the thread not in it whose
		// name starts with Timer, the default name of java.util.Timer threads.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<FoundRoomService> svc = Robolectric.buildService(FoundRoomService.class).create();
		Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
		svc.destroy();
		// The join waits up to 5 s. If the thread is still alive after that, the timer was not
		// stopped.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void e1_requestRoomsSeeResponsesAndCancel() throws Exception {
		FoundRoomActivity a = tab(LAKE);
		// The bubble shows the address that tab wrote into testAddress.
		assertTrue(bubble(a), bubble(a).contains("千岛湖镇新安大街"));
		// Logged out, the request button opens login with flag HOTELDETAILS instead of sending a
		// request.
		click(a, R.id.btn_foundroom);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("HOTELDETAILS", login.getStringExtra("flag"));
		login(ME);
		// the room count stays within 1–9
		click(a, R.id.btn_minus);
		assertEquals("1", text(a, R.id.txt_roomcount));
		for (int i = 0; i < 9; i++)
			click(a, R.id.btn_plus);
		assertEquals("9", text(a, R.id.txt_roomcount));
		for (int i = 0; i < 7; i++)
			click(a, R.id.btn_minus);
		click(a, R.id.btn_foundroom);
		assertEquals("商家已经收到您的请求，稍后就会有房源提供啦！", text(a, R.id.tv_msg));
		assertFalse(visible(a, R.id.rel_fondRoom));
		assertTrue(visible(a, R.id.cancel_find_room));
		// the two hotels in reach are notified, one a second, under the waiting timer
		await("notified", () -> bubble(a).startsWith("已经通知2个老板\n等待 00 : "));
		// Both hotels in reach have a marker, and neither has answered yet.
		assertEquals("29.605 n;29.595 n;", markers(a));
		// the next location fix leaves the waiting timer in place
		Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(double.class, double.class, String.class);
		fix.setAccessible(true);
		// BDLocation's private constructor takes latitude, longitude and address. The resulting
		// fix is handed straight to the screen's listener.
		a.myListener.onReceiveLocation(fix.newInstance(29.6, 119.04, "千岛湖镇新安大街"));
		assertTrue(bubble(a), bubble(a).startsWith("已经通知2个老板\n等待 00 : "));
		assertTrue(check(), check().contains("FINDING_HOTEL"));

		// At minute 0 no hotel has answered, so view_rooms stays hidden. At minute 1 the nearest
		// hotel answers and a yellow marker is added.
		poll();
		assertFalse(visible(a, R.id.view_rooms));
		minutes(1);
		poll();
		assertEquals("已经有商家确认，请尽快确认，房间只保留30分钟", text(a, R.id.tv_msg));
		assertTrue(visible(a, R.id.view_rooms));
		assertEquals("29.605 n;29.595 n;29.605 y;", markers(a));
		// At minute 3 the second hotel answers.
		minutes(2);
		poll(); // only the new response is broadcast
		assertEquals("29.605 n;29.595 n;29.605 y;29.595 y;", markers(a));

		// back on the tab ten minutes later: restored, and no time-out, as merchants have answered
		minutes(7);
		// A new screen at minute 10 restores the request. Its timer shows 10 minutes waited, and
		// the restored markers list the answered ones first.
		FoundRoomActivity b = launch(FoundRoomActivity.class, null);
		await("timer", () -> bubble(b).startsWith("已经通知2个老板\n等待 10 : "));
		assertTrue(markers(b), markers(b).startsWith("29.605 y;29.595 y;29.605 n;29.595 n;"));
		assertTrue(visible(b, R.id.view_rooms));
		// No time-out dialog appears, since merchants have answered.
		assertNull(dialog());

		// cancelling: kept, refused while logged out, then done
		click(b, R.id.cancel_find_room);
		// The cancle button closes the dialog and keeps the request.
		tap(dialog(), R.id.cancle);
		assertNull(dialog());
		// An empty token makes the cancel call fail: a toast shows, the dialog stays open and the
		// offers stay visible.
		prefs.writeSharedPreferences("token", "");
		click(b, R.id.cancel_find_room);
		Dialog confirm = dialog();
		tap(confirm, R.id.confirm);
		settle();
		assertEquals("取消失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isShowing() && visible(b, R.id.view_rooms));
		// After logging in again, the same dialog's confirm goes through and resets the whole
		// panel.
		login(ME);
		tap(confirm, R.id.confirm);
		settle();
		assertFalse(confirm.isShowing());
		assertTrue(check(), check().contains("NO_REQUEST"));
		assertTrue(visible(b, R.id.rel_fondRoom));
		assertFalse(visible(b, R.id.cancel_find_room) || visible(b, R.id.tv_msg) || visible(b, R.id.view_rooms));
		assertEquals("", markers(b));
		assertFalse(prefs.readBooleanDefaultFalse("isFoundRoom"));
	}

	@Test
	public void e1_timeOutOffersCouponsOrSearchAgain() throws Exception {
		login(ME);
		// nowhere near a hotel: the offer at once; searching again shows the request panel
		FoundRoomActivity a = tab("39.9", "116.4");
		click(a, R.id.btn_foundroom);
		assertEquals("立享1000元预订红包", ((android.widget.TextView) dialog().findViewById(R.id.content2)).getText().toString());
		// Started services are cleared so that the next one is the service started by searching
		// again.
		shadowOf(a).clearStartedServices();
		tap(dialog(), R.id.re_fondRoom);
		assertNull(dialog());
		assertEquals(FoundRoomService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertTrue(visible(a, R.id.rel_fondRoom));
		assertFalse(visible(a, R.id.cancel_find_room));

		// one hotel near, with too few rooms free: no answer, and ten minutes later the offer
		FoundRoomActivity b = tab("31.238", "121.488");
		find(b, 9);
		await("notified", () -> markers(b).equals("31.238 n;"));
		// Ten minutes with no answer: after this poll, a new screen shows the offer dialog, the
		// request panel is back, isFoundRoom is false and the server reports NOT_FOUND.
		minutes(10);
		poll();
		FoundRoomActivity c = launch(FoundRoomActivity.class, null);
		await("time-out", () -> dialog() != null);
		Dialog offer = dialog();
		assertTrue(visible(c, R.id.rel_fondRoom));
		assertFalse(prefs.readBooleanDefaultFalse("isFoundRoom"));
		assertTrue(check(), check().contains("NOT_FOUND"));
		tap(offer, R.id.look);
		CouponsListActivity coupons = follow(c, CouponsListActivity.class);
		String shown = texts(coupons.getWindow().getDecorView());
		assertTrue(shown, shown.contains("找房红包") && shown.contains("预订酒店满2000元可用"));
	}

	/** A request at the lake, answered by its nearest hotel, and the list of offers. */
	private FoundRoomListActivity offers(FoundRoomActivity a, int rooms) throws Exception {
		// Logs in, sends the request, then moves one minute and polls so the nearest hotel has
		// answered before the list opens.
		login(ME);
		find(a, rooms);
		minutes(1);
		poll();
		click(a, R.id.view_rooms);
		return follow(a, FoundRoomListActivity.class);
	}

	private ConfirmFoundRoomOrderActivity pick(FoundRoomListActivity list, String room) {
		ListView groups = list.findViewById(R.id.hotel_list);
		// Only rows laid out as children of the grouped list are checked. Every row whose text
		// starts with room gets clicked.
		for (int i = 0; i < groups.getChildCount(); i++) {
			ListView rooms = groups.getChildAt(i).findViewById(R.id.room_list);
			for (int j = 0; j < rooms.getChildCount(); j++)
				if (texts(rooms.getChildAt(j)).startsWith(room))
					rooms.performItemClick(rooms.getChildAt(j), j, j);
		}
		ConfirmFoundRoomOrderActivity o = follow(list, ConfirmFoundRoomOrderActivity.class);
		// The screen is returned only after the order total has filled in.
		await("offer", () -> text(o, R.id.total_fee).length() > 0);
		return o;
	}

	@Test
	public void e2_takeOfferUnpaidThenCancelFromList() throws Exception {
		FoundRoomActivity a = tab(LAKE);
		FoundRoomListActivity list = offers(a, 2);
		String shown = texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("千岛湖湖景酒店-湖景大床房") && shown.contains("￥558/间") && !shown.contains("千岛湖温泉山庄"));
		// Two minutes later the second hotel answers, and the poll reloads the open list to show
		// both.
		minutes(2);
		poll(); // the open list reloads
		shown = texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("千岛湖温泉山庄-私汤庭院房") && shown.contains("￥1030/间") && shown.contains("千岛湖湖景酒店-湖景大床房"));

		ConfirmFoundRoomOrderActivity o = pick(list, "千岛湖湖景酒店-湖景大床房");
		shown = texts(o.getWindow().getDecorView());
		// 558 per room times 2 rooms for 1 night gives the 1116 total.
		assertTrue(shown, shown.contains("千岛湖湖景酒店\n") && shown.contains("湖景阳台") && shown.contains("湖景大床房(2间)\n558元/间")
				&& shown.contains("共1晚") && shown.contains("总价：￥1116元") && shown.contains("1/3"));
		assertEquals(ME, text(o, R.id.tel));
		click(o, R.id.more_details_layout);
		IntroductionActivity intro = follow(o, IntroductionActivity.class);
		assertEquals("千岛湖湖景酒店", text(intro, R.id.hotel_name));
		assertTrue(text(intro, R.id.introduction).contains("酒店自有游船码头"));
		click(intro, R.id.call);
		// The call button starts a dial intent with the hotel's number as tel: data.
		assertEquals("tel:0571-87001018", shadowOf(intro).getNextStartedActivity().getDataString());

		((EditText) o.findViewById(R.id.name)).setText("张三");
		click(o, R.id.next);
		OrderPayActivity pay = follow(o, OrderPayActivity.class);
		Order order = (Order) pay.getIntent().getSerializableExtra("order");
		assertEquals(OrderType.TEMPORARY_BOOKING, order.getOrderType());
		assertEquals(OrderState.UNPAID, order.getOrderStatus());
		shown = texts(pay.getWindow().getDecorView());
		assertTrue(shown, shown.contains("千岛湖湖景酒店\n湖景大床房  (2间)") && shown.contains("共1晚") && shown.contains("1116  元")
				&& shown.contains("即时找房订单支付后不可取消"));
		click(pay, R.id.zfb_layout);
		click(pay, R.id.confirm_pay);
		Thread.sleep(300); // Alipay's stand-in answers on its own thread: not paid
		settle();
		// Unpaid: nothing starts, the payment screen stays open and the request is still
		// FINDING_HOTEL.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertTrue(check(), check().contains("FINDING_HOTEL"));

		// cancelled from the list, the tab is reset
		click(list, R.id.cancel_find_room);
		// Confirming the cancel finishes the list with RESULT_OK and clears the request on the
		// server.
		tap(dialog(), R.id.confirm);
		settle();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(check(), check().contains("NO_REQUEST"));
		// The tab is handed the list's RESULT_OK, as if returning from it, and must clear its
		// panel and markers.
		shadowOf(a).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
		assertTrue(visible(a, R.id.rel_fondRoom));
		assertFalse(visible(a, R.id.tv_msg) || visible(a, R.id.view_rooms));
		assertEquals("", markers(a));
	}

	/** Alipay answers paid once the server has been told the payment went through. */
	@Implements(PayTask.class)
	public static class ShadowPaidAtServer extends ShadowPaidPayTask {
		/**
		 * These are static because Robolectric creates the shadow itself. The test sets both
		 * before tapping pay.
		 */
		static StubServer server;
		static int orderId;

		@Implementation
		protected String pay(String orderInfo) {
			// The order is marked paid on the server before the paid answer is returned, so the
			// app's next check finds it paid. If markPaid fails, the assertion fails.
			assertTrue(server.markPaid(orderId));
			return super.pay(orderInfo);
		}
	}

	@Test
	@Config(shadows = ShadowPaidAtServer.class, instrumentedPackages = "com.alipay.sdk")
	public void e2_paidOfferEndsRequest() throws Exception {
		FoundRoomActivity a = tab(LAKE);
		ConfirmFoundRoomOrderActivity o = pick(offers(a, 1), "千岛湖湖景酒店-湖景大床房");
		click(o, R.id.next);
		OrderPayActivity pay = follow(o, OrderPayActivity.class);
		ShadowPaidAtServer.server = server;
		// The order id comes from the Order that the payment screen received in its intent.
		ShadowPaidAtServer.orderId = ((Order) pay.getIntent().getSerializableExtra("order")).getOrderId();
		click(pay, R.id.zfb_layout);
		click(pay, R.id.confirm_pay);
		// Payment succeeds, so the payment screen finishes and opens the success screen with the
		// single room's price.
		await("paid", () -> pay.isFinishing());
		ShowOrderPaySuccessActivity done = follow(pay, ShowOrderPaySuccessActivity.class);
		String shown = texts(done.getWindow().getDecorView());
		assertTrue(shown, shown.contains("￥558"));
		assertFalse(prefs.readBooleanDefaultFalse("isFoundRoom"));
		assertTrue(check(), check().contains("NO_REQUEST"));
	}
}
