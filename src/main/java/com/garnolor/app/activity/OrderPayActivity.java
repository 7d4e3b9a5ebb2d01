/*
 * Lets the user pay for a booked hotel order with Alipay or WeChat Pay, then checks the payment
 * status with the server and opens a success or failure screen. The screen shows the order summary
 * and refund text. A confirm click sends the chosen method to the server, which returns pay
 * parameters that go to the matching payment SDK. Alipay's result comes back through the handler.
 * The WeChat result is noticed through a local broadcast. Both paths end in getResult, which needs
 * payResultBeam to have been set by a successful payOrder response.
 */
package com.garnolor.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.alipay.PayResult;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderItem;
import com.garnolor.app.beam.PayParam;
import com.garnolor.app.beam.PayResultBeam;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.PayType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView hotelName;
	private TextView roomCategory;
	private TextView arriveTime;
	private TextView leaveTime;
	private TextView dayCounts;
	private TextView totalFee;
	private TextView refundtv;
	private TextView refundTitletv;

	private CheckBox alipayCheckBox;
	private CheckBox wxpayCheckBox;

	private Button confirmPay;

	/**
	 * Read from the launching intent's extras, which must hold "order" and "remainPay"; otherwise
	 * onCreate fails on a null bundle.
	 */
	private Order order;
	private String remainPay;
	/**
	 * Set only when payOrder succeeds; getResult reads its order id, so no status query can run
	 * before that response.
	 */
	private PayResultBeam payResultBeam;
	/**
	 * One request object is reused and refilled by each payByWx call.
	 */
	private PayReq req;
	private IWXAPI iwxapi;

	private WeixinBackReceiver weixinBackReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);

		Bundle bundle = getIntent().getExtras();
		order = (Order) bundle.getSerializable("order");
		remainPay = bundle.getString("remainPay");

		initView();
		getRefund();
		// The WeChat API and its receiver are set up once here; the receiver stays registered
		// until onDestroy.
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		req = new PayReq();
		weixinBackReceiver = new WeixinBackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.babydate.mall.Broadcast.weixinpay");
		// Any local broadcast with this action starts a WeChat status query; the intent's contents
		// are not read.
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinBackReceiver, filter);


	}

	/**
	 * On a null or empty reply, both the refund text and its title are hidden; on failure, the
	 * layout's default views stay as they are.
	 */
	private void getRefund() {
		RequestDataApi request = new RequestDataApiImpl(this);
		request.getRefund(new ApiCallBack() {

			@Override
			public void completed(String result) {
				if (result == null || result.equals("")) {
					refundtv.setVisibility(View.GONE);
					refundTitletv.setVisibility(View.GONE);
				} else {
					refundtv.setText(result);
				}

			}

			@Override
			public void failed(int error, String message) {

			}
		});
	}

	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		roomCategory = (TextView) findViewById(R.id.room_category);
		arriveTime = (TextView) findViewById(R.id.arrive_time);
		leaveTime = (TextView) findViewById(R.id.leave_time);
		dayCounts = (TextView) findViewById(R.id.order_day_count);
		totalFee = (TextView) findViewById(R.id.total_fee);

		confirmPay = (Button) findViewById(R.id.confirm_pay);

		refundtv = (TextView) findViewById(R.id.refund);
		refundTitletv = (TextView) findViewById(R.id.refund_title);

		alipayCheckBox = (CheckBox) findViewById(R.id.checkbox_alipay);
		wxpayCheckBox = (CheckBox) findViewById(R.id.checkbox_wxpay);

		// Any exception here, such as a date that does not match the pattern, stops filling the
		// remaining fields; fields already set keep their text.
		try {
			hotelName.setText(order.getHotelName());
			totalFee.setText(remainPay + "  元");
			if (order.getOrderItems() != null && order.getOrderItems().size() > 0) {
				OrderItem orderItem = order.getOrderItems().get(0);
				// The span covers only the digits, from index 1 up to the length of the digits
				// plus one: for a duration of 12, the text is "共12晚" and the span is [1,3), so
				// "12" is enlarged and coloured.
				SpannableString spannable = new SpannableString("共" + orderItem.getDuration() + "晚");
				spannable.setSpan(new AbsoluteSizeSpan(24, true), 1, String.valueOf(orderItem.getDuration()).length()+1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan span = new ForegroundColorSpan(0xFFFD7B7B);
				spannable.setSpan(span,1 , String.valueOf(orderItem.getDuration()).length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dayCounts.setText(spannable);
				roomCategory.setText(orderItem.getRoomName() + "  (" + orderItem.getRoomCount() + "间)");
				String arriveStr = orderItem.getArriveTime();
				String leaveStr = orderItem.getLeaveTime();
				// The arrival and leave strings are parsed as full date-times and reformatted to
				// show only month and day.
				SimpleDateFormat dateformat  =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat format  =  new  SimpleDateFormat("MM月dd日");
				arriveStr = format.format(dateformat.parse(arriveStr));
				leaveStr = format.format(dateformat.parse(leaveStr));
				arriveTime.setText("入住：" + arriveStr);
				leaveTime.setText("离店：" + leaveStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void payByWx(PayResultBeam payResultBeam) { 
		iwxapi.registerApp("YOUR_WX_APP_ID");
		PayParam payParam = payResultBeam.getPayParam();
		// Without pay parameters, no request is sent, but the button is still re-enabled below.
		if (payParam != null) {
			req.appId = payParam.getAppId();
			req.partnerId = payParam.getPartnerId();
			req.prepayId = payParam.getPrepayId();
			req.packageValue = payParam.getExtendField();
			req.nonceStr = payParam.getNonceStr();
			req.timeStamp = payParam.getTimestamp();
			req.sign = payParam.getSign();
			iwxapi.sendReq(req);
		}
		confirmPay.setEnabled(true);

	}


	/**
	 * 微信支付回调接口
	 */
	private class WeixinBackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getResult(PayType.WXPAY.name());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.ORDER_PAY_DETAILS_BACK_CLICK.name());
			finish();
			break;
		case R.id.confirm_pay:
			MobclickAgent.onEvent(this, YoumengEvents.ORDER_PAY_DETAILS_CONFIRM_PAY_CLICK.name());
			// A method is chosen only when exactly one box is checked; otherwise payType stays
			// null and is passed on as null.
			PayType payType = null;
			if (alipayCheckBox.isChecked() && !wxpayCheckBox.isChecked()) {
				payType = PayType.ALIPAY;
			} else if (!alipayCheckBox.isChecked() && wxpayCheckBox.isChecked()) {
				payType = PayType.WXPAY;
			}
			operatePay(payType);
			// The button is disabled after the asynchronous request starts; each later path (the
			// server callback, payByWx or the Alipay handler) enables it again.
			confirmPay.setEnabled(false);
			break;
		case R.id.zfb_layout:
			MobclickAgent.onEvent(this, YoumengEvents.ORDER_PAY_DETAILS_PAY_METHOD_ZFB_CLICK.name());
			alipayCheckBox.setChecked(true);
			wxpayCheckBox.setChecked(false);
			break;
		case R.id.wx_layout:
			MobclickAgent.onEvent(this, YoumengEvents.ORDER_PAY_DETAILS_PAY_METHOD_WEIXIN_CLICK.name());
			wxpayCheckBox.setChecked(true);
			alipayCheckBox.setChecked(false);
			break;
		}
	}

	private void operatePay(final  PayType payType) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject serialises the enum by its name; with a null payType, put stores no
			// "payment" key, so the body is "{}".
			jsonObject.put("payment", payType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestDataApi.payOrder(order.getOrderId(), jsonObject.toString(), new ApiCallBack() {

			@Override
			public void completed(String result) {
				confirmPay.setEnabled(true);
				Gson gson = new Gson();
				PayResultBeam payResult = gson.fromJson(result, PayResultBeam.class);
				// The result is kept in a field and tagged with the order id, because getResult
				// later queries by payResultBeam's order id and not by the order field.
				payResultBeam = payResult;
				payResultBeam.setOrderId(order.getOrderId());
				// The callback's final payType picks the SDK; with a null payType, neither branch
				// runs and the response is only stored.
				if (PayType.ALIPAY.equals(payType)) {
					payByZfb(payResult);
				}
				if (PayType.WXPAY.equals(payType)) {
					if (iwxapi.isWXAppInstalled()) {
						payByWx(payResult);
					} else {
						Toast.makeText(OrderPayActivity.this, "需要先安装微信客户端才能付款哦", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void failed(int error, String message) {
				confirmPay.setEnabled(true);
			}
		});
	}



	/**
	 * The handler is bound to the thread that creates the activity, so results posted from the
	 * Alipay worker thread are handled there and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The button is re-enabled for every message, whatever its result status.
			confirmPay.setEnabled(true);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签
				payResult.getResult();

				// Only status "9000" leads to a server status query; any other status leaves the
				// user on this screen.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					getResult(PayType.ALIPAY.name());
				} 
	
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	private static final int SDK_PAY_FLAG = 1; 
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * 查询支付结果
	 */
	private void getResult(String payType) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// Each query is a fresh server request; a failure is ignored and the activity stays open.
		requestDataApi.getPayResult(payResultBeam.getOrderId(), payType, new ApiCallBack() {

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				Order order = gson.fromJson(result, Order.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				// Only PAY_SUCCESS and TRADE_FAIL open a result screen; for any other status,
				// nothing opens, but the room data is still cleared and this activity still
				// closes.
				if (OrderState.PAY_SUCCESS.equals(order.getOrderStatus())) {
					openActivity(ShowOrderPaySuccessActivity.class, bundle);
				}
				if (OrderState.TRADE_FAIL.equals(order.getOrderStatus())) {
					openActivity(ShowOrderPayFailedActivity.class, bundle);
				}
				SystemUtils.cancleFoundRoomClearData(OrderPayActivity.this);
				OrderPayActivity.this.finish();
			}

			@Override
			public void failed(int error, String message) {

			}
		});
	}

	/**
	 * The signed string has the form orderInfo&sign="<url-encoded signature>"&<sign type>; the
	 * signature is URL-encoded before it is added.
	 */
	public void payByZfb(PayResultBeam payResultBeam) {
		String orderInfo = SystemUtils.getOrderInfo(payResultBeam);

		String sign = SystemUtils.sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + SystemUtils.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

                // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread
                // and hands its raw result to mHandler as an SDK_PAY_FLAG message.
                PayTask alipay = new PayTask(OrderPayActivity.this);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so no WeChat broadcast reaches the
		// activity after it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinBackReceiver);
	}

}
