/*
 * Shows one order's details. onCreate finds the views, reads the OrderId and orderState extras,
 * builds the price popup and then asks the server for the order. The JSON reply becomes an Order
 * in getDetails, and initData fills every view from it and calls initOrderState to draw the
 * progress steps. The order, orderId and hotelId fields set by that reply are later read by
 * onClick. onClick opens the hotel, the price popup, phone calls, the gift link, the comment form
 * and the share dialog.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.PriceAdapter;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderDetailsStateItem;
import com.garnolor.app.beam.RoomPrice;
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

public class BookOrderDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Null until the details request succeeds and parses, so click handlers that read it depend on
	 * the load having finished.
	 */
	private Order order;
	private int orderId;
	private int hotelId;
	/**
	 * Status text taken from the intent extra and shown as is, not derived from the loaded order.
	 */
	private String orderState;

	private TextView hotelName;
	private TextView roomCategory;
	private TextView arriveTime;
	private TextView leaveTime;
	private TextView dayCounts;
	private TextView orderNo;
	private TextView orderAmount;
	private TextView nametv;
	private TextView teltv;
	private TextView tipstv;
	private TextView totalFee;

	private CheckBox checkSubmit;
	private CheckBox checkPay;
	private CheckBox checkConfirm;
	private CheckBox checkCheckIn;
	private CheckBox checkComment;
	private ImageView stateLine1;
	private ImageView stateLine2;
	private ImageView stateLine3;
	private ImageView stateLine4;

	private ImageView gift;
	private TextView orderStateTv;
	private TextView orderTagTv;
	private TextView discountTv;
	private TextView commentText;
	private LinearLayout commentLayout;
	private LinearLayout layoutBottom;
	private View line2;

	private PopupWindow popupWindow;
	private ListView priceListView;
	private PriceAdapter priceAdapter;
	private ArrayList<RoomPrice> priceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_finish_order_detail);
		initView();
		// Without extras, orderId stays 0 and the request below is sent with that id.
		if (getIntent().getExtras() != null) {
			orderId = getIntent().getExtras().getInt("OrderId");
			orderState = getIntent().getExtras().getString("orderState");
		}

		// Must run before getDetails, because initData writes discountTv, which only this popup
		// setup assigns.
		initPopWindow();

		getDetails();
	}

	/**
	 * Builds the price breakdown popup around a list adapter that initData fills later.
	 */
	private void initPopWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.layout_order_price_details, null);
		priceListView = (ListView) popupWindow_view
				.findViewById(R.id.price_list);
		priceAdapter = new PriceAdapter(this, R.layout.list_item_price);
		priceListView.setAdapter(priceAdapter);
		// This overwrites the totalFee reference that initView took from the activity layout, so
		// the order total is written into the popup instead.
		totalFee = (TextView) popupWindow_view.findViewById(R.id.total_fee);
		discountTv = (TextView) popupWindow_view.findViewById(R.id.discount);
		popupWindow = new PopupWindow(popupWindow_view,
				RadioGroup.LayoutParams.FILL_PARENT,
				RadioGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setFocusable(true);
		// A non-null background lets a focusable PopupWindow be dismissed by an outside touch or
		// the back key on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void getDetails() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(
				BookOrderDetailsActivity.this);
		// The details request uses orderId from the intent extras.
		requestDataApi.getOrderDetails(orderId, new ApiCallBack() {
			public void completed(String result) {
				// A parse error is only logged, leaving every view in its layout state.
				try {
					Gson gson = new Gson();
					order = gson.fromJson(result, Order.class);
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		roomCategory = (TextView) findViewById(R.id.room_category);
		arriveTime = (TextView) findViewById(R.id.arrive_time);
		leaveTime = (TextView) findViewById(R.id.leave_time);
		dayCounts = (TextView) findViewById(R.id.stay_days);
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
		checkConfirm = (CheckBox) findViewById(R.id.check_confirm);
		checkCheckIn = (CheckBox) findViewById(R.id.check_checkin);
		checkComment = (CheckBox) findViewById(R.id.check_comment);
		stateLine1 = (ImageView) findViewById(R.id.state_line1);
		stateLine2 = (ImageView) findViewById(R.id.state_line2);
		stateLine3 = (ImageView) findViewById(R.id.state_line3);
		stateLine4 = (ImageView) findViewById(R.id.state_line4);
		commentText = (TextView) findViewById(R.id.comment_text);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		line2 = findViewById(R.id.line9);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
	}

    /**
     * Fills the screen from the parsed order. The steps are ordered so that a date parse failure
     * or a missing field jumps to the outer catch and leaves every later view unset.
     */
    private void initData() {
		try {
			if (order != null) {

                // Only finished trades show the bottom bar with the comment entry. An order that
                // is already commented keeps the label but disables the entry.
                if (OrderState.TRADE_FINISH.equals(order.getOrderStatus())) {
                    layoutBottom.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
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

				// Replaces the ids with the server's values, which the hotel, comment and share
				// actions then use.
				orderId = order.getOrderId();
                hotelId = order.getHotelId();

                orderStateTv.setText(orderState);
                initOrderState();

				hotelName.setText(order.getHotelName());
				orderTagTv.setText(order.getOrderTag());
				roomCategory.setText(order.getOrderName());

				// Times come as "yyyy-MM-dd HH:mm:ss" and are shown as month and day only, with a
				// check-in or check-out prefix.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date1 = simpleDateFormat.parse(order.getOrderItem()
						.getArriveTime());
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
						"MM月dd日");
				arriveTime.setText("入住：" + simpleDateFormat1.format(date1));
				Date date2 = simpleDateFormat.parse(order.getOrderItem()
						.getLeaveTime());
				leaveTime.setText("离店：" + simpleDateFormat1.format(date2));
				dayCounts.setText("共" + order.getOrderItem().getDuration() + "晚");
				orderNo.setText(order.getOrderNumber());

				// One grey span marks only the label text of each amount line. In "实付款：￥" the
				// range 0 to 4 covers the four label characters and leaves the currency sign and
				// number in the default colour. The ranges 0 to 5 and 0 to 3 do the same for the
				// next two lines.
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						0xFF666666);
				String amount1 = "实付款：￥" + order.getCustomerPayFee();
				SpannableString spanString = new SpannableString(amount1);
				spanString.setSpan(colorSpan, 0, 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderAmount.setText(spanString);

				nametv.setText(order.getContactName());
				teltv.setText(order.getContactMobile());
				tipstv.setText(order.getRemark());

				String amount = "订单总额：￥" + order.getTotalPrice();
				SpannableString spanString1 = new SpannableString(amount);
				spanString1.setSpan(colorSpan, 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				totalFee.setText(spanString1);

				String discount = "优惠：￥" + order.getDiscount();
				SpannableString spanString2 = new SpannableString(discount);
				spanString2.setSpan(colorSpan, 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				discountTv.setText(spanString2);

				// Only hotel booking orders carry a nightly cost breakdown. Its JSON is parsed
				// into RoomPrice entries for the popup list.
				if (OrderType.BOOK_HOTEL_ORDER.equals(order.getOrderType())) {
					Gson gson = new Gson();
					priceList = gson.fromJson(order
							.getOrderItem().getCostDetail(),
							new TypeToken<ArrayList<RoomPrice>>() {
							}.getType());
					// Each night's entry gets the order's purchase quantity as its remain value
					// before the list goes to the adapter.
					for (int i = 0; i < priceList.size(); i++) {
						priceList.get(i).setRemain(
								order.getOrderItem()
										.getPurchaseQuantity());
					}
					priceAdapter.setItems(priceList);
					priceAdapter.notifyDataSetChanged();
				}

                // The gift icon becomes visible whenever a gift exists. Only http and content
                // addresses are loaded, so any other address leaves the icon blank.
                if (order.getGift() != null) {
                    gift.setVisibility(View.VISIBLE);
                    ImageLoader imgLoader = new ImageLoader(this);
                    String imagespath = order.getGift().getIcon();
                    // Image errors are caught here, so a bad icon address does not abort the rest
                    // of initData.
                    try {
                        if (imagespath.startsWith("http")) {
                            imgLoader.loadImage(imagespath, gift,true, false, true);
                        } else if (imagespath.startsWith("content")) {
                            imgLoader.loadImageByUriStream(imagespath, gift, false, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void initOrderState() {
		ArrayList<OrderDetailsStateItem> orderstateList = order
				.getOrderStatusList();
		if (orderstateList != null) {
			// Stays 0 when no entry matches, which draws the same state as a match on the first
			// entry.
			int checkFlag = 0;
			for (int i = 0; i < orderstateList.size(); i++) {
				if (orderstateList.get(i).isIfMatch()) {
					checkFlag = i;
					break;
				}
			}
			// An index above 4 matches no case, leaving the checkboxes and lines as the layout set
			// them.
			switch (checkFlag) {
			case 0:
				checkSubmit.setChecked(true);
				checkPay.setEnabled(false);
				checkConfirm.setEnabled(false);
				checkCheckIn.setEnabled(false);
				checkComment.setEnabled(false);

				stateLine1.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine3.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine4.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;
			case 1:
				checkSubmit.setEnabled(true);
				checkPay.setChecked(true);
				checkConfirm.setEnabled(false);
				checkCheckIn.setEnabled(false);
				checkComment.setEnabled(false);

				stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine3.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine4.setImageResource(R.drawable.icon_order_state_line_disabled);

				break;
			case 2:
				checkSubmit.setEnabled(true);
				checkPay.setEnabled(true);
				checkConfirm.setChecked(true);
				checkCheckIn.setEnabled(false);
				checkComment.setEnabled(false);

				stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine3.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine4.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;
			case 3:
				checkSubmit.setEnabled(true);
				checkPay.setEnabled(true);
				checkConfirm.setEnabled(true);
				checkCheckIn.setChecked(true);
				checkComment.setEnabled(false);

				stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine3.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine4.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;
			case 4:
				checkSubmit.setEnabled(true);
				checkPay.setEnabled(true);
				checkConfirm.setEnabled(true);
				checkCheckIn.setEnabled(true);
				checkComment.setChecked(true);
				stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine3.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine4.setImageResource(R.drawable.icon_order_state_line_enabled);
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Fresh bundle and intent on each tap, so extras never carry over between clicks.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(BookOrderDetailsActivity.this,
					YoumengEvents.ORDERS_DETAILS_BACK_CLICK.name());
			// Reports RESULT_OK to the caller before closing.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.hotel_name:
			intent.setClass(BookOrderDetailsActivity.this,
					HotelDetailsActivity.class);
			bundle.putInt("hotelId", hotelId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.order_money:
			MobclickAgent.onEvent(BookOrderDetailsActivity.this,
					YoumengEvents.ORDERS_DETAILS_AMOUNTS_CLICK.name());
			// The breakdown popup is anchored below the amount view it explains.
			popupWindow.showAsDropDown(findViewById(R.id.order_money));
			break;
		case R.id.call_service:
		// 呼叫客服
			MobclickAgent.onEvent(BookOrderDetailsActivity.this,
					YoumengEvents.ORDERS_DETAILS_CUSTOMER_SERVICE_CLICK.name());
			// ACTION_CALL dials immediately instead of opening the dialer, which requires the
			// CALL_PHONE permission.
			Intent i = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			startActivity(i);
			break;
		case R.id.call_merchant:
			// 呼叫商家
			MobclickAgent.onEvent(BookOrderDetailsActivity.this,
					YoumengEvents.ORDERS_DETAILS_SELLERS_SERVICE_CLICK.name());
			// The number comes from the order, so the tap does nothing until the order has loaded.
			if (order == null)
				break;
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ order.getShopKeeperMobile()));
			startActivity(intent);
			break;
		case R.id.gift:
			intent.setClass(BookOrderDetailsActivity.this, WebActivity.class);
			// Opens the gift's link in the web screen under the "url" extra.
			intent.putExtra("url", order.getGift().getLink());
			startActivity(intent);
			break;
			case R.id.comment_layout:
				MobclickAgent.onEvent(BookOrderDetailsActivity.this, YoumengEvents.ORDERS_DETAILS_COMMENT_CLICK.name());
				// The ids passed here are the ones initData replaced with the server's values.
				bundle.putInt("orderId", orderId);
                bundle.putInt("hotelId", hotelId);
				openActivity(SubmitCommentActivity.class, bundle);
				break;
			case R.id.share_layout:
				MobclickAgent.onEvent(BookOrderDetailsActivity.this, YoumengEvents.ORDERS_DETAILS_SHARE_CLICK.name());
				share();
				break;
		default:
			break;
		}
	}

	/**
	 * Shows the share dialog for this order, passing the ORDER target type and orderId as
	 * arguments. The dialog is shown through a new fragment transaction with a fade transition.
	 */
	private void share() {
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		if (!shareDialogFragment.isAdded()) {
			Bundle bundle = new Bundle();
			bundle.putString("target", ShareTargetType.ORDER.name());
			bundle.putInt("targetId", orderId);
			shareDialogFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");

		}
	}

}
