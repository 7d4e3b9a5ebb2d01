/*
 * Pays for one order with Alipay or WeChat Pay, then asks the server for the final status and
 * opens a success or failure screen. A confirm click sends the chosen method to the server, and
 * its reply holds the parameters for the chosen SDK. Alipay runs blocking on a worker thread and
 * posts its result to mHandler on the main thread; WeChat Pay's outcome arrives as a local
 * broadcast caught by WeixinBackReceiver. Both paths end in getResult, which reads the order id
 * stored in payResultBeam. The confirm button is disabled while a request is pending and
 * re-enabled by each callback.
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
import java.net.URLEncoder;

import org.json.JSONObject;

public class ProductPayActivity extends BaseActivity implements View.OnClickListener {

	private int orderId;
	private TextView orderName;
	private TextView orderPrice;
	private String orderNameStr;
	private String customerPayFee;
	private Button confirmPay;

	private PayReq req;
	private IWXAPI iwxapi; // 微信支付api
	private CheckBox alipayCheckBox;
	private CheckBox wxpayCheckBox;
	private WeixinBackReceiver weixinBackReceiver;
	private PayResultBeam payResultBeam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_pay);
		// -1 marks a missing id; it is passed to the pay request unchecked.
		orderId = getIntent().getIntExtra("orderId", -1);
		orderNameStr = getIntent().getStringExtra("orderName");
		customerPayFee = getIntent().getStringExtra("customerPayFee");
		initView();
		// The API instance is created before any payment so payByWx and the installed-client check
		// can use it; req is reused for each WeChat request.
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		req = new PayReq();
		weixinBackReceiver = new WeixinBackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.babydate.mall.Broadcast.weixinpay");
		// Registered for the whole activity lifetime and removed in onDestroy, so a WeChat result
		// can arrive after the activity has left the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinBackReceiver, filter);
	}

	private void initView() {
		orderName = (TextView) findViewById(R.id.order_name);
		orderPrice = (TextView) findViewById(R.id.order_price);
		confirmPay = (Button) findViewById(R.id.confirm_pay);
		alipayCheckBox = (CheckBox) findViewById(R.id.checkbox_alipay);
		wxpayCheckBox = (CheckBox) findViewById(R.id.checkbox_wxpay);
		orderName.setText(orderNameStr);
		orderPrice.setText(customerPayFee + "元");
	}

	/**
	 * 说明：微信支付
	 * 
	 * @param payResult
	 */
	private void payByWx(PayResultBeam payResult) {
		// 将该app注册到微信
				iwxapi.registerApp("YOUR_WX_APP_ID");
				// Without server pay parameters no request is sent, yet the button is still
				// re-enabled so the user can retry.
				PayParam payParam = payResult.getPayParam();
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
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_PAY_BACK_CLICK.name());			
			finish();
			break;
		case R.id.confirm_pay:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_PAY_CONFIRM_PAY_CLICK.name());
			PayType payType = null;
			// Both checks guard against the boxes being in any state other than exactly one
			// checked; the layout click handlers below keep them mutually exclusive.
			if (alipayCheckBox.isChecked() && !wxpayCheckBox.isChecked()) {
				payType = PayType.ALIPAY;
			}
			if (!alipayCheckBox.isChecked() && wxpayCheckBox.isChecked()) {
				payType = PayType.WXPAY;
			}
			operatePay(payType);
			// Runs right after the asynchronous request starts; the callbacks turn the button back
			// on when the server replies.
			confirmPay.setEnabled(false);
			break;
		case R.id.zfb_layout:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_PAY_PAY_METHOD_ZFB_CLICK.name());
			alipayCheckBox.setChecked(true);
			wxpayCheckBox.setChecked(false);
			break;
		case R.id.wx_layout:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_PAY_PAY_METHOD_WEIXIN_CLICK.name());
			wxpayCheckBox.setChecked(true);
			alipayCheckBox.setChecked(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 说明：支付订单
	 */
	private void operatePay(final PayType payType) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		JSONObject jsonObject = new JSONObject();
		try {
			// The enum is put into the JSON body as the payment method.
			jsonObject.put("payment", payType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestDataApi.payOrder(orderId, jsonObject.toString(), new ApiCallBack() {

			@Override
			public void failed(int code, String message) {
				confirmPay.setEnabled(true);
			}

			@Override
			public void completed(String result) {
				// The order id is copied onto the parsed reply because getResult later reads it
				// from payResultBeam.
				confirmPay.setEnabled(true);
				Gson gson = new Gson();
				PayResultBeam payResult = gson.fromJson(result, PayResultBeam.class);
				ProductPayActivity.this.payResultBeam = payResult;
				ProductPayActivity.this.payResultBeam.setOrderId(orderId);
				// The reply routes to the SDK for the method chosen at click time; WeChat Pay is
				// started only when the WeChat client is installed, otherwise a toast asks the
				// user to install it.
				if (payType.equals(PayType.ALIPAY)) {
					payByZfb(payResult);
				}
				if (payType.equals(PayType.WXPAY)) {
					if (iwxapi.isWXAppInstalled()){
						payByWx(payResult);
					}else{
						Toast.makeText(ProductPayActivity.this, "需要先安装微信客户端才能付款哦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private class WeixinBackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action triggers a status query.
			getResult(PayType.WXPAY.name());
		}

	}

	/**
	 * 说明：查询支付结果
	 */
	private void getResult(String payType) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// On failure nothing happens and the activity stays open; on completion it always
		// finishes, opening a success or failure screen only when the server status matches one of
		// the two states.
		requestDataApi.getPayResult(payResultBeam.getOrderId(), payType, new ApiCallBack() {

			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				Order order = gson.fromJson(result, Order.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				if (order != null) {
					if (OrderState.PAY_SUCCESS.equals(order.getOrderStatus())) {
						openActivity(ShowOrderPaySuccessActivity.class, bundle);
					}
					if (OrderState.TRADE_FAIL.equals(order.getOrderStatus())) {
						openActivity(ShowOrderPayFailedActivity.class, bundle);
					}
				}
				finish();
			}
		});
	}

	// 支付宝支付
	public void payByZfb(PayResultBeam payResult) {
		// 订单
		String orderInfo = SystemUtils.getOrderInfo(payResult);
		// 对订单做签名
		String sign = SystemUtils.sign(orderInfo);
		// Only the signature is URL-encoded; payInfo joins the order info, the quoted encoded
		// signature and the sign-type part with "&".
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + SystemUtils.getSignType();
		// pay blocks until the Alipay flow returns, so it runs off the main thread and hands its
		// result string back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ProductPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// what = 1 selects the Alipay branch in handleMessage, which runs on the main
				// thread and may touch views.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled for every message, so the button recovers even when the Alipay status
			// leads to no server query.
			confirmPay.setEnabled(true);
			switch (msg.what) {
			case 1: {
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Only result status "9000" leads to a server status query; any other status
				// leaves the user on this screen.
				if (TextUtils.equals(resultStatus, "9000")) {
					getResult(PayType.ALIPAY.name());
				}
				break;
			}
			case 2: {
				Toast.makeText(ProductPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinBackReceiver);
	}
}
