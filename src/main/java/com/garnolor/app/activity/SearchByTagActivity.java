/*
 * Shows a tag search screen with a grid of hot search words loaded from the server and a list of
 * recent searches stored in preferences as one comma-joined string. Tapping a hot word, a history
 * row or the search button, or using the keyboard search action, all go through jupPage, which
 * saves the term and opens TagDetailsAndSearchResultActivity with it. showHistory rebuilds
 * searchItems from preferences on resume, on input focus and whenever the input is emptied.
 * saveHistory writes the trimmed list plus the new term back without adding the term to
 * searchItems, keeping at most five entries.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HistorySearchAdapter;
import com.garnolor.app.adapter.HotSerachAdapter;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchByTagActivity extends BaseActivity implements OnClickListener{
	
	private EditText searchInput;
	private MyGridView hotserachGridView;
	
	private ListView serachHistory_listview;//历史搜索记录	
	private List<String> searchItems;//历史搜索关键字列表	
	/**
	 * Reads the stored city name and reads and writes the comma-joined history string under the
	 * historySearch key.
	 */
	private PreferencesOperate mPreferencesOperate;
	
	private HistorySearchAdapter historySearchAdapter;	
	private HotSerachAdapter hotSerachAdapter;
	
	/**
	 * clearHistory and noHistory are toggled in opposition: clearHistory shows only when history
	 * has entries, noHistory only when it is empty.
	 */
	private TextView clearHistory,noHistory,gpsLocation;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // init must run first because initListener attaches to the views it finds and the hot-word
        // callback fills the adapter it creates.
        super.onCreate(savedInstanceState);          
        setContentView(R.layout.activity_search_bytag);
        mPreferencesOperate=new PreferencesOperate(this);        
        init();
        initListener();
        getHotSerachList();
    }
    
    private void initListener() {
    	serachHistory_listview.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			MobclickAgent.onEvent(SearchByTagActivity.this, YoumengEvents.SERACH_HISTORY_ITEM_CLICK.name());
    			// position indexes searchItems, the same list showHistory handed to the adapter,
    			// so rows and entries line up.
    			String serachContent=searchItems.get(position);    			
    			jupPage(serachContent);    
    		}
    	});
    	
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
					// Only the search action is consumed; it returns true even for blank input,
					// while other actions return false and get default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					String content = searchInput.getText().toString().trim();
					if (!content.equals("")) {						
						saveHistory(content);
						jupPage(content);
						}
					
					flag = true;
				}
				return flag;
			}
		});
    	searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Refreshing on focus keeps the list in step with searches saved since it was last
				// built.
				if (hasFocus) {	
					showHistory();
				}
			}
		});
    	searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Emptying the box reloads history from preferences, so searches saved during this
				// visit appear.
				if(searchInput.getText().toString().equals("")){
					showHistory();
				}
				
			}
		});
    	
	}
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	// Rebuilds history on return from the results screen, picking up the term jupPage just
    	// saved.
    	showHistory();
    }

	private void init() {		

		searchInput=(EditText) findViewById(R.id.search_input);
		// The focus listener is attached later in initListener, so this initial focus does not
		// itself load history; onResume does.
		searchInput.requestFocus();
		mPreferencesOperate=new PreferencesOperate(this); 
		hotserachGridView = (MyGridView)findViewById(R.id.gv_hotserach);
        hotSerachAdapter = new HotSerachAdapter(this,R.layout.list_item_hotserach);
        hotserachGridView.setAdapter(hotSerachAdapter);
        hotserachGridView.setOnItemClickListener(onItemClickListener);
        
        serachHistory_listview=(ListView) findViewById(R.id.serach_history_listview);
        clearHistory=(TextView) findViewById(R.id.text_clear_history);
        noHistory=(TextView) findViewById(R.id.text_null_history);
        gpsLocation=(TextView) findViewById(R.id.gps_location);
        historySearchAdapter=new HistorySearchAdapter(this,R.layout.auto_seach_list_item);
        serachHistory_listview.setAdapter(historySearchAdapter);
        
        // Shows the city name stored under locationCityName.
        gpsLocation.setText(mPreferencesOperate.readString("locationCityName"));
		
	}	
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	MobclickAgent.onEvent(SearchByTagActivity.this, YoumengEvents.SEARCH_HOT_ITEM_CLICK.name());
            // The cast assumes each grid item view is a TextView whose text is the hot word.
            TextView item = (TextView)view;
            jupPage(item.getText().toString());        
        }
    };
	
	public void getHotSerachList() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getHotSerachList(new ApiCallBack() {
			
			// A failed request is ignored, leaving the hot-word grid empty.
			@Override
			public void failed(int code, String message) {
				
			}		
			@Override
			public void completed(String result) {
				Gson gson=new Gson();
		    	// Gson fills hotWords from the matching key of the JSON object, and that list
		    	// becomes the grid's items.
		    	HotSerachWord hotSerachWord=gson.fromJson(result, HotSerachWord.class);
		    	hotSerachAdapter.setItems(hotSerachWord.getHotWords());
		    	hotSerachAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void showHistory() {
		try {		
			String history=mPreferencesOperate.readString("historySearch");
			// A fresh list replaces searchItems on every call, so it always mirrors what is
			// stored.
			searchItems = new ArrayList<String>();
			if(history!=null&&!history.equals("")){
				// The stored string is split on commas, e.g. "a,b,c" gives three rows, oldest
				// first.
				String[] terms=history.split(",");
				for(int i=0;i<terms.length;i++){
					searchItems.add(terms[i]);
				}	
			}  
			if (searchItems.size()>0) {
				clearHistory.setVisibility(View.VISIBLE);
				noHistory.setVisibility(View.GONE);			
			}else{
				clearHistory.setVisibility(View.GONE);
				noHistory.setVisibility(View.VISIBLE);
			}
			
			historySearchAdapter.setItems(searchItems);
			historySearchAdapter.notifyDataSetChanged();		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void saveHistory(String content){
		try{	
			// The text is non-empty here, so the afterTextChanged listener does not reload
			// history.
			searchInput.setText(content);
			// A term already in the list is not stored again, so repeats keep their old position.
			if(!searchItems.contains(content)){		
				StringBuffer historySearch = new StringBuffer();
					// Keeps only the newest four so that adding the term leaves at most five: with
					// six entries, 6-4=2 are dropped from the front.
					if(searchItems.size()>=5){
						int count=searchItems.size();
						for(int i=0;i<count-4;i++){
							searchItems.remove(0);
						}
					}
					
					for (int i = 0; i < searchItems.size(); i++) {		
						historySearch.append(searchItems.get(i));
						if (i < searchItems.size() - 1) {
							historySearch.append(",");
						}
					}		
					// The separator is written only when older entries exist, so a first search
					// stores just the term.
					if (!historySearch.toString().equals("")) {			
						historySearch.append(",");
						historySearch.append(content);					
					}else{
						historySearch.append(content);
					}
					// The new term reaches searchItems only when showHistory next reads
					// preferences.
					mPreferencesOperate.writeSharedPreferences("historySearch",historySearch.toString());							
				}			
				}catch (Exception e) {			
				e.printStackTrace();
		}
	}
	private void jupPage(String content){
		// Saving here covers every search path before the results screen opens with the term under
		// the search key.
		saveHistory(content);  
		Intent intent = new Intent(this, TagDetailsAndSearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("search", content);				
		intent.putExtras(bundle);
		startActivity(intent);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_button:
				MobclickAgent.onEvent(this, YoumengEvents.SEARCH_BTN_SEARCH_CLICK.name());
				String content = searchInput.getText().toString().trim();
				if (!content.equals("")) {
					jupPage(content);						
					}			
				break;
			case R.id.back:
				MobclickAgent.onEvent(this, YoumengEvents.SEARCH_BACK_CLICK.name());
				finish();	
				break;
			case R.id.nearby_title_layout:
				MobclickAgent.onEvent(this, YoumengEvents.SEARCH_NEARBY_CLICK.name());
				openActivity(NearbyHotelActivity.class);
				break;
			case R.id.text_clear_history:
				MobclickAgent.onEvent(this, YoumengEvents.SEARCH_CLEAR_HISTORY_CLICK.name());
				// Stores an empty string, which showHistory treats as no history.
				searchItems.clear();
				historySearchAdapter.setItems(searchItems);
				mPreferencesOperate.writeSharedPreferences("historySearch","");
				findViewById(R.id.text_clear_history).setVisibility(
						View.GONE);
				findViewById(R.id.text_null_history).setVisibility(
						View.VISIBLE);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Gson target for the hot search response; only its hotWords list is read.
	 */
	class HotSerachWord{
		
		private List<String> hotWords;

		public List<String> getHotWords() {
			return hotWords;
		}

		public void setHotWords(List<String> hotWords) {
			this.hotWords = hotWords;
		}
		
	}
}
