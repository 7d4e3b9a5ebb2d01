/*
 * Robolectric tests that drive the product screens end to end: the product page, booking a tour,
 * buying a delivered item, the pay screen and both order-details screens. Each test logs in
 * through AppTestBase helpers and launches an activity. It waits with await until server data has
 * filled the screen, then follows each started intent by launching its target activity. Orders are
 * moved along by changing server state directly with markPaid and advanceMinutes. order(int) reads
 * an order back through the API to check fields the screens don't show.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.ShadowPaidPayTask;
import com.garnolor.app.activity.BuyNowActivity;
import com.garnolor.app.activity.BuySomePoundsActivity;
import com.garnolor.app.activity.CouponsListActivity;
import com.garnolor.app.activity.LoginActivity;
import com.garnolor.app.activity.MyOrdersActivity;
import com.garnolor.app.activity.ProductDetailsActivity;
import com.garnolor.app.activity.ProductOrderDetailsActivity;
import com.garnolor.app.activity.ProductPayActivity;
import com.garnolor.app.activity.ProductTwoKilloOrderDetailsActivity;
import com.garnolor.app.activity.ShowOrderPaySuccessActivity;
import com.garnolor.app.activity.SubmitCommentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarCellView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/** Jobs D5–D8: a product, buying a tour or a delivered specialty, paying, the product order. */
public class ProductJobsTest extends AppTestBase {
	/**
	 * Used as the login account and as the 11-digit contact phone that the buying screens accept.
	 */
	private static final String ME = "13900000006";

	/**
	 * Passes the id as the "productId" extra and returns only once text_theme is non-empty, so
	 * callers can click buy without racing the product request.
	 */
	private ProductDetailsActivity product(int id) {
		Intent in = new Intent();
		in.putExtra("productId", id);
		ProductDetailsActivity a = launch(ProductDetailsActivity.class, in);
		await("product", () -> text(a, R.id.text_theme).length() > 0);
		return a;
	}

	/** The package box of the buying screen that shows the name. */
	private static CheckBox pack(Activity a, String name) {
		// Every child of flow_tags_layout is cast to CheckBox. The first child whose text equals
		// the name exactly is returned, and an AssertionError is thrown if none matches.
		ViewGroup flow = a.findViewById(R.id.flow_tags_layout);
		for (int i = 0; i < flow.getChildCount(); i++)
			if (((CheckBox) flow.getChildAt(i)).getText().toString().equals(name)) return (CheckBox) flow.getChildAt(i);
		throw new AssertionError("no package " + name);
	}

	/** Taps the day in the calendar dialog the date row opens. */
	private void pickDate(BuyNowActivity a, LocalDate day) {
		// The dialog the date row opens is taken to be the latest dialog shown.
		click(a, R.id.rl_date);
		CalendarPickerView cal = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
		// The calendar adapter gives one view per month from the current month on, so the index is
		// the month distance from today. For example, February of next year seen from November
		// gives 1*12 + 2 - 11 = 3.
		int month = (day.getYear() - LocalDate.now().getYear()) * 12 + day.getMonthValue() - LocalDate.now().getMonthValue();
		// getView with a null convertView builds a fresh month view, and cell searches it for the
		// day's number.
		tap(cell(cal.getAdapter().getView(month, null, cal), String.valueOf(day.getDayOfMonth())));
	}

	/**
	 * Depth-first search for the cell showing the day. isCurrentMonth keeps a spill-over day from
	 * a neighbouring month with the same number from matching, and null means no cell was found.
	 */
	private static View cell(View v, String day) {
		if (v instanceof CalendarCellView)
			return ((CalendarCellView) v).isCurrentMonth() && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals(day) ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cell(((ViewGroup) v).getChildAt(i), day);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * call turns the callback API into its response string, which is parsed so tests can check
	 * what the server stored.
	 */
	private JSONObject order(int id) throws Exception {
		return new JSONObject(call(cb -> api().getOrderDetails(id, cb)));
	}

	@Test
	public void d5_lookAtProduct() {
		ProductDetailsActivity a = product(101);
		String page = shown(a);
		// shown joins the visible texts with newlines, so this block must appear in exactly this
		// order.
		assertTrue(page, page.contains("西湖游船+雷峰塔一日游\n￥68起\n限时立减10元\n198\n已售120单\n杭州西湖\n退改\n出行前1天可免费退\n保障\n商家实名认证\n"
				+ "产品简介\n乘画舫游西湖，登雷峰塔俯瞰全湖。\n湖畔花园酒店\n客服电话：0571-87001011\n服务时间：09:00-21:00\n"));
		// Each tab replaces the contents of details_list, and only the tapped tab stays selected.
		click(a, R.id.cost_tab);
		assertEquals("费用说明\n含游船票、雷峰塔门票、导游讲解。\n", texts(a.findViewById(R.id.details_list)));
		click(a, R.id.notice_tab);
		assertEquals("预订须知\n请于出行当日9点前到湖滨码头集合。\n", texts(a.findViewById(R.id.details_list)));
		assertTrue(a.findViewById(R.id.notice_tab).isSelected() && !a.findViewById(R.id.details_tab).isSelected());
		click(a, R.id.text_zx);
		// The consult button dials the service number through a tel: URI.
		assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
		// buying needs a login first
		click(a, R.id.btn_buy_now);
		follow(a, LoginActivity.class);
	}

	@Test
	@Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void d6_buyTourismProductAndPay() throws Exception {
		login(ME);
		ProductDetailsActivity p = product(101);
		click(p, R.id.btn_buy_now);
		BuyNowActivity a = follow(p, BuyNowActivity.class);
		DateTimeFormatter cn = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
		assertTrue(pack(a, "成人票").isChecked());
		assertEquals(LocalDate.now().plusDays(1).format(cn), text(a, R.id.text_date));
		// By default one adult ticket (128) minus the limited-time 10 gives 118.
		assertEquals("实付:  ¥118", text(a, R.id.text_totalPricee));
		click(a, R.id.btn_plus);
		// At two tickets: 2*128 = 256, minus 10 and the 50 coupon, gives 196.
		assertEquals("2 50元新人礼券 - ¥10 实付：￥196", text(a, R.id.txt_count) + " " + text(a, R.id.txt_coupons_price) + " "
				+ text(a, R.id.text_order_minus) + " " + text(a, R.id.text_totalPricee));
		// Tapping the total opens the price breakdown, which lists the 60 of discounts as one sum.
		click(a, R.id.text_totalPricee);
		String bill = texts(a.findViewById(R.id.rl_price_details));
		assertTrue(bill, bill.contains("成人票\n¥128*2\n") && bill.contains("¥256\n") && bill.contains("￥60\n"));
		LocalDate day = LocalDate.now().plusDays(2);
		pickDate(a, day);
		assertEquals(day.format(cn), text(a, R.id.text_date));
		type(a, R.id.text_name, "张三");
		type(a, R.id.order_tips, "两位成人");
		// Only seven digits are typed, so buying is refused with a toast and nothing is started.
		type(a, R.id.text_phone, "1390000");
		click(a, R.id.btn_buy_now);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.text_phone, ME);
		click(a, R.id.btn_buy_now);

		ProductPayActivity pay = follow(a, ProductPayActivity.class);
		assertEquals("成人票  共2件 196元", text(pay, R.id.order_name) + " " + text(pay, R.id.order_price));
		// The pay screen carries the new order's id, which later server calls use.
		int id = pay.getIntent().getIntExtra("orderId", 0);
		click(pay, R.id.zfb_layout);
		startPaying(pay);
		server.markPaid(id);
		// Once the server marks the order paid, the test waits until the pay screen has started
		// its next activity.
		await("result", () -> shadowOf(pay).peekNextStartedActivity() != null);
		ShowOrderPaySuccessActivity ok = follow(pay, ShowOrderPaySuccessActivity.class);
		assertTrue(shown(ok), shown(ok).contains("成人票  共2件") && shown(ok).contains("￥196"));
		click(ok, R.id.to_order_details);
		ProductOrderDetailsActivity d = follow(ok, ProductOrderDetailsActivity.class);
		await("details", () -> text(d, R.id.order_no).length() > 0);
		String s = shown(d);
		assertTrue(s, s.contains("西湖游船+雷峰塔一日游\n旅游产品\n成人票  共2件\n出行日期：" + day.format(DateTimeFormatter.ofPattern("MM月dd日")))
				&& s.contains("张三\n手机号码\n" + ME + "\n备注\n两位成人\n订单总额：￥196"));
		assertTrue(((CheckBox) d.findViewById(R.id.check_pay)).isChecked());
		assertFalse(d.findViewById(R.id.layout_bottom).isShown());
		JSONObject o = order(id);
		// itemDetail is itself a JSON string, so it is parsed a second time. LocalDate.toString
		// gives ISO yyyy-MM-dd, which is compared with the stored departure date.
		assertEquals(day + " 60", new JSONObject(o.getJSONObject("orderItem").getString("itemDetail")).getString("departureDate") + " " + o.get("discount"));

		// D8: after the trip the order is finished: gift and comment
		server.advanceMinutes(3 * 24 * 60);
		// Relaunching with the same intent reloads the order with its new status.
		ProductOrderDetailsActivity e = launch(ProductOrderDetailsActivity.class, d.getIntent());
		await("details", () -> text(e, R.id.order_no).length() > 0);
		assertTrue(((CheckBox) e.findViewById(R.id.check_comment)).isChecked());
		click(e, R.id.gift);
		// The gift page path and the hotelId extra below both use 11.
		assertEquals(server.url() + "/gift/11", shadowOf(e).getNextStartedActivity().getStringExtra("url"));
		assertEquals("评价", text(e, R.id.comment_text));
		click(e, R.id.comment_layout);
		Intent c = shadowOf(e).getNextStartedActivity();
		assertEquals(SubmitCommentActivity.class.getName() + " " + id + " 11", c.getComponent().getClassName() + " "
				+ c.getIntExtra("orderId", 0) + " " + c.getIntExtra("hotelId", 0));
	}

	@Test
	public void d7_buySpecialtyForDelivery() throws Exception {
		login(ME);
		ProductDetailsActivity p = product(106);
		click(p, R.id.btn_buy_now);
		BuySomePoundsActivity a = follow(p, BuySomePoundsActivity.class);
		// The default 6-piece pack costs 48, plus 12 delivery, giving 60.
		assertEquals("快递 12元 实付:  ¥60", text(a, R.id.deliver_way) + " " + text(a, R.id.text_totalPricee));
		tap(pack(a, "12块装"));
		// Choosing one pack unchecks the other.
		assertFalse(pack(a, "6块装").isChecked());
		click(a, R.id.btn_plus);
		// The 12-piece pack costs 88, so two cost 2*88 + 12 = 188 and no coupon applies yet.
		assertEquals("无可用代金券 实付:  ¥188", text(a, R.id.txt_coupons_price) + " " + text(a, R.id.text_totalPricee));
		click(a, R.id.btn_plus);
		// Three cost 3*88 + 12 = 276, minus the 50 coupon, giving 226.
		assertEquals("3 50元新人礼券 实付：￥226", text(a, R.id.txt_count) + " " + text(a, R.id.txt_coupons_price) + " " + text(a, R.id.text_totalPricee));
		// one less, and the coupon no longer fits
		click(a, R.id.btn_minus);
		assertEquals("2 无可用代金券 实付:  ¥188", text(a, R.id.txt_count) + " " + text(a, R.id.txt_coupons_price) + " " + text(a, R.id.text_totalPricee));
		// the checks: address, then name
		click(a, R.id.btn_buy_now);
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		type(a, R.id.address, "文三路1号");
		click(a, R.id.btn_buy_now);
		assertEquals("请选择省、市、区", ShadowToast.getTextOfLatestToast());
		click(a, R.id.province);
		// Confirming the region popup without changes takes its default region.
		tap(shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm));
		assertEquals("浙江省杭州市上城区", text(a, R.id.province));
		click(a, R.id.btn_buy_now);
		assertEquals("需要填写姓名哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.text_name, "李四");
		click(a, R.id.btn_buy_now);

		ProductPayActivity pay = follow(a, ProductPayActivity.class);
		assertEquals("12块装  共2件 188元", text(pay, R.id.order_name) + " " + text(pay, R.id.order_price));
		int id = pay.getIntent().getIntExtra("orderId", 0);
		JSONObject o = order(id);
		// The discount is 0 because no coupon applied at a count of two.
		assertEquals("浙江省杭州市上城区 文三路1号 李四 188 0", o.get("addressRegion") + " " + o.get("addressDetail") + " "
				+ o.get("contactName") + " " + o.get("totalPrice") + " " + o.get("discount"));
		// the Alipay stand-in answers unpaid: the screen stays, the order stays unpaid
		click(pay, R.id.zfb_layout);
		startPaying(pay);
		// settle lets the payment result arrive. The pay screen must neither finish nor start
		// anything.
		settle();
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("UNPAID", order(id).get("orderStatus"));
	}

	@Test
	public void buyAndCallMerchantWaitForTheirData() {
		login(ME);
		// The device is offline, so no product or order data ever loads.
		offline(true);
		ProductDetailsActivity p = launch(ProductDetailsActivity.class, new Intent().putExtra("productId", 106));
		click(p, R.id.btn_buy_now);
		// Buying does nothing while the product hasn't loaded.
		assertNull(shadowOf(p).getNextStartedActivity());
		for (Class<? extends Activity> c : Arrays.asList(ProductOrderDetailsActivity.class, ProductTwoKilloOrderDetailsActivity.class)) {
			Activity d = launch(c, new Intent().putExtra("OrderId", 1));
			// Calling the merchant does nothing while the order hasn't loaded.
			click(d, R.id.call_merchant);
			assertNull(shadowOf(d).getNextStartedActivity());
		}
	}

	@Test
	public void d8_deliveredOrderDetailsAndReceipt() throws Exception {
		login(ME);
		// The order is made directly through the API for two of product 1052, then marked paid so
		// that it awaits receipt. 2*698 = 1396.
		int id = new JSONObject(call(cb -> api().productOrderSubmit(1052, 2, "浙江省杭州市西湖区", "龙井路1号", "王五", ME, "", null, cb))).getInt("orderId");
		server.markPaid(id);
		// My orders, as the Me tab opens it, then the order
		MyOrdersActivity orders = launch(MyOrdersActivity.class, null);
		// This is the tag FragmentPagerAdapter gives the pager's first page. The refreshable view
		// is the plain ListView inside the pull-to-refresh wrapper.
		ListView list = ((PullToRefreshListView) orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
				.getView().findViewById(R.id.list_view)).getRefreshableView();
		// Header views come first in the adapter, so the first order row sits at index
		// getHeaderViewsCount.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		tap(row.findViewById(R.id.order_msg_layout));
		// The details screen is opened for a result. The test launches its intent itself and
		// reuses the intent later.
		Intent started = shadowOf(orders).getNextStartedActivityForResult().intent;
		ProductTwoKilloOrderDetailsActivity d = launch(ProductTwoKilloOrderDetailsActivity.class, started);
		await("details", () -> text(d, R.id.order_no).length() > 0);
		String s = shown(d);
		assertTrue(s, s.contains("待收货") && s.contains("明前西湖龙井250g\n特产\n500g礼盒  共2件\n") && s.contains("王五\n手机号码\n" + ME
				+ "\n收货地区\n浙江省杭州市西湖区\n详细地址\n龙井路1号\n") && s.contains("订单总额：￥1396"));
		assertTrue(((CheckBox) d.findViewById(R.id.check_pay)).isChecked() && !((CheckBox) d.findViewById(R.id.check_receive)).isChecked());
		assertFalse(d.findViewById(R.id.layout_bottom).isShown() || d.findViewById(R.id.gift).isShown());
		click(d, R.id.order_money);
		// The fee popup lists the package, unit price times count, the total and a zero discount.
		assertEquals("费用明细\n500g礼盒\n698*2\n订单总额：￥1396\n优惠：￥0\n", texts(popup()));
		click(d, R.id.call_merchant);
		assertEquals("tel:0571-87001021", shadowOf(d).getNextStartedActivity().getDataString());

		// confirm receipt in the list: the order moves on, and its details follow
		tap(row.findViewById(R.id.order_pay_or_comment));
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		// The server is polled until the order is finished. The checked exception is rethrown as
		// an AssertionError because the lambda cannot throw it.
		await("received", () -> {
			try {
				return "TRADE_FINISH".equals(order(id).get("orderStatus"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Relaunching shows the received state and the comment entry.
		ProductTwoKilloOrderDetailsActivity e = launch(ProductTwoKilloOrderDetailsActivity.class, started);
		await("details", () -> text(e, R.id.order_no).length() > 0);
		assertTrue(((CheckBox) e.findViewById(R.id.check_receive)).isChecked());
		assertEquals("评价", text(e, R.id.comment_text));
		click(e, R.id.comment_layout);
		Intent c = shadowOf(e).getNextStartedActivity();
		// This product's hotelId extra is 21.
		assertEquals(SubmitCommentActivity.class.getName() + " " + id + " 21", c.getComponent().getClassName() + " "
				+ c.getIntExtra("orderId", 0) + " " + c.getIntExtra("hotelId", 0));
	}

	@Test
	public void buyingRulesDateRulesStockAndCouponChoice() throws Exception {
		login(ME);
		// no date to choose
		ProductDetailsActivity p = product(102);
		click(p, R.id.btn_buy_now);
		// Product 102 has no date row at all.
		assertFalse(follow(p, BuyNowActivity.class).findViewById(R.id.rl_date).isShown());
		// booked ahead: a note instead of a date; the count stays within the package's stock
		p = product(103);
		click(p, R.id.btn_buy_now);
		BuyNowActivity a = follow(p, BuyNowActivity.class);
		assertTrue(a.findViewById(R.id.icon_book).isShown() && !a.findViewById(R.id.text_date).isShown());
		for (int i = 0; i < 6; i++) click(a, R.id.btn_plus);
		// Six taps of plus from the default count of 1 give 7.
		assertEquals("7", text(a, R.id.txt_count));
		tap(pack(a, "家庭套餐"));
		click(a, R.id.btn_plus);
		// Switching to 家庭套餐 and adding one ends at 5, below the 7 reached before. Five packs total
		// 8400, and minus 50 limited-time and 50 coupon they give 8300.
		assertEquals("5 限时立减 - ¥50 实付：￥8300", text(a, R.id.txt_count) + " " + text(a, R.id.txt_sdlj) + " "
				+ text(a, R.id.text_order_minus) + " " + text(a, R.id.text_totalPricee));
		// no coupon after all
		click(a, R.id.coupons_layout);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		CouponsListActivity coupons = launch(CouponsListActivity.class, started);
		ListView lv = coupons.findViewById(R.id.coupons_list);
		// Tapping the currently selected coupon, whose index comes in selIndex, closes the list
		// with no coupon chosen.
		lv.performItemClick(null, started.getIntExtra("selIndex", -1), 0);
		assertTrue(coupons.isFinishing());
		// The result is handed back by hand, since the coupons screen was launched apart from the
		// buying screen.
		shadowOf(a).receiveResult(started, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		settle();
		// Without the coupon only the 50 limited-time discount remains: 8400 - 50 = 8350.
		assertEquals("不使用代金券 实付：￥8350", text(a, R.id.txt_coupons_price) + " " + text(a, R.id.text_totalPricee));
		// no name asked for a tour: the account's name goes with the order
		click(a, R.id.btn_buy_now);
		ProductPayActivity pay = follow(a, ProductPayActivity.class);
		assertEquals("家庭套餐  共5件 8350元", text(pay, R.id.order_name) + " " + text(pay, R.id.order_price));
		JSONObject o = order(pay.getIntent().getIntExtra("orderId", 0));
		// The stored total is the price before discounts, and the discount is the 50 still
		// applied.
		assertEquals("8400 50 用户0006", o.get("totalPrice") + " " + o.get("discount") + " " + o.get("contactName"));
	}
}
