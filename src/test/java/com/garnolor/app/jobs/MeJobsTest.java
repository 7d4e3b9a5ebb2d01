/*
 * Robolectric tests that drive the app's "Me" screens against a stub server: SMS-code login, order
 * badges and order lists, profile editing, comments with pictures, coupons, settings, update
 * checks and logout. Helpers build server-side state through the app's own RequestDataApi calls
 * (book, unpaidBill, bill, buy) and the stub server's markPaid and advanceMinutes. Tests then
 * launch activities and read what they show. A hop to another screen is followed by taking the
 * intent the current activity started and launching its target with it; forResult and camera also
 * deliver a result back. Helpers that use the api field need signIn to run first, because signIn
 * is what fills it.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.activity.*;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.service.FoundRoomService;
import com.garnolor.app.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Jobs G1–G7: login, the Me tab, my orders, profile, comments, coupons and settings. */
@Config(qualifiers = "h2000dp")
public class MeJobsTest extends AppTestBase {
	/**
	 * The test user's phone number. It is used to log in and as the contact mobile, and settings
	 * shows it masked as 139****0001.
	 */
	private static final String ME = "13900000001";
	/**
	 * Null until signIn sets it, so book, unpaidBill, bill, buy and every direct api call in a
	 * test need signIn first.
	 */
	private RequestDataApi api;

	/**
	 * Logs in through the base class, stores the nickname the Me tab later shows, then takes an
	 * api client.
	 */
	private void signIn() {
		login(ME);
		prefs.writeSharedPreferences("username", "用户0001");
		api = api();
	}

	/** A one-night stay from today, booked through the app's calls. */
	private int book(int hotelId, int roomId) throws Exception {
		// The stay runs from midnight today to midnight tomorrow, which is one night. Each date
		// comes from LocalDate.toString in ISO form, followed by " 00:00:00".
		JSONObject item = new JSONObject().put("roomId", roomId).put("roomCount", 1)
				.put("arriveTime", LocalDate.now() + " 00:00:00").put("leaveTime", LocalDate.now().plusDays(1) + " 00:00:00");
		JSONObject order = new JSONObject().put("hotelId", hotelId).put("contactName", "张三").put("contactMobile", ME)
				.put("remark", "").put("orderItems", new JSONArray().put(item));
		// The order travels wrapped under the key "order" as one JSON string.
		String s = new JSONObject().put("order", order).toString();
		// The reply's "order" field is itself JSON text, so it is parsed a second time to reach
		// orderId.
		return new JSONObject(new JSONObject(call(cb -> api.submitOrder(s, cb))).getString("order")).getInt("orderId");
	}

	/** A bill of 100 at a hotel, not paid yet. */
	private int unpaidBill(int hotelId) throws Exception {
		// The amount goes as the string "100". The returned order stays unpaid until markPaid is
		// called on it.
		String s = new JSONObject().put("hotelId", hotelId).put("consumption", "100").toString();
		return new JSONObject(call(cb -> api.directPay(s, cb))).getInt("orderId");
	}

	/** A paid bill of 100 at a hotel. */
	private int bill(int hotelId) throws Exception {
		// Creates the unpaid bill and marks it paid, returning the same id.
		return paid(unpaidBill(hotelId));
	}

	/** A paid product order: a tour for tomorrow, or a delivered specialty. */
	private int buy(int itemId, boolean delivered) throws Exception {
		// Two productOrderSubmit forms are used. The delivered specialty passes region, street,
		// name and mobile; the tour passes tomorrow's ISO date instead of an address. Either way
		// the reply's orderId is marked paid.
		return paid(new JSONObject(delivered ? call(cb -> api.productOrderSubmit(itemId, 1, "浙江 杭州", "文三路1号", "张三", ME, "", null, cb))
				: call(cb -> api.productOrderSubmit(itemId, 1, LocalDate.now().plusDays(1).toString(), "张三", ME, "", null, cb))).getInt("orderId"));
	}

	/**
	 * Fails the test at once unless the stub server's markPaid returns true. It returns the id
	 * unchanged so calls can nest, as in paid(book(11, 112)).
	 */
	private int paid(int orderId) {
		assertTrue(server.markPaid(orderId));
		return orderId;
	}

	/** MeActivity as MainActivity's tab starts it. */
	private ActivityController<MeActivity> meTab() {
		// The "flag" extra is present but null. setup() runs create, start and resume; settle()
		// then lets the queued work run before the tab is read.
		ActivityController<MeActivity> c = Robolectric.buildActivity(MeActivity.class,
				new Intent(app, MeActivity.class).putExtra("flag", (String) null)).setup();
		settle();
		return c;
	}

	/** A text of the dialog shown last, or null. */
	private static String dialogText(int id) {
		// getLatestDialog is null before any dialog has been shown. The result is also null when
		// the id is missing or is not a TextView, which lets await poll this safely.
		View v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	private void tapDialog(int id) {
		// Throws if no dialog has been shown yet.
		tap(ShadowDialog.getLatestDialog().findViewById(id));
	}

	private void tapPopup(int id) {
		// The popup is the latest one the application shadow recorded. The photo source choices
		// (sel_pic_layout, take_photo_layout) are tapped through it.
		tap(shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(id));
	}

	private static void rate(Activity a, float... stars) {
		// Values map by position: stars[0] to all_score, stars[1] to server_score, stars[2] to
		// env_score, stars[3] to cost_score. Fewer than four values throws
		// ArrayIndexOutOfBoundsException; extra values are ignored.
		int[] bars = {R.id.all_score, R.id.server_score, R.id.env_score, R.id.cost_score};
		for (int i = 0; i < 4; i++)
			((RatingBar) a.findViewById(bars[i])).setRating(stars[i]);
	}

	/** Runs the screen `from` started for a result, does `use` there, and hands the result back. */
	private <T extends Activity> void forResult(Activity from, Class<T> cls, Consumer<T> use) {
		// getNextStartedActivityForResult removes the intent from the shadow's queue, unlike the
		// peek used in the login test, so each started screen is consumed once.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		T child = launch(cls, started);
		use.accept(child);
		// The child must call finish itself. Only then are its result code and intent read and
		// delivered to `from`, whose onActivityResult gets the request code that matches the
		// started intent.
		await("result of " + cls.getSimpleName(), child::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** Pictures Robolectric's media store holds: real PNG files. */
	private File[] pictures(int n) throws Exception {
		File[] files = new File[n];
		for (int i = 0; i < n; i++)
			ImageIO.write(new BufferedImage(60 + i, 40, BufferedImage.TYPE_INT_RGB), "png", files[i] = new File(app.getExternalFilesDir(null), i + ".png"));
		// Any query on the "media" authority gets every file's path, whatever the Uri, selection
		// or sort order. The other provider methods do nothing.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				// The cursor has only the DATA column, whatever columns the caller asked for.
				MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
				for (File f : files)
					c.addRow(new Object[]{f.getPath()});
				return c;
			}

			@Override
			public boolean onCreate() { return true; }

			@Override
			public String getType(Uri uri) { return null; }

			@Override
			public Uri insert(Uri uri, ContentValues values) { return null; }

			@Override
			public int delete(Uri uri, String where, String[] args) { return 0; }

			@Override
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		return files;
	}

	/** Taps pictures of the picker by position. */
	private void pick(ScanLocalPicsActivity picker, int... positions) {
		// For each position the adapter builds a new view, and its thumbnail is tapped. Taps
		// follow the order given, so pick(picker, 1, 0) tries the second picture first.
		GridView grid = picker.findViewById(R.id.pic_list);
		for (int p : positions)
			tap(grid.getAdapter().getView(p, null, grid).findViewById(R.id.thumb_pic));
	}

	/** The camera, as Robolectric gives it: a picture written to EXTRA_OUTPUT, then RESULT_OK. */
	private void camera(Activity from) throws Exception {
		tapPopup(R.id.take_photo_layout);
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		// The take-photo choice must start an image-capture intent carrying an output Uri.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
		Uri out = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An 80×60 PNG is written at the path of the app's own output Uri. RESULT_OK comes back
		// with no data intent, so the app has to read the picture from the path it chose.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(from).receiveResult(started, Activity.RESULT_OK, null);
		settle();
	}

	/**
	 * Used to compare the bytes an uploaded avatar URL serves with the local file.
	 */
	private byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The list of a tab of MyOrdersActivity, once the tab is tapped and shows its rows. */
	private ListView tab(MyOrdersActivity orders, int index, int tabId, int rows) {
		// After the tab click, the fragment is found by the tag FragmentPagerAdapter gives it,
		// "android:switcher:<pager id>:<index>". The index must therefore match the tab's page.
		click(orders, tabId);
		Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
		// The pull-to-refresh wrapper holds the real ListView, which is what gets counted and
		// searched.
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.list_view)).getRefreshableView();
		// Rows arrive after a server reply, so the test waits until the count of order rows,
		// headers and footers excluded, equals `rows`.
		await(rows + " orders", () -> count(list) == rows);
		return list;
	}

	/** Waits for a reply to show in the view. */
	private void shows(Activity a, int id, String expected) {
		// The value is filled from a server reply, so the test polls until it matches exactly.
		await(expected, () -> expected.equals(text(a, id)));
	}

	private void installed(int versionCode) {
		// Changes the versionCode in the shadow package manager's info for the app itself, which
		// the update checks read. The tests use 1 below the minimum, 2 as older and 3 as latest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
	}

	private static int count(ListView list) {
		// The adapter count includes header and footer views. For example, 9 entries with one
		// header and one footer gives 7 orders.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of a list that shows the text. */
	private static View row(ListView list, String text) {
		// Only child views, meaning rows actually laid out, are searched. The class's tall-screen
		// config gives the lists room to lay out every row the tests look for.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		// The failure message lists every text the list shows, to help find the mismatch.
		throw new AssertionError("no row with " + text + " in\n" + texts(list));
	}

	/** Alipay takes the payment: the server hears of it, and the SDK answers paid. */
	@Implements(PayTask.class)
	public static class AlipayPaid {
		/**
		 * The fields are static because Robolectric creates the shadow instance itself. The test
		 * sets them before tapping confirm_pay.
		 */
		static StubServer server;
		static int orderId;

		@Implementation
		protected String pay(String orderInfo) {
			// The order is marked paid on the stub server before pay returns, so whatever the app
			// asks the server afterwards already sees it paid.
			assertTrue(server.markPaid(orderId));
			// A fixed reply in the SDK's key={value} result form, which the app parses.
			return "resultStatus={9000};memo={};result={}";
		}
	}

	@Test
	public void logInFromTheMeTabWithTheCodeTheServerSent() {
		// Nobody is logged in here, so the coupons row cannot open directly.
		MeActivity me = meTab().get();
		click(me, R.id.rl_me_coupons);
		// Peeking leaves the intent in the queue for forResult to take. The PERSONAL flag tells
		// the login screen who called it.
		assertEquals("PERSONAL", shadowOf(me).peekNextStartedActivityForResult().intent.getStringExtra("flag"));
		forResult(me, LoginActivity.class, in -> {
			// Seven digits are refused with a toast before any code is asked for.
			type(in, R.id.phone_num, "1390000");
			click(in, R.id.send_code);
			assertEquals("请输入11位手机号", toast());

			type(in, R.id.phone_num, ME);
			click(in, R.id.send_code);
			// Waits until the server holds a code and the button has left its first label, meaning
			// the countdown began.
			await("code sent", () -> server.lastCode(ME) != null && !"获取验证码".equals(text(in, R.id.send_code)));
			TextView send = in.findViewById(R.id.send_code);
			// After 30 s of looper time the label is two digits starting with 2 or 3 followed by a
			// quote mark, and the button is still disabled. After 31 s more (61 in all) the
			// countdown is over and the button is enabled with its retry label.
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			assertTrue(send.getText().toString().matches("[23]\\d\""));
			assertFalse(send.isEnabled());
			ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
			assertEquals("验证", send.getText().toString());
			assertTrue(send.isEnabled());

			// Two digits fail the local four-digit check, so nothing is sent.
			type(in, R.id.code, "12");
			click(in, R.id.login);
			assertEquals("请输入4位数字验证码", toast());
			String code = server.lastCode(ME);
			// Chooses a four-digit code sure to differ from the real one, so the refusal has to
			// come from the server.
			type(in, R.id.code, code.equals("0000") ? "1111" : "0000");
			click(in, R.id.login);
			await("refusal", () -> "亲，验证码填写错误啦".equals(toast()));
			type(in, R.id.code, code);
			click(in, R.id.login);
			// A first login of this number brings the 50 coupon dialog, and confirming it closes
			// login.
			await("coupon dialog", () -> "恭喜您获得一张50元的代金券".equals(dialogText(R.id.coupons_value)));
			tapDialog(R.id.confirm);
		});
		// Back on the tab, the nickname shows, the login prompt is hidden, and regTel holds the
		// number.
		assertEquals("用户0001", text(me, R.id.tv_nickName));
		assertFalse(me.findViewById(R.id.tv_login).isShown());
		assertEquals(ME, prefs.readString("regTel"));
	}

	private static String badge(Activity a, int id) {
		// Reads the parent's texts so the label and its count come together, such as "待支付\n1\n". A
		// count of zero leaves only the label.
		return texts((View) a.findViewById(id).getParent());
	}

	@Test
	public void meTabBadgesFollowTheOrdersOnTheServer() throws Exception {
		signIn();
		// One unpaid booking and one paid booking. The six minutes let the paid one be confirmed,
		// and the bill adds one order waiting for a comment, so each badge reads 1.
		int unpaid = book(11, 112), stay = paid(book(11, 112));
		server.advanceMinutes(6); // the hotel confirms
		bill(12);
		ActivityController<MeActivity> c = meTab();
		MeActivity me = c.get();
		await("badges", () -> "待支付\n1\n待入住\n1\n待点评\n1\n".equals(badge(me, R.id.to_un_pay) + badge(me, R.id.to_un_check_in) + badge(me, R.id.to_un_comment)));

		// Paying the first booking, confirming check-in and adding a second bill empty the first
		// two badges and raise the comment badge to 2. Pausing and resuming makes the tab reload.
		paid(unpaid);
		call(cb -> api.confirmCheckIn(stay, cb));
		bill(13);
		c.pause().resume();
		await("badges follow", () -> "待支付\n待入住\n待点评\n2\n".equals(badge(me, R.id.to_un_pay) + badge(me, R.id.to_un_check_in) + badge(me, R.id.to_un_comment)));
	}

	/** A failed pull on the order list ends the refresh. */
	@Test
	public void failedOrderListPullEndsTheRefresh() {
		signIn();
		MyOrdersActivity orders = launch(MyOrdersActivity.class, null);
		Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		PullToRefreshListView p = f.getView().findViewById(R.id.list_view);
		// With the network off, the pull fails. The assertion checks that the refresh indicator
		// still stops.
		offline(true);
		pullDown(p);
		assertFalse(p.isRefreshing());
	}

	@Test
	@Config(shadows = AlipayPaid.class, instrumentedPackages = "com.alipay.sdk")
	public void myOrdersInFiveTabsWithDetailsPayDeleteAndConfirm() throws Exception {
		signIn();
		// The state built here is seven orders. One stay is confirmed by the six-minute advance.
		// Two bookings at 11 and 12 are unpaid, and one paid at 13 after the advance stays
		// unconfirmed. Then come a paid bill, a tour and a delivered tea. That gives tab counts of
		// 7, 2, 1, 1 and 1.
		int stay = paid(book(11, 112));
		server.advanceMinutes(6);
		int toPay = book(11, 111);
		book(12, 121);
		paid(book(13, 131));
		int check = bill(12), tour = buy(1011, false), tea = buy(1051, true);
		MeActivity me = meTab().get();
		click(me, R.id.rl_order_list);
		MyOrdersActivity orders = follow(me, MyOrdersActivity.class);

		ListView all = tab(orders, 0, R.id.tab_all, 7);
		assertTrue(texts(row(all, "明前西湖龙井250g")).contains("待收货"));
		String unpay = texts(tab(orders, 1, R.id.tab_unpay, 2));
		assertTrue(unpay, unpay.contains("湖景大床房") && unpay.contains("云舍大床房"));
		assertTrue(texts(tab(orders, 2, R.id.tab_unconfirm, 1)).contains("六人间床位 1间1晚\n"));
		assertTrue(texts(tab(orders, 3, R.id.tab_uncheckin, 1)).contains("花园双床房 1间1晚\n"));
		assertTrue(texts(tab(orders, 4, R.id.tab_uncomment, 1)).contains("到店买单 ￥100"));

		// details of each order type
		ListView list = tab(orders, 0, R.id.tab_all, 7);
		// Parallel arrays: the i-th row name must open the i-th screen with the i-th order id.
		Class<?>[] screens = {BookOrderDetailsActivity.class, CheckOrderDetailsActivity.class, ProductOrderDetailsActivity.class,
				ProductTwoKilloOrderDetailsActivity.class};
		String[] names = {"花园双床房", "到店买单", "西湖游船", "明前西湖龙井"};
		int[] ids = {stay, check, tour, tea};
		for (int i = 0; i < 4; i++) {
			tap(row(list, names[i]).findViewById(R.id.order_msg_layout));
			Intent started = shadowOf(orders).getNextStartedActivityForResult().intent;
			// This screen uses the extra key "OrderId" with a capital O, unlike the comment
			// screen's "orderId".
			assertEquals(ids[i], started.getIntExtra("OrderId", 0));
			@SuppressWarnings("unchecked")
			Activity details = launch((Class<Activity>) screens[i], started);
			// Each details screen shows an order number made of today's date without dashes
			// followed by the id.
			assertTrue(shown(details), shown(details).contains(LocalDate.now().toString().replace("-", "") + ids[i]));
		}

		// pay an unpaid one
		tap(row(list, "湖景大床房").findViewById(R.id.order_pay_or_comment));
		ProductPayActivity pay = follow(orders, ProductPayActivity.class);
		assertTrue(shown(pay), shown(pay).contains("湖景大床房 1间1晚"));
		// Alipay is chosen first. The shadow's statics are set before confirm_pay because the
		// shadow pay runs on that tap.
		click(pay, R.id.zfb_layout);
		AlipayPaid.server = server;
		AlipayPaid.orderId = toPay;
		click(pay, R.id.confirm_pay);
		await("paid", pay::isFinishing);
		// A successful payment finishes the pay screen and opens the success screen.
		assertEquals(ShowOrderPaySuccessActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		// delete one, confirm check-in, confirm receipt: the list follows
		String[][] acts = {{"云舍大床房", "是否删除订单?"}, {"花园双床房", "是否确认入住?"}, {"明前西湖龙井", "是否确认收货?"}};
		for (String[] act : acts) {
			View r = row(list, act[0]);
			tap(r.findViewById(act[1].contains("删除") ? R.id.order_del_or_cancel : R.id.order_pay_or_comment));
			assertEquals(act[1], dialogText(android.R.id.message));
			tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		}
		// The deletion leaves 6 orders. The received tea now waits for a comment and the paid
		// booking waits for confirmation. The stay shows as checked in, so the check-in tab
		// empties and the comment tab holds the bill and the tea.
		await("list follows", () -> count(list) == 6 && texts(row(list, "明前西湖龙井")).contains("待评价"));
		assertTrue(texts(row(list, "湖景大床房")).contains("待确认"));
		assertTrue(texts(row(list, "花园双床房")).contains("已入住"));
		tab(orders, 3, R.id.tab_uncheckin, 0);
		tab(orders, 4, R.id.tab_uncomment, 2);
	}

	/** A row that showed a commented bill, reused for other orders, shows their own state and button. */
	@Test
	public void aReusedOrderRowShowsItsOwnStateAndButton() throws Exception {
		signIn();
		// The bill at hotel 12 is commented on first, so its row shows the completed, commented
		// state.
		SubmitCommentActivity comment = launch(SubmitCommentActivity.class, new Intent().putExtra("orderId", bill(12)).putExtra("hotelId", 12));
		rate(comment, 5, 5, 5, 5);
		click(comment, R.id.submit_comment);
		await("commented", comment::isFinishing);
		// Three more orders make four: a confirmed stay, a tea waiting for receipt and an unpaid
		// bill at 13.
		paid(book(11, 112));
		server.advanceMinutes(6); // the hotel confirms
		buy(1051, true);
		unpaidBill(13);
		ListView list = tab(launch(MyOrdersActivity.class, null), 0, R.id.tab_all, 4);
		View reused = row(list, "断桥云舍");
		int from = list.getPositionForView(reused);
		int[] to = {list.getPositionForView(row(list, "花园双床房")), list.getPositionForView(row(list, "明前西湖龙井")),
				list.getPositionForView(row(list, "南山路青年旅舍"))};
		String[] states = {"待入住 确认入住 true", "待收货 确认收货 true", ""};
		// Each round first binds the reused view back to its own position and checks the commented
		// state. It then binds it to another order, which must replace both status and button. The
		// unpaid bill shows an empty status and a hidden button, hence "".
		for (int i = 0; i < 3; i++) {
			list.getAdapter().getView(from, reused, list);
			assertEquals("已完成 已评价", ((TextView) reused.findViewById(R.id.order_status)).getText() + " "
					+ ((TextView) reused.findViewById(R.id.order_pay_or_comment)).getText());
			list.getAdapter().getView(to[i], reused, list);
			TextView button = reused.findViewById(R.id.order_pay_or_comment);
			assertEquals(states[i], ((TextView) reused.findViewById(R.id.order_status)).getText()
					+ (button.getVisibility() == View.VISIBLE ? " " + button.getText() + " " + button.isEnabled() : ""));
		}
	}

	@Test
	public void editMyProfileWithAPickedPictureThenAPhoto() throws Exception {
		signIn();
		File[] files = pictures(2);
		ActivityController<MeActivity> tab = meTab();
		MeActivity me = tab.get();
		click(me, R.id.iv_me_photo);
		PersonalDataActivity data = follow(me, PersonalDataActivity.class);
		shows(data, R.id.text_customerName, "用户0001");
		// Saving is refused while no birthday is set.
		click(data, R.id.text_btn_save);
		assertEquals("请选择日期", toast());

		click(data, R.id.iv_me_photo);
		tapPopup(R.id.sel_pic_layout);
		forResult(data, ScanLocalPicsActivity.class, picker -> {
			// Only one picture is allowed, so the second tap, on position 0, is refused and
			// files[1] is the one kept.
			pick(picker, 1, 0);
			assertEquals("最多只能选1张哦", toast());
			assertEquals("1/1", text(picker, R.id.pic_counts));
			click(picker, R.id.confrim_pic);
		});
		click(data, R.id.text_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 shows as 05.
		date.updateDate(1990, 4, 6);
		tap(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
		assertEquals("1990-05-06", text(data, R.id.text_date));
		type(data, R.id.text_customerName, "李四");
		click(data, R.id.check_female);
		click(data, R.id.text_btn_save);
		await("saved", data::isFinishing);
		JSONObject info = new JSONObject(call(api::getPersonalData));
		// Checking check_female is saved as sex 2.
		assertEquals("李四 2 1990-05-06", info.getString("customerName") + " " + info.getInt("sex") + " " + info.getString("birthday"));
		String picked = info.getString("userAvatar");
		// The avatar URL must serve exactly the bytes of the picked file.
		assertTrue(Arrays.equals(Files.readAllBytes(files[1].toPath()), download(picked)));
		// The tab reloads the nickname on resume.
		tab.pause().resume();
		settle();
		assertEquals("李四", text(me, R.id.tv_nickName));

		click(me, R.id.iv_me_photo);
		data = follow(me, PersonalDataActivity.class);
		shows(data, R.id.text_customerName, "李四");
		assertTrue(((RadioButton) data.findViewById(R.id.check_female)).isChecked());
		click(data, R.id.iv_me_photo);
		camera(data);
		click(data, R.id.text_btn_save);
		await("saved", data::isFinishing);
		String photo = new JSONObject(call(api::getPersonalData)).getString("userAvatar");
		assertFalse(photo.equals(picked));
		// Bytes 1 to 3 of a PNG file read "PNG", so the camera picture was uploaded as an image
		// different from the picked one.
		assertEquals("PNG", new String(download(photo), 1, 3));
	}

	@Test
	public void commentOnAPaidBillWithRatingsTextAndPhotos() throws Exception {
		signIn();
		int check = bill(12);
		// Ten pictures, one more than the comment screen accepts.
		pictures(10);
		MeActivity me = meTab().get();
		click(me, R.id.to_un_comment);
		MyOrdersActivity orders = follow(me, MyOrdersActivity.class);
		tap(row(tab(orders, 4, R.id.tab_uncomment, 1), "到店买单").findViewById(R.id.order_pay_or_comment));
		Intent started = shadowOf(orders).getNextStartedActivityForResult().intent;
		assertEquals(check + " 12", started.getIntExtra("orderId", 0) + " " + started.getIntExtra("hotelId", 0));
		SubmitCommentActivity comment = launch(SubmitCommentActivity.class, started);
		GridView grid = comment.findViewById(R.id.pic_list);

		grid.performItemClick(null, 0, 0); // the add tile
		tapPopup(R.id.sel_pic_layout);
		forResult(comment, ScanLocalPicsActivity.class, picker -> {
			assertEquals("0/9", text(picker, R.id.pic_counts));
			// The tenth pick is refused and the counter stops at 9/9.
			pick(picker, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
			assertEquals("最多只能选9张哦", toast());
			assertEquals("9/9", text(picker, R.id.pic_counts));
			click(picker, R.id.confrim_pic);
		});
		assertEquals(9, grid.getAdapter().getCount()); // nine pictures, no add tile

		// Tapping a picture, not the add tile, opens a preview at index 2 of 9, where it is
		// deleted.
		grid.performItemClick(null, 1, 0);
		forResult(comment, ScanPicsActivity.class, preview -> {
			assertEquals("2/9", text(preview, R.id.pic_index));
			click(preview, R.id.del_pic);
		});
		assertEquals(9, grid.getAdapter().getCount()); // eight pictures and the add tile
		// With eight pictures at positions 0 to 7, position 8 is the add tile.
		grid.performItemClick(null, 8, 0);
		camera(comment);
		assertEquals(9, grid.getAdapter().getCount());

		click(comment, R.id.submit_comment);
		// Submitting is refused until every rating is set.
		assertEquals("每一项都要评论哦", toast());
		rate(comment, 5, 4, 4, 3);
		type(comment, R.id.content, "服务周到，买单方便");
		click(comment, R.id.submit_comment);
		await("posted", comment::isFinishing);
		Intent main = shadowOf(comment).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After posting, the main screen opens on tab 4.
		assertEquals(4, main.getIntExtra("tab", 0));

		// The first comment returned for hotel 12 must carry the text and all nine pictures.
		JSONObject posted = new JSONObject(call(cb -> api.getComments(12, 1, 10, cb))).getJSONArray("comments").getJSONObject(0);
		assertEquals("服务周到，买单方便", posted.getString("content"));
		assertEquals(9, posted.getJSONArray("pictures").length());
		assertEquals(0, new JSONObject(call(api::getOrderNumbers)).getInt("uncommented"));
	}

	@Test
	public void olderUnCommentedOrdersScreenOpenedDirectly() throws Exception {
		signIn();
		int stay = paid(book(11, 112));
		// The stay is confirmed and checked in, and two days pass so it is over and can be
		// commented on.
		server.advanceMinutes(6);
		call(cb -> api.confirmCheckIn(stay, cb));
		server.advanceMinutes(2 * 24 * 60); // the stay is over
		int check = bill(13);
		MyUnCommentOrdersActivity older = launch(MyUnCommentOrdersActivity.class, null);
		ViewPager pager = older.findViewById(R.id.pager);
		// Instantiating the page's item gives its fragment without swiping to it.
		String stays = texts(((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView());
		assertTrue(stays, stays.contains("湖畔花园酒店") && stays.contains("花园双床房(1间)\n住1晚"));
		click(older, R.id.check_tab);
		assertEquals(1, pager.getCurrentItem());
		View bills = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		assertTrue(texts(bills), texts(bills).contains("南山路青年旅舍"));
		tap(bills.findViewById(R.id.order_comment));
		// This screen starts the comment screen with a plain start, not for a result.
		Intent started = shadowOf(older).getNextStartedActivity();
		assertEquals(check, started.getIntExtra("orderId", 0));
		SubmitCommentActivity comment = launch(SubmitCommentActivity.class, started);
		rate(comment, 5, 5, 5, 5);
		click(comment, R.id.submit_comment);
		await("posted", comment::isFinishing);
		// After the bill is commented on, only the stay remains and no direct-pay orders are left.
		JSONObject left = new JSONObject(call(api::getUnCommentOrders));
		assertEquals(1, left.getJSONArray("orders").length());
		assertEquals(0, left.getJSONArray("directPays").length());
	}

	@Test
	public void myCouponsAndAPromotionCode() throws Exception {
		signIn();
		MeActivity me = meTab().get();
		click(me, R.id.rl_me_coupons);
		CouponsListActivity coupons = follow(me, CouponsListActivity.class);
		await("coupons", () -> shown(coupons).contains("50\n新人礼券\n满200元可用\n有效期至") && shown(coupons).contains("30\n订房立减券\n"));
		click(coupons, R.id.text_btn_add);
		DiscountCodeActivity code = follow(coupons, DiscountCodeActivity.class);
		click(code, R.id.submit_code);
		// An empty code sends nothing, so no toast appears.
		assertNull(toast()); // nothing typed, nothing sent
		type(code, R.id.discount_code, "NOPE1");
		click(code, R.id.submit_code);
		await("refusal", () -> "优惠码无效".equals(toast()));
		// A code padded with spaces and in lower case is still accepted.
		type(code, R.id.discount_code, " summer20 ");
		click(code, R.id.submit_code);
		await("coupon dialog", () -> "恭喜您获得一张20元的代金券".equals(dialogText(R.id.coupons_value)));
		tapDialog(R.id.confirm);
		// Confirming the dialog finishes the code screen and opens a fresh coupon list, with the
		// new coupon first.
		assertTrue(code.isFinishing());
		CouponsListActivity after = follow(code, CouponsListActivity.class);
		await("new coupon first", () -> shown(after).startsWith("返回\n我的优惠券\n兑换\n￥\n20\n夏日优惠码券\n无门槛\n"));
	}

	/** A room request running on the server and on the phone. */
	private void findingRooms() {
		// Starts a room request on the server and marks it in prefs and with the service, so
		// logging out has a request to cancel and a service to stop.
		call(cb -> api.startFoundRoom(2, 120.152, 30.259, cb));
		prefs.writeSharedPreferences("isFoundRoom", true);
		app.startService(new Intent(app, FoundRoomService.class));
	}

	private void assertLoggedOut(Activity from) {
		Intent main = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("tab", -1));
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		// The three values are joined, so each one must be the empty string.
		assertEquals("", prefs.readString("token") + prefs.readString("regTel") + prefs.readString("username"));
		assertFalse(prefs.readBoolean("isFoundRoom"));
		assertEquals(FoundRoomService.class.getName(), shadowOf((Application) app).getNextStoppedService().getComponent().getClassName());
	}

	/** The manual check offers nothing on the latest version (3) and an update on version 2. */
	private void assertUpdateOfferedBelowLatest(Activity a) {
		// At version 3 no new dialog may appear, so the latest dialog stays the same object.
		// Version 2 shows the update question, and the version is set back to 3 afterwards.
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, R.id.update_layout);
		assertSame(before, ShadowDialog.getLatestDialog());
		installed(2);
		click(a, R.id.update_layout);
		assertEquals("有新版本可以更新", dialogText(android.R.id.message));
		ShadowDialog.getLatestDialog().dismiss();
		installed(3);
	}

	@Test
	public void settingsCachePushUpdateFeedbackAboutAndLogOut() throws Exception {
		signIn();
		findingRooms();
		// A 20 KB cache file makes the cache size read above 0K before it is cleared.
		Files.write(new File(app.getCacheDir(), "pics.bin").toPath(), new byte[20 * 1024]);
		installed(3); // the latest version
		MeActivity me = meTab().get();
		click(me, R.id.btn_to_setting);
		SetActivity set = follow(me, SetActivity.class);
		assertEquals("139****0001", text(set, R.id.username));
		shows(set, R.id.has_new_version, "(当前1.0版本,已是最新版本)");
		assertFalse(text(set, R.id.current_cash), text(set, R.id.current_cash).endsWith("0K)"));
		click(set, R.id.btn_clear_cash);
		assertEquals("(当前缓存共有0K)", text(set, R.id.current_cash));

		CheckBox push = set.findViewById(R.id.push_switch);
		assertTrue(push.isChecked());
		// Each tap toggles JPush: off stops push, on resumes it.
		tap(push);
		assertTrue(JPushInterface.isPushStopped(app));
		tap(push);
		assertFalse(JPushInterface.isPushStopped(app));
		assertUpdateOfferedBelowLatest(set);
		click(set, R.id.btn_to_suggestion);
		assertEquals("反馈", toast());
		click(set, R.id.btn_to_about);
		WebActivity about = follow(set, WebActivity.class);
		assertEquals("返回\n关于我们\n当前版本：V1.0\n", shown(about));
		// The about page loads the stub server's /about address.
		assertEquals(server.url() + "/about", shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());

		click(set, R.id.text_btn_cancel);
		assertEquals("确定要退出?", dialogText(R.id.content));
		tapDialog(R.id.confirm);
		await("logged out", set::isFinishing);
		assertLoggedOut(set);
		// After logout the old token is refused, and call reports "failed 401".
		assertTrue(call(api::getOrderNumbers).startsWith("failed 401"));
	}

	@Test
	public void olderSettingAndAboutScreensOpenedDirectly() throws Exception {
		signIn();
		findingRooms();
		// Version 1 is below the minimum, so opening About raises a forced-update dialog, and
		// declining it finishes the screen.
		installed(1); // below the minimum
		AboutActivity about = launch(AboutActivity.class, null);
		await("must update", () -> "不更新可能导致重要功能无法使用".equals(dialogText(android.R.id.message)));
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(about.isFinishing());
		installed(3); // the latest version
		about = launch(AboutActivity.class, null);
		shows(about, R.id.has_new_version, "已是最新版本");
		assertUpdateOfferedBelowLatest(about);
		click(about, R.id.about_zlt_app);
		// The about row hands the same /about address to the screen it starts.
		assertEquals(server.url() + "/about", shadowOf(about).getNextStartedActivity().getStringExtra("url"));

		SettingActivity setting = launch(SettingActivity.class, null);
		shows(setting, R.id.has_update, "V1.0(已是最新版本)");
		assertUpdateOfferedBelowLatest(setting);
		click(setting, R.id.login_out_view);
		tapDialog(R.id.confirm);
		await("logged out", setting::isFinishing);
		assertLoggedOut(setting);
		login(ME);
		// Logging back in shows that the earlier logout also cancelled the room request on the
		// server.
		assertEquals("NO_REQUEST", new JSONObject(call(api::isFoundRoom)).getString("checkStatus"));
	}

	/** Types the phone, asks for a code, types what the server sent and logs in. */
	private void logIn(LoginActivity in) {
		type(in, R.id.phone_num, ME);
		click(in, R.id.send_code);
		await("code", () -> server.lastCode(ME) != null);
		type(in, R.id.code, server.lastCode(ME));
		click(in, R.id.login);
		// A new user stops at the coupon dialog; a returning user's login finishes straight away.
		await("logged in", () -> in.isFinishing() || dialogText(R.id.coupons_value) != null);
	}

	@Test
	public void loginAnswersEachCallerByItsFlag() {
		LoginActivity in = launch(LoginActivity.class, null);
		// Eleven digits pass the length check, but this number is still refused.
		type(in, R.id.phone_num, "23900000000");
		click(in, R.id.send_code);
		await("bad phone", () -> "亲，手机号填写错误啦".equals(toast()));
		logIn(in);
		tapDialog(R.id.confirm); // a new user's coupons
		assertTrue(in.isFinishing());
		// Without a flag, login finishes with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(in).getResultCode());

		in = launch(LoginActivity.class, new Intent().putExtra("flag", "HOTELDETAILS").putExtra("position", 2));
		// HOTELDETAILS returns RESULT_OK and hands back the position it was given.
		logIn(in); // no coupons the second time: straight back
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
		assertEquals(2, shadowOf(in).getResultIntent().getIntExtra("position", -1));

		in = launch(LoginActivity.class, new Intent().putExtra("flag", "DIRECT_PAY").putExtra("hotelId", 11).putExtra("hotelName", "湖畔花园酒店"));
		logIn(in);
		Intent pay = shadowOf(in).getNextStartedActivity();
		assertEquals(CheckInputActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("11 湖畔花园酒店", pay.getIntExtra("hotelId", 0) + " " + pay.getStringExtra("hotelName"));
	}

	@Test
	public void aFailedUploadCanBeSentAgain() throws Exception {
		signIn();
		int check = bill(12);
		PersonalDataActivity data = launch(PersonalDataActivity.class, null);
		click(data, R.id.iv_me_photo);
		camera(data);
		click(data, R.id.text_date);
		// Accepting the picker's default date gets past the profile's missing-date check.
		tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE));
		SubmitCommentActivity comment = launch(SubmitCommentActivity.class, new Intent().putExtra("orderId", check).putExtra("hotelId", 12));
		((GridView) comment.findViewById(R.id.pic_list)).performItemClick(null, 0, 0);
		camera(comment);
		rate(comment, 4, 4, 4, 4);

		// Ending the session on the server makes both uploads fail. Each shows its retry toast,
		// and the comment button stays enabled.
		call(api::logout); // the session ends: both uploads are refused
		click(data, R.id.text_btn_save);
		await("refused", () -> "修改失败，请重试".equals(toast()));
		click(comment, R.id.submit_comment);
		await("refused", () -> "评论失败，请重试".equals(toast()));
		assertTrue(comment.findViewById(R.id.submit_comment).isEnabled());

		// After logging in again, the same two screens save and post without being rebuilt.
		login(ME); // logged in again, the user tries once more
		click(data, R.id.text_btn_save);
		await("saved", data::isFinishing);
		click(comment, R.id.submit_comment);
		await("posted", comment::isFinishing);
		assertEquals(0, new JSONObject(call(api::getOrderNumbers)).getInt("uncommented"));
	}

	@Test
	public void aCommentSentWithoutNetworkCanBeSentAgain() throws Exception {
		// No login and no network here: only the retry toast and the still-enabled button are
		// checked.
		SubmitCommentActivity comment = launch(SubmitCommentActivity.class, new Intent().putExtra("orderId", 1).putExtra("hotelId", 12));
		rate(comment, 4, 4, 4, 4);
		offline(true);
		click(comment, R.id.submit_comment);
		await("not sent", () -> "评论失败，请重试".equals(toast()));
		assertTrue(comment.findViewById(R.id.submit_comment).isEnabled());
	}
}
