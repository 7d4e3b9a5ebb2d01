/*
 * Lists hotels and products near the saved location in a pull-to-refresh list, ten items per page.
 * getNearDatas requests page pagenum with the current hotelSort. It either replaces the list on a
 * first-page load or appends to it when isPullUp is set, and it sets notContinue when an appended
 * page comes back short. The sort buttons, the pull-from-end refresh and the last-item listener
 * each adjust pagenum, isPullUp and hotelSort before calling getNearDatas. Item taps open hotel or
 * product details according to the item's view type.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HomeAdapter;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.context.HotelSort;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的酒店
 *
 */
public class NearbyHotelActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView hotlist;
	private RadioButton defaultSort;
	private RadioButton maxOrders;
	private RadioButton minPrice;
	private RadioButton minDistance;

	private HomeAdapter hotelAdapter;
	/** 附近酒店的数据 */
	private List<HomeItem> nearDatas;
	/** 页数 */
	private int pagenum = 1;
	/** 是否上拉刷新 */
	private boolean isPullUp = false;
	/** 是否不再继续拖动加载数据 */
	private boolean notContinue = false;
	/**
	 * Current order sent with each request; the min_price button cycles it between maxPrice and
	 * minPrice.
	 */
	private HotelSort hotelSort = HotelSort.defaults;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hot);

		initView();

		// With the mode set to PULL_FROM_END, pulling at the bottom fires this listener, which
		// reloads from page 1 and replaces the list instead of appending.
		hotlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getNearDatas();
			}
		});

		hotlist.setOnLastItemVisibleListener(lastItemVisibleListener);
		hotlist.getRefreshableView().setOnItemClickListener(
				itemClickListener);

		// The first load starts before the title and address are filled from preferences; its
		// result is applied later in the callback either way.
		getNearDatas();
		PreferencesOperate preferencesOperate = new PreferencesOperate(this);
		String city = preferencesOperate.readString("locationCityName");
		String address = preferencesOperate.readString("locationAddress");
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		TextView localAddress = (TextView) findViewById(R.id.local_address);

		titleTxt.setText(city);
		localAddress.setText("地址："+address);
	}

	/**
	 * 获取附近的酒店列表
	 */
	private void getNearDatas() {

		RequestDataApi requestDataApi = new RequestDataApiImpl(
				NearbyHotelActivity.this);

		// Each request asks for page pagenum with page size 10, and that same 10 drives the
		// short-page check below and the load-more threshold.
		requestDataApi.getHotels(hotelSort, pagenum,
				10, new ApiCallBack() {

					@Override
					public void failed(int statusCode, String responseMsg) {
						// On failure the refresh indicator stops and a load-more page number is
						// rolled back, so a failed request for page 3 leaves pagenum at 2 and the
						// next scroll asks for 3 again.
						hotlist.onRefreshComplete();
						if (isPullUp) pagenum--;
					}

					@Override
					public void completed(String responseInfo) {
						try {
							Gson gson = new Gson();
							ArrayList<HomeItem> temphotels = gson
									.fromJson(
											responseInfo,
											new TypeToken<ArrayList<HomeItem>>() {
											}.getType());

							// A first-page load clears notContinue and empties the list before
							// adding. A load-more page shorter than 10 items, e.g. 7 or 0, marks
							// the end so lastItemVisibleListener stops asking for more.
							if (!isPullUp) {
								notContinue = false;
								nearDatas.clear();
							} else {
								if (temphotels != null
										&& temphotels.size() < 10) {
									notContinue = true;
								}
							}

							if (temphotels != null && temphotels.size() > 0) {
								nearDatas.addAll(temphotels);
							}

							// The adapter is handed the same list instance each time and then told
							// to redraw.
							hotelAdapter.setItems(nearDatas);
							hotelAdapter.notifyDataSetChanged();
							hotlist.onRefreshComplete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	 /**
	  * Has to run before getNearDatas, since it creates nearDatas and the adapter that the
	  * response callback fills.
	  */
	 private void initView() {
		hotlist = (PullToRefreshListView) findViewById(R.id.hotlist);
		hotlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置刷新模式为底部上拉刷新
		defaultSort = (RadioButton) findViewById(R.id.default_sort);
		maxOrders = (RadioButton) findViewById(R.id.max_orders);
		minDistance = (RadioButton) findViewById(R.id.min_distance);
		minPrice = (RadioButton) findViewById(R.id.min_price);

		defaultSort.setOnClickListener(onClickListener);
		maxOrders.setOnClickListener(onClickListener);
		minDistance.setOnClickListener(onClickListener);
		minPrice.setOnClickListener(onClickListener);

		hotelAdapter = new HomeAdapter(this, R.layout.list_item_home);
		hotlist.getRefreshableView().setAdapter(hotelAdapter);
		nearDatas = new ArrayList<HomeItem>();
	}

	/**
	 * Shared by the four sort buttons, which are grouped by hand: a click that leaves one checked
	 * unchecks the other three and sets hotelSort, while a click that leaves it unchecked checks
	 * it again.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isChecked = ((RadioButton) v).isChecked();
			if (isChecked) {
				switch (v.getId()) {

					case R.id.default_sort:
						MobclickAgent.onEvent(NearbyHotelActivity.this, YoumengEvents.NEARBY_HOTEL_MULT_SORT_CLICK.name());
						maxOrders.setChecked(false);
						minPrice.setChecked(false);
						minDistance.setChecked(false);
						hotelSort = HotelSort.defaults;
						// Leaving the price sort restores the neutral price icon.
						setMinPriceDrawableGray();
						break;

					case R.id.max_orders:
						MobclickAgent.onEvent(NearbyHotelActivity.this, YoumengEvents.NEARBY_HOTEL_SALES_SORT_CLICK.name());
						defaultSort.setChecked(false);
						minPrice.setChecked(false);
						minDistance.setChecked(false);
						hotelSort = HotelSort.sale;
						setMinPriceDrawableGray();
						break;

					case R.id.min_distance:
						MobclickAgent.onEvent(NearbyHotelActivity.this, YoumengEvents.NEARBY_HOTEL_DISTANCE_SORT_CLICK.name());
						defaultSort.setChecked(false);
						minPrice.setChecked(false);
						maxOrders.setChecked(false);
						hotelSort = HotelSort.distance;
						setMinPriceDrawableGray();
						break;

					case R.id.min_price:
						MobclickAgent.onEvent(NearbyHotelActivity.this, YoumengEvents.NEARBY_HOTEL_PRICE_SORT_CLICK.name());
						RadioButton radioButton = (RadioButton) v;
						Drawable drawable;
						// Price clicks alternate: from any other sort or from minPrice a click
						// picks maxPrice with the down icon, and the next click picks minPrice
						// with the up icon.
						if (hotelSort.equals(HotelSort.maxPrice)) {
							hotelSort = HotelSort.minPrice;
							drawable = ContextCompat.getDrawable(NearbyHotelActivity.this,
									R.drawable.surrounding_sort_price_up);
							// setCompoundDrawables draws with the bounds already set, so they are
							// set to the drawable's own minimum size first.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							radioButton.setCompoundDrawables(null, null, drawable,
									null);
						} else {

							hotelSort = HotelSort.maxPrice;
							drawable = ContextCompat.getDrawable(NearbyHotelActivity.this,
									R.drawable.surrounding_sort_price_doun);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							radioButton.setCompoundDrawables(null, null, drawable,
									null);
						}

						defaultSort.setChecked(false);
						minDistance.setChecked(false);
						maxOrders.setChecked(false);
						break;

					default:
						break;

				}
				// Reloads from page 1 only when items are already shown. With an empty list, the
				// new sort applies at the next load.
				if (nearDatas != null && nearDatas.size() > 0) {
					pagenum = 1;
					isPullUp = false;
					getNearDatas();

				}
			} else {
				((RadioButton) v).setChecked(true);
			}
		}
	};

	/**
	 * Puts the neutral price icon back on the price button, using the same bounds rule as the
	 * price arrows.
	 */
	private void setMinPriceDrawableGray() {
		Drawable drawable = ContextCompat.getDrawable(NearbyHotelActivity.this,
						R.drawable.surrounding_sort_price);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		minPrice.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Loads the next page when the last row shows, but only if no short page has been seen and at
	 * least 10 items are loaded; e.g. with 20 items after page 2, it sets isPullUp and asks for
	 * page 3.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (!notContinue && nearDatas.size() >= 10) {
				isPullUp = true;
				pagenum++;
				getNearDatas();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(NearbyHotelActivity.this, YoumengEvents.NEARBY_HOTEL_ITEM_CLICK.name());
			Intent intent = new Intent();
			// position is reduced by one before indexing nearDatas, so a tap at position 1 reads
			// the first loaded item; items of any type other than hotel or product do nothing.
			ViewType viewType = nearDatas.get(position - 1).getViewType();
			if (ViewType.HOTEL.equals(viewType)) {
				Bundle bundle = new Bundle();
				bundle.putInt("hotelId", nearDatas.get(position - 1).getViewId());
				openActivity(HotelDetailsActivity.class, bundle);
			} else if (ViewType.PRODUCT.equals(viewType)) {
				intent.setClass(NearbyHotelActivity.this, ProductDetailsActivity.class);
				intent.putExtra("productId", nearDatas.get(position - 1).getViewId());
				startActivity(intent);
			}
		}
	};

	/**
	 * Handles the back and address-refresh controls; address refresh only records an analytics
	 * event here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.NEARBY_HOTEL_BACK_CLICK.name());
			finish();
			break;

		case R.id.address_refresh:
			MobclickAgent.onEvent(this, YoumengEvents.NEARBY_HOTEL_REFRESH_CLICK.name());
			break;
		default:
			break;
		}
	}
}
