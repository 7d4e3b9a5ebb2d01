/*
 * Shows a hotel order form built from an Order passed in the launching intent, lets the user
 * change the room count and pick a coupon, then submits the order and opens the payment screen.
 * onCreate runs initView, which reads the extras and calls initData; initData fills the views and
 * calls initPrice and initCoupons. Changing the room count asks the server for a new quote,
 * replaces the order and coupon list, and runs initData again. The fields order, coupons,
 * couponId, selIndex and sel_rommcount are shared by all of these steps, and orderSubmit sends
 * whatever they hold when the user submits.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.PriceAdapter;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderItem;
import com.garnolor.app.beam.RoomPrice;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单
 */
public class FillOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used by startActivityForResult for the coupon list; onActivityResult only
	 * reacts to results that carry this code.
	 */
	private final static int REQUEST_CODE = 1;
	private TextView submitOrder;
	private TextView discount;
	private TextView totalFee;
	private TextView hotelName;
	private TextView roomCategory;
	private ImageView img_title;
	private TextView arriveTime;
	private TextView leaveTime;
	private TextView dayCounts;
	private ListView priceListView;
	private TextView roomCounts;
	private EditText orderName;
	private EditText orderTel;
	private EditText orderTips;
	
	private TextView payAmount;
	private LinearLayout touchLayout;
	
	private TextView couponsTextView;
	
	private RelativeLayout roomListLayout;
	private ImageView minus;
	
	private int hotelId;
	private Order order;
	/**
	 * Id of the coupon to send with the order; -1 means none, and orderSubmit adds a discount only
	 * when the value is above -1.
	 */
	private int couponId;
	/**
	 * Position of the chosen coupon in coupons; -1 means none is chosen, and it is passed to and
	 * read back from the coupon list screen.
	 */
	private int selIndex = -1;
	
	private int sel_rommcount = 1; //当前选择的房间数量
	
	private int baseCount; //可提供的最大房间数，此数量实际上相当于剩余的房间数量
	
	private PriceAdapter priceAdapter;
	/**
	 * Per-night price entries parsed from the first order item's cost detail; the price list panel
	 * only opens when this holds at least one entry.
	 */
	private ArrayList<RoomPrice> priceList;
	
	private ArrayList<Coupon> coupons;
	/**
	 * Value of the largest coupon, found by initCoupons and used for the discount and the amount
	 * to pay.
	 */
	private BigDecimal bigestCoupons;
	
	/**
	 * Starts with no coupon chosen, so an order submitted before any coupon is found carries no
	 * discount.
	 */
	public FillOrderActivity () {
		couponId = -1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillorder);
		
		initView();
		// Hides the soft keyboard when the user touches the form area outside an input.
		touchLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				// Returning false lets the touch carry on to the views underneath, so scrolling
				// and clicks still work.
				return false;
			}
		});
	}
	
	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		roomCategory = (TextView) findViewById(R.id.room_category);
		arriveTime = (TextView) findViewById(R.id.arrive_time);
		leaveTime = (TextView) findViewById(R.id.leave_time);
		dayCounts = (TextView) findViewById(R.id.order_day_count);
		priceListView = (ListView) findViewById(R.id.price_list);
		roomCounts = (TextView) findViewById(R.id.room_counts);
		orderName = (EditText) findViewById(R.id.order_name);
		payAmount = (TextView) findViewById(R.id.order_amount);
		orderTel = (EditText) findViewById(R.id.order_tel);
		orderTips = (EditText) findViewById(R.id.order_tips);
		submitOrder = (TextView) findViewById(R.id.submit_order);
		totalFee = (TextView) findViewById(R.id.total_fee);
		discount = (TextView) findViewById(R.id.discount);
		touchLayout = (LinearLayout) findViewById(R.id.content_top_layout);
		roomListLayout = (RelativeLayout)findViewById(R.id.room_list_layout);
		// 拦截点击，避免穿透到下层视图
		roomListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		couponsTextView = (TextView) findViewById(R.id.coupons);
		
		priceAdapter = new PriceAdapter(this, R.layout.list_item_price);
		priceListView.setAdapter(priceAdapter);
		minus = (ImageView) findViewById(R.id.minus);
		img_title = (ImageView) findViewById(R.id.img_title);
		
		// Extras carry the order, an optional coupon list and the hotel image URL; without extras
		// order stays null and initData shows nothing.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			order = (Order) bundle.getSerializable("order");
			// An empty coupon list is dropped, so coupons stays null and initData takes the "no
			// coupon" branch.
			ArrayList<Coupon> temps = (ArrayList<Coupon>) bundle.getSerializable("couponList");
			if (temps != null && temps.size() > 0)
			{
				coupons = temps;
			}
			
			ImageLoader imgLoader = new ImageLoader(this, R.drawable.icon_merchant_head);
			imgLoader.loadImage(bundle.getString("imageUrl"), img_title, true, false, true);
			
		}

		initData();
	}

	
	/**
	 * 初始化订单详情
	 */
	private void initData() {
		// Any exception here, such as a date that does not parse, is caught below and skips every
		// step after it, so later views keep their old text.
		try {
			if (order != null)
			{
				hotelName.setText(order.getHotelName());
				OrderItem orderItem;
				
				//针对此页面的修改订单
				if (order.getOrderId() != -1)
				{
					// An order id other than -1 means an existing order is being changed, so its
					// contact details and room count are shown instead of the defaults.
					orderName.setText(order.getContactName());
					orderTel.setText(order.getContactMobile());
					orderTips.setText(order.getRemark());
					
					if ( (order.getOrderItems() != null) && (order.getOrderItems().size() > 0) )
					{
						sel_rommcount = order.getOrderItems().get(0).getRoomCount();
						roomCounts.setText("" + order.getOrderItems().get(0).getRoomCount());
					}
				}
				
				// Only the first order item is shown and used; any further items are ignored by
				// this screen and by the requests it sends.
				if ( (order.getOrderItems() != null) && (order.getOrderItems().size() > 0) )
				{
					orderItem = order.getOrderItems().get(0);
					dayCounts.setText(orderItem.getDuration() + "晚");
					roomCategory.setText(orderItem.getRoomName());
					
					String arriveStr = orderItem.getArriveTime();
					String leaveStr = orderItem.getLeaveTime();
					// Times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as month and day, e.g.
					// "2020-05-03 12:00:00" becomes "05月03日".
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					arriveStr = format.format(dateformat.parse(arriveStr));
					leaveStr = format.format(dateformat.parse(leaveStr));
					
					arriveTime.setText("入住：" + arriveStr);
					leaveTime.setText("离店：" + leaveStr);
					
					// Upper limit for the plus button in changeCount.
					baseCount = orderItem.getAvailableRoomCount();
					
					String costDetail = orderItem.getCostDetail();
					Gson gson = new Gson();
					// Cost detail is a JSON array of RoomPrice; a null or empty result leaves
					// priceList and the price list as they were.
					ArrayList<RoomPrice> templists = gson.fromJson(costDetail, new TypeToken<ArrayList<RoomPrice>>(){}.getType());
					if (templists != null && templists.size() > 0)
					{
						priceList = templists;
						initPrice(orderItem.getRoomCount());
					}
				}

				// With coupons present the largest one is applied at once; otherwise the full
				// total is shown and couponId is reset so no discount is sent.
				if (coupons != null && coupons.size() > 0) {
					initCoupons();
				} else {
					payAmount.setText("总额：￥" + order.getTotalPrice());
					couponsTextView.setText("无可用代金券");
					couponId = -1;
				}
				
				// 读取注册手机号作为联系电话
				PreferencesOperate preferOper = new PreferencesOperate(this);
				String tel = preferOper.readString("regTel");
				// A number already filled in, the order's or one typed by the user, is kept.
				if (orderTel.getText().length() == 0)
					orderTel.setText(tel);
				totalFee.setText("订单总额：￥" + order.getTotalPrice());
				hotelId = order.getHotelId();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/*
	 * 获取每个优惠房价格列表
	 */
	private void initPrice(int count)
	{
		// Stamps the same room count on every price entry so each line of the price list shows it,
		// then refreshes the list.
		for (int i = 0; i < priceList.size(); i++)
		{
			priceList.get(i).setRemain(count);
		}
		priceAdapter.setItems(priceList);
		priceAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取优惠券信息及其初始化
	 */
	private void initCoupons() {

		// Picks the coupon with the largest value, marks it checked and applies it.
		bigestCoupons = coupons.get(0).getValue();
		int bigestIndex = 0;
		for (int i=0; i<coupons.size(); i++) {
			// Only a strictly larger value replaces the current pick, so among equal values the
			// first wins; for values 5, 10, 10 index 1 is chosen.
			if (bigestCoupons.compareTo(coupons.get(i).getValue()) < 0) {
				bigestCoupons = coupons.get(i).getValue();
				bigestIndex = i;
			}
		}
		
		selIndex = bigestIndex;
		coupons.get(bigestIndex).setChecked(true);
		couponId = coupons.get(bigestIndex).getCouponId();
		couponsTextView.setText(bigestCoupons + "元" + coupons.get(selIndex).getTitle());
		
		discount.setText("优惠：￥" + bigestCoupons);
		BigDecimal realpay = order.getTotalPrice().subtract(bigestCoupons);
		// A coupon worth at least the total still shows a payable amount of 0.01; for a total of 8
		// and a coupon of 10 the difference is -2, so 0.01 is shown.
		if (realpay.floatValue() <= 0) {
			payAmount.setText("总额：￥0.01");
		} else {
			payAmount.setText("总额：￥" + realpay);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.FILL_ORDER_BACK_CLICK.name());
			finish();
			break;
		case R.id.coupons: // 点击跳转到优惠券列表界面
			MobclickAgent.onEvent(this, YoumengEvents.FILL_ORDER_COUPONS_CLICK.name());

			// The coupon list only opens when there are coupons; the current selection and list go
			// along so that screen can show what is checked.
			if (coupons != null && coupons.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("flag", "SEL_COUPONS");
				bundle.putInt("selIndex", selIndex);
				bundle.putSerializable("couponList", coupons);
				Intent intent = new Intent();
				intent.setClass(this, CouponsListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}

			break;
		case R.id.order_amount_layout: //显示总价列表
			MobclickAgent.onEvent(this, YoumengEvents.FILL_ORDER_AMOUNT_CLICK.name());
	    	Drawable upDrawable= getResources().getDrawable(R.drawable.buynow_triangle_up);
	    	Drawable downDrawable= getResources().getDrawable(R.drawable.buynow_triangle_down);
	    	// setCompoundDrawables uses the bounds already set on each drawable, so both arrows
	    	// need bounds before they are shown.
	    	upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
	    	downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());

			// Toggles the price list panel; the arrow points up while the panel is hidden and down
			// while it is shown.
			if (roomListLayout.getVisibility() == View.VISIBLE)
			{
				roomListLayout.setVisibility(View.GONE);
				
				payAmount.setCompoundDrawables(null, null, upDrawable, null);
			}
			else
			{
				if (priceList != null && priceList.size() > 0)
				{
					roomListLayout.setVisibility(View.VISIBLE);
					payAmount.setCompoundDrawables(null, null, downDrawable, null);
				}
			}
			break;
		case R.id.minus:
			changeCount(R.id.minus);
			break;
		case R.id.plus:
			changeCount(R.id.plus);
			break;
		case R.id.submit_order: // 提交订单
			MobclickAgent.onEvent(this, YoumengEvents.FILL_ORDER_SUBMIT_CLICK.name());
			// The name must be non-empty and the phone number exactly 11 characters long before
			// the order is sent.
			if (orderName.getText().toString().length() == 0)
			{
				Toast.makeText(this, "需要填写姓名哦", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (orderTel.getText().toString().length() != 11)
				{
					Toast.makeText(this, "请确认手机号填对咯", Toast.LENGTH_SHORT).show();
				}
				else
				{
					orderSubmit();
					// Disabling the button blocks repeat submits; both callbacks in orderSubmit
					// turn it back on.
					submitOrder.setEnabled(false);
				}
			}
			break;

		}
	}
	
	private void changeCount(int btnId)
	{
		if(btnId == R.id.plus)
		{
			// The count stays between 1 and baseCount; e.g. with baseCount 3 and a count of 3,
			// plus does nothing and no new quote is requested.
			if (sel_rommcount < baseCount)
			{
				sel_rommcount++;
				roomCounts.setText("" + sel_rommcount);
				getOrderInfoAgain(sel_rommcount);
			}
		}
		else if(btnId == R.id.minus)
		{
			if (sel_rommcount > 1)
			{
				sel_rommcount--;
				roomCounts.setText("" + sel_rommcount);
				getOrderInfoAgain(sel_rommcount);
			}
		}
		// The minus icon changes to show whether the count can still go down.
		if(sel_rommcount == 1) {
			minus.setImageResource(R.drawable.fill_order_plus_used);
		} else {
			minus.setImageResource(R.drawable.fill_order_plus_use);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The coupon list returns the chosen coupon id, its value as a string, the updated list
		// and the chosen index.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// 优惠券列表返回所选项的信息
			couponId = data.getIntExtra("couponId", -1);
			String value = data.getStringExtra("couponValue");
			// The amount to pay is worked out from the returned value with the same 0.01 floor as
			// in initCoupons.
			BigDecimal couponValue = new BigDecimal(value);
			BigDecimal real = order.getTotalPrice().subtract(couponValue);
			if (real.floatValue() <= 0) {
				payAmount.setText("总额：￥0.01");
			} else {
				payAmount.setText("总额：￥" + real);
			}
			
			// 更新data
			ArrayList<Coupon> temps = (ArrayList<Coupon>)data.getSerializableExtra("couponList");
			// The list is copied into the existing coupons object, so the reference handed to the
			// coupon screen stays the same one this activity holds.
			if (temps != null && temps.size() > 0)
			{
				coupons.clear();
				coupons.addAll(temps);
			}
			
			// An index of -1 means the user chose no coupon, which overrides the amount set above
			// with the full total and clears the discount.
			selIndex = data.getIntExtra("selIndex", -1);
			if (selIndex == -1)
			{
				couponsTextView.setText("不使用代金券");
				discount.setText("优惠：￥0");		
				payAmount.setText("总额：￥" + order.getTotalPrice());
			}
			else
			{
				couponsTextView.setText(value + "元" + coupons.get(selIndex).getTitle());
				discount.setText("优惠：￥" + value);
			}
		}
	}
	
	private void getOrderInfoAgain(final int roomCount)
	{
		// Builds a quote request with the hotel, the first item's room and dates and the new room
		// count; orderId is added only when an existing order is being changed.
		JSONObject jsonObject = new JSONObject();
		try {
			if (order.getOrderId() != -1)
			{
				jsonObject.put("orderId", order.getOrderId());
			}
			jsonObject.put("hotelId", order.getHotelId());
			
			JSONArray jsonArray = new JSONArray();
			JSONObject itemObject = new JSONObject();
			// Room and dates come from the current order, so only the room count differs from the
			// quote already shown.
			itemObject.put("roomId", order.getOrderItems().get(0).getRoomId());
			itemObject.put("arriveTime", order.getOrderItems().get(0).getArriveTime());
			itemObject.put("leaveTime", order.getOrderItems().get(0).getLeaveTime());
			itemObject.put("roomCount", roomCount);
			
			jsonArray.put(itemObject);
			
			jsonObject.put("orderItems", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.makeOrderInfo(jsonObject.toString(), new ApiCallBack() {
			
			@Override
			public void failed(int code, String message) {
				// The order keeps its room count, so the shown count goes back to it.
				sel_rommcount = order.getOrderItems().get(0).getRoomCount();
				roomCounts.setText("" + sel_rommcount);
			}
			@Override
			public void completed(String result) {
				try {
					// The count shown is set only once the server accepts it.
					roomCounts.setText("" + roomCount);
					JSONObject jsonObject = new JSONObject(result);
					String orderStr = jsonObject.optString("order");
					Gson gson = new Gson();
					order = gson.fromJson(orderStr, Order.class);
					String discountStr = jsonObject.getString("availableDiscount");
					JSONObject jsonObj = new JSONObject(discountStr);
					String couponStr = jsonObj.optString("coupons");
					ArrayList<Coupon> templists = gson.fromJson(couponStr, new TypeToken<ArrayList<Coupon>>() {}.getType());
					if (templists != null)
					{
						// The server's coupon list replaces the old one whenever it parses, even
						// when empty, and initData then shows the no-coupon state.
						coupons = templists;
					}
					
					// Running initData again redraws everything from the new order and picks the
					// largest coupon again, dropping any coupon the user chose earlier.
					initData();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * 调用订单提交接口
	 */
	private void orderSubmit() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject orderObject = new JSONObject();
			// Same rule as the quote request: orderId is sent only for an existing order, so a new
			// order gets its id from the server.
			if (order.getOrderId() != -1)
			{
				orderObject.put("orderId", order.getOrderId());
			}
			orderObject.put("hotelId", hotelId);
			orderObject.put("contactName", orderName.getText().toString());
			orderObject.put("contactMobile", orderTel.getText().toString());
			orderObject.put("remark", orderTips.getText().toString());
			
			// orderItems
			if (order.getOrderItems().size() > 0) {
				OrderItem orderItem = order.getOrderItems().get(0);
				JSONObject orderItemObject = new JSONObject();
				orderItemObject.put("roomId", orderItem.getRoomId());
				orderItemObject.put("roomName", orderItem.getRoomName());
				orderItemObject.put("arriveTime", orderItem.getArriveTime());
				orderItemObject.put("leaveTime", orderItem.getLeaveTime());
				// The room count comes from the order last returned by the server, which holds the
				// count from the most recent accepted quote.
				orderItemObject.put("roomCount", orderItem.getRoomCount());

				JSONArray orderItems = new JSONArray();
				orderItems.put(orderItemObject);
				orderObject.put("orderItems", orderItems);
			}

			jsonObject.put("order", orderObject);
			
			// The coupon goes in a separate discounts array, with its id as discountId.
			if(couponId>-1)
			{
				JSONArray jsonArray=new JSONArray();
				JSONObject couponObject = new JSONObject();
				couponObject.put("discountType", "COUPON");
				couponObject.put("discountId", couponId);
				jsonArray.put(couponObject);
				jsonObject.put("discounts", jsonArray);
			}

			RequestDataApi request = new RequestDataApiImpl(this);
			request.submitOrder(jsonObject.toString(), new ApiCallBack() {

				@Override
				public void completed(String result) {
					submitOrder.setEnabled(true);
					try {
						JSONObject jsonObject = new JSONObject(result);
						String orderStr = jsonObject.optString("order");
						String remainPay = jsonObject.optString("remainPay");
						
						Gson gson = new Gson();

						// This order is the server's reply and hides the field of the same name,
						// so the field is left unchanged.
						Order order = gson.fromJson(orderStr, Order.class);
						// The payment screen opens only when the server returns a positive order
						// id, and it gets the remaining amount to pay as a string.
						if (order.getOrderId() > 0) {
							// 跳转到支付界面
							Intent intent = new Intent(
									FillOrderActivity.this,
									ProductPayActivity.class);
							intent.putExtra("orderId", order.getOrderId());
							intent.putExtra("orderName",order.getOrderName());
							intent.putExtra("customerPayFee", remainPay);

							startActivity(intent);
						}
						

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failed(int code, String message) {
					submitOrder.setEnabled(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
