/*
 * HomeActivity builds the home screen of a travel-shopping app. It fills the screen first from a
 * cached home response, then from fresh network calls, and runs several background mechanisms
 * alongside. getHomeDatas and the cache read both feed parseHomeData, which fills the banner,
 * tags, nearby scenic spots, activities, subjects, featured products and travel guides.
 * getRecommendProducts pages the product list, driven by the shared fields pagenum, isPullUp and
 * notContinue. A location client resolves the user's city through getLocationCity. A background
 * thread paces banner rotation through the handler. MyCountDownTimer shows the flash-sale time
 * left on the main product.
 */
package com.garnolor.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.BannerPagerAdapter;
import com.garnolor.app.adapter.ProductAdapter;
import com.garnolor.app.adapter.ProductListAdapter;
import com.garnolor.app.adapter.ScenicHomeAdapter;
import com.garnolor.app.adapter.TravelsAdapter;
import com.garnolor.app.beam.ActivityBeam;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.beam.Product;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.beam.Tag;
import com.garnolor.app.beam.ThemeData;
import com.garnolor.app.beam.TravelsBeam;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.net.RequestManager;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CustomerActivityView;
import com.garnolor.app.view.MyGridView;
import com.garnolor.app.view.MyListView;
import com.garnolor.app.view.ScenicView;
import com.garnolor.app.view.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Activity
 **/
public class HomeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private PullToRefreshScrollView scrollView;
	private TextView cityName; // 选择城市
	private ViewPager viewPager; // Banner广告
	private CirclePageIndicator indicator;
	private RelativeLayout activityLayout;
	private ImageView subject1, subject2,subject3;
	private LinearLayout otherSubject ;
	private MyListView productList; // 精选列表
	private MyGridView scenicGridView; // 附近景区
	private MyGridView otherProductGridView;//其他推荐
	
	private MyListView travelsList; // 旅游攻略
	private LinearLayout tagLayout; // 热门标签

	/**
	 * First element of the last parsed product list; onClick of the main product layout opens it,
	 * and it stays null until a non-empty list arrives.
	 */
	private Product mainProduct;//主要推荐产品
	
	private ImageView mainProductPic;
	private TextView mainProductTag;
	private TextView minPriceProduct;
	private LinearLayout title;
	private FrameLayout bannerLayout;
	private ImageView qrImage;
	private TextView localCity;

	//倒计时
	private TextView day1, day2, hour1, hour2, minute1, minute2, second1, second2;
	/**
	 * Replaced, not reused, whenever a parsed main product carries a positive buying time;
	 * onDestroy cancels whichever instance is current.
	 */
	private MyCountDownTimer countDownTimer;
	private LinearLayout countLayout;
	
	/**
	 * 数据源
	 */
	private ArrayList<Product> products;// 精选产品列表
	/**
	 * Cleared and refilled by parseHomeData; onClick indexes it by 0, 1 and 2 for the three
	 * subject images, so each case checks its size first.
	 */
	private ArrayList<ThemeData> subjects;// 热门专题
	private ArrayList<HotelPicture> banners; // 广告Banner
	/**
	 * Holds every parsed scenic spot, while the grid adapter shows at most eight; clicks index
	 * this list by grid position, so the first eight line up.
	 */
	private List<Scenic> nearbyScenics; // 周边景点
	/**
	 * Products at indices 1 and 2 of the parsed home list, shown in the "more products" grid and
	 * indexed by its click position.
	 */
	private List<Product> tempProducts;//临时数据源,主要供更多产品推荐使用
	private List<TravelsBeam> trips;//旅游攻略

	/**
	 * Adapter
	 */
	private BannerPagerAdapter pagerAdapter; // Banner广告适配器
	private ProductListAdapter productListAdapter; // 精选内容数据适配器
	private ScenicHomeAdapter scenicHomeAdapter; // 附近景区适配器
	private TravelsAdapter travelsAdapter; // 旅游攻略
	private ProductAdapter productAdapter;//更多产品推荐

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;// 震动
	/**
	 * High accuracy together with coordinate type gcj02 is passed to the location client in
	 * InitLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;// 定位模式
	private String tempcoor = "gcj02";// 地理坐标
	private double latitude, longitude;// 经纬度
	private PreferencesOperate preferencesOperate;
	/**
	 * Controls the banner timer thread started in onCreate; onDestroy sets it false so the while
	 * loop ends after its current sleep.
	 */
	private boolean isLoop = true;// 无限轮播

	/**
	 * Runs on the main thread, moving the banner one page forward and wrapping to the start; with
	 * 4 banners, index 3 goes to 0 and index 1 goes to 2.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = viewPager.getCurrentItem();
			int count = banners.size() - 1;

			if (index == count) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(index + 1);
			}
		}
	};
	/**
	 * One-based page sent to getProductList; a pull-up increments it before the request, and a
	 * failed pull-up decrements it so the next try asks for the same page.
	 */
	private int pagenum = 1;//网络请求页码
	/**
	 * Stays true after the first pull-up until initData resets it; while true, a completed request
	 * appends rather than replacing the list.
	 */
	private boolean isPullUp = false;//是否上拉
	/**
	 * Set when a pull-up page returns fewer than 10 items, which blocks further pull-up loads
	 * until a first-page load or initData clears it.
	 */
	private boolean notContinue = false;//是否停止继续上拉加载
	
	private static final int REQUEST_CITY = 1;//选择城市标记
	/**
	 * Milliseconds left on the main product's sale, derived from its seconds value; it stays 0
	 * when no parsed product has a positive buying time.
	 */
	private long buyingTime = 0;//产品的抢购剩余时间
	
	/**
	 * Order matters here: views and adapters must exist before the cache parse, the cache parse
	 * may set buyingTime before the first timer is built, and the network calls come last to
	 * overwrite the cached content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		// 定位服务
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		InitLocation();
		mLocationClient.start();

		preferencesOperate = new PreferencesOperate(this);
		String locationCityName = preferencesOperate
				.readString("locationCityName");
		if (null != locationCityName) {
			cityName.setText(locationCityName);
		}
		
		// BOTH mode enables pull-down and pull-up: pull-down reloads everything, pull-up fetches
		// the next product page.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Without a network the refresh indicator is closed at once, so the header does
				// not spin forever.
				if(SystemUtils.isNetworkConnected(HomeActivity.this)){
					initData();
				}else{
					scrollView.onRefreshComplete();
				}
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				//分页数量为10
				if(!notContinue){//不是全部的,可以加载
					// Pull-up only loads when at least 9 products are already listed; for example,
					// with 10 products 11 >= 10 passes and page 2 is requested.
					if((products.size() + 1) >= 10){//虽然初步认为是可以加载,但还是要判断当前产品列表的数量是否够10个
						isPullUp = true;
						pagenum++;
						getRecommendProducts();
					}else{
						if(scrollView.isRefreshing()){
							scrollView.onRefreshComplete();
						}
					}
				}else{//断开,不允许加载
					if(scrollView.isRefreshing()){
						scrollView.onRefreshComplete();
					}
				}
			}});
		
		
		// Renders the last stored home response before the network answers; the stored body is a
		// JSON envelope whose "data" field holds the home payload, so it is unwrapped before
		// parsing.
		try {// 先从缓存中读取信息,加载数据显示
			// The key read here is "0:" followed by this URL; any exception while reading or
			// parsing the entry is caught and only printed, leaving the empty views from initView.
			String url = Constant.API_ENDPOINT + "/v2/home";
			String cached = new String(RequestManager.getInstance(this).getRequestQueue()
					.getCache().get("0:" + url).data);
			JSONObject jsonObject = new JSONObject(cached);
			String data = jsonObject.optString("data");
			parseHomeData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each pass sleeps 3 s and then posts a message delayed another 3 s, so each banner step
		// reaches the handler about 3 s after its trigger; the thread only stops through isLoop.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isLoop) {
					SystemClock.sleep(3000);
					handler.sendEmptyMessageDelayed(0, 3000);
				}
			}
		}).start();

		// If the cache parse found no sale time, buyingTime is still 0 and this timer finishes at
		// once, hiding the countdown row.
		countDownTimer = new MyCountDownTimer(buyingTime, 1000);
		countDownTimer.start();
		
		changeTitle();
		// Starts the title bar fully transparent over the banner; changeTitle raises its alpha as
		// the page scrolls.
		title.getBackground().setAlpha(0);
		title.invalidate();
		
		// Both requests run concurrently; whichever completes first closes any running refresh
		// indicator.
		getHomeDatas();
		getRecommendProducts();
	}
	
	
	/**
	 * 滑动改变标题样式
	 * */
	private void changeTitle() {
		// Runs on every touch of the inner ScrollView and reads the scroll offset at that moment,
		// so the title follows finger movement rather than fling momentum.
		scrollView.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ScrollView sl = scrollView.getRefreshableView();
						int top = sl.getScrollY();
						// The banner height defines the fade range: the title goes from
						// transparent at offset 0 to opaque at the banner's bottom edge.
						int headerHeight = bannerLayout.getMeasuredHeight();

						if (top <= headerHeight && top >= 0) {
							// Past 30 px of scroll the icons and city text switch to the blue
							// versions, so they stay visible on the lightening title background.
							if (top > 30) {
								Drawable drawable = getResources()
										.getDrawable(R.drawable.blue_arrow_city);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								localCity.setCompoundDrawables(null, null,
										drawable, null);
								localCity.setTextColor(getResources().getColor(
										R.color.title));
								qrImage.setImageResource(R.drawable.blue_erweima);
							} else {
								qrImage.setImageResource(R.drawable.erweima);
								localCity.setTextColor(getResources().getColor(
										R.color.white));
								Drawable drawable = getResources()
										.getDrawable(R.drawable.arrow_city);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								localCity.setCompoundDrawables(null, null,
										drawable, null);
							}

							// Linear fade; for example, top 150 with a 300 px banner gives 0.5,
							// and 0.5 × 255 gives alpha 127.
							float f = (float) top / headerHeight;
							int value = (int) (f * 255); // 浮点型 转 Int

							title.getBackground().setAlpha(value);
							title.invalidate();
						} else {
							Drawable drawable = getResources().getDrawable(
									R.drawable.blue_arrow_city);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							localCity.setCompoundDrawables(null, null,
									drawable, null);
							localCity.setTextColor(getResources().getColor(
									R.color.title));
							qrImage.setImageResource(R.drawable.blue_erweima);

							title.getBackground().setAlpha(255);
							title.invalidate();
						}
						// Returning false leaves the event unconsumed, so the ScrollView still
						// scrolls normally.
						return false;
					}
				});
	}
	
	/**
	 * 获取上拉推荐产品
	 */
	private void getRecommendProducts(){
		// Page size is fixed at 10, matching the thresholds used in onPullUpToRefresh and in the
		// completed callback.
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getProductList(pagenum, 10, new ApiCallBack(){

			@Override
			public void completed(String result) {
				// Closed whether the call came from pull-down, pull-up or onCreate; when no
				// refresh is running the check skips it.
				if(scrollView.isRefreshing()){
					scrollView.onRefreshComplete();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String productStr = jsonObject.optString("products");
					Gson gson = new Gson();
					ArrayList<Product> temps = gson.fromJson(productStr,
							new TypeToken<ArrayList<Product>>() {
							}.getType());
					// A first-page response replaces the list and re-enables pull-up; a pull-up
					// response only appends, and a short page (for example 7 of 10) marks the end.
					if(!isPullUp){//不是上拉,那么请求的是第一页,之前的数据全部抛弃
						notContinue = false;//重新开放
						products.clear();
					}else{//是上拉,返回不足一页时关闭上拉加载
						if(null != temps){
							if(temps.size() < 10){
								notContinue = true;//不可继续
							}
						}
					}
					
					// A null or empty page leaves the list unchanged, but the adapter is still
					// refreshed below.
					if(null != temps){
						if(temps.size()>0){
							products.addAll(temps);
						}
					}
					
					// The adapter is handed the same list instance that onItemClick indexes, so
					// positions map straight to products.
					productListAdapter.setItems(products);
					productListAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {
				if(scrollView.isRefreshing()){
					scrollView.onRefreshComplete();
				}
				// Only a pull-up advanced pagenum, so only a pull-up rolls it back; a failed
				// first-page request changes nothing.
				if(isPullUp){
					pagenum--;
				}
			}});
	}
	
	/**
	 * 初始化控件
	 * **/
	private void initView() {
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		cityName = (TextView) findViewById(R.id.sel_city);
		viewPager = (ViewPager) findViewById(R.id.banner_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
		indicator.setSpacing(5);
		
		// The activity section is filled with a CustomerActivityView in parseHomeData only when
		// activities exist.
		activityLayout = (RelativeLayout) findViewById(R.id.activies);

		subject1 = (ImageView) findViewById(R.id.subject1);
		subject2 = (ImageView) findViewById(R.id.subject2);
		subject3 = (ImageView) findViewById(R.id.subject3);
		otherSubject = (LinearLayout)findViewById(R.id.other_subject);
		
		productList = (MyListView) findViewById(R.id.product_list);

		scenicGridView = (MyGridView) findViewById(R.id.nearby_scenic);
		
		otherProductGridView = (MyGridView) findViewById(R.id.other_product);
		
		travelsList = (MyListView) findViewById(R.id.travels_list);

		tagLayout = (LinearLayout) findViewById(R.id.scenic_layout);

		mainProductPic = (ImageView) findViewById(R.id.main_produce_pic);
		mainProductTag = (TextView) findViewById(R.id.main_produce_tag);
		minPriceProduct = (TextView) findViewById(R.id.minPrice_product);
		
		title = (LinearLayout)findViewById(R.id.title);
		bannerLayout = (FrameLayout) findViewById(R.id.banner_layout);
		qrImage = (ImageView)findViewById(R.id.qr_code);
		// Uses the same view ID as cityName, so both fields point at one TextView: one is set to
		// the city, the other is restyled by changeTitle.
		localCity = (TextView)findViewById(R.id.sel_city);
		
		day1 = (TextView)findViewById(R.id.day1);
		day2 = (TextView)findViewById(R.id.day2);
		hour1 = (TextView)findViewById(R.id.hour1);
		hour2 = (TextView)findViewById(R.id.hour2);
		minute1 = (TextView)findViewById(R.id.minute1);
		minute2 = (TextView)findViewById(R.id.minute2);
		second1 = (TextView)findViewById(R.id.second1);
		second2 = (TextView)findViewById(R.id.second2);
		
		countLayout = (LinearLayout)findViewById(R.id.count_down_layout);
		
		// Lists are created here, before any parse, because the cache read in onCreate and the
		// network callbacks write into them directly.
		products = new ArrayList<Product>();
		subjects = new ArrayList<ThemeData>();
		banners = new ArrayList<HotelPicture>();
		nearbyScenics = new ArrayList<Scenic>();
		tempProducts = new ArrayList<Product>();
		trips = new ArrayList<TravelsBeam>();

		// The banner adapter wraps the banners list itself, so parseHomeData only clears, refills
		// and notifies it.
		pagerAdapter = new BannerPagerAdapter(banners, getLayoutInflater());
		pagerAdapter.setFlag("main");
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);

		productListAdapter = new ProductListAdapter(this,
				R.layout.list_item_productforlist);
		scenicHomeAdapter = new ScenicHomeAdapter(this,
				R.layout.list_item_nearby_scenic );
		travelsAdapter = new TravelsAdapter(this, R.layout.list_item_travels);
		productAdapter = new ProductAdapter(this, R.layout.list_item_product);
		
		productList.setAdapter(productListAdapter);
		scenicGridView.setAdapter(scenicHomeAdapter);
		travelsList.setAdapter(travelsAdapter);
		otherProductGridView.setAdapter(productAdapter);
		
		// One listener serves all four lists; onItemClick tells them apart by the AdapterView's
		// ID.
		productList.setOnItemClickListener(this);
		scenicGridView.setOnItemClickListener(this);
		travelsList.setOnItemClickListener(this);
		otherProductGridView.setOnItemClickListener(this);
		
		// Keeps the product list from taking focus, which otherwise lets the enclosing ScrollView
		// jump to it.
		productList.setFocusable(false);
	}

	/**
	 * 获得主页数据
	 * **/
	private void getHomeDatas() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getHome(new ApiCallBack() {

			@Override
			public void completed(String result) {
				// The home request shares the pull-down gesture with the product request, so
				// either completion ends the refresh animation.
				if(scrollView.isRefreshing()){
					scrollView.onRefreshComplete();
				}
				// The network result is passed as received, whereas the cached copy in onCreate is
				// first unwrapped from its "data" field.
				parseHomeData(result);
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	/**
	 * 解析主页数据
	 * **/
	private void parseHomeData(String result) {
		// Every section is deserialized first and the views updated afterwards; a missing key
		// gives optString's empty string, and the JSONException handler covers only a malformed
		// outer object.
		try {
			JSONObject jsonObject = new JSONObject(result);
			Gson gson = new Gson();

			// 解析附近景点数据
			String scenicStr = jsonObject.optString("scenics");
			List<Scenic> scenics = gson.fromJson(scenicStr,
					new TypeToken<ArrayList<Scenic>>() {
					}.getType());

			// 解析热门关键词数据
			String tagStr = jsonObject.optString("tags");
			List<Tag> tags = gson.fromJson(tagStr,
					new TypeToken<ArrayList<Tag>>() {
					}.getType());

			// 解析专题推荐数据
			String subjectStr = jsonObject.optString("subjects");
			List<ThemeData> tempSubjects = gson.fromJson(subjectStr,
					new TypeToken<ArrayList<ThemeData>>() {
					}.getType());

			// 解析Banner数据
			String bannerStr = jsonObject.optString("banners");
			List<HotelPicture> tempBanners = gson.fromJson(bannerStr,
					new TypeToken<ArrayList<HotelPicture>>() {
					}.getType());

			// 解析活动数据
			String activityStr = jsonObject.optString("activities");
			ArrayList<ActivityBeam> tempActivities = gson.fromJson(activityStr,
					new TypeToken<ArrayList<ActivityBeam>>() {
					}.getType());

			// 解析精选产品数据
			String productStr = jsonObject.optString("products");
			List<Product> products = gson.fromJson(productStr,
					new TypeToken<ArrayList<Product>>() {
					}.getType());

			// 解析旅游攻略数据
			String tripsStr = jsonObject.optString("trips");
			List<TravelsBeam> tempTrips = gson.fromJson(tripsStr,
					new TypeToken<ArrayList<TravelsBeam>>() {
					}.getType());
			
			
			// 加载缩略图
			ImageLoader imgLoader = new ImageLoader(this, R.drawable.zhusu);

			// Banner广告
			banners.clear();
			// An empty or null banner list leaves the pager with no pages.
			if (null != tempBanners) {
				if (tempBanners.size() > 0) {
					banners.addAll(tempBanners);
				}
			}
			pagerAdapter.notifyDataSetChanged();

			// 热门标签
			tagLayout.removeAllViews();
			// Each tag becomes an 83 dp square ScenicView; tapping it opens the search screen with
			// the tag name as the "search" extra.
			if (null != tags) {
				if (tags.size() > 0) {
					for (int i = 0; i < tags.size(); i++) {
						final Tag tag = tags.get(i);

						ScenicView scenicView = new ScenicView(this, tag);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(this, 83), SystemUtils.dip2px(this, 83));
						layoutParams.gravity = Gravity.CENTER;
						scenicView.setLayoutParams(layoutParams);
						scenicView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												HomeActivity.this,
												TagDetailsAndSearchResultActivity.class);

										Bundle bundle = new Bundle();
										bundle.putString("search", tag.getName());
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
						tagLayout.addView(scenicView);
					}
				}
			}

			// 附近景区
			nearbyScenics.clear();
			// At most eight spots reach the grid; for example, 12 parsed spots become a list of
			// the first 8, while nearbyScenics keeps all 12.
			if (null != scenics) {
				if (scenics.size() > 0) {
					nearbyScenics.addAll(scenics);
					if (scenics.size() > 8) {
						List<Scenic> tempScenics = new ArrayList<Scenic>();
						for (int i = 0; i < 8; i++) {
							tempScenics.add(scenics.get(i));
						}
						scenicHomeAdapter.setItems(tempScenics);
					} else {
						scenicHomeAdapter.setItems(scenics);
					}
				}
			}
			scenicHomeAdapter.notifyDataSetChanged();

			// 当前活动
			if (null != tempActivities && tempActivities.size() > 0) {
				// The two divider lines around the activity section are shown or hidden along with
				// it.
				findViewById(R.id.line1).setVisibility(View.VISIBLE);
				findViewById(R.id.line2).setVisibility(View.VISIBLE);
				activityLayout.removeAllViews();
				CustomerActivityView activityView = new CustomerActivityView(
						this, tempActivities);
				activityLayout.addView(activityView);
			}else{
				findViewById(R.id.line1).setVisibility(View.GONE);
				findViewById(R.id.line2).setVisibility(View.GONE);
			}

			// 专题推荐
			subjects.clear();
			// Exactly one or two subjects fill only subject1 and hide the other-subject row; three
			// or more are handled in the block below.
			if (null != tempSubjects) {
				if (tempSubjects.size() > 0 && tempSubjects.size() < 3) {// 长度<3
					subjects.addAll(tempSubjects);
					imgLoader.loadImage(subjects.get(0).getPictureUrl(),
							subject1, true, false, true);
					otherSubject.setVisibility(View.GONE);
				}
			}
			//多专题
			if(null != tempSubjects){
				// With three or more subjects all three images load and the row is shown; any
				// beyond index 2 are kept in subjects but not displayed.
				if(tempSubjects.size() > 2){//多专题,大于2,多专题解析
					otherSubject.setVisibility(View.VISIBLE);
					subjects.addAll(tempSubjects);
					imgLoader.loadImage(subjects.get(0).getPictureUrl(), subject1, true, false, true);
					imgLoader.loadImage(subjects.get(1).getPictureUrl(), subject2, true, false, true);
					imgLoader.loadImage(subjects.get(2).getPictureUrl(), subject3, true, false, true);
				}
			}
			
			// 精选产品
			tempProducts.clear();
			// An empty or missing product list hides the main product, the "more products" section
			// and their divider lines.
			if (null != products && products.size() > 0) {
				findViewById(R.id.main_produce_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.more_produce_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.line6).setVisibility(View.VISIBLE);
				findViewById(R.id.line7).setVisibility(View.VISIBLE);
				
						// The first product is featured with its picture, tag and minimum price.
						mainProduct = products.get(0);
						imgLoader.loadImage(mainProduct.getPictureUrl(),
								mainProductPic, true, false, true);
						mainProductTag.setText(mainProduct.getProductTag());
						// The currency sign alone is drawn at 12 dp; the span covers only index 0
						// to 1, so the price digits keep the TextView's own size.
						SpannableString spanString = new SpannableString("￥"+ mainProduct.getMinPrice());
						AbsoluteSizeSpan span = new AbsoluteSizeSpan(
								SystemUtils.dip2px(this, 12));
						spanString.setSpan(span, 0, 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 0 to 1 is the start
																	// and end
						minPriceProduct.setText(spanString);
						
						//判断是否有倒计时
						if(mainProduct.getBuyingTime() > 0){
							// Converts the server's seconds to the milliseconds CountDownTimer
							// needs; for example, 3600 becomes 3,600,000.
							buyingTime = mainProduct.getBuyingTime() * 1000L;
							countLayout.setVisibility(View.VISIBLE);
							// The old timer is cancelled before the new one is made, so two timers
							// never write the digit cells at once. The cached parse in onCreate
							// runs before any timer exists; onCreate then starts one with buyingTime.
							if(null != countDownTimer){
								countDownTimer.cancel();
								countDownTimer = new MyCountDownTimer(buyingTime,1000);
								countDownTimer.start();
							}
						}else{
							countLayout.setVisibility(View.GONE);
						}
				// Only lists of three or more fill the grid, with items 1 and 2; two products
				// leave it empty, since item 0 is already featured above.
				if (products.size() > 2) {
					for (int i = 1; i < 3; i++) {
						tempProducts.add(products.get(i));
					}
				}
			}else{
				findViewById(R.id.main_produce_layout).setVisibility(View.GONE);
				findViewById(R.id.more_produce_layout).setVisibility(View.GONE);
				findViewById(R.id.line6).setVisibility(View.GONE);
				findViewById(R.id.line7).setVisibility(View.GONE);
			}
			// Set even when tempProducts was cleared and left empty, so stale items do not stay in
			// the grid.
			productAdapter.setItems(tempProducts);
			productAdapter.notifyDataSetChanged();
			
			// 旅游攻略
			if (null != tempTrips) {
				// An empty or null guide list keeps the guides already shown; only a non-empty one
				// replaces them.
				if (tempTrips.size() > 0) {
					trips.clear();
					trips.addAll(tempTrips);
				}
			}
			travelsAdapter.setItems(trips);
			travelsAdapter.notifyDataSetChanged();
			// Returns to the top so a reload, including a city change, starts at the banner.
			scrollView.getRefreshableView().smoothScrollTo(0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表项单击事件
	 * **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// Positions index the same lists the adapters were given, except the scenic grid, whose
		// first eight entries match nearbyScenics.
		switch (parent.getId()) {
		case R.id.nearby_scenic:
			// The scenic ID goes through a Bundle, while the other cases pass IDs with putExtra.
			int scenicId = nearbyScenics.get(position).getScenicId();
			intent.setClass(this, ScenicDetailsActivity.class);
			bundle.putInt("scenicId", scenicId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.other_product:
			intent.setClass(this, ProductDetailsActivity.class);
			intent.putExtra("productId", tempProducts.get(position).getProductId());
			startActivity(intent);
			break;
		case R.id.travels_list:
			intent.setClass(this, TravelsDetailsActivity.class);
			intent.putExtra("tripId",trips.get(position).getTripId());
			startActivity(intent);
			break;
		case R.id.product_list:
			intent.setClass(this, ProductDetailsActivity.class);
			intent.putExtra("productId", products.get(position).getProductId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 定位监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {// 接收定位
			// The coordinates are kept in fields so the city picker can receive them later.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// The address and a "longitude,latitude" string are saved to preferences.
			preferencesOperate.writeSharedPreferences("locationAddress", location.getAddrStr());
			preferencesOperate.writeSharedPreferences("location", longitude+","+latitude);
			// The client is configured to repeat every second, so it is stopped after the first
			// fix to resolve the city only once.
			mLocationClient.stop();
			getLocationCity(longitude, latitude);
		}
	}

	/**
	 * 定位参数设置
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果坐标类型
		// 1000 ms scan span: repeated fixes are requested until the listener stops the client.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Location updates are stopped whenever the activity leaves the screen.
	 */
	@Override
	protected void onStop() {
		// 停止定位
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * 获得定位城市
	 * **/
	private void getLocationCity(double longitude, double latitude) {
		// Asks the server which city the coordinates fall in and whether it is served there.
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getLocateCity(longitude, latitude, new ApiCallBack() {

			@Override
			public void completed(String result) {
				try {
					JSONObject jsonobject = new JSONObject(result);
					boolean offerService = jsonobject
							.optBoolean("offerService");
					JSONObject city = jsonobject.optJSONObject("city");
					// A served city that differs from the stored locationCityId triggers a prompt;
					// a missing "city" object makes city null, and the resulting exception is
					// caught below.
					if (offerService) {
						final int cityId = city.optInt("cityId");
						int locationCityId = preferencesOperate
								.readInt("locationCityId");
						if (cityId != locationCityId) {
							final String name = city.optString("name");	
							String msg = "系统定位到您在"+name+",需要切换至"+name+"吗?";
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							builder.setMessage(msg);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
									// On confirm the new city ID and name are stored in the same
									// keys onActivityResult uses, then all home data reloads.
									preferencesOperate.writeSharedPreferences("locationCityId",cityId);
									preferencesOperate.writeSharedPreferences("locationCityName", name);
									cityName.setText(name);
									initData();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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

	/**
	 * 初始化数据
	 * **/
	private void initData(){
		//将参数还原
		pagenum = 1;
		// Resetting the paging state makes the next product response a first page, which clears
		// the list and re-enables pull-up.
		isPullUp = false;
		notContinue = false;
		getHomeDatas();
		getRecommendProducts();
		// Re-applied after each reload so the refilled product list still does not take focus.
		productList.setFocusable(false);
		scrollView.getRefreshableView().smoothScrollTo(0, 0);
	}
	/**
	 * 跳转处理
	 */
	@Override
	public void onClick(View v) {
		// Most cases start a screen directly; more_produce, rl_search, qr_code and the "more"
		// links go through openActivity from the base class.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.main_produce_layout:
			// Does nothing until a product list has been parsed.
			if(null != mainProduct){
				intent.setClass(this, ProductDetailsActivity.class);
				intent.putExtra("productId", mainProduct.getProductId());
				startActivity(intent);
			}
			break;
		case R.id.more_produce:
			openActivity(ProductListActivity.class);
			break;
		case R.id.sel_city:
			// The last known coordinates go to the city list, which returns a choice through
			// onActivityResult with REQUEST_CITY.
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			
			intent.setClass(this, CityListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CITY);
			break;
		case R.id.rl_search:
			 openActivity(SearchByTagActivity.class);
		     break;
		case R.id.qr_code:
			openActivity(QRcodeCaptureActivity.class);
			break;
		case R.id.subject1:
			// Each subject case guards the index it reads; subject2 needs at least two entries and
			// subject3 at least three.
			if(subjects == null || subjects.size() == 0){
				break;
			}
			
			// The subject type string is compared with ThemeType constant names: SCENIC, HOTEL and
			// PRODUCT open their theme screens with the ID as a string, and LINK opens a web page.
			if(ThemeType.SCENIC.name().equals(subjects.get(0).getSubjectType())){
				intent.setClass(this, ThemeScenicDetailsActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(0).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if(ThemeType.HOTEL.name().equals(subjects.get(0).getSubjectType())){
				intent.setClass(this, ThemeDescActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(0).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if(ThemeType.PRODUCT.name().equals(subjects.get(0).getSubjectType())){
				intent.setClass(this, ThemeProductActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(0).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.LINK.name().equals(subjects.get(0).getSubjectType())){
				String linkUrl = subjects.get(0).getLinkUrl();
				// A LINK subject with a null or empty URL opens nothing.
				if (null == linkUrl || linkUrl.equals("")) {
					break;
				}
				intent.setClass(this, WebActivity.class);
				intent.putExtra("url", linkUrl);
				startActivity(intent);
			}
			break;
		case R.id.subject2:
			// Same dispatch as subject1, using the second subject.
			if(subjects == null || subjects.size() < 2){
				break;
			}
			
			if(ThemeType.SCENIC.name().equals(subjects.get(1).getSubjectType())){
				intent.setClass(this, ThemeScenicDetailsActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(1).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.HOTEL.name().equals(subjects.get(1).getSubjectType())){
				intent.setClass(this, ThemeDescActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(1).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.PRODUCT.name().equals(subjects.get(1).getSubjectType())){
				intent.setClass(this, ThemeProductActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(1).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.LINK.name().equals(subjects.get(1).getSubjectType())){
				String linkUrl = subjects.get(1).getLinkUrl();
				if (null == linkUrl || linkUrl.equals("")) {
					break;
				}
				intent.setClass(this, WebActivity.class);
				intent.putExtra("url", linkUrl);
				startActivity(intent);
			}
			break;
		case R.id.subject3:
			// Same dispatch as subject1, using the third subject.
			if(subjects == null || subjects.size() < 3){
				break;
			}
			
			if(ThemeType.SCENIC.name().equals(subjects.get(2).getSubjectType())){
				intent.setClass(this, ThemeScenicDetailsActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(2).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.HOTEL.name().equals(subjects.get(2).getSubjectType())){
				intent.setClass(this, ThemeDescActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(2).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.PRODUCT.name().equals(subjects.get(2).getSubjectType())){
				intent.setClass(this, ThemeProductActivity.class);
				bundle.putString("subjectId", String.valueOf(subjects.get(2).getSubjectId()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			if(ThemeType.LINK.name().equals(subjects.get(2).getSubjectType())){
				String linkUrl = subjects.get(2).getLinkUrl();
				if (null == linkUrl || linkUrl.equals("")) {
					break;
				}
				intent.setClass(this, WebActivity.class);
				intent.putExtra("url", linkUrl);
				startActivity(intent);
			}
			break;
		case R.id.more_subject:
			bundle.putString("FRAGMENT_FLAG", "FindMoreThemeFragment");
			openActivity(TravelsAndThemeListActivity.class, bundle);
			break;
		case R.id.more_scenic:
			openActivity(ScenicSpotActivity.class);
			break;
		case R.id.more_travel:
			bundle.putString("FRAGMENT_FLAG", "FindMoreTravelsFragment");
			openActivity(TravelsAndThemeListActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed choice from the city picker is handled; any other result is ignored.
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
			int cityId = data.getIntExtra("cityId", -1);
			String name = data.getStringExtra("cityName");
			// A missing cityId extra yields the default -1, so a result without both ID and name
			// changes nothing.
			if (cityId > -1 && null != name) {
				cityName.setText(name);
				preferencesOperate.writeSharedPreferences("locationCityId",
						cityId);
				preferencesOperate.writeSharedPreferences("locationCityName",
						name);
				initData();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner thread's loop and the countdown so neither keeps updating views after
		// destruction.
		isLoop = false;
		countDownTimer.cancel();
	}
	
	/***
	 * 抢购倒计时
	 * **/
	class MyCountDownTimer extends CountDownTimer{

		/**
		 * Ticks every countDownInterval milliseconds (1000 here) until millisInFuture has elapsed.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Hides the countdown row when the sale time runs out.
		 */
		@Override
		public void onFinish() {
			countLayout.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining milliseconds into days, hours, minutes and seconds by treating
			// them as a GMT time since the epoch.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(millisUntilFinished));
			// GMT removes the local zone offset, so 0 ms reads as day-of-year 1 at 00:00:00.
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Day-of-year starts at 1, so one is subtracted; for example, 90,061,000 ms gives day
			// 1, hour 1, minute 1, second 1.
			int day = calendar.get(Calendar.DAY_OF_YEAR) - 1;
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int seconds = calendar.get(Calendar.SECOND);

			// Each value fills two digit cells: a two-digit value is split by character, otherwise
			// "0" goes in the first cell and the value in the second, so 5 shows as 0 and 5.
			char[] dayChar = String.valueOf(day).toCharArray();
			if(dayChar.length == 2){
				day1.setText(String.valueOf(dayChar[0]));
				day2.setText(String.valueOf(dayChar[1]));
			}else{
				day1.setText("0");
				day2.setText(String.valueOf(day));
			}
			
			char[] hourChar = String.valueOf(hour).toCharArray();
			if(hourChar.length==2){
				hour1.setText(String.valueOf(hourChar[0]));
				hour2.setText(String.valueOf(hourChar[1]));
			}else{
				hour1.setText("0");
				hour2.setText(String.valueOf(hour));
			}
			
			char[] minuteChar = String.valueOf(minute).toCharArray();
			if(minuteChar.length==2){
				minute1.setText(String.valueOf(minuteChar[0]));
				minute2.setText(String.valueOf(minuteChar[1]));
			}else{
				minute1.setText("0");
				minute2.setText(String.valueOf(minute));
			}
			
			char[] secondChar = String.valueOf(seconds).toCharArray();
			if(secondChar.length==2){
				second1.setText(String.valueOf(secondChar[0]));
				second2.setText(String.valueOf(secondChar[1]));
			}else{
				second1.setText("0");
				second2.setText(String.valueOf(seconds));
			}
		}
		
	}
}
