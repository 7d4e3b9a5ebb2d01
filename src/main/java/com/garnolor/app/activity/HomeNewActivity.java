/*
 * Home screen with a banner pager above a pull-to-refresh list of mixed entries, plus a location
 * lookup that can suggest a city. onCreate fills the list from the HTTP cache so content shows
 * before getHomeDatas fetches page one; parseHomeDatas splits each response into banners and list
 * items and either replaces or appends them depending on isPullUp. The fields pagenum, isPullUp
 * and notContinue together drive paging, and initData resets them when the city changes. A
 * location fix goes to getLocationCity, which may offer to switch city, while a city picked from
 * the city list returns through onActivityResult.
 */
package com.garnolor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.BannerPagerAdapter;
import com.garnolor.app.adapter.HomeAdapter;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.net.RequestManager;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.indicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomeNewActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private PullToRefreshListView homeList;
	private RelativeLayout title;
	private HomeAdapter homeAdapter;
	private TextView cityName;
	private ViewPager viewPager;
	private BannerPagerAdapter pagerAdapter;
	private ArrayList<HomeItem> homeItems;
	private ArrayList<HotelPicture> banners;
	private CirclePageIndicator indicator;
	private PreferencesOperate preferencesOperate;
	/**
	 * Page requested by getHomeDatas; reset to 1 on pull-down or city change, raised by one on
	 * pull-up and lowered again if that request fails.
	 */
	private int pagenum = 1;
	/**
	 * Tells parseHomeDatas whether to append the next page (true) or replace everything (false);
	 * stays true after a pull-up until a pull-down or initData clears it.
	 */
	private boolean isPullUp = false;
	/** 是否继续加载分页 **/
	private boolean notContinue = false;
	private static final int REQUEST_CITY = 1;

	private double longitude;	//获取到的当前定位经度
	private double latitude;	//获取到的当前定位纬度
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Last firstVisibleItem seen by the scroll listener; -1 makes the first callback count as a
	 * change.
	 */
	private int mListViewFirstItem = -1;
	/**
	 * Screen Y of the first visible child at the last scroll callback, used to detect direction
	 * while the same item stays on top.
	 */
	private int mScreenY = 0;
	/**
	 * Set only when a city comes back from the city list, so that the next parse scrolls the list
	 * back to the top.
	 */
	private boolean isChangeCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);
		initView();

		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				VIBRATOR_SERVICE);
		// 设置定位的相关配置
		InitLocation();
		// The listener stops the client after its first fix, so this start yields one lookup per
		// creation of the screen.
		mLocationClient.start();

		preferencesOperate = new PreferencesOperate(this);
		String locationCityName = preferencesOperate.readString("locationCityName");
		// The name saved by an earlier city switch is shown at once; on a first launch the view
		// keeps its layout text.
		if (locationCityName != null) {	//非第一次进入
			cityName.setText(locationCityName);
		} 

		try {	//加载缓存数据
			String url = Constant.API_ENDPOINT + "/v3/home" + "?page=" + pagenum;
			// The cache entry for page 1 is read directly and its "data" field parsed. If nothing
			// is cached, the failure lands in the catch and the screen waits for the network
			// request below.
			String cached = new String(RequestManager.getInstance(this).getRequestQueue().getCache().get("0:" + url).data);//拿到缓存
			String data = new JSONObject(cached).optString("data");

			parseHomeDatas(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when the cache filled the list; its result replaces the cached rows because
		// isPullUp is still false.
		getHomeDatas();	//获取主页数据
		
		homeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//防止pull listview在刷新过程中有时获取到的view为null，从而引起空指针异常
				if (!homeList.isRefreshing() && 
			    	  								homeList.getRefreshableView().getAdapter() != null && homeList.getRefreshableView().getChildCount() != 0) {	
					// The title bar is hidden when scrolling up past the second row and shown
					// again when scrolling down.
					View visibleFirstChild = homeList.getChildAt(0);
					if (visibleFirstChild != null) {
						int[] location = new int[2];
						visibleFirstChild.getLocationOnScreen(location);
						// When the top item index changes, the direction follows from it: going
						// from 2 to 3 hides the title, going from 3 to 2 shows it.
						if(firstVisibleItem != mListViewFirstItem) {
							if (firstVisibleItem > mListViewFirstItem) {
								Log.i("=======>", "->向上滑动");
								if(firstVisibleItem > 1)
									title.setVisibility(View.GONE);		
							} else {
								Log.e("--->", "向下滑动");
								title.setVisibility(View.VISIBLE);
							}
						} else {
							// With the same top item, the child's screen Y decides: a drop from
							// 100 to 60 means upward scrolling, a rise means downward; equal
							// values change nothing.
							if(mScreenY > location[1]) {
								Log.i("=======>", "->向上滑动");
								if(firstVisibleItem > 1)
									title.setVisibility(View.GONE);	
							} else if(mScreenY < location[1]) {
								Log.e("--->", "->向下滑动");
								title.setVisibility(View.VISIBLE);		
							}
						}
						// Both values are saved so the next callback compares against this
						// position.
						mListViewFirstItem = firstVisibleItem;
						mScreenY = location[1];
					}
				}
			}
		});
	}
	
	/** 获取主页数据 */
	private void getHomeDatas() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getHomeNewData(pagenum, new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					// The refresh spinner is stopped before parsing, so it ends even if parsing
					// throws.
					homeList.onRefreshComplete();
					parseHomeDatas(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {
				if(homeList.isRefreshing()) {
					homeList.onRefreshComplete();
				}
				// Undoing the increment lets the next pull-up ask for the same page again.
				if(isPullUp) {
					pagenum--;
				}
			}
		});
	}
	
	/**
	 * 解析json数据
	 */
	private void parseHomeDatas(String result) {
		Gson gson = new Gson();
		ArrayList<HomeItem> tempItems = gson.fromJson(result, new TypeToken<ArrayList<HomeItem>>(){}.getType());
		// A fresh load clears both lists and re-enables paging. On pull-up, paging stops when the
		// list held fewer than 4 items before this page is appended.
		if(!isPullUp) {			
			notContinue = false;
			homeItems.clear();
			banners.clear();
		} else {
			if(homeItems != null && homeItems.size() < 4) {
				notContinue = true;
			} 
		}
		
		// Banner entries are not list rows: their picture lists go into banners for the pager, and
		// every other entry is added to homeItems in response order.
		for (int i = 0; i < tempItems.size(); i++) {
			if (!ViewType.BANNER.equals(tempItems.get(i).getViewType())) {
				homeItems.add(tempItems.get(i));
			} else {
				// Banners are cleared only on a fresh load, so banners arriving with later pages
				// are appended to the pager.
				banners.addAll(tempItems.get(i).getViewData().getBannerList());
			}
		}
		
		// The dot indicator shows only with two or more banners; with one or none it is hidden.
		if(banners.size() > 1) {
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.GONE);
		}
		
		pagerAdapter.notifyDataSetChanged();
		homeAdapter.setItems(homeItems);
		homeAdapter.notifyDataSetChanged();
		
		// After a city switch the list jumps to the top once and the flag is cleared, so later
		// loads keep the scroll position.
		if(isChangeCity) {
			homeList.getRefreshableView().setSelection(0);			
			isChangeCity = false;
		}
	}
	

	/** 初始化绑定view */
	private void initView() {
		cityName = (TextView) findViewById(R.id.sel_city);
		homeList = (PullToRefreshListView) findViewById(R.id.home_list);	
		homeAdapter = new HomeAdapter(this, R.layout.list_item_home);
		homeItems = new ArrayList<HomeItem>();
		homeList.getRefreshableView().setAdapter(homeAdapter);
		FrameLayout bannerHead = (FrameLayout)getLayoutInflater().inflate(R.layout.layout_banner_home, null);
		homeList.getRefreshableView().addHeaderView(bannerHead);
		
		viewPager = (ViewPager) bannerHead.findViewById(R.id.banner_pager);
		int width = SystemUtils.getScreenWidth(this);
		ViewGroup.LayoutParams para1 = viewPager.getLayoutParams();
		// The banner keeps a 750:640 ratio of the screen width; e.g. a width of 1080 gives a
		// height of 1080 * 640 / 750 = 921.
		para1.height = width * 640 / 750;
		para1.width = width;
		viewPager.setLayoutParams(para1);
		indicator = (CirclePageIndicator) bannerHead.findViewById(R.id.page_indicator);
		indicator.setSpacing(5);
		title = (RelativeLayout)findViewById(R.id.title);
		banners = new ArrayList<HotelPicture>();
		pagerAdapter = new BannerPagerAdapter(banners,getLayoutInflater());
		pagerAdapter.setFlag("main");
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		homeList.setOnItemClickListener(this);
		homeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads page 1 in replace mode.
				pagenum=1;
				isPullUp = false;
				getHomeDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!notContinue) {
					// A next page is requested only when paging is still allowed and the list
					// holds at least 4 items; otherwise the spinner is simply stopped.
					if(homeItems.size() >= 4) {
						isPullUp = true;
						pagenum++;
						getHomeDatas();					
					} else {
						if(homeList.isRefreshing()) {
							homeList.onRefreshComplete();
						}						
					}
				} else {
					if(homeList.isRefreshing()) {
						homeList.onRefreshComplete();
					}					
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		// The list position is shifted by two to index homeItems, since the banner header added in
		// initView sits among the rows ahead of the first item.
		ViewType viewType = homeItems.get(position-2).getViewType();
		if (ViewType.ACTIVITY.equals(viewType)) {	//站内活动类型
			intent.setClass(this, WebActivity.class);
			intent.putExtra("url",homeItems.get(position-2).getViewData().getLink());	
			startActivity(intent);
		} else if (ViewType.PRODUCT.equals(viewType)) {	//（直接进入产品详情）
			intent.setClass(this, ProductDetailsActivity.class);
			intent.putExtra("productId",homeItems.get(position-2).getViewId());
			startActivity(intent);
		} else if (ViewType.HOTEL.equals(viewType)) {	//民宿播放类型
			Bundle bundle = new Bundle();
			bundle.putInt("hotelId", homeItems.get(position-2).getViewId());
			openActivity(HotelDetailsActivity.class, bundle);
		}  else if (ViewType.SCENIC.equals(viewType)) {	//景点列表
			Bundle bundle = new Bundle();
			bundle.putInt("scenicId",homeItems.get(position-2).getViewId());
			openActivity(ScenicDetailsActivity.class, bundle);
		} else if (ViewType.SUBJECT.equals(viewType)) {	//主题	
			int subjectId = homeItems.get(position-2).getViewId();
			String subjectType = homeItems.get(position-2).getViewData().getSubjectType();
			Bundle bundle = new Bundle();
			// The theme checks are separate ifs, so a subject type matching none of them opens
			// nothing.
			if (ThemeType.SCENIC.name().equals(subjectType)) {
				intent.setClass(this, ThemeScenicDetailsActivity.class);
				bundle.putString("subjectId",String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (ThemeType.HOTEL.name().equals(subjectType)) {
				intent.setClass(this, ThemeDescActivity.class);
				bundle.putString("subjectId",String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			//产品类
			if (ThemeType.PRODUCT.name().equals(subjectType)) {
				intent.setClass(this, ThemeProductActivity.class);
				bundle.putString("subjectId",String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			//外链类
			if (ThemeType.LINK.name().equals(subjectType)) {
				String subjectLink = homeItems.get(position-2).getViewData().getLinkUrl();
				// A link subject with a null or empty URL does nothing.
				if(subjectLink != null && !subjectLink.equals("")) {
					intent.setClass(this, WebActivity.class);
					intent.putExtra("url",subjectLink);	
					startActivity(intent);
				}
			}
			
			//混合类
			if (ThemeType.MIXTURE.name().equals(subjectType)) {
				intent.setClass(this, ThemeMixActivity.class);
				bundle.putString("subjectId",String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (ViewType.FEATURE.equals(viewType)) {	//特色玩法列表
			Bundle bundle = new Bundle();
			// The entry's item list is passed as a Serializable extra together with its title.
			bundle.putSerializable("itemList", homeItems.get(position-2).getViewData().getItemList());
			bundle.putString("title",homeItems.get(position-2).getViewTitle());
			openActivity(FeatureListActivity.class, bundle);
		}
	}
	
	/**
	 * 定位
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的定位结果坐标类型
		// A one-second interval would repeat fixes, but the listener stops the client after the
		// first one.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * 停止定位
	 */
	@Override
	protected void onStop() {
		// Stops location updates while the screen is hidden; nothing in this activity starts the
		// client again.
		mLocationClient.stop();
		super.onStop();
	}

	
	
	/**
	 * 根据经纬度定位当前的城市*/
	private void getLocationCity(double longitude, double latitude) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getLocateCity(longitude, latitude,new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					JSONObject jsonobject = new JSONObject(result);
					final boolean offerService = jsonobject.optBoolean("offerService");
					JSONObject city = jsonobject.optJSONObject("city");
					// The switch is offered only where the server reports service and the located
					// city differs from the stored one.
					if(offerService) {
						final int cityId = city.optInt("cityId");
						int locationCityId = preferencesOperate.readInt("locationCityId");
						if(cityId != locationCityId) {
							final String name = city.optString("name");
							String msg = "系统定位到您在" + name + ",需要切换至" + name + "吗?";
							
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeNewActivity.this);
							builder.setMessage(msg);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
									// Accepting stores the city id and name, shows the name and
									// reloads from page 1; unlike the city list, this path leaves
									// isChangeCity false.
									preferencesOperate.writeSharedPreferences("locationCityId",cityId);
									preferencesOperate.writeSharedPreferences("locationCityName",name);
									cityName.setText(name);
									initData();	//初始化										
								}
							});	
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});	
							builder.create().show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}
	
	/** 初始化 */
	private void initData() {
		// Resets all paging state so the next load replaces the list with page 1 of the new city.
		pagenum = 1;
		isPullUp = false;
		notContinue = false;
		getHomeDatas();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.sel_city:						//切换城市
			// The last known coordinates are handed to the city list; before any fix they are
			// still 0.
			bundle.putDouble("longitude", longitude);	//当前定位经度
			bundle.putDouble("latitude", latitude);		//当前定位纬度
			intent.setClass(this, CityListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CITY);	
			break;
		case R.id.qr_code:						//二维码
			openActivity(QRcodeCaptureActivity.class);
			break;
		case R.id.search_input:					//搜索
			openActivity(SearchByTagActivity.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {	//切换城市
			// A missing cityId defaults to -1, and the city is accepted only with a non-negative
			// id and a name.
			int cityId = data.getIntExtra("cityId", -1);
			String name = data.getStringExtra("cityName");
			if(cityId > -1 && name != null) {
				isChangeCity = true;
				cityName.setText(name);
				preferencesOperate.writeSharedPreferences("locationCityId",cityId);
				preferencesOperate.writeSharedPreferences("locationCityName",name);
				initData();	//初始化
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 实现定位回调
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are kept for the city picker and saved, with the address, as
			// "longitude,latitude" in preferences.
			longitude = location.getLongitude();
			latitude = location.getLatitude();		 
			preferencesOperate.writeSharedPreferences("locationAddress",location.getAddrStr());
			preferencesOperate.writeSharedPreferences("location", longitude + "," + latitude);
			// The client is stopped after the first fix, so the city lookup below runs once per
			// start.
			mLocationClient.stop();
			
			getLocationCity(longitude, latitude);	//根据经纬度定位城市
		}
	}
}
