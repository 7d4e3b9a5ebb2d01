package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.PriceAdapter;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderItem;
import com.garnolor.app.beam.RoomPrice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a failed booking taken from the "order" extra, and lets the user toggle the nightly price
 * list or book the same hotel again.
 */
public class BookOrderFailedDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView hotelName;
	private TextView roomCategory;
	private TextView arriveTime;
	private TextView leaveTime;
	private TextView dayCounts;
	private TextView orderNo;
	private TextView nametv;
	private TextView teltv;
	private TextView tipstv;
	private TextView orderAmount;
	private ListView priceListView;
	private PriceAdapter priceAdapter;
	private LinearLayout roomListLayout;
	private ArrayList<RoomPrice> priceList;
	private int hotelId;
	private Order order;
	private TextView totalFee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_order_failed_detail);
		// Without extras, order stays null and initData fills nothing, so every field keeps its
		// layout text and hotelId stays 0.
		if(this.getIntent().getExtras()!=null){
			this.order=(Order) this.getIntent().getExtras().getSerializable("order");
		}
		initView();
		initData();
	}

	private void initView(){
		hotelName=(TextView) this.findViewById(R.id.hotel_name);
		roomCategory=(TextView) this.findViewById(R.id.room_category);
		arriveTime=(TextView) this.findViewById(R.id.arrive_time);
		leaveTime=(TextView) this.findViewById(R.id.leave_time);
		dayCounts=(TextView) this.findViewById(R.id.order_day_count);
		orderNo=(TextView) this.findViewById(R.id.order_no);
        orderAmount=(TextView) this.findViewById(R.id.real_pay);
		nametv=(TextView) this.findViewById(R.id.customer_name);
		teltv=(TextView) this.findViewById(R.id.tel_no);
		tipstv=(TextView) this.findViewById(R.id.note);
		totalFee=(TextView) this.findViewById(R.id.total_fee);
		
		roomListLayout=(LinearLayout) this.findViewById(R.id.room_list_layout);
		
		priceListView=(ListView) this.findViewById(R.id.price_list);
		priceAdapter=new PriceAdapter(this,R.layout.list_item_price);
		priceListView.setAdapter(priceAdapter);
		
	}
	
	/**
	 * One try covers every step. Any exception, such as a time string that does not match the
	 * parse pattern, stops filling there and the later fields stay unset.
	 */
	private void initData(){
		try {
			if(this.order!=null){
				this.hotelId=order.getHotelId();
				hotelName.setText(order.getHotelName());
		        List<OrderItem> orderItems= order.getOrderItems();
				// Only the first order item is shown. Room line, times and price rows all come
				// from it.
				if(orderItems.size()>0){
		        	OrderItem orderItem=orderItems.get(0);
		        	roomCategory.setText(orderItem.getRoomName()+"*"+orderItem.getRoomCount()+"间");
		        	String arriveStr=orderItem.getArriveTime();
		        	String leaveStr=orderItem.getLeaveTime();
		        	// Times arrive as yyyy-MM-dd HH:mm:ss and are shown as month and day only.
		        	SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        	SimpleDateFormat format=new SimpleDateFormat("MM月dd日");
		        	arriveStr=format.format(	dateformat.parse(arriveStr));
		        	leaveStr=format.format(dateformat.parse(leaveStr));
		        	arriveTime.setText("入住："+arriveStr);
		        	leaveTime.setText("离店："+leaveStr);
		        	
		        	String costDetail=orderItem.getCostDetail();
		        	Gson gson=new Gson();
		        	ArrayList<RoomPrice> templists=gson.fromJson(costDetail, new TypeToken<ArrayList<RoomPrice>>(){}.getType());
		        	if(templists!=null&&templists.size()>0){
		        		this.priceList=templists;
	        	    	priceAdapter.setItems(priceList);
	        	    	// Each nightly price row gets the item's room count before the adapter is
	        	    	// told to redraw.
	        	    	for(int i=0;i<priceList.size();i++){
	        	    		priceList.get(i).setRemain(orderItem.getRoomCount());
	        	    	}
	        	    	priceAdapter.notifyDataSetChanged();
	        	    }
		        }
				dayCounts.setText(order.getDuration()+"晚");
		        orderNo.setText(order.getOrderNumber());
		        orderAmount.setText("￥"+order.getCustomerPayFee());
				nametv.setText(order.getContactName());
				teltv.setText(order.getContactMobile());
				tipstv.setText(order.getRemark());
				totalFee.setText("订单总额：￥"+order.getTotalPrice());
			}
	    	      
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://取消
			this.finish();
			break;
		case R.id.amount_layout://订单金额
			Drawable drawable = getResources().getDrawable(R.drawable.arrow_right2);
			Drawable drawable2=getResources().getDrawable( R.drawable.arrow_down );
			// setCompoundDrawables draws nothing for a drawable without bounds, so both get their
			// intrinsic size first.
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
			if(roomListLayout.getVisibility()==View.VISIBLE){
				roomListLayout.setVisibility(View.GONE);
				orderAmount.setCompoundDrawables(null,null,drawable,null);
			}else{
				// The list only expands when there are price rows. Collapsing needs no such check.
				if(priceList!=null&&priceList.size()>0){
					roomListLayout.setVisibility(View.VISIBLE);
					orderAmount.setCompoundDrawables(null,null,drawable2,null);
				}
			}
			break;
		case R.id.re_order:
			Bundle bundle=new Bundle();
	        Intent intent1=new Intent(BookOrderFailedDetailsActivity.this,HotelDetailsActivity.class);
	        // With CLEAR_TOP, if hotel details is already in the task, the activities above it are
	        // finished and that instance gets the intent.
	        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        bundle.putInt("hotelId", this.hotelId);
	        intent1.putExtras(bundle);
	        startActivity(intent1);
	        break;
		}
	}

}
