/*
 * Shows a discounted room offer and places an order for it. onCreate reads responseId from the
 * launching intent, binds the views in initView, then getDetails fetches the offer and fills the
 * banner, facilities, dates, price and total. The loaded DetailsResponse is kept in a field that
 * the details button later reads. Tapping next calls makeOrder, which posts responseId with the
 * entered phone and name and opens the payment screen with the returned order. initView must run
 * before the fetch, because the callback writes into the pictures list and the views it creates.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.BannerPagerAdapter;
import com.garnolor.app.beam.DetailsResponse;
import com.garnolor.app.beam.FacilitiesItem;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.beam.Order;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/***
 *    惊喜特价下订单页面
 *
 */
public class ConfirmFoundRoomOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TextView totalFee,begainDate,endDate,indextv,dayCounttv,describe,price,hotelName,roomName;
	private ViewPager bannerViewPager;
	private EditText nametv,teltv;
	/**
	 * picCounts holds the banner size shown in the index label; responseId falls back to -1 when
	 * the intent carries no such extra.
	 */
	private int responseId,picCounts=0;
	private BannerPagerAdapter bannerPagerAdapter;
	private ArrayList<HotelPicture> pictures;
	private LinearLayout facilitiesLayout;
	private DetailsResponse detailsResponse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_found_room_order);
		responseId=this.getIntent().getExtras().getInt("responseId", -1);
		initView();
		bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page positions start at zero, so the label adds one: with three pictures, the
				// last page shows 3/3.
				indextv.setText((position+1)+"/"+picCounts);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Must follow initView, since the callback fills the views, the adapter and the pictures
		// list that initView sets up.
		getDetails();
	}
	
	/***
	 * 
	 * 获取酒店信息
	 */
	private void getDetails(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getResponseDetails(responseId, new ApiCallBack() {
			
			@Override
			public void failed(final int statusCode, String content) {
				
			}
			
			@Override
			public void completed(String result) {
				// Any exception, such as a time string that fails to parse, jumps straight to the
				// catch, so every field filled after that step is left empty, for example the
				// phone and the total.
				try {
					Gson gson=new Gson();
					detailsResponse=gson.fromJson(result, DetailsResponse.class);
					
					// The adapter was built over this same list in initView, so appending here and
					// then notifying refreshes the banner.
					pictures.addAll(detailsResponse.getPictures());
					
					picCounts=pictures.size();
					indextv.setText("1/"+picCounts);
					bannerPagerAdapter.notifyDataSetChanged();
					
					hotelName.setText(detailsResponse.getHotelName());
					describe.setText(Html.fromHtml(detailsResponse.getIntroduction()));
					
					// With no facilities the whole row is hidden instead of leaving an empty
					// strip.
					if(detailsResponse.getFacilities()!=null&&detailsResponse.getFacilities().size()>0) {
						ArrayList<FacilitiesItem> facilities=detailsResponse.getFacilities();
						for(int i=0;i<facilities.size();i++){
							ImageView imageView=new ImageView(ConfirmFoundRoomOrderActivity.this);
							// Each icon is a 30dp square. Every icon but the last gets a 60 pixel
							// right margin, so four facilities give three gaps.
							LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(
									SystemUtils.dip2px(ConfirmFoundRoomOrderActivity.this, 30), SystemUtils.dip2px(ConfirmFoundRoomOrderActivity.this, 30));
							if(i<facilities.size()-1) {
								para.setMargins(0, 0, 60, 0);
							}
							imageView.setLayoutParams(para);
							facilitiesLayout.addView(imageView);
							
							ImageLoader imgLoader = new ImageLoader (ConfirmFoundRoomOrderActivity.this);
							imgLoader.loadImage(facilities.get(i).getIcon(), imageView,true,true,true);
						}
					} else {
						facilitiesLayout.setVisibility(View.GONE);
					}
					
					
					// The night count is fixed at one, giving the text 共1晚. The spans run from
					// index 1 to the digit count plus one, here 1 to 2, so only the number is
					// enlarged to 24dip and recolored.
					int dayCount=1;
					SpannableString spannable = new SpannableString("共"+dayCount+"晚");
					spannable.setSpan(new AbsoluteSizeSpan(24,true), 1,(String.valueOf(dayCount).length()+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan span = new ForegroundColorSpan(0xfffd7b7b);
					spannable.setSpan(span,1,(String.valueOf(dayCount).length()+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					dayCounttv.setText(spannable);
					
					roomName.setText(detailsResponse.getRoomName()+"("+detailsResponse.getBaseCount()+"间)");
					price.setText(detailsResponse.getPrice()+"元/间");
					
					String arriveStr=detailsResponse.getArriveTime();
					String leaveStr=detailsResponse.getLeaveTime();

					// Server times arrive as yyyy-MM-dd HH:mm:ss and are shown as month and day
					// only.
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					arriveStr=format.format(dateformat.parse(arriveStr));
					leaveStr=format.format(dateformat.parse(leaveStr));
					
					begainDate.setText("入住："+arriveStr);
					endDate.setText("离店："+leaveStr);
					
					teltv.setText(detailsResponse.getCustomerMobile());
					
					// The total is the unit price times the room count. For example, price 199.00
					// with baseCount 2 gives 398.00.
					BigDecimal total =  detailsResponse.getPrice().multiply(new BigDecimal(detailsResponse.getBaseCount()));
					
					totalFee.setText("总价：￥"+total+"元");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	private void initView(){
		pictures = new ArrayList<HotelPicture>() ;
		
		bannerViewPager=(ViewPager) findViewById(R.id.banner_pager);
		bannerPagerAdapter = new BannerPagerAdapter(pictures, this.getLayoutInflater());
		bannerPagerAdapter.setFlag("openPics");
		bannerViewPager.setAdapter(bannerPagerAdapter);
		
		hotelName=(TextView) findViewById(R.id.hotel_name);
		describe=(TextView) findViewById(R.id.describe);
		indextv=(TextView) findViewById(R.id.index);
		
		facilitiesLayout=(LinearLayout) findViewById(R.id.facilities_layout);
		
		dayCounttv=(TextView) findViewById(R.id.order_day_count);
		begainDate=(TextView) findViewById(R.id.arrive_time);
		endDate=(TextView) findViewById(R.id.leave_time);
		
		roomName=(TextView) findViewById(R.id.room_name);
		price=(TextView) findViewById(R.id.price);
		
		nametv=(EditText) findViewById(R.id.name);
		teltv=(EditText) findViewById(R.id.tel);
		
		totalFee=(TextView) findViewById(R.id.total_fee);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_CONFIRM_MORE_NEXT_CLICK.name());
			makeOrder();
			// The button stays disabled until either callback in makeOrder enables it again, which
			// blocks repeat orders while one is pending.
			findViewById(R.id.next).setEnabled(false);
			break;
		case R.id.more_details_layout:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_CONFIRM_MORE_DETAILS_CLICK.name());
			Bundle bundle2 = new Bundle();
			// Reads the hotel id from the details that getDetails stored.
			bundle2.putInt("hotelId", detailsResponse.getHotelId());
			openActivity(IntroductionActivity.class,bundle2);
			overridePendingTransition(R.anim.activity_open, 0);
			break;
		case R.id.back2:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_CONFIRM_BACK_CLICK.name());
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
	private void makeOrder(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// Sends the offer id together with the phone, which was prefilled from the details, and
		// the name as typed.
		requestDataApi.temoOrder(responseId, teltv.getText().toString(), nametv.getText().toString(),new ApiCallBack() {
			
			@Override
			public void failed(final int statusCode, final String content) {
				findViewById(R.id.next).setEnabled(true);
			}
			
			@Override
			public void completed(String result) {
				findViewById(R.id.next).setEnabled(true);
				try {
					Gson gson=new Gson();
					Order order=gson.fromJson(result, Order.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("order", order);
					// The amount to pay is passed as a string next to the full serialized order,
					// so the payment screen receives both.
					bundle.putString("remainPay", order.getCustomerPayFee()+"" );
					openActivity(OrderPayActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
	
	
	
}
