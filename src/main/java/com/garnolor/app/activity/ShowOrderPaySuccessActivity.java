/*
 * Shows a paid order's name, number and customer fee from the Serializable "order" extra. Back
 * returns to the product or hotel page the order came from, and the details button opens the order
 * details screen that matches the order type. Both buttons close this screen.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.beam.Order;
import com.garnolor.app.context.OrderType;

public class ShowOrderPaySuccessActivity extends BaseFragmentActivity implements
									OnClickListener{

	private TextView orderName;
	private TextView orderNo;
	private TextView totalFee;
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_success);
		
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
			// Product orders return to the product page and all other orders return to the hotel
			// page; finish removes this success screen from the back stack.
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
		case R.id.to_order_details:
			// Every details screen receives the id under the key "OrderId"; the type then selects
			// which screen opens.
			bundle.putInt("OrderId", order.getOrderId());
			if(OrderType.DIRECT_PAY_ORDER.equals(order.getOrderType())){
				openActivity(CheckOrderDetailsActivity.class, bundle);
			}else if (OrderType.PRODUCT_ORDER.equals(order.getOrderType())) {
				// Product orders are split by the isPurchaseTwoKilo flag, and any type that is
				// neither direct-pay nor product opens the booking details.
				if (order.isPurchaseTwoKilo()) {
					openActivity(ProductTwoKilloOrderDetailsActivity.class, bundle);
				} else{
					openActivity(ProductOrderDetailsActivity.class, bundle);
				}
			}else{
				openActivity(BookOrderDetailsActivity.class, bundle);
			}
			finish();
			break;
			
		default:
			break;
		}
	}
	
}
