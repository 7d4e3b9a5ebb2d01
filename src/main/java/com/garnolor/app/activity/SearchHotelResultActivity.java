/*
 * Lists hotels in one of three modes, chosen by matching the searchType extra against SearchType
 * names: by scenic spot id, by typed keyword, or by tag. getHotels dispatches to the matching
 * request, and each success path feeds a JSON array of hotels into operateSearchResult. That
 * method replaces or appends to the shared hotels list, depending on isPullUp. Paging uses
 * pagenum, isPullUp and notContinue: pull-down refresh and new searches restart at page 1,
 * reaching the last row requests the next page, and a page of fewer than 10 stops further loading.
 * With flag "1" a scenic banner header is added above the list and filled from the scenic detail
 * request.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.RecommendHotelAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.SearchType;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotelResultActivity extends BaseActivity implements
		OnClickListener {
	private PullToRefreshListView hotellist;// 搜索出来的酒店列表

	private EditText searchInput;
	private String searchOptions;// 搜索显示的关键字
	private String searchType;// 搜索类型：按景区id、输入关键字或标签搜索
	private int scenicId;// 景点ID
	private String flag = "2";// 页面样式标志 1显示景区头部 2显示标题栏

	private RecommendHotelAdapter hotelAdapter;
	private List<Hotel> hotels;// 酒店列表数据

	private int pagenum = 1;// 加载更多的时候用的当前页数
	private boolean isPullUp = false;// 标记是否加载更多

	private boolean notContinue = false;// 标记是否可以继续加载更多

	private String tagType;// 标签类型
	private int tagId;// 标签Id
	
	private RelativeLayout titleView;
	private ImageView back2;
	private LinearLayout describeLayout;
	private TextView summarytv,spotCityNameTv,spotNameTv;
	private ImageView spotImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_list_new);
		// A searchContent extra, when present, overrides searchOptions; scenicId and tagId default
		// to -1 and flag to "2".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchOptions = bundle.getString("searchOptions");

			scenicId = bundle.getInt("scenicId", -1);
			flag = bundle.getString("flag", "2");
			searchType = bundle.getString("searchType", "");

			tagType = bundle.getString("tagType", "");
			tagId = bundle.getInt("tagId", -1);
			String searchContent = bundle.getString("searchContent");
			if (searchContent != null) {
				searchOptions = searchContent;
			}
		}
		
		titleView = (RelativeLayout) findViewById(R.id.title);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setHint("请输入住宿");
		searchInput.setText(searchOptions);
		
		// initHead creates hotellist and hotelAdapter, so it must run before the adapter is
		// attached below.
		initHead();
		hotellist.getRefreshableView().setAdapter(hotelAdapter);
		// This one list object stays for the screen's life; operateSearchResult clears and refills
		// it rather than replacing it.
		hotels = new ArrayList<Hotel>();

		hotelAdapter.setItems(hotels);

		hotellist.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 in replace mode, and operateSearchResult then clears
				// the list and resets notContinue.
				pagenum = 1;
				isPullUp = false;
				getHotels();
			}
		});
		hotellist.setOnLastItemVisibleListener(lastItemVisibleListener);
		hotellist.getRefreshableView().setOnItemClickListener(itemClickListener);
		
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
					// A typed search switches the mode to ByInput even when the screen was opened
					// by id or tag, and restarts paging.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {					
					String content = searchInput.getText().toString().trim();
					if (!content.equals("")) {	
						searchOptions = content;
						initFlag();
						searchType = SearchType.ByInput.name();
						getHotels();
						hideSoftKey();
					}				
					// The search action is consumed even when the input is blank.
					flag = true;
				}
				return flag;
			}
		});

		getHotels();
	}
	
	private void initFlag() {
		pagenum = 1;
		isPullUp = false;
		notContinue = false;
	}
	private void initHead(){
		
		// The header is inflated without a parent and only attached in style "1", but its views
		// are looked up here so showScenicInfo can fill them; back2 comes from the activity
		// layout.
		View bannerHead = getLayoutInflater().inflate(R.layout.activity_hotel_list_new_head, null);		
		back2=(ImageView)findViewById(R.id.back2);
		
		spotImage=(ImageView)bannerHead.findViewById(R.id.spot_image);
		spotNameTv=(TextView)bannerHead.findViewById(R.id.spot_name);
		spotCityNameTv=(TextView)bannerHead.findViewById(R.id.city_name);
		summarytv=(TextView)bannerHead.findViewById(R.id.spot_it_text);
		describeLayout=(LinearLayout)bannerHead.findViewById(R.id.describe_layout); 
		
		hotellist = (PullToRefreshListView) findViewById(R.id.hotel_list);
		hotelAdapter = new RecommendHotelAdapter(this, R.layout.list_item_hotels_recomend);
		
		// A flag other than "1" or "2" leaves the title bar and back2 as the layout defines them.
		if("1".equals(flag)){
			hotellist.getRefreshableView().addHeaderView(bannerHead);
			titleView.setVisibility(View.GONE);
			back2.setVisibility(View.VISIBLE);
		}else if("2".equals(flag)){
			titleView.setVisibility(View.VISIBLE);
			back2.setVisibility(View.GONE);
		}
		
		// The -1 default skips the scenic request when no id was passed.
		if(scenicId > 0 ){
			showScenicInfo();
		}
		
	}
	
	private void showScenicInfo() {
		
		final int screenWidth=SystemUtils.getScreenWidth(this);
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getScenicDetail(scenicId, new ApiCallBack() {

			@Override
			public void failed(int code, String message) {

			}

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				Scenic scenic = gson.fromJson(result, Scenic.class);
				
				if(scenic != null){
					
					ImageLoader imgLoader=new ImageLoader(SearchHotelResultActivity.this, R.drawable.jingqu);					
					try{
						
						// Only http and content URLs are loaded, otherwise the default drawable
						// stays; loading exceptions are caught so the text below is still filled.
						if(scenic.getPictureUrl().startsWith("http"))
							imgLoader.loadImage(scenic.getPictureUrl(), spotImage, true, false,true);						
						else if(scenic.getPictureUrl().startsWith("content")){
							imgLoader.loadImageByUriStream(scenic.getPictureUrl(), spotImage, false, true);
						}
					
					}catch(Exception e){
						e.printStackTrace();
					}
					
					spotNameTv.setText(scenic.getName());
					spotCityNameTv.setText(scenic.getLocation());	
					summarytv.setText(scenic.getSummary());
					
					// Describe items are appended in order into describeLayout: NOTE items as 14sp
					// grey text, PHOTO items as horizontally centred images, each with a 20px
					// bottom margin.
					ArrayList<TravelsItem> items = scenic.getDescribe();
					if(items != null && items.size() > 0){
						for(int i=0; i<items.size(); i++){
							TravelsItemType itemType = items.get(i).getType();
							if(TravelsItemType.NOTE.equals(itemType)){
								TextView textView = new TextView(SearchHotelResultActivity.this);
								LinearLayout.LayoutParams layoutParams  =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(0, 0, 0, 20);
								textView.setLayoutParams(layoutParams);
								textView.setTextSize(14);
								textView.setTextColor(getResources().getColor(R.color.gray2));
								textView.setText(items.get(i).getContent());
								describeLayout.addView(textView);
								
							} if(TravelsItemType.PHOTO.equals(itemType)){
								ImageView imageView = new ImageView(SearchHotelResultActivity.this);
								int width = 0;
								if(items.get(i).getInfo()!=null){
									width= items.get(i).getInfo().getWidth();
								}
								int height = 0;
								if(items.get(i).getInfo()!=null){
									height= items.get(i).getInfo().getHeight();
								}
								LinearLayout.LayoutParams para;
								// Keeps the aspect ratio at width screenWidth-60: a 1080px screen
								// and an 800x600 photo give 1020*600/800 = 765px high; missing or
								// zero sizes fall back to 165dp.
								if(width>0 && height > 0){
									int bitmapHeight=(screenWidth-60)*height/width;
									para=new LinearLayout.LayoutParams(screenWidth-60, bitmapHeight);
								}
								else{
									para=new LinearLayout.LayoutParams(screenWidth-60, SystemUtils.dip2px(SearchHotelResultActivity.this, 165));
								}
								para.setMargins(0, 0, 0, 20);
								para.gravity=Gravity.CENTER_HORIZONTAL;
								imageView.setLayoutParams(para);
								String imagespath = items.get(i).getContent();
								// Photos whose path does not start with http are added as empty
								// views.
								if(imagespath.startsWith("http")){
									imgLoader.loadImage(imagespath, imageView, true, false,true);
								}
								describeLayout.addView(imageView);
							}
						}
					}
				}
				
			}
		});

	}
	

	/**
	 * 加载更多
	 */
	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {

			// The next page is requested only when the list holds at least one full page of 10 and
			// no short page has arrived; the failed callbacks roll pagenum back.
			if (!notContinue && hotels.size() >= 10) {			
				isPullUp = true;
				pagenum += 1;
				getHotels();
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			MobclickAgent.onEvent(SearchHotelResultActivity.this, YoumengEvents.SCENIC_DETAILS_ITEM_CLICK.name());
			Bundle bundle = new Bundle();
			// Positions count header rows before the hotels: one in style "2", two in style "1"
			// with the banner, so position 3 maps to hotels index 1 in style "1"; taps on headers
			// are ignored.
			if("1".equals(flag)){
				if(position < 2) return;
				bundle.putInt("hotelId", hotels.get(position - 2).getHotelId());
			}else if("2".equals(flag)){
				bundle.putInt("hotelId", hotels.get(position - 1).getHotelId());
			}
			openActivity(HotelDetailsActivity.class, bundle);

		}
	};

	private void getHotels() {

		// Each check compares against an enum name, so an empty or unknown searchType sends no
		// request.
		if (searchType.equals(SearchType.ById.name()))
			getHotelsByScenic();

		if (searchType.equals(SearchType.ByInput.name()))
			searchHotels();
		
		if(searchType.equals(SearchType.ByTag.name()))
			getHotelsByTag();
		

	}

	private void searchHotels() {

		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.searchHotels(searchOptions, pagenum, 10,
				new ApiCallBack() {

					@Override
					public void failed(int code, String message) {
						// Ends the refresh indicator and undoes the page step of a failed
						// load-more so the same page is retried.
						hotellist.onRefreshComplete();
						if (isPullUp) pagenum--;
					}

					@Override
					public void completed(String result) {

						operateSearchResult(result);

					}
				});

	}

	private void getHotelsByScenic() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getHotelsByScenic(scenicId, pagenum, 10,
				new ApiCallBack() {

					@Override
					public void failed(int code, String message) {
						hotellist.onRefreshComplete();
						if (isPullUp) pagenum--;
					}

					@Override
					public void completed(String result) {

						try {
							JSONObject jsonobject = new JSONObject(result);
							// The scenic response wraps the array in hotelList; optString gives ""
							// for a missing key, and then nothing is processed.
							String hotelsJson = jsonobject.optString("hotelList");
							if (!"".equals(hotelsJson)) {
								operateSearchResult(hotelsJson);
							}

						} catch (JSONException e) {
							
							e.printStackTrace();
						}

						

					}
				});

	}
	
	private void getHotelsByTag() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.searchByTag(tagType, tagId, pagenum, 10, new ApiCallBack() {

					@Override
					public void failed(int code, String message) {
						hotellist.onRefreshComplete();
						if (isPullUp) pagenum--;
					}

					@Override
					public void completed(String result) {

						try {
							JSONObject jsonobject = new JSONObject(result);
							// The tag response holds the array under hotels; a missing key yields
							// "", which Gson parses to null and operateSearchResult treats as no
							// results.
							String hotelsJson = jsonobject.optString("hotels");
							operateSearchResult(hotelsJson);
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				});
	}

	private void operateSearchResult(String result) {
		Gson gson = new Gson();
		ArrayList<Hotel> temphotels = gson.fromJson(result,
				new TypeToken<ArrayList<Hotel>>() {
				}.getType());
		// A first-page load replaces the list; a load-more returning fewer than 10, e.g. 4 on page
		// 3, sets notContinue so lastItemVisibleListener stops asking.
		if (!isPullUp) {
			notContinue = false;
			hotels.clear();
		} else if(temphotels != null && temphotels.size()<10) {			
			notContinue = true;// 加载到最后一条数据
		}

		// A null or empty result adds nothing but still refreshes the adapter and ends the refresh
		// indicator.
		if (temphotels != null && temphotels.size() > 0) {
			hotels.addAll(temphotels);
		}
		
		hotelAdapter.setItems(hotels);
		hotelAdapter.notifyDataSetChanged();
		hotellist.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same steps as the keyboard search action: new keyword, paging reset, ByInput mode.
		case R.id.search_button:
			String content = searchInput.getText().toString().trim();
			if (!content.equals("")) {
				searchOptions = content;
				initFlag();
				searchType = SearchType.ByInput.name();
				getHotels();
				hideSoftKey();
			}
			break;
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.SCENIC_DETAILS_BACK_CLICK.name());
			finish();
			break;
		// back sits in the style "2" title bar and back2 is shown in style "1"; both close the
		// screen.
		case R.id.back2:
			MobclickAgent.onEvent(this, YoumengEvents.SCENIC_DETAILS_BACK_CLICK.name());
			finish();
			break;
		default:
			break;
		}
	}
	
    private void hideSoftKey(){
     	InputMethodManager manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus and is attached to a window.
		if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} 
     }

}
