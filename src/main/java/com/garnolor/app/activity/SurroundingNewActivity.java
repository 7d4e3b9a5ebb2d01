/*
 * Shows a city's surroundings page: it asks the server for the index data of one city id and fills
 * a row of city tabs, a theme grid, a scenic grid and a horizontal strip of selection cards.
 * onCreate reads the stored city, initView wires the two grids, and initData sends the request;
 * its callback parses each JSON field and shows or hides the matching section. The city tabs are
 * built only when isfirstInitCity is true, so a later reload for another city keeps them. Tab
 * clicks and the popup city grid both change cityId and call initData again. The tabs in
 * titleMenuList and the checked flags in cityList are kept in step by index.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.SurroundindNewCityAdapter;
import com.garnolor.app.adapter.SurroundingNewCatalogAdapter;
import com.garnolor.app.adapter.SurroundingNewGoingListAdapter;
import com.garnolor.app.beam.Catalog;
import com.garnolor.app.beam.City;
import com.garnolor.app.beam.GoingList;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurroundingNewActivity extends BaseFragmentActivity {

	private ScrollView scrollview;// 模块化view

	private LinearLayout ll_selectionList;
	private LinearLayout ll_selection;// 模块：精选容器
	private HorizontalScrollView hscroll;

	private RelativeLayout rl_title_surrounding;

	private LinearLayout ll_topMenu;
	private LinearLayout ll_theme;// 模块：热门主题
	private LinearLayout ll_scenic;// 模块：景点门票

	private TextView text_theme_title; // 模块：热门主题标题
	private TextView text_scenic_title; // 模块：景点门票标题

	private MyGridView gvTheme;// 热门主题
	private MyGridView gvScenic;// 景点门票

	private ImageButton img_btn_more;// 更多

	private PopupWindow popupWindow;
	/**
	 * City entries from the first response after a reset; the tabs, the popup grid and the checked
	 * flags all index into this same list.
	 */
	private ArrayList<City> cityList;
	private ArrayList<Catalog> catalogList;
	private ArrayList<GoingList> goingList;
	private ArrayList<HomeItem> selectionList;

	/**
	 * Tab buttons in the same order as cityList, so index i refers to the same city in both lists.
	 */
	private ArrayList<RadioButton> titleMenuList;
	private SurroundindNewCityAdapter surroundindNewCityAdapter;
	private SurroundingNewCatalogAdapter surroundingNewCatalogAdapter;
	private SurroundingNewGoingListAdapter surroundingNewGoingListAdapter;
	/**
	 * Screen width in pixels; it sizes the city tabs and the selection images.
	 */
	private int width;
	/**
	 * Display height in pixels; it sizes the popup city grid.
	 */
	private int height;

	private PreferencesOperate preferencesOperate;
	/**
	 * Last stored city name seen; onResume compares it with the stored value to detect a change of
	 * location.
	 */
	private String locationName = "";
	/**
	 * City id sent with every index request; tab and popup clicks overwrite it before reloading.
	 */
	private int cityId;

	/**
	 * While true, the next response rebuilds the city tabs; initCityData sets it back to false.
	 */
	private boolean isfirstInitCity = true; // 首次加载城市标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrounding_new);

		preferencesOperate = new PreferencesOperate(this);

		locationName = preferencesOperate.readString("locationCityName");
		cityId = preferencesOperate.readInt("locationCityId");

		// The width comes from SystemUtils and the height from the default display's metrics.
		width = SystemUtils.getScreenWidth(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;

		// initView must run before initData, because the response callback fills adapters and
		// layouts that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		rl_title_surrounding = (RelativeLayout) findViewById(R.id.rl_title_surrounding);

		// 精选
		ll_selection = (LinearLayout) findViewById(R.id.ll_selection);
		// 城市选项
		ll_topMenu = (LinearLayout) findViewById(R.id.ll_topMenu);
		titleMenuList = new ArrayList<RadioButton>();

		// 热门主题
		ll_theme = (LinearLayout) findViewById(R.id.ll_theme);
		// 标题
		text_theme_title = (TextView) findViewById(R.id.text_theme_title);
		// 适配器
		gvTheme = (MyGridView) findViewById(R.id.gvTheme);
		surroundingNewCatalogAdapter = new SurroundingNewCatalogAdapter(this,
				R.layout.item_surround_new_catalog);
		gvTheme.setAdapter(surroundingNewCatalogAdapter);
		gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position indexes catalogList, the same list the adapter received via
				// setItems, so the click matches the item shown.
				int catalogId = catalogList.get(position).getCatalogId(); // 首页热门主题数据实体
				Intent intent = new Intent();
				intent.setClass(SurroundingNewActivity.this,
						SurroundingNewDetailsActivity.class);
				intent.putExtra("catalogId", catalogId);
				intent.putExtra("cityId",cityId);
				// The receiving activity reads these three extra keys exactly as written here.
				intent.putExtra("titeName",catalogList.get(position).getName());
				startActivity(intent);
			}
		});

		// 景点门票
		ll_scenic = (LinearLayout) findViewById(R.id.ll_scenic);
		// 标题
		text_scenic_title = (TextView) findViewById(R.id.text_scenic_title);
		// 适配器
		gvScenic = (MyGridView) findViewById(R.id.gvScenic);
		surroundingNewGoingListAdapter = new SurroundingNewGoingListAdapter(
				this, R.layout.item_surround_new_catalog);
		gvScenic.setAdapter(surroundingNewGoingListAdapter);
		gvScenic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The view type here is a string; only SCENIC and SUBJECT open a screen, and any
				// other value does nothing on click.
				String viewType = goingList.get(position).getViewType();

				if (viewType.equals("SCENIC")) {

					// 点击跳转景区详情
					Intent intent = new Intent();
					int scenicId = goingList.get(position).getViewData()
							.getScenicId();
					Bundle bundle = new Bundle();
					intent.setClass(SurroundingNewActivity.this,
							ScenicDetailsActivity.class);
					bundle.putInt("scenicId", scenicId);
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (viewType.equals("SUBJECT")) {
					int subjectId = goingList.get(position).getViewData()
							.getSubjectId();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(SurroundingNewActivity.this,
							ThemeProductActivity.class);
					// The subject id is passed as a String, while the scenic branch passes its id
					// as an int.
					bundle.putString("subjectId", String.valueOf(subjectId));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// 精选列表容器
		ll_selectionList = (LinearLayout) findViewById(R.id.ll_selectionList);
		// 水平滚动
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A different stored city name means the location was changed elsewhere, so the tabs are
		// cleared and rebuilt from a fresh response.
		if (!preferencesOperate.readString("locationCityName").equals(
				locationName)) {
			isfirstInitCity = true;

			locationName = preferencesOperate.readString("locationCityName");
			cityId = preferencesOperate.readInt("locationCityId");
			ll_topMenu.removeAllViews();
			initData();
		}
	}

	private void initData() {
		// A new API object is created for each request.
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getSurroundingIndex(cityId, new ApiCallBack() {

			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String data) {

				Gson gson = new Gson();
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(data);
					String cityListStr = jsonObject.optString("cityList");
					// City tabs are parsed only on the first load after a reset; reloads caused by
					// tab or popup clicks skip this block and keep the existing tabs.
					if (isfirstInitCity) {// 标题
						cityList = gson.fromJson(cityListStr,
								new TypeToken<ArrayList<City>>() {
								}.getType());
						if (cityList != null) {
							initCityData();
						}
					}

					String catalogListStr = jsonObject.optString("catalogList");// 主题
					catalogList = gson.fromJson(catalogListStr,
							new TypeToken<ArrayList<Catalog>>() {
							}.getType());
					// An empty or missing array hides the theme section instead of showing an
					// empty grid.
					if (catalogList != null && catalogList.size() > 0) {
						surroundingNewCatalogAdapter.setItems(catalogList);
						surroundingNewCatalogAdapter.notifyDataSetChanged();
						ll_theme.setVisibility(View.VISIBLE);
					} else {
						ll_theme.setVisibility(View.GONE);
					}

					String goingListStr = jsonObject.optString("goingList");// 景区
					goingList = gson.fromJson(goingListStr,
							new TypeToken<ArrayList<GoingList>>() {
							}.getType());
					// Same rule for the scenic section: shown only when at least one item arrived.
					if (goingList != null && goingList.size() > 0) {
						surroundingNewGoingListAdapter.setItems(goingList);
						surroundingNewGoingListAdapter.notifyDataSetChanged();
						ll_scenic.setVisibility(View.VISIBLE);
					} else {
						ll_scenic.setVisibility(View.GONE);
					}

					String selectionListStr = jsonObject
							.optString("selectionList");// 精选
					selectionList = gson.fromJson(selectionListStr,
							new TypeToken<ArrayList<HomeItem>>() {
							}.getType());
					// The selection strip is rebuilt from scratch only when items are present;
					// otherwise the whole block is hidden.
					if (selectionList != null && selectionList.size() > 0) {

						initSelectionList();
						ll_selection.setVisibility(View.VISIBLE);
					} else {
						ll_selection.setVisibility(View.GONE);
					}

					Log.i("aa", "1");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 加载城市标签
	private void initCityData() {

		// The flag is cleared first, so later responses for other cities leave these tabs alone.
		isfirstInitCity = false;
		titleMenuList.clear();
		ll_topMenu.removeAllViews();

		ll_topMenu.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		menuLinerLayoutParames.gravity = Gravity.CENTER_VERTICAL;

		RadioButton radioMenu;
		// Five tabs share the screen width after an 84-pixel reserve; with width 1080 each tab is
		// (1080 - 84) / 5 = 199 pixels.
		int radioWidth = (width - 84) / 5;

		for (int i = 0; i < cityList.size(); i++) {
			radioMenu = (RadioButton) View.inflate(this,
					R.layout.item_surround_new_city_tag, null);
			// This index tag is replaced by the city id further down, so the click handler below
			// compares city ids.
			radioMenu.setTag(i);
			radioMenu.setWidth(radioWidth);

			radioMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Matches the clicked tab's tag against every tab's tag and sets the cityList
					// flag at the same index, so the popup grid shows the same choice.
					for (int i = 0; i < titleMenuList.size(); i++) {
						if (titleMenuList.get(i).getTag().toString()
								.equals(v.getTag().toString())) {
							titleMenuList.get(i).setChecked(true);
							cityList.get(i).setChenked(true);
						} else {
							titleMenuList.get(i).setChecked(false);
							cityList.get(i).setChenked(false);
						}
					}
					// The tag holds the city id, so its text is parsed back into the id for the
					// next request.
					cityId = new Integer(v.getTag().toString());

					// Reloads the sections for the chosen city; isfirstInitCity is already false,
					// so the tabs stay as they are.
					initData();
				}
			});

			radioMenu.setText(cityList.get(i).getName());
			// 标签最终保存城市ID，点击时据此切换城市
			radioMenu.setTag(cityList.get(i).getCityId());
			// The first city starts checked on each rebuild, whichever cityId was requested.
			if (i == 0) {
				radioMenu.setChecked(true);
				cityList.get(i).setChenked(true);
			}
			titleMenuList.add(radioMenu);

			// All tabs are added with one shared LayoutParams object: equal weight, vertically
			// centred.
			ll_topMenu.addView(radioMenu, menuLinerLayoutParames);
		}
	}

	private void initSelectionList() {
		ImageLoader imgLoader = new ImageLoader(this);
		// Old cards are removed so that a reload replaces the strip instead of appending to it.
		ll_selectionList.removeAllViews();

		if (selectionList != null && selectionList.size() > 0) {
			for (int i = 0; i < selectionList.size(); i++) {// 周边页面
				final HomeItem item = selectionList.get(i); // 首页精选数据实体
				View view = getLayoutInflater().inflate(
						R.layout.layout_search_result_item, null);
				view.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 5dp right margin spaces the cards inside the horizontal strip.
				layoutParams.setMargins(0, 0,
						SystemUtils.dip2px(SurroundingNewActivity.this, 5), 0);
				view.setLayoutParams(layoutParams);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// HOTEL opens the hotel details and PRODUCT the product details; any other
						// view type does nothing on click.
						if (ViewType.HOTEL.equals(item.getViewType())) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setClass(SurroundingNewActivity.this,
									HotelDetailsActivity.class);
							bundle.putInt("hotelId", item.getViewData()
									.getHotelId()); // 设置Id
							intent.putExtras(bundle);
							startActivity(intent);
						}
						if (ViewType.PRODUCT.equals(item.getViewType())) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setClass(SurroundingNewActivity.this,
									ProductDetailsActivity.class);
							bundle.putInt("productId", item.getViewData()
									.getProductId());
							intent.putExtras(bundle);

							startActivity(intent);
						}
					}
				});
				TextView priceTv = (TextView) view.findViewById(R.id.price); // 设置价格
				priceTv.setVisibility(View.VISIBLE);
				// The minimum price is truncated to an int; for example, 199.5 gives "￥199起".
				String price = "￥" + (int) item.getViewData().getMinPrice()
						+ "起";
				SpannableString spanString = new SpannableString(price);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(
						SystemUtils.dip2px(this, 12));
				AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(
						SystemUtils.dip2px(this, 12));
				// The currency sign (index 0) and the final character are set to a 12dp absolute
				// size, and the digits keep the view's own size.
				spanString.setSpan(span, 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(span2, price.length() - 1, price.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceTv.setText(spanString);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.theme_pic);
				ViewGroup.LayoutParams para;

				para = imageView.getLayoutParams(); // 随屏幕大小变化的图片
				// The image is the screen width minus 30dp, at a 5:3 ratio; with width 1080 and
				// 30dp = 90px that gives 990 by 594.
				para.height = (width - SystemUtils.dip2px(this, 30)) * 3 / 5;
				para.width = width - SystemUtils.dip2px(this, 30);
				imageView.setLayoutParams(para);
				imgLoader.loadImage(selectionList.get(i).getViewData()
						.getPictureUrl(), imageView, true, false, true);

				TextView titleTv = (TextView) view.findViewById(R.id.title);
				String title;
				String subTitle;
				// Hotels take their name and subtitle from the hotel fields, and every other type
				// uses the product name and subtitle.
				if (selectionList.get(i).getViewType().name().equals("HOTEL")) {// 构建酒店精选
					title = selectionList.get(i).getViewData().getName();
					subTitle = selectionList.get(i).getViewData().getSubTitle();
				} else {
					title = selectionList.get(i).getViewData().getProductName();
					subTitle = selectionList.get(i).getViewData()
							.getProductSubtitle();
				}

				titleTv.setText(title);

				TextView subTitleTv = (TextView) view
						.findViewById(R.id.sub_title); // 设置子标题
				subTitleTv.setText(subTitle);

				ll_selectionList.addView(view);
			}
		}
	}

	private void showPopupWindow() {
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_popwindow_surrounding_new, null);
		GridView g_city = (GridView) linearLayout.findViewById(R.id.g_city);
		// The grid fills the display below a 160dp allowance and the status bar; with height 1920,
		// 160dp = 480 and a status bar of 72, it is 1920 - 480 - 72 + 1 = 1369 pixels.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height - SystemUtils.dip2px(SurroundingNewActivity.this, 160)-getStatusBarHeight()+1);
		layoutParams.setMargins(0,SystemUtils.dip2px(SurroundingNewActivity.this,15),0,0);
		g_city.setLayoutParams(layoutParams);

		surroundindNewCityAdapter = new SurroundindNewCityAdapter(this,
				R.layout.item_surround_new_city);
		g_city.setAdapter(surroundindNewCityAdapter);
		// The adapter gets the shared cityList, so the checked flags set by tab clicks are visible
		// here.
		surroundindNewCityAdapter.setItems(cityList);
		g_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is applied to both cityList and titleMenuList, which relies on the
				// tabs having been built in cityList order.
				for (int i = 0; i < cityList.size(); i++) {
					if (i == position) {
						cityList.get(i).setChenked(true);
					} else {
						cityList.get(i).setChenked(false);
					}
				}
				for (int i = 0; i < titleMenuList.size(); i++) {
					if (i == position) {
						titleMenuList.get(i).setChecked(true);
					} else {
						titleMenuList.get(i).setChecked(false);
					}
				}
				surroundindNewCityAdapter.notifyDataSetChanged();
				// The popup closes first, then the tab strip scrolls to the chosen tab, and then
				// the data for that city is reloaded.
				popupWindow.dismiss();
				hscrollScrollTo(position);
				cityId = cityList.get(position).getCityId();
				initData();
			}
		});
		surroundindNewCityAdapter.notifyDataSetChanged();

		// A new popup is built on each open; passing true makes it focusable.
		popupWindow = new PopupWindow(linearLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		linearLayout.findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);
		// Anchored directly below the title bar.
		popupWindow.showAsDropDown(rl_title_surrounding);
	}

	public int getStatusBarHeight(){
		int result=0;
		// getIdentifier returns 0 when the platform lacks this dimension, so the method then
		// returns 0.
		int resourceId=getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId>0){
			result=getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Dispatches by view id: the search button opens tag search, and the more button opens the
	 * city popup.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_serach:
			Intent intent = new Intent();
			intent.setClass(this, SearchByTagActivity.class);
			startActivity(intent);
			break;
		case R.id.rr_img_btn_more:
			showPopupWindow();
			break;
		}
	}

	/**
	 * 自动滚动HorizontalScrollView
	 * 
	 * @param position
	 */
	private void hscrollScrollTo(int position) {
		// Scrolls the strip so that the chosen tab's left edge is at the start; the position must
		// be a valid child index of ll_topMenu.
		hscroll.smoothScrollTo(ll_topMenu.getChildAt(position).getLeft(), 0);
	}

}
