/*
 * Lists the user's coupons in one of two modes, chosen by the launch extras. With flag SEL_COUPONS
 * it shows the list handed in and, on a tap, returns the chosen coupon to the caller. With no
 * extras at all it fetches the user's coupons from the server. Extras carrying any other flag
 * leave the list empty. The coupons field is the one list shared by the adapter, the click handler
 * and the returned result.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.NewCouponAdapter;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.context.VerifyLogin;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;

import java.util.ArrayList;

public class CouponsListActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {

	private NewCouponAdapter couponAdapter;
	private ListView couponsList;
	private ArrayList<Coupon> coupons;
	private PreferencesOperate mPreferencesOperate;
	private String flag;
	/**
	 * Position of the coupon the caller had already chosen, or -1 when there is none.
	 */
	private int selIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_list);
		mPreferencesOperate = new PreferencesOperate(this);
		couponsList = (ListView) findViewById(R.id.coupons_list);
		couponAdapter = new NewCouponAdapter(this, R.layout.coupons_list_item);
		couponsList.setAdapter(couponAdapter);
		coupons = new ArrayList<Coupon>();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			flag = bundle.getString("flag");
			if("SEL_COUPONS".equals(flag)){
				// 选择优惠券
				selIndex = bundle.getInt("selIndex", -1);
				ArrayList<Coupon> temps = (ArrayList<Coupon>) bundle.getSerializable("couponList");
				if (temps != null && temps.size() > 0) {
					coupons.addAll(temps);
					couponAdapter.setItems(coupons);
					couponAdapter.notifyDataSetChanged();
				}
			} 
		} else {
			// 查询优惠券
			getCoupons();
		}
		couponsList.setOnItemClickListener(this);
	}

	/**
	 * 用户优惠券列表
	 */
	private void getCoupons() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getMyCoupons(new ApiCallBack() {
			@Override
			public void failed(final int statusCode, final String content) {
			}

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				ArrayList<Coupon> tempcoupons = gson.fromJson(result, new TypeToken<ArrayList<Coupon>>(){}.getType());
				// An empty response leaves the list empty, which swaps the list view for the
				// no-data layout.
				if (tempcoupons != null && tempcoupons.size() > 0) {
					coupons.addAll(tempcoupons);
				}
				if (coupons == null || coupons.size() == 0) {
					findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
					couponsList.setVisibility(View.GONE);
				} else {
					findViewById(R.id.no_data_layout).setVisibility(View.GONE);
					couponsList.setVisibility(View.VISIBLE);
					couponAdapter.setItems(coupons);
					couponAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String token = mPreferencesOperate.readString("token");
		switch (v.getId()) {
		case R.id.text_btn_add:
			// An empty stored token sends the user to log in before adding a code.
			if ("".equals(token)) {
				login();
			} else {
				openActivity(DiscountCodeActivity.class);
			}
			break;
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.COUPONS_BACK_CLICK.name());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(this, YoumengEvents.COUPONS_ITEM_CLICK.name());
		if("SEL_COUPONS".equals(flag)){
			Intent intent = new Intent();
			Coupon coupon = coupons.get(position);
			// A tap toggles the coupon. Only a newly checked coupon puts selIndex and couponId
			// into the result.
			if(coupon.isChecked()) {
				coupon.setChecked(false);
			} else {
				coupon.setChecked(true);
				intent.putExtra("selIndex", position);
				intent.putExtra("couponId", coupon.getCouponId());
			}
			// Clears the caller's earlier choice. With selIndex 1, tapping row 3 leaves only row 3
			// checked and returns selIndex 3. Tapping row 1 again unchecks it and returns no
			// couponId.
			if(selIndex>-1) {
				coupons.get(selIndex).setChecked(false);
			}
			couponAdapter.setItems(coupons);
			couponAdapter.notifyDataSetChanged();
			// couponValue and the whole updated list go back in both cases, so the caller can
			// redraw its own copy.
			intent.putExtra("couponValue", coupon.getValue()+"");
			intent.putExtra("couponList", coupons);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 用户未登录提示登录
	 */
	private void login() {
		Bundle bundle = new Bundle();
		bundle.putString("flag", VerifyLogin.PERSONAL.name());
		Intent intent = new Intent();
		intent.setClass(CouponsListActivity.this, LoginActivity.class);
		intent.putExtras(bundle);
		// Starts login for a result under request code 2, tagged with the PERSONAL flag.
		startActivityForResult(intent, 2);
	}

}
