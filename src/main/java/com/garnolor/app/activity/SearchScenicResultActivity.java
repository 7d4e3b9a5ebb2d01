/*
 * Shows a paged list of scenic spots fetched by city, by free-text query or by tag, and lets the
 * user start a new text search from the input box. getScenics picks one of three request methods
 * from searchType, and every success path ends in operateSearchResult, which replaces or appends
 * the shared scenics list depending on isPullUp. Pages hold 10 items: a pull-down refresh or a new
 * search resets to page 1, and reaching the last row requests the next page. Tapping a row opens
 * the spot's details.
 */
package com.garnolor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.ScenicAdapter;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.context.SearchType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchScenicResultActivity extends BaseActivity implements
								OnClickListener{

	/**
	 * One-based page index sent with each request; it is incremented before a load-more and
	 * decremented again if that request fails.
	 */
	private int pagenum = 1;
	
	private int cityId;
	private int tagId;
	
	/**
	 * True while results should be appended rather than replace the list; it stays true after a
	 * load-more until a refresh or new search clears it.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a load-more returns fewer than 10 items, which blocks further load-more requests.
	 */
	private boolean notContinue = false;
	private String searchOptions;
	/**
	 * Holds a SearchType name; if it matches none of the three names, getScenics sends no request.
	 */
	private String searchType;
	private String tagType;
	
	private List<Scenic> scenics;
	
	private EditText searchInput;
	private PullToRefreshListView scenicList;
	private ScenicAdapter scenicAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_list);
		initView();
		
		// searchContent, when present, overrides searchOptions as both the box text and the query.
		searchOptions = getIntent().getExtras().getString("searchOptions");
		cityId = getIntent().getExtras().getInt("cityId",-1);
		String searchContent = getIntent().getExtras().getString("searchContent");
		searchType = getIntent().getExtras().getString("searchType","");
		tagType = getIntent().getExtras().getString("tagType","");
		tagId = getIntent().getExtras().getInt("tagId",-1);
		if(searchContent!=null){
			searchOptions = searchContent;
		}
		searchInput.setHint("请输入景区");
		searchInput.setText(searchOptions);
		
		scenics = new ArrayList<Scenic>();
		// The adapter gets the same list instance, so later clear/addAll calls on scenics change
		// what it shows.
		scenicAdapter.setItems(scenics);
		getScenics();
	}

	private void initView(){
		searchInput = (EditText) findViewById(R.id.search_input);
		
		scenicList = (PullToRefreshListView) findViewById(R.id.scenic_list);
		
		scenicAdapter = new ScenicAdapter(SearchScenicResultActivity.this, R.layout.list_item_scenic);
		scenicList.getRefreshableView().setAdapter(scenicAdapter);
		scenicList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Only the page and mode are reset here; notContinue is cleared by
				// operateSearchResult when the non-append response arrives.
				pagenum = 1;
				isPullUp = false;
				getScenics();
			}
		});
		scenicList.setOnLastItemVisibleListener(lastItemVisibleListener);
		scenicList.getRefreshableView().setOnItemClickListener(itemClickListener);
		
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String content = searchInput.getText().toString().trim();
					// An empty query is ignored, but the search action is still consumed by
					// returning true.
					if(!content.equals("")){
						searchOptions = content;
						initFlag();
						searchType = SearchType.ByInput.name();
						getScenics();
						hideSoftKey();
					}
					return true;
				}
				else
					return false;
			}
		});
	}
	
	private void initFlag(){
		pagenum = 1;
		isPullUp = false;
		notContinue = false;
	}
	
	private void getScenics(){
		// Independent ifs rather than else-if, but searchType holds a single name, so at most one
		// request is sent.
		if(searchType.equals(SearchType.ById.name())){
			getScenicByCity();
		}
		if(searchType.equals(SearchType.ByInput.name())){
			searchScenic();
		}
		if(searchType.equals(SearchType.ByTag.name())){
			getScenicByTag();
		}
	}
	
	private void searchScenic(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.searchScenic(searchOptions, pagenum, 10, new ApiCallBack() {
			
			@Override
			public void failed(int responseCode, String responseDesc) {
				scenicList.onRefreshComplete();
				// Rolls back the increment made by the load-more listener so the same page is
				// asked for next time.
				if (isPullUp) pagenum--;
			}
			
			@Override
			public void completed(String result) {

				operateSearchResult(result);
			}
		});
	}
	
	private void getScenicByCity(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getScenicByCity(cityId, pagenum, 10,
				new ApiCallBack() {
					
					@Override
					public void failed(int responseCode, String responseDesc) {
						scenicList.onRefreshComplete();
						if (isPullUp) pagenum--;
					}
					@Override
					public void completed(String result) {

						operateSearchResult(result);
					}
				});
	}
	
	private void getScenicByTag(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.searchByTag(tagType, tagId, pagenum, 10, new ApiCallBack() {
			
			@Override
			public void failed(int responseCode, String responseDesc) {
				scenicList.onRefreshComplete();
				if (isPullUp) pagenum--;
			}
			
			@Override
			public void completed(String result) {

				// The tag endpoint wraps the array in an object, so only its scenicSpots field is
				// parsed; if the field is missing, optString yields an empty string and the null
				// checks below handle the result.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String scenicSpots = jsonObject.optString("scenicSpots");
					operateSearchResult(scenicSpots);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Parses a JSON array of Scenic. Example: page 1 returns 10 items, so the list is cleared and
	 * filled with 10; scrolling to the end asks for page 2, which returns 4, so 14 are shown and
	 * notContinue becomes true.
	 */
	private void operateSearchResult(String result){

		Gson gson = new Gson();
		ArrayList<Scenic> tempScenics = gson.fromJson(result, new TypeToken<ArrayList<Scenic>>() {
		}.getType());
		
		// A first page or refresh always clears the old rows, even when the new result is empty,
		// so a search with no hits shows an empty list.
		if(!isPullUp){
			notContinue = false;
			scenics.clear();
		}else if(tempScenics != null && tempScenics.size() < 10){
			notContinue = true;
		}

		if(tempScenics != null && tempScenics.size() > 0){
			scenics.addAll(tempScenics);
		}
		scenicAdapter.setItems(scenics);
		scenicAdapter.notifyDataSetChanged();
		
		// The refresh indicator is stopped on every path, including when the parsed list is null.
		scenicList.onRefreshComplete();
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle bundle = new Bundle();
			// The position is reduced by one on the assumption that the refreshable list has one
			// header row ahead of the data rows.
			bundle.putInt("scenicId", scenics.get(position - 1).getScenicId());
			openActivity(ScenicDetailsActivity.class,bundle);
		}
	};
	
	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {

			// The size check stops a short first page (fewer than 10 items) from triggering a
			// request for page 2.
			if(!notContinue && scenics.size() >= 10){
				isPullUp = true;
				pagenum ++;
				getScenics();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_button:
			String content = searchInput.getText().toString().trim();
			if(!content.equals("")){
				searchOptions = content;
				initFlag();
				searchType = SearchType.ByInput.name();
				getScenics();
				hideSoftKey();
			}
			break;

		default:
			break;
		}
	}
	
	private void hideSoftKey(){
	    InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hiding the keyboard needs the focused view's window token; with nothing focused, the
	    // keyboard is left as it is.
	    if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
	        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
}
