package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HotelAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists hot hotels ten per page. Pulling down reloads page 1, and reaching the last item loads the
 * next page.
 */
public class HotActivity extends BaseActivity {

	private PullToRefreshListView hotlist;
	private HotelAdapter hotelAdapter;
	private List<Hotel> hotels;
	private int pagenum = 1;
	private boolean isPullUp = false;
	private boolean notContinue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		initView();
		hotlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getHotels();
			}
		});
		hotlist.setOnLastItemVisibleListener(lastItemVisibleListener);
		hotlist.getRefreshableView().setOnItemClickListener(itemClickListener);
		getHotels();
	}

	private void getHotels() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getRecommendsHotelsInHome(pagenum, 10, new ApiCallBack() {
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				ArrayList<Hotel> temphotels = gson.fromJson(result,
						new TypeToken<ArrayList<Hotel>>() {
						}.getType());
				// A refresh replaces the list and re-enables paging. A load-more appends and stops
				// paging when the page comes back short: 23 hotels give pages of 10, 10 and 3, and
				// the 3 ends it.
				if (!isPullUp) {
					notContinue = false;
					hotels.clear();
				} else {
					if (temphotels != null && temphotels.size() < 10) {
						notContinue = true;
					}
				}
				// A null or empty page adds nothing. After a refresh that leaves the list empty.
				if (temphotels != null && temphotels.size() > 0) {
					hotels.addAll(temphotels);
				}
				hotelAdapter.setItems(hotels);
				hotelAdapter.notifyDataSetChanged();
				hotlist.onRefreshComplete();
			}

			@Override
			public void failed(int code, String message) {
				hotlist.onRefreshComplete();
				if (isPullUp) {
					pagenum--;
				}
			}
		});
	}

	private void initView() {
		hotlist = (PullToRefreshListView) this.findViewById(R.id.hotlist);
		hotelAdapter = new HotelAdapter(this, R.layout.list_item_hotel);
		hotlist.getRefreshableView().setAdapter(hotelAdapter);
		hotels = new ArrayList<>();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MobclickAgent.onEvent(HotActivity.this, YoumengEvents.ITEM_HOT_HOTEL_CLICK.name());
			Bundle bundle = new Bundle();
			// position counts the pull-to-refresh header row, so the hotel index is one less.
			bundle.putInt("hotelId", hotels.get(position - 1).getHotelId());
			HotActivity.this.openActivity(HotelDetailsActivity.class, bundle);
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Fewer than 10 items means the first page was already short, so there is no next page
			// to ask for.
			if (!notContinue && hotels.size() >= 10) {
				isPullUp = true;
				pagenum++;
				getHotels();
			}
		}
	};

	/** The shared activity_hot layout wires its back button here. */
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

}
