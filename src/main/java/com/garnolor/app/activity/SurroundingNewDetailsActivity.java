/*
 * Shows a paged list of nearby catalog items for the city and catalog passed in the launch intent,
 * lets the user re-sort it, and opens a detail screen for a tapped item. initData fetches one page
 * of 10 for the current pagenum and hotelSort and appends it to homeItems, which feeds
 * homeAdapter. Reaching the last row raises pagenum and fetches again until a short page sets
 * notContinue. Choosing a sort resets pagenum, notContinue and homeItems before refetching, so
 * pages of different sorts are not mixed.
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
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.HomeAdapter;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.context.HotelSort;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;

public class SurroundingNewDetailsActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	//主题标题
	private TextView title_tv;
	//综合排序
	private RadioButton defaultSort;
	//销量最高
	private RadioButton maxOrders;
	//最近距离
	private RadioButton minDistance;
	//价格最低
	private RadioButton minPrice;
	private PullToRefreshListView lv_catalog_list; // 目录列表
	private HomeAdapter homeAdapter;
	private int catalogId;
	private int cityId;
	private String titeName;
	/**
	 * Every page fetched so far, in load order; onItemClick indexes into it, so it must stay in
	 * step with the adapter's rows.
	 */
	private ArrayList<HomeItem> homeItems;
	/**
	 * Sort key sent by its enum name with every request; only the sort buttons change it.
	 */
	private HotelSort hotelSort=HotelSort.defaults;
	/**
	 * Set once a page returns fewer than 10 items, which stops further paging; cleared when the
	 * sort changes.
	 */
	private boolean notContinue=false;
	/**
	 * 1-based number of the last requested page; raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int pagenum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrounding_new_details);
		// Without extras the ids stay 0 and the title stays null.
		if(getIntent().getExtras()!=null){
			catalogId=getIntent().getIntExtra("catalogId", 0);
			titeName=getIntent().getStringExtra("titeName");
			cityId=getIntent().getIntExtra("cityId", 0);
		}
		// initView must run first because it creates homeItems and homeAdapter, which the callback
		// started by initData writes to.
		initView();
		initData();
	}

	
	private void initView() {
		title_tv=(TextView)findViewById(R.id.title_tv);
		title_tv.setText(titeName);
		defaultSort=(RadioButton)findViewById(R.id.default_sort);
		maxOrders=(RadioButton)findViewById(R.id.max_orders);
		minDistance=(RadioButton)findViewById(R.id.min_distance);
		minPrice=(RadioButton)findViewById(R.id.min_price);
		defaultSort.setOnClickListener(onClickListener);
		maxOrders.setOnClickListener(onClickListener);
		minDistance.setOnClickListener(onClickListener);
		minPrice.setOnClickListener(onClickListener);
		lv_catalog_list = (PullToRefreshListView) this.findViewById(R.id.lv_catalog_list);
		// No refresh listener is set here; further pages load through the last-item listener
		// below.
		lv_catalog_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_catalog_list.setPullToRefreshOverScrollEnabled(false);
		homeAdapter = new HomeAdapter(this, R.layout.list_item_home);
		lv_catalog_list.setAdapter(homeAdapter);
		homeItems = new ArrayList<HomeItem>();
		lv_catalog_list.setOnLastItemVisibleListener(lastItemVisibleListener);
		lv_catalog_list.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表头部占一个位置
		int i = position - 1;
		Intent intent = new Intent();
		// Dispatch on the item's view type; each branch passes the item's view id under a key
		// specific to the target screen, and an unmatched type does nothing.
		ViewType viewType=homeItems.get(i).getViewType();
		if (ViewType.PRODUCT.equals(viewType)) {
			intent.setClass(this, ProductDetailsActivity.class);
			intent.putExtra("productId", homeItems.get(i).getViewId());
			startActivity(intent);
		}else if(ViewType.HOTEL.equals(viewType)){
			Bundle bundle=new Bundle();
			bundle.putInt("hotelId", homeItems.get(i).getViewId());
			openActivity(HotelDetailsActivity.class, bundle);
		}else if(ViewType.SCENIC.equals(viewType)){
			Bundle bundle=new Bundle();
			bundle.putInt("scenicId", homeItems.get(i).getViewId());
			openActivity(ScenicDetailsActivity.class, bundle);
		}else if (ViewType.SUBJECT.equals(viewType)) {
			// Subject items choose their screen by comparing the subject type string with
			// ThemeType names; the id is sent as a String, so 42 becomes "42".
			int subjectId = homeItems.get(i).getViewId();
			String subjectType = homeItems.get(i).getViewData().getSubjectType();
			Bundle bundle1 = new Bundle();
			if (ThemeType.SCENIC.name().equals(subjectType)) {
				intent.setClass(this, ThemeScenicDetailsActivity.class);
				bundle1.putString("subjectId", subjectId + "");
				intent.putExtras(bundle1);
				startActivity(intent);

			}
			if (ThemeType.HOTEL.name().equals(subjectType)) {
				intent.setClass(this, ThemeDescActivity.class);
				bundle1.putString("subjectId", subjectId + "");
				intent.putExtras(bundle1);
				startActivity(intent);
			}
			if (ThemeType.PRODUCT.name().equals(subjectType)) {
				intent.setClass(this, ThemeProductActivity.class);
				bundle1.putString("subjectId", subjectId + "");
				intent.putExtras(bundle1);
				startActivity(intent);
			}
			if (ThemeType.LINK.name().equals(subjectType)) {
				String subjectLink= homeItems.get(i).getViewData().getLinkUrl();
				// A link subject with no URL is ignored instead of opening an empty web page.
				if(subjectLink==null||subjectLink.equals("")){
					return;
				}
				intent.setClass(this, WebActivity.class);
				intent.putExtra("url", subjectLink);
				startActivity(intent);
			}
			if (ThemeType.MIXTURE.name().equals(subjectType)) {
				intent.setClass(this, ThemeMixActivity.class);
				bundle1.putString("subjectId", subjectId + "");
				intent.putExtras(bundle1);
				startActivity(intent);
			}

		}else if (ViewType.FEATURE.equals(viewType)) {
			Bundle bundle=new Bundle();
			// Feature items carry their own item list, so the next screen receives the list and
			// title directly rather than an id.
			bundle.putSerializable("itemList",homeItems.get(i).getViewData().getItemList());
			bundle.putString("title",homeItems.get(i).getViewTitle());
			openActivity(FeatureListActivity.class,bundle);
		
		}
		
	}
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Paging stops once a short page has been seen. A list under 10 items means the first
			// page was already short, so no more is requested; after page 1 returns 10 items,
			// reaching the end requests page 2.
			if(notContinue){
				return;
			}
			if(homeItems.size()>=10){
				
			pagenum = pagenum + 1;
				initData();
			}
		
		}
	};
	
	/**
	 * Requests page pagenum, page size 10, for cityId, catalogId and the current sort; results are
	 * appended, never replaced, so callers clear homeItems first when starting over.
	 */
	private void initData() {
		RequestDataApi requestDataApi=new RequestDataApiImpl(this);
		requestDataApi.getSurroundingCatalog(cityId, catalogId, hotelSort.name(),pagenum, 10, new ApiCallBack() {
			
			@Override
			public void completed(String result) {
                Gson gson = new Gson();
		        // tempItems may be null, for example when result is empty; both checks below allow
		        // for that.
		        ArrayList<HomeItem> tempItems = gson.fromJson(result, new TypeToken<ArrayList<HomeItem>>() {}.getType());
				// A page shorter than the page size, such as 7 of 10, is taken as the last one.
				if(tempItems!=null&&tempItems.size()<10){
					notContinue=true;
				}
				if(tempItems!=null&&tempItems.size()>0){
					homeItems.addAll(tempItems);
				}
				// The adapter is refreshed even when nothing was added, so a cleared list shows as
				// empty.
				homeAdapter.setItems(homeItems);
				homeAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void failed(int code, String result) {
				// Undo the increment made by the last-item listener so the next scroll retries the
				// same page; page 1 is never lowered.
				if(pagenum>1){
					pagenum = pagenum - 1;
				}
			}
		});
	}
	/**
	 * Finishes the screen when the view with id back is clicked; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click on an unchecked RadioButton checks it, so the else branch only restores the
			// check; the code unchecks the other three buttons itself.
			boolean isChecked = ((RadioButton) v).isChecked();
			if (isChecked) {
				switch (v.getId()) {
				case R.id.default_sort:
					MobclickAgent.onEvent(SurroundingNewDetailsActivity.this, YoumengEvents.NEARBY_HOTEL_MULT_SORT_CLICK.name());
					maxOrders.setChecked(false);
					minPrice.setChecked(false);
					minDistance.setChecked(false);
					hotelSort=HotelSort.defaults;
					// Non-price sorts reset the price button's arrow to the neutral icon.
					setMinPriceDrawableGray();
					break;
				case R.id.max_orders:
					MobclickAgent.onEvent(SurroundingNewDetailsActivity.this, YoumengEvents.NEARBY_HOTEL_SALES_SORT_CLICK.name());
					defaultSort.setChecked(false);
					minPrice.setChecked(false);
					minDistance.setChecked(false);
					hotelSort=HotelSort.sale;
					setMinPriceDrawableGray();
					break;
				case R.id.min_distance:
					MobclickAgent.onEvent(SurroundingNewDetailsActivity.this, YoumengEvents.NEARBY_HOTEL_DISTANCE_SORT_CLICK.name());
					defaultSort.setChecked(false);
					minPrice.setChecked(false);
					maxOrders.setChecked(false);
					hotelSort=HotelSort.distance;
					setMinPriceDrawableGray();
					break;
				case R.id.min_price:
					MobclickAgent.onEvent(SurroundingNewDetailsActivity.this, YoumengEvents.NEARBY_HOTEL_PRICE_SORT_CLICK.name());
					RadioButton radioButton = ((RadioButton) v);
					// 再次点击时在价格升序与降序之间切换
					if (hotelSort.equals(HotelSort.maxPrice)) {
						hotelSort= HotelSort.minPrice;
						Drawable drawable = ContextCompat.getDrawable(SurroundingNewDetailsActivity.this, R.drawable.surrounding_sort_price_up);
						// setCompoundDrawables draws nothing without bounds, so they are set to
						// the drawable's own minimum size.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						radioButton.setCompoundDrawables(null, null, drawable, null);
					} else {
						// Coming from any other sort, the first price tap gives maxPrice with the
						// down arrow; a second tap gives minPrice with the up arrow, and a third
						// gives maxPrice again.
						hotelSort= HotelSort.maxPrice;
						Drawable drawable = ContextCompat.getDrawable(SurroundingNewDetailsActivity.this, R.drawable.surrounding_sort_price_doun);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						radioButton.setCompoundDrawables(null, null, drawable, null);
					}
					defaultSort.setChecked(false);
					minDistance.setChecked(false);
					maxOrders.setChecked(false);
					break;
				default:
					break;
				}
				// Scroll back to the top so the reordered list is seen from its first row.
				ListView actualListView = lv_catalog_list.getRefreshableView();
		        actualListView.setSelection(0);
		      
				// With no rows loaded, the new sort is only stored and takes effect on the next
				// request.
				if(homeItems==null||homeItems.size()<=0){
					return;
				}
				 
				// Start over from page 1 with paging re-enabled and old rows dropped, so the new
				// sort's pages are not appended after the old ones.
				notContinue=false;
				pagenum=1;
				homeItems.clear();
				initData();
			} else {
				((RadioButton) v).setChecked(true);
			}

		}
	};
	/**
	 * Shared by the three non-price sorts to put the neutral icon back on the price button, sized
	 * to the drawable's minimum size.
	 */
	private void setMinPriceDrawableGray(){
		Drawable drawable = ContextCompat.getDrawable(SurroundingNewDetailsActivity.this, R.drawable.surrounding_sort_price);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		minPrice.setCompoundDrawables(null, null, drawable, null);
	}
}
