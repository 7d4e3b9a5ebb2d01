/*
 * Lets the user type an amount to pay at a hotel, fetches the coupons available for that amount,
 * and submits a direct-pay request. Typing is debounced: each edit restarts a one-second timer,
 * and when the timer fires a request goes out with the hotel id and the typed amount. Both the
 * coupon response and the coupon list screen write to the shared fields `coupons`, `couponId` and
 * `selIndex`, which drive the displayed payable amount. `initData` and `initCoupons` pick the
 * largest coupon by default. `checkSubmit` sends the amount plus the chosen coupon and opens the
 * payment screen with the returned order.
 */
package com.garnolor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.DirectPay;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInputActivity extends BaseActivity implements View.OnClickListener
{
	private TextView couponsTextView;
	private TextView hotelName;
	private EditText payAmount;
	private RelativeLayout rl_price;
	private TextView text_price_icon;
	private TextView order_amount;
	private String total;

	private String strHotelName;
	private int hotelId;
	/**
	 * Runs the coupon request on the UI thread after a delay, which is how the amount field is
	 * debounced.
	 */
	private Handler handler = new Handler();
	/**
	 * Largest coupon value found by the last `initCoupons` scan.
	 */
	private BigDecimal bigestCoupons;
	/**
	 * Coupons for the current amount, or null when the field is empty or nothing has been fetched;
	 * `onActivityResult` replaces its contents in place.
	 */
	private ArrayList<Coupon> coupons;
	private static final int REQUEST_CODE = 1;

	/**
	 * On success, the response's `availableDiscount.coupons` array is parsed into `coupons`; if
	 * Gson yields null, the previous list is kept. Both success and failure end in `initData`, so
	 * the summary is recomputed even when the request fails.
	 */
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 代金券数据请求
			try
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("hotelId", hotelId);
				jsonObject.put("consumption", payAmount.getText().toString());
				RequestDataApi requestDataApi = new RequestDataApiImpl(CheckInputActivity.this);
				requestDataApi.getDirectPayCoupons(jsonObject.toString(), new ApiCallBack()
				{
					@Override
					public void completed(String result)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							Gson gson = new Gson();
							String discountStr = jsonObject.getString("availableDiscount");
							JSONObject jsonObject2 = new JSONObject(discountStr);
							String couponStr = jsonObject2.optString("coupons");
							ArrayList<Coupon> templists = gson.fromJson(couponStr, new TypeToken<ArrayList<Coupon>>()
							{
							}.getType());
							if (templists != null)
							{
								coupons = templists;

							}
							initData();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void failed(int code, String message)
					{
						Toast.makeText(CheckInputActivity.this, message, Toast.LENGTH_LONG).show();
						initData();
					}
				});
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
	};
	private ImageView img_title;
	/**
	 * -1 means no coupon; `checkSubmit` attaches a discount only when this is above 0.
	 */
	int couponId = -1;
	/**
	 * Index into `coupons` of the selected coupon, or -1 for none; it is passed to and returned
	 * from the coupon list screen.
	 */
	private int selIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_input);

		Bundle bundle = getIntent().getExtras();
		initView();
		// The default is the field's current value, 0 when the activity is first created.
		hotelId = bundle.getInt("hotelId", hotelId);
		strHotelName = bundle.getString("hotelName");
		hotelName.setText(strHotelName);

		ImageLoader	imgLoader = new ImageLoader(this, R.drawable.icon_merchant_head);
		imgLoader.loadImage(bundle.getString("imageUrl"), img_title, true, false, true);
	}

	private void initView()
	{
		hotelName = (TextView) findViewById(R.id.hotel_name);
		payAmount = (EditText) findViewById(R.id.pay_amount);
		text_price_icon = (TextView) findViewById(R.id.text_price_icon);
		couponsTextView = (TextView) findViewById(R.id.coupons);
		order_amount = (TextView) findViewById(R.id.order_amount);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		rl_price.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping anywhere in the price row focuses the amount field and toggles the soft
				// keyboard.
				payAmount.requestFocus();
				InputMethodManager imm = (InputMethodManager) payAmount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		payAmount.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The currency symbol beside the field is shown only while the field holds text.
				if (s.length() > 0)
				{
					text_price_icon.setVisibility(View.VISIBLE);
				}
				else
				{
					text_price_icon.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Removing the pending run first restarts the one-second window, so typing "1",
				// "12", "120" quickly sends a single request for "120".
				handler.removeCallbacks(runnable);
				if (s.length() > 0)
				{
					handler.postDelayed(runnable, 1000);
				}
				else
				{
					// Clearing the field drops the coupons and resets the summary without any
					// request.
					coupons = null;
					initData();
				}

			}
		});
		img_title = (ImageView) findViewById(R.id.img_title);
	}

	private void initData()
	{
		// With no coupons, the payable amount is the raw typed text (or "0" when empty), the
		// coupon label is cleared and `couponId` goes back to -1.
		if ((coupons != null) && (coupons.size() > 0))
		{
			initCoupons();
		}
		else
		{
			// 代金券为空
			String paycount = payAmount.getText().toString();
			order_amount.setText("实付：￥" + ((paycount.length() > 0) ? paycount : "0"));
			couponsTextView.setText("");
			couponId = -1;
			total = payAmount.getText().toString();
		}
	}

	private void initCoupons()
	{
		// The comparison is strict, so on ties the earliest coupon wins; values 5, 10, 10 select
		// index 1.
		bigestCoupons = coupons.get(0).getValue();
		int bigestIndex = 0;
		for (int i = 0; i < coupons.size(); i++)
		{
			if (bigestCoupons.compareTo(coupons.get(i).getValue()) < 0)
			{
				bigestCoupons = coupons.get(i).getValue();
				bigestIndex = i;
			}
		}
		selIndex = bigestIndex;
		coupons.get(bigestIndex).setChecked(true);

		couponId = coupons.get(bigestIndex).getCouponId();
		couponsTextView.setText("—¥ " + bigestCoupons + "元");
		// Payable amount is the typed amount minus the coupon, floored at 0.01: 100 with a 20
		// coupon gives 80, and 15 with a 20 coupon gives -5, which shows 0.01.
		BigDecimal realpay = new BigDecimal(payAmount.getText().toString()).subtract(bigestCoupons);
		if (realpay.floatValue() <= 0)
		{
			order_amount.setText("实付：￥0.01");
			total = "0.01";
		}
		else
		{
			order_amount.setText("实付：￥" + realpay);
			total = realpay + "";
		}

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.back:// 返回
				MobclickAgent.onEvent(this, YoumengEvents.DIRECT_PAY_BACK_CLICK.name());
				finish();
				break;
			case R.id.rl_coupon:// 优惠券
				// The coupon screen opens only when there is a non-empty list; its choice comes
				// back through `onActivityResult` with `REQUEST_CODE`.
				if ((coupons != null) && (coupons.size() > 0))
				{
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
			case R.id.pay_direct:// 去支付
				MobclickAgent.onEvent(this, YoumengEvents.DIRECT_PAY_NEXT_CLICK.name());
				String payacount = payAmount.getText().toString();
				// An empty amount only shows a prompt; no request is sent.
				if (payacount.length() <= 0)
				{
					Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
				}
				else
				{
					checkSubmit();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * The body carries `hotelId`, `consumption` as a number, and a one-element `discount` array of
	 * type COUPON when a coupon is chosen. The payment screen opens only when the response has
	 * `orderId` > 0 and a parsable `directPay`; otherwise nothing happens. A failure shows the
	 * message and recomputes the summary.
	 */
	private void checkSubmit()
	{

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("hotelId", hotelId);
			jsonObject.put("consumption", new BigDecimal(payAmount.getText().toString()));
			if (couponId > 0)
			{
				JSONArray jsonArray = new JSONArray();
				JSONObject discountJSONObject = new JSONObject();
				discountJSONObject.put("discountType", "COUPON");
				discountJSONObject.put("discountId", couponId);
				jsonArray.put(discountJSONObject);
				jsonObject.put("discount", jsonArray);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.directPay(jsonObject.toString(), new ApiCallBack()
		{
			@Override
			public void completed(String result)
			{
				Gson gson = new Gson();
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					int orderId = jsonObject.optInt("orderId", 0);
					String directPayJson = jsonObject.optString("directPay");

					DirectPay directPay = gson.fromJson(directPayJson, DirectPay.class);

					if (orderId > 0 && directPay != null)
					{
						Bundle bundle = new Bundle();
						bundle.putInt("orderId", orderId);
						bundle.putString("orderName", directPay.getHotelName());
						bundle.putString("customerPayFee", directPay.getCustomerPayFee().toString());
						openActivity(ProductPayActivity.class, bundle);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message)
			{
				Toast.makeText(CheckInputActivity.this, message, Toast.LENGTH_SHORT).show();
				initData();
			}
		});
	}

	// 隐藏输入法
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// A touch down that reaches the activity, meaning no child view consumed it, hides the
		// keyboard for the focused view.
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

		if (MotionEvent.ACTION_DOWN == event.getAction())
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			{
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
		{

			// -1 from the list screen means it chose no coupon, so the value is forced to "0" and
			// the payable amount equals the typed amount; for example, 50 with value "8" gives 42.
			couponId = data.getIntExtra("couponId", -1);


			String value = data.getStringExtra("couponValue");
			if (couponId == -1) value = "0";
			BigDecimal couponValue = new BigDecimal(value);
			BigDecimal real = new BigDecimal(payAmount.getText().toString()).subtract(couponValue);
			ArrayList<Coupon> temps = (ArrayList<Coupon>) data.getSerializableExtra("couponList");
			if (temps != null && temps.size() > 0)
			{
				// `coupons` is non-null here because the list screen is only opened when it is
				// non-empty; its contents are swapped for the returned list so the checked flags
				// persist.
				coupons.clear();
				coupons.addAll(temps);
			}
			selIndex = data.getIntExtra("selIndex", -1);
			if (selIndex == -1)
			{
				couponsTextView.setText("不使用代金券");
			}
			else
			{
				couponsTextView.setText("—¥ " + value + "元");
			}

			// Same 0.01 floor as in `initCoupons`.
			if (real.floatValue() <= 0)
			{
				order_amount.setText("实付：￥0.01");
			}
			else
			{
				order_amount.setText("实付：￥" + real);

			}
		}
	}

}
