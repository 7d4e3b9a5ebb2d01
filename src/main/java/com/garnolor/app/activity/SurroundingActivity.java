/*
 * Shows outing hotels near the stored location city: an outing type radio menu, an auto-scrolling
 * banner pager, four filter checkboxes, and a pull-to-refresh hotel list paged ten at a time.
 * setData sends every current filter to one request that fills the banners and the first hotel
 * page, and builds the type menu only on its first answer after isFirst is set. Each filter
 * checkbox first fetches its options, then shows them in a full-screen popup. Picking an option
 * updates the filter fields and the checkbox label, then reloads page 1 through
 * getRecommendsHotels. isPullUp, notContinue and pagenum are shared by the paging listener and
 * both response handlers, and a location change seen in onResume resets all of them.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.RecommendHotelAdapter;
import com.garnolor.app.adapter.SurroundBannerPagerAdapter;
import com.garnolor.app.adapter.SurroundDriveAdapter;
import com.garnolor.app.adapter.SurroundSortDialogAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.beam.OutingType;
import com.garnolor.app.beam.SurroundBeam;
import com.garnolor.app.beam.SurroundSort;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.view.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SurroundingActivity extends BaseFragmentActivity{
	
	private TextView mainTitle;
	//标题菜单列表
	private ArrayList<RadioButton> titleMenuList;
	
	/**
	 * Its ListView carries headerViewWithBanner, so banner, filter bar and empty-state text scroll
	 * together with the hotel rows.
	 */
	private PullToRefreshListView hotelList;
	private RecommendHotelAdapter hotelAdapter;
	private ArrayList<Hotel> hotels;
	
	//banner滚条
	private ViewPager viewPager;
	private View headerViewWithBanner;
	private CirclePageIndicator page_indicator;
	private ArrayList<HotelPicture> banners;
	private SurroundBannerPagerAdapter pagerAdapter;
	
	private TextView img_nothingempty;//没有找到无结果的空白空间
	//筛选条控件
	private LinearLayout menuLinerLayout;
	private HorizontalScrollView hscroll;
	private CheckBox check_sort;
	private CheckBox check_city;
	private CheckBox check_scenic;
	private CheckBox check_Distance;
	private FrameLayout banner_layout;
	private TextView title_hotel;
	private PopupWindow popupWindow;
	
	private PreferencesOperate preferencesOperate;
	
	/**
	 * True while the latest request is a load-more page, so its result is appended instead of
	 * replacing the list; only reSetPullPageDefault clears it.
	 */
	private boolean isPullUp=false;
	/**
	 * Set when a load-more page comes back with fewer than 10 hotels; it then blocks further
	 * load-more requests.
	 */
	private boolean notContinue=false;
	
	private int pagenum=1;
	private int outingTypeId=0;				//出游分类id
	private String sort="";					//排序
	private int cityId=0;					//目的地
	private int scenicId=0;
	/**
	 * -1 is the value sent while no drive range is chosen; the drive popup and each city or scenic
	 * pick restore it.
	 */
	private int minDistance = -1;			//最小里程
	private int maxDistance = -1;			//最大里程
	/**
	 * Lets setData build the outing type menu only from its first response, so later filter
	 * reloads keep the user's checked button.
	 */
	private boolean isFirst = true;
	/**
	 * City name in use at the last load; onResume compares it with the stored name to detect a
	 * location change.
	 */
	private String locationName="";
	
	private SimpleAdapter sortAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrounding);
		preferencesOperate = new PreferencesOperate(this);
		initView();
		// Read after setData's caller path is ready but before the first request, so onResume does
		// not treat the first resume as a city change.
		locationName=preferencesOperate.readString("locationCityName");
		setData();

        // 设定banner滚动
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass waits 2 seconds, then asks the main-thread handler to turn the page;
                // onDestroy clears isLoop so the loop ends after its current sleep.
                while (isLoop) {
                    SystemClock.sleep(2 * 1000);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
	}

    private boolean isLoop = true;      // 注销banner滚动线程
    /**
     * Runs on the main thread, the only place the ViewPager may be touched. Example: with 3
     * banners count is 2, so page 2 wraps to 0 and pages 0 and 1 step forward by one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = viewPager.getCurrentItem();
            int count = banners.size() - 1;
            if (index == count) {       // 到了最后一页则切回第一页
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(index + 1);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A changed location city resets every filter and its label to its defaults, and paging to
        // page 1. isFirst is set again so the outing type menu is rebuilt for the new city.
        if(!preferencesOperate.readString("locationCityName").equals(locationName)){
            isFirst=true;
            reSetPullPageDefault();
            locationName=preferencesOperate.readString("locationCityName");
            // The tag holds the city id that getCity compares against to mark the current city as
            // selected.
            check_city.setTag(preferencesOperate.readInt("locationCityId"));
            outingTypeId=0;				//出游分类id
            sort="";
            cityId=0;
            scenicId=0;
            minDistance = -1;			//最小里程
            maxDistance = -1;			//最大里程
            check_city.setText("目的城市");
            check_scenic.setText("景区");
            check_Distance.setText("车程");
            check_city.setTag(preferencesOperate.readInt("locationCityId"));
            hotels.clear();
            setData();
        }
    }

	private void initView(){
		titleMenuList=new ArrayList<RadioButton>();
		headerViewWithBanner=getLayoutInflater().inflate(R.layout.layout_surrounding_head_item, null);
		mainTitle=(TextView)findViewById(R.id.title_tv);
		img_nothingempty=(TextView)headerViewWithBanner.findViewById(R.id.img_nothingempty);
		//筛选条控件
		menuLinerLayout=(LinearLayout)findViewById(R.id.ly_topMenu);
		title_hotel=(TextView)headerViewWithBanner.findViewById(R.id.title_hotel);
		check_sort=(CheckBox)headerViewWithBanner.findViewById(R.id.check_sort);
		check_city=(CheckBox)headerViewWithBanner.findViewById(R.id.check_city);
		check_scenic=(CheckBox)headerViewWithBanner.findViewById(R.id.check_scenic);
		// -1 is the scenic tag while no scenic spot is chosen, so getScenic marks no item of the
		// fetched list.
		check_scenic.setTag(-1);
		check_Distance=(CheckBox)headerViewWithBanner.findViewById(R.id.check_Distance);
		hscroll=(HorizontalScrollView)headerViewWithBanner.findViewById(R.id.hscroll);
		
		//banner滚条
		banner_layout=(FrameLayout)headerViewWithBanner.findViewById(R.id.banner_layout);
		viewPager=(ViewPager)headerViewWithBanner.findViewById(R.id.banner_pager);
		page_indicator=(CirclePageIndicator)headerViewWithBanner.findViewById(R.id.page_indicator);
		page_indicator.setPageColor(Color.parseColor("#ffffff"));
		page_indicator.setStrokeColor(Color.parseColor("#ffffff"));
		page_indicator.setSpacing(5);
		banners=new ArrayList<HotelPicture>();
		pagerAdapter=new SurroundBannerPagerAdapter(banners, getLayoutInflater());
		viewPager.setAdapter(pagerAdapter);
		page_indicator.setViewPager(viewPager);
		hotels=new ArrayList<Hotel>();
		hotelAdapter=new RecommendHotelAdapter(this, R.layout.list_item_hotels_recomend);
		hotelList =(PullToRefreshListView)findViewById(R.id.hotel_list);
		// The banner, filter bar and empty text belong to this header, which makes it a list row
		// ahead of every hotel.
		hotelList.getRefreshableView().addHeaderView(headerViewWithBanner);
		hotelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//友盟统计
				MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_HOTEL_LIST_ITEM_CLICK.name());
				Intent intent=new Intent();
	    		Bundle bundle=new Bundle();
	     		intent.setClass(SurroundingActivity.this,HotelDetailsActivity.class);
	     		// position also counts header rows; the hotels start two rows down, behind the
	     		// banner header and one more header row, so position 2 maps to hotels index 0.
	     		bundle.putInt("hotelId", hotels.get(position-2).getHotelId());
	     		intent.putExtras(bundle);
	     		startActivity(intent);
			}
		});

		
		hotelList.getRefreshableView().setAdapter(hotelAdapter);
		hotelList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});

		hotelList.setFocusable(false);

	}
	// 下拉刷新重置分页为默认值
	private void reSetPullPageDefault(){
		isPullUp=false;
		notContinue=false;
		pagenum=1;
	}
	
	/**
	 * Requests page pagenum with 10 hotels per page and the current filters. It is used both for
	 * load-more and for reloading page 1 after a filter is picked.
	 */
	private void getRecommendsHotels(){
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getSurroundindHotelList(outingTypeId, sort, cityId, scenicId, minDistance, maxDistance, pagenum, 10, new ApiCallBack() {
			
			@Override
			public void failed(int code, String message) {
				// Undoes the increment made by the load-more listener, so the next bottom scroll
				// retries the same page.
				if(isPullUp){
					pagenum--;
				}
			}
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				HotelList page=gson.fromJson(result,HotelList.class);
				// A fresh load replaces the list and reopens paging. Example: pagenum 3 answering
				// with 4 hotels sets notContinue, so no page 4 is requested.
				if(!isPullUp){
					notContinue=false;
					hotels.clear();
				}else if(page!=null){
					if(page.hotelList.size()<10){
						notContinue=true;
					}
				}
				if(page!=null&&page.hotelList.size()>0){
					hotels.addAll(page.hotelList);
				}
				// Checked after merging, so an empty load-more page still shows the earlier hotels
				// instead of the empty text.
				if(hotels.size()<=0){
					img_nothingempty.setVisibility(View.VISIBLE);
					title_hotel.setVisibility(View.GONE);
				}else{
					img_nothingempty.setVisibility(View.GONE);
					title_hotel.setVisibility(View.VISIBLE);
				}
				hotelAdapter.setItems(hotels);
				hotelAdapter.notifyDataSetChanged();
				hotelList.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Reloads banners and the first hotel page for the current filters, then registers the paging
	 * and refresh listeners; calling it again replaces those listeners.
	 */
	private void setData(){
		mainTitle.setText("出游 · "+preferencesOperate.readString("locationCityName"));
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getSurroundindTypeDetail(outingTypeId, sort, cityId, scenicId, minDistance, maxDistance, new ApiCallBack() {
			
			@Override
			public void failed(int code, String message) {
			}
			
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				SurroundBeam surroundlist = gson.fromJson(result, SurroundBeam.class);
				// isFirst is cleared before the menu is built, so later reloads keep the current
				// radio buttons.
				if(isFirst){
					isFirst=false;
					setTitleMenu(surroundlist.getOutingTypeList());			//设定筛选按钮列表
				}
				// The banner list is cleared and refilled in place because both the pager adapter
				// and the scroll handler read this same list.
				ArrayList<HotelPicture> tempBanners=surroundlist.getRecommendHotelList();
				banners.clear();
				if(tempBanners!=null&&tempBanners.size()>0){
					banners.addAll(tempBanners);
					banner_layout.setVisibility(View.VISIBLE);
				}else{
					banner_layout.setVisibility(View.GONE);
				}
				pagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(0);

				
				ArrayList<Hotel> tempHotels=surroundlist.getHotelList();
				if(tempHotels!=null&&tempHotels.size()>0){
					img_nothingempty.setVisibility(View.GONE);
					title_hotel.setVisibility(View.VISIBLE);
				}else{
					img_nothingempty.setVisibility(View.VISIBLE);
					title_hotel.setVisibility(View.GONE);
				}
				// Same merge as in getRecommendsHotels; after a refresh or filter pick isPullUp is
				// false, so the list is replaced.
				if(!isPullUp){
					notContinue=false;
					hotels.clear();
				}else if(tempHotels!=null){
					if(tempHotels.size()<10){
						notContinue=true;
					}
				}
				if(tempHotels!=null&&tempHotels.size()>0){
					hotels.addAll(tempHotels);
				}
				hotelAdapter.setItems(hotels);
				hotelAdapter.notifyDataSetChanged();
				hotelList.getRefreshableView();
			}
		});
		// Load-more starts when the list is scrolled to its last row; see lastItemVisibleListener.
		hotelList.setOnLastItemVisibleListener(lastItemVisibleListener);

		hotelList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down goes back to page 1 before reloading with the filters already chosen.
				reSetPullPageDefault();
				setData();
				hotelList.onRefreshComplete();
			}
		});

	}
	

	/**
	 * Prepends an "all" entry with id 0 to the server's types, then adds one radio button per
	 * entry to the top menu bar in that order.
	 */
	private void setTitleMenu(ArrayList<OutingType> menus) {
		titleMenuList.clear();
		ArrayList<OutingType> mylist=new ArrayList<OutingType>();
		OutingType outingType =new OutingType();
		outingType.setOutingTypeName("全部分类");
		outingType.setOutingTypeId(0);
		mylist.add(outingType);
		mylist.addAll(menus);
		menuLinerLayout.removeAllViews();
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Weight 1 with a 30 px left margin spreads the buttons across the bar, centered
		// vertically.
		LinearLayout.LayoutParams menuLinerLayoutParames =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		menuLinerLayoutParames.setMargins(30, 0, 0, 0);
		menuLinerLayoutParames.gravity=Gravity.CENTER_VERTICAL;
		for(int i=0;i<mylist.size();i++){
			RadioButton radioMenu =(RadioButton) View.inflate(this,
					R.layout.surrounding_title_menu_tag, null);
			// This index tag is replaced below by the outing type id, which is what the click
			// handler reads.
			radioMenu.setTag(i);
			radioMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//友盟统计
					MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_CLASSIFY_CLICK.name());
					reSetPullPageDefault();
					// The tag now holds the outing type id, so the "all" button sends 0.
					outingTypeId=Integer.parseInt(v.getTag().toString());
					setData();
					// Buttons are checked by hand because they sit in a plain LinearLayout, not a
					// RadioGroup; only the button whose tag matches the clicked one stays checked.
					for(int i=0;i<titleMenuList.size();i++){
						if(titleMenuList.get(i).getTag().toString().equals(v.getTag().toString())){
							titleMenuList.get(i).setChecked(true);
						}else{
							titleMenuList.get(i).setChecked(false);
						}
					}
					
				}
			});
			radioMenu.setText(mylist.get(i).getOutingTypeName());
			radioMenu.setTag(mylist.get(i).getOutingTypeId());
			// The "all" button starts checked, matching outingTypeId 0.
			if(i==0){
				radioMenu.setChecked(true);
			}
			titleMenuList.add(radioMenu);
			menuLinerLayout.addView(radioMenu, menuLinerLayoutParames);
		}
			
	}
	
	/**
	 * Replaces any open popup with a new one for this data, anchored below the tapped view.
	 */
	private void showPopWindow(View v, List<SurroundSort> data) {
		  	getPopupWindow(v, data);
	        this.popupWindow.showAsDropDown(v);
	}
	 private void getPopupWindow(View v, List<SurroundSort> data){
		 // Every tap builds a new popup from the data just fetched, also after Back closed the
		 // last one without nulling the field.
		 if(null != popupWindow){
	        	this.popupWindow.dismiss();
	        }
	        	initPopuptWindow(v, data);
	        	
		 
	 }
	 
	/**
	 * Dispatches by view id: search opens the tag search screen, and each filter checkbox resets
	 * paging to page 1 and then shows its options.
	 */
	public void Onclick(View v) {
		switch (v.getId()) {
        case R.id.img_serach:
        	//友盟统计
        	MobclickAgent.onEvent(this, YoumengEvents.NEARBY_SEARCH_CLICK.name());
        	Intent intent=new Intent();
        	intent.setClass(this, SearchByTagActivity.class);
        	startActivity(intent);
        	break;
        case R.id.check_sort:
        	//友盟统计
        	MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_DEFAULT_DIALOG_CLICK.name());
            reSetPullPageDefault();
			List<SurroundSort> surroundSortList = new ArrayList<SurroundSort>();
        	// Each entry is "value,label": value goes into the sort request, label is shown. An
        	// entry is marked selected when its label equals the current checkbox text.
        	String[] maps={"default,默认排序","minPrice,价格最低","maxPrice,价格最高","sale,销量优先","nearBy,离我最近"};
        	for(int i=0;i<maps.length;i++){
				SurroundSort surround = new SurroundSort();
				String[] mapStr = maps[i].split(",");
        		surround.setName(mapStr[1]);
				surround.setValue(mapStr[0]);
				surroundSortList.add(surround);
				if(mapStr[1].equals(check_sort.getText().toString())){
					surround.setSelected(true);
				}else{
					surround.setSelected(false);
				}

        	}
			showPopWindow(v, surroundSortList);
			break;
		case R.id.check_city:
			//友盟统计
			MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_CITY_DIALOG_CLICK.name());
            reSetPullPageDefault();
            getCity(v);
			break;
        case R.id.check_scenic:
        	//友盟统计
        	MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_SCENIC_DIALOG_CLICK.name());
            reSetPullPageDefault();
            // Scenic spots are fetched for the city held in the city checkbox tag, falling back to
            // the stored location city id.
            getScenic(
            		check_city.getTag()==null?preferencesOperate.readInt("locationCityId"):(Integer)check_city.getTag()
            		,v);
            break;
        case R.id.check_Distance:
        	//友盟统计
        	MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_DISTANCE_DIALOG_CLICK.name());
            reSetPullPageDefault();
            getDriveList(v);
            break;
		}
	}
	  
	// 读取弹出框内容
	private void getDriveList(final View v){
		// Fetches the drive-time ranges, marks the one matching the checkbox label, and shows them
		// in the grid popup.
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getSurroundindDriveList(new ApiCallBack() {
			@Override
			public void failed(int code, String message) {}
			
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				Drive drivelist = gson.fromJson(result, Drive.class);
				for(int i=0; i<drivelist.driveList.size(); i++){
					String selectedDrive = check_Distance.getText().toString();
					// The placeholder label becomes an empty string, so while no range is chosen,
					// an item with an empty time description is the one marked.
					if(selectedDrive.equals("车程")){
						selectedDrive = "";
					}
					if(drivelist.driveList.get(i).getTimeDesc().equals(selectedDrive)){
						drivelist.driveList.get(i).setSelected(true);
					}else{
						drivelist.driveList.get(i).setSelected(false);
					}
				}
				showPopWindow(v, drivelist.driveList);
			}
		});
	}
	
	/**
	 * Fetches the destination cities and marks the one whose id equals the city checkbox tag; with
	 * no tag, no city is marked.
	 */
	private void getCity(final View v){
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getSurroundindCityList(new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				CityList cityList = gson.fromJson(result, CityList.class);
				for(int i=0; i<cityList.cityList.size(); i++){
					if(check_city.getTag() != null){
						if(cityList.cityList.get(i).getCityId() == (Integer)check_city.getTag()){
							cityList.cityList.get(i).setSelected(true);
						}else{
							cityList.cityList.get(i).setSelected(false);
						}
					}else{
						cityList.cityList.get(i).setSelected(false);
					}
				}
				showPopWindow(v, cityList.cityList);
			}
		});

	}
	class CityList{
		/**
		 * Gson fills this field from the JSON key of the same name.
		 */
		List<SurroundSort> cityList;
	}
	
	private void getScenic(int cityId,final View v){
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getSurroundindScenicList(cityId, new ApiCallBack() {
			
			@Override
			public void failed(int code, String message) {
				
			}
			
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				ScenicList scenicList = gson.fromJson(result,ScenicList.class);
				// A -1 tag, set at start and after every city pick, marks no scenic spot as
				// selected.
				for(int i=0; i<scenicList.scenicList.size(); i++){
					if(check_scenic.getTag() != null){
						if(scenicList.scenicList.get(i).getScenicId() == (Integer)check_scenic.getTag()){
							scenicList.scenicList.get(i).setSelected(true);
						}else{
							scenicList.scenicList.get(i).setSelected(false);
						}
					}else{
						scenicList.scenicList.get(i).setSelected(false);
					}
				}
				showPopWindow(v, scenicList.scenicList);
			}
		});
	}
	//景区类
	class ScenicList{
		/**
		 * Gson fills this field from the JSON key of the same name.
		 */
		List<SurroundSort> scenicList;
	}
	//车程类
	class Drive{
		/**
		 * Gson fills this field from the JSON key of the same name.
		 */
		List<SurroundSort> driveList;
	}
    /**
     * Builds the popup for v's data: drive ranges use a grid, every other filter uses a list. Each
     * item click stores the choice in the filter fields, reloads page 1 and dismisses the popup.
     */
    protected void initPopuptWindow(final View v, final List<SurroundSort> data) {
        // 车程使用网格弹出框，其余使用列表弹出框
        View popupWindow_view=null;
		if(v.getId()==R.id.check_Distance){
			//友盟统计
			MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_DISTANCE_SELECT_CLICK.name());
			popupWindow_view=getLayoutInflater().inflate(R.layout.layout_surround_drive_dialog, null, false);
        	GridView gv = (GridView) popupWindow_view.findViewById(R.id.gv_drive);
        	SurroundDriveAdapter  driveAdapter=new SurroundDriveAdapter(this,R.layout.layout_surround_drive_item);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox thisCheckBox=(CheckBox)v;
					// An item without a time description stands for no range: it restores the
					// placeholder label and -1 for both distances.
					if(data.get(position).getTimeDesc()!=null&&data.get(position).getTimeDesc().length()>0){
						thisCheckBox.setText(data.get(position).getTimeDesc());
						minDistance=data.get(position).getMinDistance();
						maxDistance=data.get(position).getMaxDistance();
					}else{
						thisCheckBox.setText("车程");
						minDistance=-1;
						maxDistance=-1;
					}
					// Paging was reset when the checkbox was tapped, so this request replaces the
					// list with page 1.
					getRecommendsHotels();
					popupWindow.dismiss();
					popupWindow=null;
					thisCheckBox.setChecked(false);
				}
        	});
        	gv.setAdapter(driveAdapter);
			driveAdapter.setItems(data);
			driveAdapter.notifyDataSetChanged();
			
		}else{
	        popupWindow_view=getLayoutInflater().inflate(R.layout.layout_surround_dialog, null, false);
	        ListView listView_dialog=(ListView)popupWindow_view.findViewById(R.id.listView_dialog);
	        SurroundSortDialogAdapter surroundSortDialogAdapter=new SurroundSortDialogAdapter(this,R.layout.surround_sort_list_item);
	        listView_dialog.setAdapter(surroundSortDialogAdapter);
			surroundSortDialogAdapter.setItems(data);
			surroundSortDialogAdapter.notifyDataSetChanged();
	        listView_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox thisCheckBox=(CheckBox)v;
					String name = data.get(position).getName();
					// Long names are cut for the narrow checkbox, e.g. a 6-character name keeps
					// its first 4 characters plus "...".
					if(name.length() > 4){
						name = name.substring(0,4)+"...";
					}
	        		thisCheckBox.setText(name);
	        		// Picking a city clears the scenic spot and drive range, since those options
	        		// depend on the city.
	        		if(v.getId()==R.id.check_city){
	        			//友盟统计
	        			MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_CITY_SELECT_CLICK.name());
	        			thisCheckBox.setTag(data.get(position).getCityId());
	        			cityId=data.get(position).getCityId();
	        			scenicId=0;
	        			minDistance=-1;
	        			maxDistance=-1;
	        			check_scenic.setText("景区");
	        			check_scenic.setTag(-1);
	        			check_Distance.setText("车程");
	        		}else if(v.getId()==R.id.check_scenic){
	        			//友盟统计
	        			MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_SCENIC_SELECT_CLICK.name());
	        			// A scenic pick keeps the city but clears the drive range.
	        			thisCheckBox.setTag(data.get(position).getScenicId());
	        			scenicId=data.get(position).getScenicId();
	        			minDistance=-1;
	        			maxDistance=-1;
	        			check_Distance.setText("车程");
	        		}else{
	        			//友盟统计
	        			MobclickAgent.onEvent(SurroundingActivity.this, YoumengEvents.NEARBY_SORT_DEFAULT_SELECT_CLICK.name());
	        			// The remaining list popup is the sort popup; its value is sent as the
	        			// sort parameter.
	        			thisCheckBox.setTag(data.get(position).getValue());
	        			sort=data.get(position).getValue();
	        		}
					getRecommendsHotels();
					thisCheckBox.setChecked(false);
					popupWindow.dismiss();
					popupWindow=null;
				}
	        });
		}
		
        
        // Full-screen and focusable, so the popup takes key events and covers the screen; the
        // content view's own touch listener decides when it closes.
        popupWindow =new PopupWindow(popupWindow_view,LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,true);
        popupWindow.setFocusable(true);   
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {  
              
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
            	// The menu key closes the popup and unchecks all four filter checkboxes so none
            	// looks open.
            	switch(keyCode){
					case KeyEvent.KEYCODE_MENU :
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
							check_sort.setChecked(false);
							check_city.setChecked(false);
			        		check_scenic.setChecked(false);
							check_Distance.setChecked(false);
						}
						break;
				}
                // Returns true for every key, so the content view consumes all keys it receives.
                return true;  
            }  
        });       
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {   
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Runs for touches on the content view that no child takes, so tapping outside the
                // list or grid closes the popup and unchecks the filters.
                if (popupWindow != null && popupWindow.isShowing()) {
                	popupWindow.dismiss();
					popupWindow = null;
					check_sort.setChecked(false);
					check_city.setChecked(false);
	        		check_scenic.setChecked(false);
					check_Distance.setChecked(false);
              }  
                // Returns false so the touch is not consumed by this listener.
                return false;  
            }  
        });    
  
    }  

	/**
	 * Pull to refresh listview滑动到底部刷新
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Loads the next page only while the last page was full and at least one full page is
			// shown, so a first page under 10 hotels never pages.
			if(!notContinue&&hotels.size()>=10){
				isPullUp=true;
				pagenum++;
				getRecommendsHotels();
			}
		}
	};

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the banner thread's loop; it exits after its current sleep.
        isLoop = false;
    }

    class HotelList{
		/**
		 * Gson fills this field from the JSON key of the same name in each page response.
		 */
		List<Hotel> hotelList;
	}
}
