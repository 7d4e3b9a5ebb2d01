/*
 * Robolectric tests for the hotel page, its reviews, booking a room, paying a bill at the hotel,
 * paying through WeChat or Alipay, booking and bill order screens in each state, the older bill
 * screens and the share sheet. Helpers log in as a user would, or send bookings and bills straight
 * to the API, and then read the server's copy of an order. Dates and prices are worked out from
 * today, so the same assertions hold on any day. The test server is moved between order states
 * with markPaid, markFailed and advanceMinutes. A screen started by another is opened with follow,
 * and result() hands a finished screen's result back to its caller.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.ShadowPaidPayTask;
import com.garnolor.app.activity.*;
import com.garnolor.app.beam.Comments;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.DirectPay;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.Room;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1–C8: hotel page, reviews, booking, paying a bill, paying, order details, older bill screens, sharing. */
public class HotelJobsTest extends AppTestBase {

	/**
	 * Waits until the hotel's name is shown, which means its details reply has arrived.
	 */
	private HotelDetailsActivity hotel(int id) {
		HotelDetailsActivity a = launch(HotelDetailsActivity.class, new Intent().putExtra("hotelId", id));
		await("hotel details", () -> text(a, R.id.hotel_name).length() > 0);
		return a;
	}

	/**
	 * Reads a text view under any root, such as a popup, dialog or list row, not only under an
	 * activity.
	 */
	private static String t(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lays a window out again, as after a scroll. */
	private static void layout(View d) {
		// Measures the window at its current size and lays it out again, so views moved by a
		// scroll get their new positions; the calendar's cells are found only after this.
		d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
		d.layout(0, 0, d.getWidth(), d.getHeight());
	}

	/** Hands a finished screen's result to the screen that started it. */
	private void result(Activity caller, Activity called) {
		// The called screen must have finished; its result code and intent then go to the caller
		// under the intent it was started with, so the caller can match the request.
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
		settle();
	}

	/**
	 * Calendar.add rolls months and years over, so one day after the last day of a month is the
	 * first of the next.
	 */
	private static Calendar in(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** Taps a day (days from today) in the calendar of the dialog, scrolled to its month. */
	private void pick(Dialog d, int days) throws Exception {
		CalendarPickerView cal = d.findViewById(R.id.calendarView);
		Calendar day = in(days), now = in(0);
		// The month to show is counted from the current month. Today in December (month 11) and a
		// target day in January of the next year (month 0) gives 12 + 0 − 11 = 1.
		cal.setSelection((day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH));
		// The new month's cells only get their places after a fresh layout.
		layout(d.getWindow().getDecorView());
		// Days are compared as yyyyMMdd strings, so the time of day plays no part.
		View cell = cell(cal, new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
		assertNotNull("no cell for " + day.getTime(), cell);
		cell.performClick();
		settle();
	}

	private static View cell(View v, String day) throws Exception {
		// Only cells of the month shown are matched, since a month grid also shows days of the
		// months around it.
		if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()) {
			// The date is read through a getDate method found on the tag's class, made accessible
			// because that class may not be public.
			Method date = v.getTag().getClass().getMethod("getDate");
			date.setAccessible(true);
			if (new SimpleDateFormat("yyyyMMdd").format((Date) date.invoke(v.getTag())).equals(day)) return v;
		}
		// Searches the children depth first and returns the first matching cell, or null when none
		// matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cell(((ViewGroup) v).getChildAt(i), day);
			if (found != null) return found;
		}
		return null;
	}

	/** "M月d日(周X)" as the rooms popup shows a date days from today. */
	private static String day(int days) {
		Calendar c = in(days);
		// Calendar months count from 0, hence the +1. Today shows a fixed word, and any other day
		// shows its short weekday name in the Chinese locale.
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日("
				+ (days == 0 ? "今天" : new SimpleDateFormat("EEE", Locale.CHINA).format(c.getTime())) + ")";
	}

	private static String date(int days) {
		// Midnight of the day, in the format the booking request carries.
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(in(days).getTime());
	}

	/** A night of room 111 (湖景大床房), days from today: 588, on Friday and Saturday 688. */
	private static int night111(int days) {
		int w = in(days).get(Calendar.DAY_OF_WEEK);
		return w == Calendar.FRIDAY || w == Calendar.SATURDAY ? 688 : 588;
	}

	/** Logs in as a user does: a short number first, then the code the server sent; a new user's gift. */
	private void logIn(LoginActivity login, String mobile) {
		// Dropping the first digit leaves ten digits, which the screen refuses with a tip.
		type(login, R.id.phone_num, mobile.substring(1));
		click(login, R.id.send_code);
		assertEquals("请输入11位手机号", toast());
		type(login, R.id.phone_num, mobile);
		click(login, R.id.send_code);
		// The test server records each code it sends, so the code can be typed in as a user would.
		await("SMS code", () -> server.lastCode(mobile) != null);
		type(login, R.id.code, server.lastCode(mobile));
		click(login, R.id.login);
		// The gift dialog is known by its coupon value view; other dialogs may show first while
		// the login request runs.
		await("coupon gift", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.coupons_value) != null);
		Dialog gift = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您获得一张50元的代金券", t(gift.getWindow().getDecorView(), R.id.coupons_value));
		// Confirming closes the gift, and settling lets the login screen go on.
		gift.findViewById(R.id.confirm).performClick();
		settle();
	}

	/** Calls the app's API and waits for the reply's data. */
	private JSONObject json(Consumer<ApiCallBack> request) throws JSONException {
		// call gives the reply's data as text; only an object is parsed, and anything else gives
		// null.
		String r = call(request);
		return r.startsWith("{") ? new JSONObject(r) : null;
	}

	/** A booking at hotel 11 of rooms of one kind for one night, days from today, as FillOrderActivity submits it: the reply. */
	private JSONObject book(int roomId, int days, int rooms) throws JSONException {
		// Booking needs a logged-in user, so one is logged in first through the API.
		login("13800000009");
		// The guest leaves the day after arriving, so each booking is for one night.
		return json(cb -> api().submitOrder("{\"order\":{\"hotelId\":11,\"contactName\":\"李四\",\"contactMobile\":\"13800000009\","
				+ "\"orderItems\":[{\"roomId\":" + roomId + ",\"arriveTime\":\"" + date(days) + "\",\"leaveTime\":\"" + date(days + 1)
				+ "\",\"roomCount\":" + rooms + "}]}}", cb));
	}

	/** A booking of room 111 for tomorrow night: the pay screen's extras. */
	private Intent booked() throws JSONException {
		// Room 111, tomorrow, one room.
		JSONObject r = book(111, 1, 1);
		JSONObject o = r.getJSONObject("order");
		// The pay screen gets the order's id and name, and the remaining amount to pay from the
		// reply.
		return new Intent().putExtra("orderId", o.getInt("orderId")).putExtra("orderName", o.getString("orderName"))
				.putExtra("customerPayFee", r.getString("remainPay"));
	}

	/** A bill at hotel 11, submitted as CheckInputActivity submits it: its order id. */
	private int billed(String amount) throws JSONException {
		// The bill amount is sent as a bare JSON number, so it must be numeric text.
		return json(cb -> api().directPay("{\"hotelId\":11,\"consumption\":" + amount + "}", cb)).getInt("orderId");
	}

	private JSONObject order(int id) throws JSONException {
		return json(cb -> api().getOrderDetails(id, cb));
	}

	/** An order's details screen, opened as the order list opens it. */
	private <T extends Activity> T details(Class<T> cls, int orderId, String state) {
		// The order list passes the id under "OrderId", with a capital O, and the state text
		// alongside it.
		T d = launch(cls, new Intent().putExtra("OrderId", orderId).putExtra("orderState", state));
		await("order details", () -> text(d, R.id.hotel_name).length() > 0);
		return d;
	}

	/** Opens the share sheet, taps WeChat and Weibo (both missing): the title and text the server gave. */
	private String[] share(FragmentActivity a, int button) throws Exception {
		click(a, button);
		// The share sheet is a dialog fragment found by its tag.
		ShareDialogFragment f = (ShareDialogFragment) a.getSupportFragmentManager().findFragmentByTag("shareDialogFragment");
		// The latest alert dialog is kept so the wait can tell when a new one appears; a progress
		// dialog shown while loading does not count.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		f.getView().findViewById(R.id.wei_chat_friend).performClick();
		await("WeChat missing", () -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("抱歉，您尚未安装微信或者微信版本过低", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clearing toasts keeps an older toast with the same text from ending the next wait.
		ShadowToast.reset();
		f.getView().findViewById(R.id.weibo_sina).performClick();
		await("Weibo missing", () -> "请安装微博客户端".equals(toast()));
		// The title and text come from the server and are read from the fragment's private fields
		// by reflection.
		return new String[]{field(f, "title"), field(f, "shareStr")};
	}

	private static String field(ShareDialogFragment o, String name) throws Exception {
		Field f = ShareDialogFragment.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(o);
	}

	@Test
	public void c1_lookAtHotel() {
		HotelDetailsActivity a = hotel(11);
		String page = shown(a);
		for (String s : new String[]{"湖畔花园酒店", "4.5分", "12评论", "步行5分钟到断桥", "湖景", "地址：杭州市西湖区北山街12号", "免费WiFi", "晨跑绕湖一圈"})
			assertTrue(page, page.contains(s));
		// the cover and the hotel's three pictures, full screen
		ViewPager banner = a.findViewById(R.id.banner_pager);
		// The cover picture and the hotel's three pictures make four pages.
		assertEquals(4, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		// The pager's first child need not be the first page, so any index out of 4 is accepted.
		assertTrue(text(follow(a, ScanCommentsPicsActivity.class), R.id.pic_index).matches("[1-4]/4"));
		click(a, R.id.map_view);
		MapActivity map = follow(a, MapActivity.class);
		assertEquals("湖畔花园酒店", text(map, R.id.map_title));
		// the introduction page and all facilities
		click(a, R.id.more_details);
		// The introduction popup loads the hotel's introduction page from the server.
		assertEquals(server.url() + "/share/hotel/11/introduction", shadowOf((WebView) popup().findViewById(R.id.web_view)).getLastLoadedUrl());
		click(a, R.id.more_facilities);
		ListView facilities = popup().findViewById(R.id.lv_facilities);
		// The facilities popup lists all eight facilities, more than the page shows.
		await("facilities", () -> facilities.getAdapter().getCount() == 8);
		click(a, R.id.call_service);
		Intent call = shadowOf(a).getNextStartedActivity();
		// The service number is dialled directly, with a tel: URI.
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void c1_popupsBeforeTheDetailsCame() {
		// Offline, the details never arrive, and both popups must still open, showing an empty
		// hotel name.
		offline(true);
		HotelDetailsActivity a = launch(HotelDetailsActivity.class, new Intent().putExtra("hotelId", 11));
		click(a, R.id.more_details);
		assertEquals("", t(popup(), R.id.text_hotel_nome));
		click(a, R.id.btn_order);
		assertEquals("", t(popup(), R.id.text_hotel_nome));
	}

	@Test
	public void c2_reviewsAfterFailedRequests() {
		offline(true);
		CommentsListActivity list = launch(CommentsListActivity.class, new Intent().putExtra("hotelId", 11));
		PullToRefreshListView ptr = list.findViewById(R.id.comment_list);
		// The first pull, while offline, must still end its spinner.
		HomeJobsTest.pull(ptr, true);
		assertTrue(ptr.isRefreshing());
		await("refresh ended", () -> !ptr.isRefreshing());
		offline(false);
		HomeJobsTest.pull(ptr, true);
		// The wrapped adapter holds only the reviews, without the list's header and footer views.
		Adapter rows = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
		await("reviews", () -> rows.getCount() == 10 && !ptr.isRefreshing());
		// a page that failed to come is asked for again
		offline(true);
		// Scrolling to the end while offline asks for page 2 and fails.
		scrollToEnd(ptr);
		offline(false);
		scrollToEnd(ptr);
		// Twelve reviews, ten and then two, show the failed page was asked for again.
		await("page 2", () -> rows.getCount() == 12);
	}

	@Test
	public void c2_readAllReviews() {
		HotelDetailsActivity a = hotel(11);
		click(a, R.id.all_comment);
		CommentsListActivity list = follow(a, CommentsListActivity.class);
		PullToRefreshListView ptr = list.findViewById(R.id.comment_list);
		ListView lv = ptr.getRefreshableView();
		Adapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		await("reviews", () -> rows.getCount() == 10);
		// The list's header shows the hotel's review count.
		assertTrue(shown(list).contains("12评论"));
		// scrolled to the end: the second page follows
		lv.setSelection(lv.getHeaderViewsCount() + 9);
		// After the selection jump, a new layout makes the last row visible, so the idle scroll
		// state below is seen at the list's end.
		layout(list.getWindow().getDecorView());
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await("page 2", () -> rows.getCount() == 12);
		// a review's photos
		int k = 0;
		while (((Comments) rows.getItem(k)).getPictures().size() != 2) k++;
		((GridView) rows.getView(k, null, lv).findViewById(R.id.comment_pics)).performItemClick(null, 1, 1);
		// Tapping the second of two photos opens the viewer at 2 of 2.
		assertEquals("2/2", text(follow(list, ScanCommentsPicsActivity.class), R.id.pic_index));
	}

	/** A row that showed a sold-out room, reused for an open one, looks bookable again. */
	@Test
	public void c3_soldOutRoomRowReusedForAnOpenRoom() throws Exception {
		// Booking two rooms of 113 for tonight is what makes one room show as sold out.
		book(113, 0, 2);
		HotelDetailsActivity a = hotel(11);
		click(a, R.id.btn_order);
		ListView list = popup().findViewById(R.id.room_listView);
		await("rooms", () -> list.getAdapter().getCount() == 3);
		int sold = 0;
		while (((Room) list.getAdapter().getItem(sold)).isRoomAvailable()) sold++;
		View row = list.getAdapter().getView(sold, null, list);
		assertFalse(row.findViewById(R.id.order_room).isEnabled());
		// (sold + 1) % 3 takes another of the three rows, wrapping from the last to the first; the
		// sold-out row's view is passed in for reuse.
		View open = list.getAdapter().getView((sold + 1) % 3, row, list).findViewById(R.id.order_room);
		assertTrue(open.isEnabled());
		// The reused button must not keep a plain colour background.
		assertFalse(open.getBackground() instanceof ColorDrawable);
	}

	@Test
	public void c3_bookRoom() throws Exception {
		HotelDetailsActivity a = hotel(11);
		click(a, R.id.btn_order);
		View rooms = popup();
		ListView list = rooms.findViewById(R.id.room_listView);
		await("rooms", () -> list.getAdapter().getCount() == 3);
		// By default the stay runs from today to tomorrow.
		assertEquals(day(0) + day(1), t(rooms, R.id.text_arrive) + t(rooms, R.id.text_leve));
		// more than 20 nights: a tip, the dates stay
		rooms.findViewById(R.id.rl_arrive).performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		pick(calendar, 1);
		// Arriving tomorrow and leaving 22 days from today is 21 nights, one more than allowed,
		// which brings a tip.
		pick(calendar, 22);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip != calendar && tip.isShowing());
		tip.findViewById(R.id.confirm).performClick();
		// Cancelling the calendar leaves the stay as it was, still from today.
		calendar.cancel();
		assertEquals(day(0), t(rooms, R.id.text_arrive));
		// two nights from tomorrow: the rooms follow the dates
		rooms.findViewById(R.id.rl_arrive).performClick();
		calendar = ShadowDialog.getLatestDialog();
		pick(calendar, 1);
		// Tomorrow to three days from today is two nights.
		pick(calendar, 3);
		assertEquals(day(1) + day(3), t(rooms, R.id.text_arrive) + t(rooms, R.id.text_leve));
		// A room's lowest price is its cheaper night. If tomorrow is Thursday, the nights cost 588
		// and 688: min 588, total 1276.
		int min = Math.min(night111(1), night111(2)), total = night111(1) + night111(2);
		// The rooms are asked for again with the new dates, so the wait lasts until the first
		// room's price matches them.
		await("rooms of the dates", () -> ((Room) list.getAdapter().getItem(0)).getMinPrice().intValue() == min);
		Room first = (Room) list.getAdapter().getItem(0);
		assertEquals("￥" + first.getEnsureDesc(), t(list.getAdapter().getView(0, null, list), R.id.room_ensureDesc));
		// ordering needs a login, then the booking goes on
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_room).performClick();
		// Ordering without a login opens the login screen first.
		LoginActivity login = follow(a, LoginActivity.class);
		logIn(login, "13800000001");
		// Handing back the login result lets the hotel screen go on to the order form.
		result(a, login);
		FillOrderActivity fill = follow(a, FillOrderActivity.class);
		String form = shown(fill);
		// The new user's 50 coupon is taken off the total at once.
		for (String s : new String[]{"湖畔花园酒店", "湖景大床房", "2晚", "50元新人礼券", "订单总额：￥" + total + "\n", "总额：￥" + (total - 50) + "\n", "13800000001"})
			assertTrue(form, form.contains(s));
		// two rooms, priced by the server; the phone typed before stays
		type(fill, R.id.order_tel, "13900000002");
		click(fill, R.id.plus);
		// The price for two rooms comes from the server, so the wait lasts until it is shown.
		await("two rooms", () -> shown(fill).contains("订单总额：￥" + 2 * total + "\n"));
		// Recounting must not clear a phone number the user already typed.
		assertEquals("13900000002", text(fill, R.id.order_tel));
		// the other coupon, chosen in the coupon list
		click(fill, R.id.coupons);
		CouponsListActivity coupons = follow(fill, CouponsListActivity.class);
		ListView cl = coupons.findViewById(R.id.coupons_list);
		assertEquals(2, cl.getAdapter().getCount());
		// Position 1 is the second coupon, the 30 one.
		cl.performItemClick(null, 1, 1);
		result(fill, coupons);
		assertEquals("30元订房立减券 总额：￥" + (2 * total - 30), text(fill, R.id.coupons) + " " + text(fill, R.id.order_amount));
		// guest, phone and remark, checked
		click(fill, R.id.submit_order);
		// With no guest name, the order is refused with a tip.
		assertEquals("需要填写姓名哦", toast());
		type(fill, R.id.order_name, "张三");
		// Ten digits are refused as a phone number.
		type(fill, R.id.order_tel, "1390000000");
		click(fill, R.id.submit_order);
		assertEquals("请确认手机号填对咯", toast());
		type(fill, R.id.order_tel, "13900000002");
		type(fill, R.id.order_tips, "晚到");
		click(fill, R.id.submit_order);
		// Submitting waits for the server, so the pay screen starts later.
		await("pay screen", () -> shadowOf(fill).peekNextStartedActivity() != null);
		ProductPayActivity pay = follow(fill, ProductPayActivity.class);
		assertEquals("湖景大床房 2间2晚 " + (2 * total - 30) + "元", text(pay, R.id.order_name) + " " + text(pay, R.id.order_price));
		// The server's copy of the order carries the guest, phone, remark and room count as typed.
		JSONObject o = order(pay.getIntent().getIntExtra("orderId", 0));
		assertEquals("张三 13900000002 晚到 2", o.getString("contactName") + " " + o.getString("contactMobile") + " " + o.getString("remark")
				+ " " + o.getJSONObject("orderItem").getInt("roomCount"));
		MyOrdersActivity orders = launch(MyOrdersActivity.class, null);
		await("order list", () -> shown(orders).contains("湖景大床房 2间2晚"));
		// a recount that fails shows the count the order keeps
		offline(true);
		click(fill, R.id.minus);
		// Offline, the minus step fails and the count stays at the order's 2.
		assertEquals("2", text(fill, R.id.room_counts));
	}

	@Test
	public void c4_payBillAtHotel() throws Exception {
		HotelDetailsActivity a = hotel(11);
		// Paying a bill also needs a login first.
		click(a, R.id.pay);
		LoginActivity login = follow(a, LoginActivity.class);
		logIn(login, "13800000002");
		// Claiming this promotion is meant to give the user a 10 coupon beside the 50 gift.
		json(cb -> api().getPromotion("PAY10", cb));
		// After logging in, the login screen itself goes on to the bill screen.
		CheckInputActivity check = follow(login, CheckInputActivity.class);
		assertEquals("湖畔花园酒店", text(check, R.id.hotel_name));
		click(check, R.id.pay_direct);
		// An empty amount is refused with a tip.
		assertEquals("请输入金额", toast());
		// paying before the coupons came claims none
		type(check, R.id.pay_amount, "100");
		click(check, R.id.pay_direct);
		await("pay screen", () -> shadowOf(check).peekNextStartedActivity() != null);
		// No coupons had come yet, so none is claimed and the full amount is paid.
		assertEquals("100元", text(follow(check, ProductPayActivity.class), R.id.order_price));
		// the server checks the amount a second after typing
		type(check, R.id.pay_amount, "0");
		// The amount is only checked a second after typing, so the looper is run one second
		// forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await("amount refused", () -> "请输入正确的消费金额".equals(toast()));
		// the best coupon for the amount (50, of 50 and 10), or another
		type(check, R.id.pay_amount, "300");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await("coupons", () -> text(check, R.id.coupons).equals("—¥ 50元"));
		// The best coupon for 300 is the 50 one, leaving 250 to pay.
		assertEquals("实付：￥250", text(check, R.id.order_amount));
		click(check, R.id.rl_coupon);
		CouponsListActivity coupons = follow(check, CouponsListActivity.class);
		((ListView) coupons.findViewById(R.id.coupons_list)).performItemClick(null, 1, 1);
		result(check, coupons);
		// Choosing the 10 coupon instead leaves 290.
		assertEquals("—¥ 10元 实付：￥290", text(check, R.id.coupons) + " " + text(check, R.id.order_amount));
		click(check, R.id.pay_direct);
		await("pay screen", () -> shadowOf(check).peekNextStartedActivity() != null);
		ProductPayActivity pay = follow(check, ProductPayActivity.class);
		assertEquals("湖畔花园酒店 290元", text(pay, R.id.order_name) + " " + text(pay, R.id.order_price));
	}

	@Test
	public void c5_unpaidThenFailedByWeChatCallback() throws Exception {
		Intent in = booked();
		ProductPayActivity pay = launch(ProductPayActivity.class, in);
		// One room for one night.
		assertEquals("湖景大床房 1间1晚", text(pay, R.id.order_name));
		click(pay, R.id.zfb_layout);
		// Without the paid shadow, starting an Alipay payment leaves the order unpaid.
		startPaying(pay);
		settle();
		click(pay, R.id.wx_layout);
		click(pay, R.id.confirm_pay);
		await("WeChat missing", () -> "需要先安装微信客户端才能付款哦".equals(toast()));
		// When WeChat is missing, the screen stays open and its pay button works again.
		assertTrue(!pay.isFinishing() && pay.findViewById(R.id.confirm_pay).isEnabled());
		assertNull(shadowOf(pay).getNextStartedActivity());
		// The server still shows the order as unpaid.
		assertEquals("UNPAID", order(in.getIntExtra("orderId", 0)).getString("orderStatus"));
		// the payment failed; WeChat's answer reaches WXPayEntryActivity, which broadcasts it to the pay screen
		server.markFailed(in.getIntExtra("orderId", 0));
		// WXPayEntryActivity is launched with the extras WeChat's SDK delivers, which it passes on
		// to the pay screen.
		launch(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", -1));
		// The pay screen then asks the server and opens the result screen that matches.
		await("result", () -> shadowOf(pay).peekNextStartedActivity() != null);
		ShowOrderPayFailedActivity failed = follow(pay, ShowOrderPayFailedActivity.class);
		assertTrue(shown(failed).contains("湖景大床房 1间1晚"));
		click(failed, R.id.call_service);
		assertEquals("tel:4000000000", shadowOf(failed).getNextStartedActivity().getDataString());
		click(failed, R.id.back);
		// Going back from the failed screen opens the hotel again.
		assertEquals(11, started(failed, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
	}

	@Test
	@Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void c5_paidByAlipay() throws Exception {
		Intent in = booked();
		ProductPayActivity pay = launch(ProductPayActivity.class, in);
		click(pay, R.id.zfb_layout);
		startPaying(pay);
		// The server also marks the order paid, so the pay screen's check finds it paid.
		server.markPaid(in.getIntExtra("orderId", 0));
		await("result", () -> shadowOf(pay).peekNextStartedActivity() != null);
		ShowOrderPaySuccessActivity ok = follow(pay, ShowOrderPaySuccessActivity.class);
		String s = shown(ok);
		// One night of room 111 tomorrow.
		assertTrue(s, s.contains("湖景大床房 1间1晚") && s.contains("￥" + night111(1)));
		click(ok, R.id.to_order_details);
		BookOrderDetailsActivity details = follow(ok, BookOrderDetailsActivity.class);
		await("details", () -> text(details, R.id.hotel_name).equals("湖畔花园酒店"));
		// A paid order ticks only its paid step.
		assertTrue(((CheckBox) details.findViewById(R.id.check_pay)).isChecked());
	}

	@Test
	public void c6_bookingOrderInEachState() throws Exception {
		// (older) a failed booking, passed whole, and booking again
		int lost = booked().getIntExtra("orderId", 0), fee = night111(1);
		// The server marks the order failed, and its details are sent to the failed screen whole.
		server.markFailed(lost);
		// Gson turns the server's JSON into the Order that the failed screen receives as an extra.
		Order o = new Gson().fromJson(order(lost).toString(), Order.class);
		BookOrderFailedDetailsActivity f = launch(BookOrderFailedDetailsActivity.class, new Intent().putExtra("order", o));
		String s = shown(f);
		assertTrue(s, s.contains("湖景大床房*1间\n") && s.contains("1晚") && s.contains("￥" + fee) && s.contains("李四"));
		// Tapping the amount opens the breakdown with the order total.
		click(f, R.id.amount_layout);
		assertTrue(shown(f).contains("订单总额：￥" + fee));
		click(f, R.id.re_order);
		assertEquals(11, started(f, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// a paid booking through its states: paid, confirmed, checked in, finished
		int id = booked().getIntExtra("orderId", 0);
		server.markPaid(id);
		// Each step's check box lines up with the state text at the same index.
		int[] steps = {R.id.check_pay, R.id.check_confirm, R.id.check_checkin, R.id.check_comment};
		String[] states = {"待确认", "待入住", "已入住", "待评价"};
		BookOrderDetailsActivity d = null;
		for (int k = 0; k < 4; k++) {
			// Five minutes after payment the server confirms the order.
			if (k == 1) server.advanceMinutes(5);
			// Checking in goes through the API, as the user would.
			if (k == 2) json(cb -> api().confirmCheckIn(id, cb));
			// Three days later the order is finished and waits for a review.
			if (k == 3) server.advanceMinutes(3 * 24 * 60);
			d = details(BookOrderDetailsActivity.class, id, states[k]);
			assertEquals(states[k], text(d, R.id.order_status));
			// Only the box of the current step is ticked.
			for (int step : steps) assertEquals(step == steps[k], ((CheckBox) d.findViewById(step)).isChecked());
			// The bottom bar, with the review button, shows only once the order is finished.
			assertEquals(k == 3, d.findViewById(R.id.layout_bottom).isShown());
		}
		// The checks below read the last screen, the finished order.
		s = shown(d);
		// date(1) is yyyy-MM-dd, so characters 5 to 7 are the month and 8 to 10 the day.
		for (String x : new String[]{"湖景大床房 1间1晚", "入住：" + date(1).substring(5, 7) + "月" + date(1).substring(8, 10) + "日", "共1晚", "实付款：￥" + fee, "李四", "评价"})
			assertTrue(s, s.contains(x));
		click(d, R.id.order_money);
		s = texts(popup());
		// No coupon was used, so the discount is 0.
		assertTrue(s, s.contains("订单总额：￥" + fee) && s.contains("优惠：￥0") && s.contains("1间"));
		click(d, R.id.hotel_name);
		assertEquals(11, started(d, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		click(d, R.id.call_merchant);
		// The merchant's number from the server is dialled.
		assertTrue(shadowOf(d).getNextStartedActivity().getDataString().startsWith("tel:0571"));
		click(d, R.id.gift);
		// The gift link opens the hotel's gift page.
		assertEquals(server.url() + "/gift/11", started(d, WebActivity.class).getStringExtra("url"));
		click(d, R.id.comment_layout);
		assertEquals(id, started(d, SubmitCommentActivity.class).getIntExtra("orderId", 0));
	}

	@Test
	public void c7_billOrders() throws Exception {
		// Bills need a logged-in user.
		login("13800000003");
		// This 120 bill stays unpaid.
		billed("120");
		int paid = billed("200"), failed = billed("80");
		server.markPaid(paid);
		// One bill paid, one failed and one unpaid give the list one of each state.
		server.markFailed(failed);
		// the paid bill's result screen leads to its details
		Order o = new Gson().fromJson(order(paid).toString(), Order.class);
		ShowOrderPaySuccessActivity ok = launch(ShowOrderPaySuccessActivity.class, new Intent().putExtra("order", o));
		click(ok, R.id.to_order_details);
		CheckOrderDetailsActivity d = follow(ok, CheckOrderDetailsActivity.class);
		await("bill details", () -> text(d, R.id.hotel_name).length() > 0);
		String s = shown(d);
		for (String x : new String[]{"湖畔花园酒店", "到店买单 ￥200", "付款日期：", "实付款：￥200", "评价"})
			assertTrue(s, s.contains(x));
		assertTrue(((CheckBox) d.findViewById(R.id.check_pay)).isChecked());
		click(d, R.id.order_money);
		s = texts(popup());
		// A bill's breakdown shows its total and what was spent.
		assertTrue(s, s.contains("订单总额：￥200") && s.contains("消费：￥200"));
		// (older) the bill list opens each bill by its state
		MyCheckListActivity list = launch(MyCheckListActivity.class, null);
		// The list is read through its inner ListView.
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.check_list)).getRefreshableView();
		await("bills", () -> lv.getAdapter().getCount() > 3);
		// Positions 1 to 3 reach the three bills in reverse order of submission, and each opens
		// the screen for its state.
		lv.performItemClick(null, 1, 0);
		ShowCheckPayFailedActivity no = follow(list, ShowCheckPayFailedActivity.class);
		assertEquals("80元", text(no, R.id.amount));
		click(no, R.id.re_check);
		assertEquals(11, started(no, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		lv.performItemClick(null, 2, 0);
		ShowCheckPaySuccessActivity yes = follow(list, ShowCheckPaySuccessActivity.class);
		assertEquals("200元", text(yes, R.id.real_pay));
		// The paid bill's share text comes from the server.
		assertEquals("我在湖畔花园酒店订了到店买单 ￥200", share(yes, R.id.share_layout)[1]);
		lv.performItemClick(null, 3, 0);
		assertEquals("120 元", text(follow(list, ShowCheckUnPayActivity.class), R.id.amount));
		// (older) paying a bill directly: after "WeChat missing" the user can pay again
		DirectPay bill = new Gson().fromJson("{\"hotelId\":11,\"hotelName\":\"湖畔花园酒店\",\"scenicName\":\"西湖\",\"consumption\":150}", DirectPay.class);
		// The direct-pay screen gets the bill and an empty coupon list as extras.
		CheckPayActivity pay = launch(CheckPayActivity.class, new Intent().putExtra("directPay", bill).putExtra("couponList", new ArrayList<Coupon>()));
		assertEquals("湖畔花园酒店 150  元", text(pay, R.id.hotel_name) + " " + text(pay, R.id.pay_amount));
		click(pay, R.id.confirm_pay);
		// Paying with no method chosen is refused with a tip.
		assertEquals("请选择支付方式", toast());
		click(pay, R.id.wx_layout);
		click(pay, R.id.confirm_pay);
		await("WeChat missing", () -> "需要先安装微信客户端才能付款哦".equals(toast()));
		// With WeChat missing, the pay button works again so the user can retry.
		assertTrue(pay.findViewById(R.id.confirm_pay).isEnabled());
		// a refresh of the bill list that fails ends
		offline(true);
		PullToRefreshListView refresh = list.findViewById(R.id.check_list);
		HomeJobsTest.pull(refresh, true);
		assertTrue(refresh.isRefreshing());
		await("refresh ended", () -> !refresh.isRefreshing());
		// A failed refresh keeps the rows the list already had.
		assertTrue(lv.getAdapter().getCount() > 3);
	}

	@Test
	public void callMerchantWaitsForTheOrder() {
		// Offline, neither order ever arrives.
		offline(true);
		for (Class<? extends Activity> c : Arrays.asList(BookOrderDetailsActivity.class, CheckOrderDetailsActivity.class)) {
			Activity d = launch(c, new Intent().putExtra("OrderId", 1));
			click(d, R.id.call_merchant);
			// With no order loaded there is no number to dial, so nothing starts.
			assertNull(shadowOf(d).getNextStartedActivity());
		}
	}

	@Test
	public void c8_shareContentFromServer() throws Exception {
		// hotel, product, theme and order here; a paid bill in c7
		String[] s = share(hotel(11), R.id.share);
		// A hotel's share text starts with its short description.
		assertTrue(s[0] + s[1], s[0].equals("湖畔花园酒店") && s[1].startsWith("步行5分钟到断桥，"));
		Intent in = new Intent().putExtra("productId", 101);
		assertEquals("西湖游船+雷峰塔一日游", share(launch(ProductDetailsActivity.class, in), R.id.share)[0]);
		// The same intent now carries both ids; the theme screen reads the subject id.
		in.putExtra("subjectId", "202");
		assertEquals("湖景酒店精选", share(launch(ThemeDescActivity.class, in), R.id.share)[0]);
		int id = booked().getIntExtra("orderId", 0);
		server.markPaid(id);
		// A paid booking's share text names the hotel and the room.
		assertEquals("我在湖畔花园酒店订了湖景大床房 1间1晚", share(details(BookOrderDetailsActivity.class, id, "待确认"), R.id.share_layout)[1]);

		// the sheet closed before the server answers: nothing more happens
		HotelDetailsActivity h = hotel(11);
		click(h, R.id.share);
		ShareDialogFragment f = (ShareDialogFragment) h.getSupportFragmentManager().findFragmentByTag("shareDialogFragment");
		// The tap asks the server for share content; the sheet is dismissed before the reply
		// comes.
		f.getView().findViewById(R.id.wei_chat_friend).performClick();
		f.dismiss();
		// The dismissal is carried out at once, before the reply is handled.
		h.getSupportFragmentManager().executePendingTransactions();
		// Settling lets the late reply arrive; the test passes if nothing fails when it does.
		settle();
	}
}
