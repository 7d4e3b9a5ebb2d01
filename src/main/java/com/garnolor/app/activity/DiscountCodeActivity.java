/*
 * Redeems a typed promotion code. Submit sends the trimmed code, and a failure shows the server's
 * message as a toast. A returned coupon with a positive id appears in a dialog whose confirm
 * button opens the coupon list and closes this screen.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.view.CustomDialog;

/**
 * 优惠码页面
 */
public class DiscountCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_code);
		editText = (EditText) findViewById(R.id.discount_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit_code:

			String code = editText.getText().toString().trim();

			// A blank or whitespace-only code sends no request.
			if (code.length() == 0) {
				return;
			}

			RequestDataApi requestDataApi = new RequestDataApiImpl(this);
			requestDataApi.getPromotion(code, new ApiCallBack() {

				@Override
				public void failed(final int statusCode, final String content) {
					Toast.makeText(DiscountCodeActivity.this, content, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void completed(String result) {
					Gson gson = new Gson();
					final Coupon coupon = gson.fromJson(result, Coupon.class);
					// If no coupon is parsed, or its id is zero or less, nothing is shown.
					if (coupon != null && coupon.getCouponId() > 0) {
						final CustomDialog customDialog = CustomDialog.createLocationDialog(DiscountCodeActivity.this,
								DialogFlag.DISCOUNT_COUPON.name());
						TextView couponsValue = (TextView) customDialog.findViewById(R.id.coupons_value);
						String content = "恭喜您获得一张" + coupon.getValue() + "元的代金券";
						couponsValue.setText(content);
						TextView confirm = (TextView) customDialog.findViewById(R.id.confirm);
						confirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.cancel();
								openActivity(CouponsListActivity.class);
								// Finishing after opening the list means that going back from the
								// list does not return to this screen.
								finish();
							}
						});
						customDialog.show();
					}

				}
			});

			break;
		case R.id.icon_del:
			editText.setText("");
			break;
		default:
			break;
		}
	}

}
