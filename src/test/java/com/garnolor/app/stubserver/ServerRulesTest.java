/*
 * Each test drives the stub server only through RequestDataApi calls, parses the replies with Gson
 * into the app's beans, and checks one server rule end to end. The login test sets the "token"
 * preference by hand, while the others log in through the inherited login helper. The inherited
 * server object is used to read issued codes, move the server clock and mark orders paid. Failures
 * come back from call as text beginning "failed" and the HTTP status, so the tests assert on that
 * prefix.
 */
package com.garnolor.app.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.beam.Comments;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.DetailsResponse;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.TempRoom;
import com.garnolor.app.beam.User;
import com.garnolor.app.context.CouponType;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.OrderType;
import com.garnolor.app.net.RequestDataApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The stub server's rules, seen through the app's own RequestDataApiImpl calls and bean parsing. */
public class ServerRulesTest extends AppTestBase {
	private final Gson gson = new Gson();
	private RequestDataApi api;

	/**
	 * Runs before every test, so each test gets a fresh api and no client state carries over from
	 * the test before it.
	 */
	@Before
	public void makeApi() {
		api = api();
	}

	private String status() throws Exception {
		// optString gives "" when checkStatus is absent, so a reply without it fails the
		// comparisons against NO_REQUEST and FINDING_HOTEL rather than throwing.
		return new JSONObject(call(api::isFoundRoom)).optString("checkStatus");
	}

	@Test
	public void loginWithIssuedCodeGivesTokenThatUserCallsNeed() throws Exception {
		String mobile = "13800000001";
		call(cb -> api.getVerifyCode(mobile, cb));
		String code = server.lastCode(mobile);
		// Adding one modulo 10000 always gives a different four-digit code, even at the edge:
		// "9999" becomes "0000" and "0041" becomes "0042".
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		assertTrue(call(cb -> api.operateLogin(mobile, wrong, cb)).startsWith("failed 412"));

		User user = gson.fromJson(call(cb -> api.operateLogin(mobile, code, cb)), User.class);
		assertEquals(mobile, user.getCustomer().getMobile());
		assertEquals(2, user.getCoupons().size());
		assertEquals(new BigDecimal(50), user.getCoupons().get(0).getValue());
		// A second login with the same code is refused, so a code is spent on its first successful
		// use.
		assertTrue(call(cb -> api.operateLogin(mobile, code, cb)).startsWith("failed 412")); // used once

		String token = user.getCustomer().getToken();
		// The api reads the token from this preference, as the 401 answers after blanking it below
		// show.
		prefs.writeSharedPreferences("token", token);
		assertEquals(0, new JSONObject(call(api::getOrderNumbers)).getInt("unpaid"));
		List<Order> orders = gson.fromJson(call(cb -> api.getOrders("ALL", 1, 10, cb)), new TypeToken<ArrayList<Order>>() {}.getType());
		assertTrue(orders.isEmpty());

		prefs.writeSharedPreferences("token", "");
		assertEquals("failed 401 请先登录", call(api::getOrderNumbers));
		assertTrue(call(cb -> api.getOrders("ALL", 1, 10, cb)).startsWith("failed 401"));

		prefs.writeSharedPreferences("token", token);
		// The stored token is still present after logout, yet the next call gets 401, so logout
		// revokes the token on the server side.
		assertEquals("", call(api::logout));
		assertTrue(call(api::getOrderNumbers).startsWith("failed 401"));
	}

	@Test
	public void hotelOrderTotalIsNightsTimesPriceTimesRoomsLessCoupon() throws Exception {
		login("13800000002");
		// Thursday, Friday, Saturday nights of room 111 (湖畔花园酒店): 588 + 688 + 688, two rooms
		LocalDate thu = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.THURSDAY));
		// TemporalAdjusters.next never returns today, so the stay always starts on a future
		// Thursday. Leaving three days later gives the Thursday, Friday and Saturday nights, and
		// the duration of 3 asserted below.
		JSONObject item = new JSONObject().put("roomId", 111).put("roomCount", 2)
				.put("arriveTime", thu + " 00:00:00").put("leaveTime", thu.plusDays(3) + " 00:00:00");
		String preOrder = new JSONObject().put("hotelId", 11).put("orderItems", new JSONArray().put(item)).toString();

		JSONObject quote = new JSONObject(call(cb -> api.makeOrderInfo(preOrder, cb)));
		Order order = gson.fromJson(quote.optString("order"), Order.class);
		// A quote is not an order yet, so it carries the id -1.
		assertEquals(-1, order.getOrderId());
		assertEquals(3, order.getOrderItems().get(0).getDuration());
		// compareTo is used here and below because BigDecimal.equals also compares scale, so 3928
		// and 3928.00 would differ. The total is (588 + 688 + 688) × 2 rooms = 1964 × 2 = 3928.
		assertEquals(0, new BigDecimal(3928).compareTo(order.getTotalPrice()));
		List<Coupon> coupons = gson.fromJson(new JSONObject(quote.getString("availableDiscount")).optString("coupons"),
				new TypeToken<ArrayList<Coupon>>() {}.getType());
		Coupon best = coupons.get(0);
		assertEquals(CouponType.NO_LIMIT_COUPON, best.getCouponType());
		assertEquals(0, new BigDecimal(50).compareTo(best.getValue()));

		JSONObject submit = new JSONObject()
				.put("order", new JSONObject().put("hotelId", 11).put("contactName", "张三").put("contactMobile", "13800000002")
						.put("remark", "").put("orderItems", new JSONArray().put(item)))
				.put("discounts", new JSONArray().put(new JSONObject().put("discountType", "COUPON").put("discountId", best.getCouponId())));
		JSONObject done = new JSONObject(call(cb -> api.submitOrder(submit.toString(), cb)));
		Order placed = gson.fromJson(done.optString("order"), Order.class);
		assertTrue(placed.getOrderId() > 0);
		assertEquals(OrderState.UNPAID, placed.getOrderStatus());
		assertEquals(0, new BigDecimal(3928).compareTo(placed.getTotalPrice()));
		assertEquals(0, new BigDecimal(50).compareTo(placed.getDiscount()));
		// The amount to pay is the total less the coupon: 3928 − 50 = 3878.
		assertEquals(0, new BigDecimal(3878).compareTo(placed.getCustomerPayFee()));
		assertEquals("3878", done.optString("remainPay"));

		// the coupon is used up: the next quote no longer offers it, and the same submit is refused
		JSONObject again = new JSONObject(call(cb -> api.makeOrderInfo(preOrder, cb)));
		List<Coupon> left = gson.fromJson(new JSONObject(again.getString("availableDiscount")).optString("coupons"),
				new TypeToken<ArrayList<Coupon>>() {}.getType());
		assertEquals(1, left.size());
		assertEquals(0, new BigDecimal(30).compareTo(left.get(0).getValue()));
		// Resubmitting with the spent coupon id is rejected with 400. The unpaid count of 1 on the
		// next line shows that no second order was made.
		assertTrue(call(cb -> api.submitOrder(submit.toString(), cb)).startsWith("failed 400"));
		assertEquals(1, new JSONObject(call(api::getOrderNumbers)).getInt("unpaid"));
	}

	private List<Comments> comments(int page) throws Exception {
		JSONObject reply = new JSONObject(call(cb -> api.getComments(11, page, 10, cb)));
		// Every page reports the same total of 12 comments, however many it holds.
		assertEquals(12, reply.optInt("commentCount"));
		return gson.fromJson(reply.optString("comments"), new TypeToken<ArrayList<Comments>>() {}.getType());
	}

	@Test
	public void commentsPagePastTheFirst() throws Exception {
		// With 12 comments and a page size of 10, page 1 holds 10, page 2 holds 2 and page 3 holds
		// none.
		List<Comments> first = comments(1), second = comments(2);
		assertEquals(10, first.size());
		assertEquals(2, second.size()); // the short last page stops the list's paging
		HashSet<String> seen = new HashSet<>();
		for (Comments c : first) seen.add(c.getCustomerName() + c.getContent());
		// HashSet.add returns false for an entry already seen, so this proves that no comment on
		// page 2 repeats one from page 1.
		for (Comments c : second) assertTrue(seen.add(c.getCustomerName() + c.getContent()));
		assertTrue(comments(3).isEmpty());
	}

	@Test
	public void foundRoomResponsesArriveOverTimeAndPaymentEndsTheRequest() throws Exception {
		login("13800000004");
		assertEquals("NO_REQUEST", status());
		// at 湖畔花园酒店 (11); 断桥云舍 (12) is next nearest
		JSONArray notified = new JSONArray(call(cb -> api.startFoundRoom(2, 120.152, 30.259, cb)));
		assertEquals(11, notified.getJSONObject(0).getInt("hotelId"));
		assertEquals("FINDING_HOTEL", status());
		// Hotels only answer as server time passes: none at first, the nearest after 2 minutes and
		// the next after 4.
		assertEquals("", new JSONObject(call(api::getResponsIds)).optString("hotelIds"));

		server.advanceMinutes(2);
		assertEquals("11", new JSONObject(call(api::getResponsIds)).optString("hotelIds"));
		server.advanceMinutes(2);
		assertEquals("11,12", new JSONObject(call(api::getResponsIds)).optString("hotelIds"));
		// The offers are keyed by hotel name, and each name maps to that hotel's room list.
		HashMap<String, ArrayList<TempRoom>> offers = gson.fromJson(call(api::getResponseList),
				new TypeToken<HashMap<String, ArrayList<TempRoom>>>() {}.getType());
		assertEquals(2, offers.size());
		TempRoom room = offers.get("湖畔花园酒店").get(0);

		DetailsResponse detail = gson.fromJson(call(cb -> api.getResponseDetails(room.getResponseId(), cb)), DetailsResponse.class);
		assertEquals(2, detail.getBaseCount());
		assertEquals(0, room.getPrice().compareTo(detail.getPrice()));
		Order order = gson.fromJson(call(cb -> api.temoOrder(room.getResponseId(), "13800000004", "李四", cb)), Order.class);
		assertEquals(OrderType.TEMPORARY_BOOKING, order.getOrderType());
		assertEquals(OrderState.UNPAID, order.getOrderStatus());
		assertEquals(0, room.getPrice().multiply(new BigDecimal(2)).compareTo(order.getCustomerPayFee()));
		assertEquals("FINDING_HOTEL", status()); // unpaid: the request goes on

		// Payment is made on the server side. getPayResult only reads the resulting state, after
		// which the request, its response ids and its details are gone.
		assertTrue(server.markPaid(order.getOrderId()));
		Order paid = gson.fromJson(call(cb -> api.getPayResult(order.getOrderId(), "ALIPAY", cb)), Order.class);
		assertEquals(OrderState.PAY_SUCCESS, paid.getOrderStatus());
		assertEquals("NO_REQUEST", status());
		assertEquals("", new JSONObject(call(api::getResponsIds)).optString("hotelIds"));
		assertTrue(call(cb -> api.getResponseDetails(room.getResponseId(), cb)).startsWith("failed 404"));

		// a new request ends on cancel
		call(cb -> api.startFoundRoom(1, 120.152, 30.259, cb));
		assertEquals("FINDING_HOTEL", status());
		// Cancelling returns an empty reply and ends the request just as payment does.
		assertEquals("", call(api::cancelFoundRoom));
		assertEquals("NO_REQUEST", status());
	}
}
