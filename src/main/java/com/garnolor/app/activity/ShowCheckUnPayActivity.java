/*
 * Shows an unpaid check's hotel, scenic spot, amount and time, read from the CheckBeam in the
 * "order" extra. Back closes the screen. Recheck opens hotel details with CLEAR_TOP and the
 * order's hotel id, without finishing this screen.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.CheckBeam;

public class ShowCheckUnPayActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView hotelName;
	private TextView scenicName;
	private TextView amount;
	private TextView orderTime;
	
	private CheckBeam order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_unpaid);
		
		// The launching intent must carry extras holding "order"; initView uses it right away.
		order = (CheckBeam) getIntent().getExtras().getSerializable("order");
		
		initView();
	}
	
	private void initView(){
		hotelName = (TextView) findViewById(R.id.hotel_name);
		scenicName = (TextView) findViewById(R.id.scenic_name);
		amount = (TextView) findViewById(R.id.amount);
		orderTime = (TextView) findViewById(R.id.order_time);
		
		hotelName.setText(order.getHotelName());
		scenicName.setText(order.getScenicName());
		// The amount is shown with a space before 元, so 120 appears as "120 元".
		amount.setText(order.getConsumption() + " 元");
		orderTime.setText(order.getConsumeTime());
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.re_check:
			Intent intent = new Intent(this, HotelDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle.putInt("hotelId", order.getHotelId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
}
