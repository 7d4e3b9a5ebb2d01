/*
 * Shows the details of one product order, fetched from the server by the order id passed in the
 * launching intent. onCreate binds the views, reads the intent extras, builds the price popup and
 * then starts the asynchronous fetch; when the response arrives, the JSON is parsed into an Order
 * and initData fills the page, the popup and a four-step progress indicator. onClick handles the
 * page's buttons: back, hotel details, the price popup, phone calls, the gift link, commenting and
 * sharing. Several of these read orderId, hotelId and order, which only hold server values once
 * the fetch has completed.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderDetailsStateItem;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.OrderType;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ProductTwoKilloOrderDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView orderStateTv, orderTagTv, hotelName, roomCategory,
			arriveTime, discountTv;
	private TextView nametv, teltv, tipstv;
	private TextView orderNo, orderAmount;
	private TextView totalFee;
	private TextView productName, priceAndNumber, commentText;
	private CheckBox checkSubmit, checkPay, checkReceive, checkComment;
	private Order order;
	private int orderId;
	/**
	 * Status text passed in by the caller; initData shows this string rather than the status
	 * inside the fetched Order.
	 */
	private String orderState;
	private PopupWindow popupWindow;
	private LinearLayout layoutBottom, commentLayout;
	private View line2;
	private ImageView gift;
	private ImageView stateLine1, stateLine2, stateLine3;
	/**
	 * Set only from the fetched order and passed on to the hotel-details and comment screens; it
	 * stays 0 if those are opened before the response arrives.
	 */
	private int hotelId;
	private TextView regionTv, addressTv;

	/**
	 * The order of steps matters: initView must run before initData can use the views, and
	 * initPopWindow must run before getDetails because initData also writes into the popup's text
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_twokillo_order_detail);
		initView();
		if (this.getIntent().getExtras() != null) {
			orderId = this.getIntent().getExtras().getInt("OrderId");
			orderState = this.getIntent().getExtras().getString("orderState");

		}
		initPopWindow();
		getDetails();
	}

	/**
	 * Creates the full-screen, focusable popup that the order_money click shows. Because this runs
	 * after initView, the totalFee field ends up pointing at the popup's total_fee view, not the
	 * one in the activity layout.
	 */
	private void initPopWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.layout_product_price_details, null);
		productName = (TextView) popupWindow_view
				.findViewById(R.id.product_name);
		priceAndNumber = (TextView) popupWindow_view
				.findViewById(R.id.price_and_number);
		totalFee = (TextView) popupWindow_view.findViewById(R.id.total_fee);
		discountTv = (TextView) popupWindow_view.findViewById(R.id.discount);

		popupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);

		// The platform's PopupWindow only closes on outside touches or the back key when it has a
		// non-null background, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Asks the server for the order by orderId. completed() parses the whole response into an
	 * Order and calls initData; a parse error is only printed, so the page keeps its layout
	 * defaults.
	 */
	private void getDetails() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getOrderDetails(orderId, new ApiCallBack() {

			@Override
			public void completed(String result) {
				try {
					Gson gson = new Gson();
					order = gson.fromJson(result, Order.class);

					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// A failed request is ignored, so the screen stays unfilled and order stays null.
			@Override
			public void failed(int errorCode, String message) {
			}
		});
	}

	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		roomCategory = (TextView) findViewById(R.id.room_category);
		arriveTime = (TextView) findViewById(R.id.arrive_time);
		orderNo = (TextView) findViewById(R.id.order_no);
		orderAmount = (TextView) findViewById(R.id.order_money);
		nametv = (TextView) findViewById(R.id.customer_name);
		teltv = (TextView) findViewById(R.id.tel_no);
		tipstv = (TextView) findViewById(R.id.note);
		totalFee = (TextView) findViewById(R.id.total_fee);
		orderStateTv = (TextView) findViewById(R.id.order_status);
		orderTagTv = (TextView) findViewById(R.id.order_tag);
		gift = (ImageView) findViewById(R.id.gift);
		checkSubmit = (CheckBox) findViewById(R.id.check_submit);
		checkPay = (CheckBox) findViewById(R.id.check_pay);
		checkComment = (CheckBox) findViewById(R.id.check_comment);
		checkReceive = (CheckBox) findViewById(R.id.check_receive);

		stateLine1 = (ImageView) findViewById(R.id.state_line1);
		stateLine2 = (ImageView) findViewById(R.id.state_line2);
		stateLine3 = (ImageView) findViewById(R.id.state_line3);

		commentText = (TextView) findViewById(R.id.comment_text);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		line2 = findViewById(R.id.line9);

		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

		regionTv = (TextView) findViewById(R.id.region);
		addressTv = (TextView) findViewById(R.id.address);
	}

	/**
	 * Fills the page from the fetched order; a null order leaves it unchanged. The outer catch
	 * means an exception in any later step stops the rest of the filling without any error shown.
	 */
	private void initData() {
		try {
			if (order != null) {

				// 订单已完成可以评论
				if (OrderState.TRADE_FINISH.equals(order.getOrderStatus())) {
					// The comment/share bar and its divider appear only for finished trades. The
					// comment entry is disabled once the order has been commented on.
					layoutBottom.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);

					// 已评论
					if (order.isCommented()) {
						commentText.setText("已评价");

						commentLayout.setEnabled(false);

					} else {
						commentText.setText("评价");
						commentLayout.setEnabled(true);
					}
				} else {
					layoutBottom.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
				}

				// Replaces the intent values with the server's ids, so later clicks use the ids
				// from the response.
				orderId = order.getOrderId();
				hotelId = order.getHotelId();
				orderStateTv.setText(orderState);
				initOrderState();

				hotelName.setText(order.getHotelName());
				orderTagTv.setText(order.getOrderTag());
				roomCategory.setText(order.getOrderName());

				// The departure date in the item's JSON detail must be in yyyy-MM-dd form and is
				// shown as month and day. If the JSON or the date is missing or malformed, the
				// label is silently left unset.
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					JSONObject json = new JSONObject(order.getOrderItem()
							.getItemDetail());
					String arrivetime = json.optString("departureDate");
					Date date = formatter.parse(arrivetime);
					formatter = new SimpleDateFormat("MM月dd日");
					arriveTime.setText("付款日期：" + formatter.format(date));

				} catch (Exception e) {
				}

				orderNo.setText(order.getOrderNumber());

				// Opaque grey (ARGB 0xff666666) applied only to each label prefix, so the amount
				// after it keeps the view's own colour.
				ForegroundColorSpan greySpan = new ForegroundColorSpan(
						0xff666666);
				String price = "订单总额：￥" + order.getCustomerPayFee();
				SpannableString sp = new SpannableString(price);
				// Index 5 covers exactly the five characters of "订单总额：". For a pay fee of 99 the
				// text is "订单总额：￥99", and only the label is grey.
				sp.setSpan(greySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderAmount.setText(sp);

				nametv.setText(order.getContactName());
				teltv.setText(order.getContactMobile());
				regionTv.setText(order.getAddressRegion());
				addressTv.setText(order.getAddressDetail());
				tipstv.setText(order.getRemark());

				price = "订单总额：￥" + order.getTotalPrice();
				sp = new SpannableString(price);
				sp.setSpan(greySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				totalFee.setText(sp);

				price = "优惠：￥" + order.getDiscount();
				sp = new SpannableString(price);
				// Here the label "优惠：" is three characters, so the span ends at index 3.
				sp.setSpan(greySpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				discountTv.setText(sp);

				// The popup's product line is filled only for product orders, shown as unit price,
				// then "*", then quantity, e.g. "50*2".
				if (OrderType.PRODUCT_ORDER.equals(order.getOrderType())) {
					productName.setText(order.getOrderItem().getItemName());
					priceAndNumber.setText(order.getOrderItem().getItemPrice() + "*"
							+ order.getOrderItem().getPurchaseQuantity());

				}

				if (order.getGift() != null) {
					gift.setVisibility(View.VISIBLE);
					ImageLoader imgLoader = new ImageLoader(this);
					String imagespath = order.getGift().getIcon();

					try {
						if (imagespath.startsWith("http")) {
							imgLoader.loadImage(imagespath, gift, true, false,
									true);
						} else if (imagespath.startsWith("content")) {
							imgLoader.loadImageByUriStream(imagespath, gift,
									false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the server's status list onto the four-step indicator (submitted, paid, received,
	 * commented) and its three connecting lines. The step is the first entry whose isIfMatch is
	 * true.
	 */
	private void initOrderState() {
		ArrayList<OrderDetailsStateItem> orderstateList = order
				.getOrderStatusList();
		// Stays 0 when no entry matches, so an order with no matching status shows only the
		// "submitted" step checked.
		int index = 0;

		if (orderstateList != null) {

			for (int i = 0; i < orderstateList.size(); i++) {
				if (orderstateList.get(i).isIfMatch()) {
					index = i;
					break;
				}
			}
			switch (index) {
			case 0:
				checkSubmit.setChecked(true);
				checkPay.setEnabled(false);
				checkReceive.setEnabled(false);
				checkComment.setEnabled(false);

				stateLine1
						.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine2
						.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine3
						.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;
			case 1:
				checkSubmit.setEnabled(true);

				checkPay.setChecked(true);
				checkReceive.setEnabled(false);
				checkComment.setEnabled(false);

				stateLine1
						.setImageResource(R.drawable.icon_order_state_line_enabled);

				stateLine2
						.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine3
						.setImageResource(R.drawable.icon_order_state_line_disabled);

				break;

			case 2:
				checkSubmit.setEnabled(true);

				checkPay.setEnabled(true);

				checkReceive.setChecked(true);
				checkComment.setEnabled(false);

				stateLine1
						.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2
						.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine3
						.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;

			case 3:
				checkSubmit.setEnabled(true);

				checkPay.setEnabled(true);

				checkReceive.setEnabled(true);

				checkComment.setChecked(true);

				stateLine1
						.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2
						.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine3
						.setImageResource(R.drawable.icon_order_state_line_enabled);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each branch logs a named analytics event where one is shown, then acts on the clicked view's
	 * id; unknown ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					YoumengEvents.PRODUCT_ORDERS_DETAILS_BACK_CLICK.name());
			// RESULT_OK is returned even though nothing is sent back, so the calling screen can
			// react to the user leaving this page.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.hotel_name:

			intent.setClass(this, HotelDetailsActivity.class);
			bundle.putInt("hotelId", hotelId);

			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.order_money:
			MobclickAgent.onEvent(this,
					YoumengEvents.PRODUCT_ORDERS_DETAILS_AMOUNT_CLICK.name());
			// Anchors the price-details popup under the order amount; it holds values only after
			// initData has run.
			popupWindow.showAsDropDown(findViewById(R.id.order_money));
			break;
		case R.id.call_service:
			MobclickAgent
					.onEvent(this,
							YoumengEvents.PRODUCT_ORDERS_DETAILS_CUSTOMER_SERVICE_CLICK
									.name());
			Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "4000000000"));
			startActivity(intent2);
			break;
		case R.id.call_merchant:
			MobclickAgent
					.onEvent(this,
							YoumengEvents.PRODUCT_ORDERS_DETAILS_SELLERS_SERVICE_CLICK
									.name());
			// The merchant's number comes from the fetched order, so the call is skipped until the
			// response has been parsed.
			if (order == null)
				break;
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ order.getShopKeeperMobile()));
			startActivity(intent);
			break;
		case R.id.gift:
			intent.setClass(this, WebActivity.class);
			intent.putExtra("url", order.getGift().getLink());
			startActivity(intent);
			break;

		case R.id.comment_layout:
			MobclickAgent.onEvent(this,
					YoumengEvents.PRODUCT_ORDERS_DETAILS_COMMENT_CLICK.name());
			// Uses the ids from the server response once initData has run, otherwise the intent's
			// orderId and a hotelId of 0.
			bundle.putInt("orderId", orderId);
			bundle.putInt("hotelId", hotelId);
			this.openActivity(SubmitCommentActivity.class, bundle);
			break;
		case R.id.share_layout:
			MobclickAgent
					.onEvent(this,
							YoumengEvents.PRODUCT_ORDERS_DETAILS_SHARE_CLICK.name());
			share();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the share dialog for this order, passing the ORDER share target and the current
	 * orderId as fragment arguments, with a fade transition.
	 */
	private void share() {
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		if (!shareDialogFragment.isAdded()) {
			Bundle args = new Bundle();
			args.putString("target", ShareTargetType.ORDER.name());
			args.putInt("targetId", orderId);
			shareDialogFragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");
		}
	}

}
