/*
 * Shows a checkout for a direct hotel payment, preselects the highest-value coupon, and sends the
 * payment request to the server with the chosen method and coupon. onCreate reads the DirectPay
 * and the coupon list from the intent extras, fills the views and registers a local broadcast
 * receiver. The confirm button calls operatePay, which stores the server reply in payResultBeam
 * and hands it to the Alipay or WeChat SDK. The Alipay result returns through mHandler and the
 * WeChat result through the broadcast; both then call getResult, which fetches the order status
 * and opens the success or failure screen.
 */
package com.garnolor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.DirectPay;
import com.garnolor.app.beam.Order;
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
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单检查界面
 */
public class CheckPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the coupon picker; onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int REQUEST_CODE = 1;
	private TextView hotelName;
	private TextView scenicName;
	private TextView totalFee;
	private TextView payAmount;
	private TextView couponsTextView;
	private Button confirmPay;
	private DirectPay directPay;
	private CheckBox alipayCheckBox;
	private CheckBox wxpayCheckBox;
	private IWXAPI iwxapi;
	private PayReq req;
	private WeixinBackReceiver weixinBackReceiver;
	/**
	 * Value of the coupon preselected by initCoupons, which is the largest value in the list.
	 */
	private BigDecimal bigestCoupons;
	private ArrayList<Coupon> coupons;
	/**
	 * A value of -1 means no coupon, and operatePay adds a discount entry only when couponId is
	 * above -1.
	 */
	private int couponId = -1;
	private PayResultBeam payResultBeam;
	/**
	 * Index into coupons of the selected entry, or -1 for none; it is sent to the picker and
	 * replaced by the index the picker returns.
	 */
	private int selIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pay);
		coupons = new ArrayList<Coupon>();
		Bundle bundle = this.getIntent().getExtras();
		// Every view and every request later reads directPay, so this extra must be present.
		directPay = (DirectPay) bundle.getSerializable("directPay");
		List<Coupon> temps = (ArrayList<Coupon>) bundle
				.getSerializable("couponList");
		// The extras are copied into the activity's own list so that onActivityResult can clear
		// and refill it.
		if (temps != null && temps.size() > 0) {
			coupons.addAll(temps);
		}

		initView();
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		req = new PayReq();
		// initCoupons must run after initView because it writes to payAmount and couponsTextView.
		initCoupons();

		weixinBackReceiver = new WeixinBackReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The WeChat payment outcome arrives as a local broadcast with this action, and onDestroy
		// unregisters the receiver.
		intentFilter.addAction("com.babydate.mall.Broadcast.weixinpay");
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinBackReceiver, intentFilter);
	}

	private void initCoupons() {
		// With no coupons the full consumption is payable, and selIndex and couponId stay at -1.
		if (coupons == null || coupons.size() == 0) {
			payAmount.setText(directPay.getConsumption() + "  元");
			return;
		}
		bigestCoupons = coupons.get(0).getValue();
		int bigestIndex = 0;
		// A linear scan that replaces the maximum only on a strictly larger value, so the first of
		// equal maxima wins: values 5, 20, 20 select index 1.
		for (int i = 0; i < coupons.size(); i++) {
			if (bigestCoupons.compareTo(coupons.get(i).getValue()) < 0) {
				bigestCoupons = coupons.get(i).getValue();
				bigestIndex = i;
			}
		}
		selIndex = bigestIndex;
		coupons.get(bigestIndex).setChecked(true);
		couponId = coupons.get(bigestIndex).getCouponId();
		couponsTextView.setText(bigestCoupons + "元"
				+ coupons.get(selIndex).getTitle());
		// The amount shown is consumption minus the coupon, shown as 0.01 when that is zero or
		// less: 30 minus 50 gives -20, which displays 0.01. This is display only, because the
		// request sends the consumption and the coupon id.
		BigDecimal realpay = directPay.getConsumption().subtract(bigestCoupons);
		if (realpay.floatValue() <= 0) {
			payAmount.setText("0.01" + "  元");
		} else {
			payAmount.setText(realpay + "  元");
		}
	}

	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		scenicName = (TextView) findViewById(R.id.scenic_name);
		totalFee = (TextView) findViewById(R.id.total_fee);
		payAmount = (TextView) findViewById(R.id.pay_amount);
		couponsTextView = (TextView) findViewById(R.id.coupons);
		confirmPay = (Button) findViewById(R.id.confirm_pay);
		alipayCheckBox = (CheckBox) findViewById(R.id.checkbox_alipay);
		wxpayCheckBox = (CheckBox) findViewById(R.id.checkbox_wxpay);

		hotelName.setText(directPay.getHotelName());
		scenicName.setText(directPay.getScenicName());
		totalFee.setText("" + directPay.getConsumption());
	}

	/**
	 * Copies the server-signed parameters into the shared PayReq and sends it to WeChat. The
	 * outcome comes back through WeixinBackReceiver. If payParam is null nothing is sent, but the
	 * button is still re-enabled.
	 */
	private void payByWx(PayResultBeam wxPayResult) {
		iwxapi.registerApp("YOUR_WX_APP_ID");
		PayParam payParam = wxPayResult.getPayParam();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.DIRECT_PAY_PAY_BACK_CLICK
					.name());
			finish();
			break;
		case R.id.confirm_pay:
			MobclickAgent.onEvent(this,
					YoumengEvents.DIRECT_PAY_PAY_CONFIRM_PAY_CLICK.name());
			// A pay type is set only when exactly one box is checked; if both or neither are
			// checked, a toast asks the user to choose.
			PayType payType = null;
			if (alipayCheckBox.isChecked() && !wxpayCheckBox.isChecked()) {
				payType = PayType.ALIPAY;
			}
			if (!alipayCheckBox.isChecked() && wxpayCheckBox.isChecked()) {
				payType = PayType.WXPAY;
			}
			if (payType == null) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				break;
			}
			operatePay(payType);
			// Disabled so repeated taps cannot start a second payment. The server callbacks,
			// payByWx and mHandler re-enable it.
			confirmPay.setEnabled(false);
			break;
		case R.id.zfb_layout:
			MobclickAgent.onEvent(this,
					YoumengEvents.DIRECT_PAY_PAY_METHOD_ZFB_CLICK.name());
			alipayCheckBox.setChecked(true);
			wxpayCheckBox.setChecked(false);
			break;
		case R.id.wx_layout:
			MobclickAgent.onEvent(this,
					YoumengEvents.DIRECT_PAY_PAY_METHOD_WEIXIN_CLICK.name());
			wxpayCheckBox.setChecked(true);
			alipayCheckBox.setChecked(false);
			break;
		case R.id.coupons:
			MobclickAgent.onEvent(this,
					YoumengEvents.DIRECT_PAY_COUPONS_CLICK.name());
			// The picker opens only when there are coupons, and it receives the current index and
			// the full list.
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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The picker returns the coupon id, its value as a string, the updated list and
				// the selected index.
				couponId = data.getIntExtra("couponId", -1);
				String value = data.getStringExtra("couponValue");
				// The value is parsed as a BigDecimal and goes through the same 0.01 floor as
				// initCoupons.
				BigDecimal couponValue = new BigDecimal(value);
				BigDecimal real = directPay.getConsumption().subtract(
						couponValue);
				if (real.floatValue() <= 0) {
					payAmount.setText("0.01" + "  元");
				} else {
					payAmount.setText(real + "  元");
				}
				ArrayList<Coupon> temps = (ArrayList<Coupon>) data
						.getSerializableExtra("couponList");
				if (temps != null && temps.size() > 0) {
					coupons.clear();
					coupons.addAll(temps);
				}
				selIndex = data.getIntExtra("selIndex", -1);
				// An index of -1 means the user chose no coupon, and the label and full amount
				// then overwrite the amount set above.
				if (selIndex == -1) {
					couponsTextView.setText("不使用代金券");
					payAmount.setText(directPay.getConsumption() + "  元");
				} else {
					couponsTextView.setText(value + "元"
							+ coupons.get(selIndex).getTitle());
				}
			}
			break;
		}
	}

	/**
	 * Builds the body from hotelId, consumption and payment, plus a one-element discount array
	 * when a coupon is chosen. A JSON exception is only printed, and the partly built body is
	 * still sent.
	 */
	private void operatePay(final PayType payType) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(CheckPayActivity.this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("hotelId", directPay.getHotelId());
			jsonObject.put("consumption", directPay.getConsumption());
			jsonObject.put("payment", payType);
			if (couponId > -1) {
				JSONArray jsonArray = new JSONArray();
				JSONObject couponObject = new JSONObject();
				couponObject.put("discountType", "COUPON");
				couponObject.put("discountId", couponId);
				jsonArray.put(couponObject);
				jsonObject.put("discount", jsonArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestDataApi.checkPay(jsonObject.toString(),
				new ApiCallBack() {
					@Override
					public void completed(String result) {
						Gson gson = new Gson();
						PayResultBeam payResult = gson.fromJson(result,
								PayResultBeam.class);
						// Kept so that getResult can later read the order id from this reply.
						payResultBeam = payResult;
						if (payType.equals(PayType.ALIPAY)) {
							payByZfb(payResult);
						}
						if (payType.equals(PayType.WXPAY)) {
							// WeChat payment needs the client installed; otherwise the button is
							// re-enabled and the user is told.
							if (iwxapi.isWXAppInstalled()) {
								payByWx(payResult);
							} else {
								confirmPay.setEnabled(true);
								Toast.makeText(CheckPayActivity.this,
										"需要先安装微信客户端才能付款哦", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void failed(int code, String message) {
						confirmPay.setEnabled(true);
					}
				});
	}
	
	/**
	 * Asks the server for the order status using the order id from payResultBeam, so it must
	 * follow a completed operatePay. It opens the success or failure screen for those two states
	 * and closes this screen after any completed reply.
	 */
	private void getResult(String payType) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(CheckPayActivity.this);
		requestDataApi.getPayResult(payResultBeam.getOrderId(), payType, new ApiCallBack() {

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				Order order = gson.fromJson(result, Order.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				if (OrderState.PAY_SUCCESS.equals(order.getOrderStatus())) {
					openActivity(ShowOrderPaySuccessActivity.class, bundle);
				}
				if (OrderState.TRADE_FAIL.equals(order.getOrderStatus())) {
					openActivity(ShowOrderPayFailedActivity.class, bundle);
				}
				finish();
			}

			@Override
			public void failed(int code, String message) {
			}
		});
	}

	// 支付宝相关
	/**
	 * 调用支付宝支付
	 */
	public void payByZfb(PayResultBeam payResult) {
		// The order string is signed on the device through SystemUtils. Only the signature is
		// URL-encoded before the sign type is appended.
		String orderInfo = SystemUtils.getOrderInfo(payResult);
		String sign = SystemUtils.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ SystemUtils.getSignType();
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
		// result string to mHandler with what set to 1.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(CheckPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and can
	 * update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			confirmPay.setEnabled(true);
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Only status 9000 leads to the server check; any other status just leaves the
				// re-enabled button.
				if (TextUtils.equals(resultStatus, "9000")) {
					getResult(PayType.ALIPAY.name());
				}
				break;
			}
			case 2: {
				Toast.makeText(CheckPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	private class WeixinBackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action triggers the WeChat result query, whatever
			// the intent contains.
			getResult(PayType.WXPAY.name());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinBackReceiver);
	}
}
