package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.UnCommentOrderPagerAdapter;
import com.garnolor.app.beam.CheckBeam;
import com.garnolor.app.beam.Order;
import com.garnolor.app.fragment.UnCommentCheckFragment;
import com.garnolor.app.fragment.UnCommentOrderFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two pages of orders awaiting comment: hotel orders on page 0 and direct pays on page 1, with the
 * tabs kept in step.
 */
public class MyUnCommentOrdersActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private ViewPager mAboveViewPager;
	private UnCommentOrderPagerAdapter orderPagerAdapter;
	private List<Fragment> fragments;
	private static final int REQUEST=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_uncomment_orders);
		initViewPager();
		getOrders();
	}
	
	private void getOrders(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getUnCommentOrders(new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					// A result that is not a JSON object is caught below and leaves the pager
					// without pages.
					JSONObject jsonObject=new JSONObject(result);
					String  orderStr=jsonObject.optString("orders");
					String  directStr=jsonObject.optString("directPays");
					
					Gson gson=new Gson();
					ArrayList<Order> orderLists = gson.fromJson(orderStr, new TypeToken<ArrayList<Order>>() {}.getType());
					ArrayList<CheckBeam> directLists=gson.fromJson(directStr, new TypeToken<ArrayList<CheckBeam>>() {}.getType());
					
					UnCommentCheckFragment checkFragment=new UnCommentCheckFragment();
					Bundle bundle2=new Bundle();
					bundle2.putSerializable("directLists", directLists);
					checkFragment.setArguments(bundle2);
					UnCommentOrderFragment orderFragment=new UnCommentOrderFragment();
					Bundle bundle1=new Bundle();
					bundle1.putSerializable("orderLists", orderLists);
					orderFragment.setArguments(bundle1);
					// Add order matters. Index 0 must be the orders fragment and index 1 the
					// direct-pay one, matching the tab switches in onClick and onPageSelected.
					fragments.clear();
					fragments.add(orderFragment);
					fragments.add(checkFragment);
					
					orderPagerAdapter.notifyDataSetChanged();
					// Open on the direct-pay page only when there are no hotel orders but some
					// direct pays.
					if(orderLists==null||orderLists.size()==0){
						if(directLists!=null&&directLists.size()>0){
							mAboveViewPager.setCurrentItem(1);
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	private void initViewPager(){
		mAboveViewPager=(ViewPager) this.findViewById(R.id.pager);
		fragments=new ArrayList<Fragment>();
		
        orderPagerAdapter=new UnCommentOrderPagerAdapter(this,fragments);
        mAboveViewPager.setAdapter(orderPagerAdapter);
		// Start on the orders page with its tab selected, before any data arrives.
		mAboveViewPager.setCurrentItem(0);
		this.findViewById(R.id.order_tab).setSelected(true);
		this.findViewById(R.id.check_tab).setSelected(false);
		
		// Swiping changes page without a tab click, so the tab selection is updated here too.
		mAboveViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					findViewById(R.id.order_tab).setSelected(true);
					findViewById(R.id.check_tab).setSelected(false);
					break;
					
				case 1:
					findViewById(R.id.order_tab).setSelected(false);
					findViewById(R.id.check_tab).setSelected(true);
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reload only for REQUEST with RESULT_OK. Cancelled or other results leave the pages as
		// they are.
		if(requestCode==REQUEST&&resultCode==RESULT_OK){
			getOrders();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://取消
			this.finish();
			break;
			
		case R.id.order_tab:
			mAboveViewPager.setCurrentItem(0);
			findViewById(R.id.order_tab).setSelected(true);
			findViewById(R.id.check_tab).setSelected(false);
		    break;
			
		case R.id.check_tab:
			mAboveViewPager.setCurrentItem(1);
			findViewById(R.id.order_tab).setSelected(false);
			findViewById(R.id.check_tab).setSelected(true);
			break;
			
        }
		
	}
	
}
