package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.CheckListAdapter;
import com.garnolor.app.beam.CheckBeam;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's direct-pay checks ten per page with pull-down refresh and load-more, plus a
 * panel shown when there are none.
 */
public class MyCheckListActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView checkList;
	private CheckListAdapter checkListAdapter;
	private List<CheckBeam> orders;
	private int pagenum = 1;
	private boolean isPullUp = false;
	private boolean notContinue = false;
	private RelativeLayout noDataLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list);
		initView();
		checkList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getCheckList();
			}
		});
		checkList.setOnLastItemVisibleListener(lastItemVisibleListener);
		checkList.getRefreshableView().setOnItemClickListener(itemClickListener);
		getCheckList();
	}
	
	private void getCheckList() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getCheckList(pagenum, 10, new ApiCallBack() {
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				ArrayList<CheckBeam> tempOrders = null;
				// A reply that is not a list counts as an empty page.
				try {
					tempOrders = gson.fromJson(result,
							new TypeToken<ArrayList<CheckBeam>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// A refresh replaces the list and re-enables paging. A load-more appends, and a
				// page of fewer than 10 stops further loading.
				if (!isPullUp) {
					notContinue = false;
					orders.clear();
				} else {
					if (tempOrders != null && tempOrders.size() < 10) {
						notContinue = true;
					}
				}
				if (tempOrders != null && tempOrders.size() > 0) {
					orders.addAll(tempOrders);
				}
				checkListAdapter.setItems(orders);
				checkListAdapter.notifyDataSetChanged();
				checkList.onRefreshComplete();
				// The panel is decided after merging, so a refresh that returns nothing shows it.
				if(orders.size()==0){
					noDataLayout.setVisibility(View.VISIBLE);
				}else{
					noDataLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void failed(int code, String message) {
				checkList.onRefreshComplete();
				// A load-more that failed is asked for again by the next one.
				if (isPullUp) {
					pagenum--;
				}
			}
		});
	}
	
	
	private void initView() {
		noDataLayout=(RelativeLayout) this.findViewById(R.id.nodata_layout);
		checkList=(PullToRefreshListView) this.findViewById(R.id.check_list);
		checkListAdapter=new CheckListAdapter(this, R.layout.list_item_check_order);
		checkList.getRefreshableView().setAdapter(checkListAdapter);
		orders = new ArrayList<>();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position includes the pull-to-refresh header row, hence the minus one.
			OrderState orderState=	orders.get(position-1).getDirectPayStatus();
			Bundle bundle=new Bundle();
			bundle.putSerializable("order", orders.get(position-1));
			// Each status opens its own screen. Any other status opens nothing.
			if(OrderState.UNPAID.equals(orderState)){//未支付
				MyCheckListActivity.this.openActivity(ShowCheckUnPayActivity.class, bundle);
			}
			if(OrderState.PAY_SUCCESS.equals(orderState)){//支付成功
				MyCheckListActivity.this.openActivity(ShowCheckPaySuccessActivity.class, bundle);
			}
			if(OrderState.TRADE_FAIL.equals(orderState)){//直接支付失败的
				MyCheckListActivity.this.openActivity(ShowCheckPayFailedActivity.class, bundle);
			}
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Load more only while the last page was full and at least one full page is shown.
			if (!notContinue && orders.size() >= 10) {
				isPullUp = true;
				pagenum++;
				getCheckList();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

}
