/*
 * Shows the details of a check whose payment failed, read from a CheckBeam passed as "order" in
 * the intent extras. onCreate must read order before calling initView, which uses it right away.
 * Back returns to the hotel's detail screen when a "flag" extra is present and otherwise just
 * closes. Retry always reopens the hotel detail screen and closes this one.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.CheckBeam;

public class ShowCheckPayFailedActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView hotelName;
	private TextView scenicName;
	private TextView amount;
	private TextView discount;
	private TextView realPay;
	private TextView orderNo;
	private TextView orderTime;
	
	private CheckBeam order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pay_failed);
		
		// The launching intent must carry extras holding "order"; every view below reads from it.
		order = (CheckBeam) getIntent().getExtras().getSerializable("order");
		
		initView();
	}
	
	private void initView(){
		hotelName = (TextView) findViewById(R.id.hotel_name);
		scenicName = (TextView) findViewById(R.id.scenic_name);
		amount = (TextView) findViewById(R.id.amount);
		discount = (TextView) findViewById(R.id.discount);
		realPay = (TextView) findViewById(R.id.real_pay);
		orderNo = (TextView) findViewById(R.id.order_no);
		orderTime = (TextView) findViewById(R.id.order_time);
		
		hotelName.setText(order.getHotelName());
		scenicName.setText(order.getScenicName());
		// A null discount is shown as "0 元"; a discount of 5 is shown as "5元".
		if(order.getDiscount() != null){
			discount.setText(order.getDiscount() + "元");
		}else{
			discount.setText("0 元");
		}
		
		amount.setText(order.getConsumption() + "元");
		realPay.setText(order.getCustomerPayFee() + "元");
		orderNo.setText(order.getDirectPayNumber());
		orderTime.setText(order.getConsumeTime());
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch(v.getId()){
		case R.id.back:
			// Only whether "flag" is present matters, not its value. When it is present, hotel
			// details are opened with CLEAR_TOP and the order's hotel id.
			String flag = getIntent().getExtras().getString("flag");
			if(flag != null){
				Intent intent = new Intent(this, HotelDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bundle.putInt("hotelId", order.getHotelId());
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				finish();
			}
			// This finish runs after either branch, so the screen always closes on back.
			finish();
			break;
		case R.id.re_check:
			Intent intent = new Intent(this, HotelDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle.putInt("hotelId", order.getHotelId());
			intent.putExtras(bundle);
			startActivity(intent);
			
			finish();
			break;
		}
	}
}
