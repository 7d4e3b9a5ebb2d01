/*
 * Shows the failed order's name, number and customer fee from the Serializable "order" extra. The
 * back button returns to the product or hotel page that the order came from, and the service
 * button places a phone call.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.Order;
import com.garnolor.app.context.OrderType;

public class ShowOrderPayFailedActivity extends BaseActivity implements
									OnClickListener{

	private TextView orderName;
	private TextView orderNo;
	private TextView totalFee;
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_failed);
		
		// The order is needed by initView and by every click, so it must be read before initView
		// runs; there is no fallback if the extra is missing.
		order = (Order) getIntent().getExtras().getSerializable("order");
		initView();
	}

	private void initView(){
		
		orderName = (TextView) findViewById(R.id.order_name);
		orderNo = (TextView) findViewById(R.id.order_no);
		totalFee = (TextView) findViewById(R.id.order_money);
		
		orderName.setText(order.getOrderName());
		orderNo.setText(order.getOrderNumber());
		totalFee.setText("￥"+order.getCustomerPayFee());
	}
	
	@Override
	public void onClick(View v) {

		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			// Product orders go back to the product page by product id, and every other order type
			// goes to the hotel page by hotel id.
			if(OrderType.PRODUCT_ORDER.equals(order.getOrderType())){
				intent.setClass(this, ProductDetailsActivity.class);
				intent.putExtra("productId", order.getOrderItem().getProductId());
				startActivity(intent);
			}else {
				bundle.putInt("hotelId", order.getHotelId());
				openActivity(HotelDetailsActivity.class, bundle);
			}
			finish();
			break;
		case R.id.call_service:
			// ACTION_CALL dials at once rather than opening the dialer, which needs the CALL_PHONE
			// permission.
			Intent cintent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000")); 
	        startActivity(cintent); 
			break;

		default:
			break;
		}
	}

}
