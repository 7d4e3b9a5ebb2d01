/*
 * Shows one product order: it reads the order id and a status label from the launching intent,
 * loads the order from the server and fills the detail screen and a price-breakdown popup from it.
 * onCreate must bind the screen views, then build the popup, and only then request the details,
 * because the asynchronous callback fills views of both. The loaded order also replaces the
 * intent's order id and supplies the hotel id. Those ids and the order feed the click handlers,
 * which open the hotel page, comment form, gift page, share dialog or phone calls.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class ProductOrderDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Comes from the intent's "OrderId" extra, then is overwritten with the id of the loaded
	 * order; comment and share clicks use whichever value is current.
	 */
	private int orderId;
	private int hotelId;
	
	private TextView hotelName;
	private TextView roomCategory;
	private TextView arriveTime;
	private TextView orderNo;
	private TextView orderAmount;
	private TextView nametv;
	private TextView teltv;
	private TextView tipstv;
	/**
	 * Bound twice: initView binds it to the screen, but initPopWindow runs later and rebinds it to
	 * the popup's total, so the total is written only into the popup.
	 */
	private TextView totalFee;
	private TextView orderStateTv;
	private TextView orderTagTv;
	private ImageView gift;
	private Order order;
	/**
	 * Status label passed in by the caller and shown as-is; the step indicator is driven instead
	 * by the loaded order's status list.
	 */
	private String orderState;
	private CheckBox checkSubmit;
	private CheckBox checkPay;
	private CheckBox checkComment;
	private ImageView stateLine1;
	private ImageView stateLine2;
	private LinearLayout layoutBottom;
	private TextView commentText;
	private LinearLayout commentLayout;
	private View line2;
	private TextView productName;
	private TextView priceAndNumber;
	private PopupWindow popupWindow;
	private TextView discountTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order_detail);
		initView();
		// With no extras, orderId stays 0 and that value is sent with the details request.
		if(getIntent().getExtras()!=null){
			orderId = getIntent().getExtras().getInt("OrderId");
			orderState =getIntent().getExtras().getString("orderState");
		}
		initPopWindow();
		getDetails();
		
	}
	/**
	 * 说明：初始化弹出框
	 */
	private void initPopWindow() {
		// Inflated with no parent, so the popup layout is sized only by the PopupWindow below.
		View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_product_price_details, null);
		productName = (TextView)popupWindow_view.findViewById(R.id.product_name);
		priceAndNumber = (TextView)popupWindow_view.findViewById(R.id.price_and_number);
		totalFee = (TextView)popupWindow_view.findViewById(R.id.total_fee);
		discountTv = (TextView)popupWindow_view.findViewById(R.id.discount);
		// Full-screen and focusable; setting a background drawable lets a touch outside the
		// content or the back key dismiss it.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());		
	}
	
	
	/**
	 * 说明：获取订单详情
	 */
	private void getDetails(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// The request runs asynchronously; views stay unfilled until completed runs, and failed
		// shows nothing, so on error the screen keeps its layout defaults.
		requestDataApi.getOrderDetails(orderId, new ApiCallBack() {
			
			@Override
			public void failed(int code, String message) {
			}
			
			@Override
			public void completed(String result) {
				try {
					Gson gson = new Gson();
					// A parse error is caught here and initData is skipped, leaving order null;
					// the merchant-call click checks for that.
					order = gson.fromJson(result, Order.class);		
					initData();							
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}
	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		roomCategory = (TextView) findViewById(R.id.room_category);
		arriveTime = (TextView) findViewById(R.id.arrive_time);
		orderNo=(TextView)findViewById(R.id.order_no);
		orderAmount=(TextView)findViewById(R.id.order_money);
		nametv=(TextView)findViewById(R.id.customer_name);
		teltv=(TextView)findViewById(R.id.tel_no);
		tipstv=(TextView)findViewById(R.id.note);
		totalFee=(TextView)findViewById(R.id.total_fee);
		orderStateTv = (TextView)findViewById(R.id.order_status);
		orderTagTv = (TextView)findViewById(R.id.order_tag);
		gift=(ImageView)findViewById(R.id.gift);		
		checkSubmit = (CheckBox)findViewById(R.id.check_submit);
		checkPay= (CheckBox) findViewById(R.id.check_pay);
		checkComment = (CheckBox)findViewById(R.id.check_comment);
		stateLine1 = (ImageView)findViewById(R.id.state_line1);
		stateLine2 = (ImageView)findViewById(R.id.state_line2);
		commentText = (TextView)findViewById(R.id.comment_text);
		layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
		line2 = findViewById(R.id.line9);
		commentLayout = (LinearLayout)findViewById(R.id.comment_layout);		
	}
	private void initData() {
		try {
			// The bottom action bar and its divider appear only for finished trades; there, the
			// comment entry is disabled with "已评价" once the order is commented, or left enabled
			// with "评价" otherwise.
			if (order != null) {	
				if(OrderState.TRADE_FINISH.equals(order.getOrderStatus())){
					layoutBottom.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
					if(order.isCommented()){
					commentText.setText("已评价");
					commentLayout.setEnabled(false);
					}else{
						commentText.setText("评价");
						commentLayout.setEnabled(true);
					}				
				}else{
					layoutBottom.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
				}
				// Replaces the ids with the server's values so later clicks pass the loaded
				// order's ids.
				orderId = order.getOrderId();
				hotelId = order.getHotelId();
				orderStateTv.setText(orderState);
				initOrderState();
				hotelName.setText(order.getHotelName());
				orderTagTv.setText(order.getOrderTag());
				roomCategory.setText(order.getOrderName());
				// Reads "departureDate" from the item's JSON detail as year-month-day and shows it
				// as month and day; any missing key, bad JSON or parse error leaves the arrival
				// text unchanged.
				try{
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf2.parse(new JSONObject(order.getOrderItem().getItemDetail()).optString("departureDate"));
					sdf2 = new SimpleDateFormat("MM月dd日");
					arriveTime.setText("出行日期："+sdf2.format(date));
				}catch (Exception e){
				}
				orderNo.setText(order.getOrderNumber());
				ForegroundColorSpan greySpan = new ForegroundColorSpan(0xff666666);
				String amount = "订单总额：￥" + order.getCustomerPayFee();
				SpannableString spanString = new SpannableString(amount);
				// The prefix "订单总额：" is five characters, so indexes 0 to 5 grey only the label and
				// leave the "￥" and amount in the default colour.
				spanString.setSpan(greySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderAmount.setText(spanString);
				nametv.setText(order.getContactName());
				teltv.setText(order.getContactMobile());
				tipstv.setText(order.getRemark());
				amount="订单总额：￥" + order.getTotalPrice();
				spanString=new SpannableString(amount);
				spanString.setSpan(greySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				totalFee.setText(spanString);
				String discount = "优惠：￥"+order.getDiscount();
				SpannableString ss = new SpannableString(discount);
				// "优惠：" is three characters, so the grey span covers 0 to 3 and stops before the
				// currency sign.
				ss.setSpan(greySpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				discountTv.setText(ss);
				// Item name and "price*quantity" go into the popup only for product orders; for
				// other types those popup fields keep their defaults.
				if(OrderType.PRODUCT_ORDER.equals(order.getOrderType())){
					productName.setText(order.getOrderItem().getItemName());
					priceAndNumber.setText(order.getOrderItem().getItemPrice()+"*"+order.getOrderItem().getPurchaseQuantity());
				}
				if (order.getGift() != null) {
					gift.setVisibility(View.VISIBLE);
					ImageLoader imgLoader = new ImageLoader(this);
					String imagespath = order.getGift().getIcon();
					try {

						// Remote "http" icons and "content" URIs are loaded in different ways; any
						// other prefix leaves the gift image empty, though still visible.
						if (imagespath.startsWith("http")) {
							imgLoader.loadImage(imagespath, gift, true, false, true);
						} else if (imagespath.startsWith("content")) {
							imgLoader.loadImageByUriStream(imagespath, gift, false, true);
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
	 * 说明：设置订单状态
	 */
	private void initOrderState(){
		ArrayList<OrderDetailsStateItem> orderstateList = order.getOrderStatusList();
		if(orderstateList!=null){
			// checkFlag is the index of the first status entry that matches, or 0 when none
			// matches. For example, a list whose second entry matches gives 1, which ticks the pay
			// step and lights only the first connector line.
			int checkFlag = 0;
			for(int y=0;y<orderstateList.size();y++){			 
				if(orderstateList.get(y).isIfMatch()){
					checkFlag = y;
					break;
				}				
			}
			// Only indexes 0 to 2 change the indicator; a match at a later index leaves all three
			// steps as laid out.
			switch(checkFlag){
			case 0:
				checkSubmit.setChecked(true);
				checkPay.setEnabled(false);
				checkComment.setEnabled(false);
				stateLine1.setImageResource(R.drawable.icon_order_state_line_disabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;
			case 1:
				checkSubmit.setEnabled(true);
				checkPay.setChecked(true);
				checkComment.setEnabled(false);				
				stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_disabled);
				break;
			case 2:
				checkSubmit.setEnabled(true);
				checkPay.setEnabled(true);
				checkComment.setChecked(true);				
				stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
				stateLine2.setImageResource(R.drawable.icon_order_state_line_enabled);
				break;			
			}		
		}
	}
	
	@Override
	public void onClick(View v) {
		// Fresh per click; cases that don't navigate simply discard them.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_ORDERS_DETAILS_BACK_CLICK.name());	
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.hotel_name:
			intent.setClass(this, HotelDetailsActivity.class);
			bundle.putInt("hotelId", hotelId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.order_money:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_ORDERS_DETAILS_AMOUNT_CLICK.name());		
			// The popup holds the breakdown filled in initData and drops down anchored under the
			// amount row.
			popupWindow.showAsDropDown(findViewById(R.id.order_money));
			break;
		case R.id.call_service:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_ORDERS_DETAILS_CUSTOMER_SERVICE_CLICK.name());
			Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			startActivity(intent1);
			break;
		case R.id.call_merchant:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_ORDERS_DETAILS_SELLERS_SERVICE_CLICK.name());
			// The call needs the loaded order for the merchant number, so before details arrive
			// the click does nothing.
			if (order == null)
				break;
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getShopKeeperMobile()));
			startActivity(intent);
			break;
		case R.id.gift:
			intent.setClass(this, WebActivity.class);
			intent.putExtra("url",order.getGift().getLink());
			startActivity(intent);
			break;	
		case R.id.comment_layout://去评价
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_ORDERS_DETAILS_COMMENT_CLICK.name());
			bundle.putInt("orderId", orderId);
			bundle.putInt("hotelId", hotelId);
			// Passes both ids so the comment form is tied to this order and its hotel.
			openActivity(SubmitCommentActivity.class, bundle);
			break;
		case R.id.share_layout:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_ORDERS_DETAILS_SHARE_CLICK.name());
			share();
			break;
		default:
			break;
		}
	}
	private void share() {
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();		
		// Sends the share target type and current orderId as arguments before showing the dialog
		// in a fade transaction.
		if(!shareDialogFragment.isAdded()){
			Bundle bundle = new Bundle();
			bundle.putString("target", ShareTargetType.ORDER.name());
			bundle.putInt("targetId", orderId);
			shareDialogFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");
		}
		
		
	}
	
}
