/*
 * Runs a search screen that lists past search terms and sends a typed or chosen term to the search
 * API. History is stored in preferences as one comma-joined string under "historySearch".
 * showHistory splits that string into searchItems and pushes the list to the adapter; saveHistory
 * rebuilds the string, writes it and calls showHistory again. A search can start from the
 * keyboard's search action, the search button or a tap on a history row, and each goes through
 * searchData, which saves the term before it sends the request. A reply with neither hotels nor
 * scenic spots swaps the list for a no-data message; any other reply passes both lists and the
 * term to SearchResultActivity.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HistorySearchAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private HistorySearchAdapter historySearchAdapter;
    /**
     * Parsed history in stored order, oldest first, since saveHistory appends new terms at the
     * end; the adapter holds this same list.
     */
    private List<String> searchItems;

    /**
     * Created anew by every showHistory call; saveHistory and the clear button rely on onCreate
     * having called showHistory once.
     */
    private PreferencesOperate mPreferencesOperate;
    private InputMethodManager manager;
    private EditText searchInput;
    private TextView noData;
    private ListView mAutoListView;
    /**
     * Page index sent with each request, together with a page size of 10.
     */
    private int pagenum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Fetched before init, because init uses it to open the keyboard.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // init must run first: showHistory writes into the adapter that init creates.
        init();
        showHistory();
    }

    // 显示历史搜索记录
    private void showHistory() {
        mPreferencesOperate = new PreferencesOperate(SearchActivity.this);
        String history = mPreferencesOperate.readString("historySearch");
        searchItems = new ArrayList<String>();
        // A null value and an empty value both mean there is no history.
        if (history != null && !history.equals("")) {
            // For example, "beach,museum" becomes the two rows "beach" and "museum".
            String[] terms = history.split(",");
            for (int i = 0; i < terms.length; i++) {
                searchItems.add(terms[i]);
            }
        }

        // The clear button shows only when there is history to clear.
        if (searchItems.size() > 0) {
            findViewById(R.id.clear_history).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.clear_history).setVisibility(View.GONE);
        }

        historySearchAdapter.setItems(searchItems);
        historySearchAdapter.notifyDataSetChanged();
    }

    private void init() {
        searchInput = (EditText) findViewById(R.id.search_input);
        // Focus is requested before the focus listener below is attached, so this does not reach
        // showHistory; onCreate calls it explicitly instead.
        searchInput.requestFocus();
        manager.showSoftInput(searchInput, 0);
        noData = (TextView) findViewById(R.id.no_data);
        historySearchAdapter = new HistorySearchAdapter(this, R.layout.auto_seach_list_item);
        mAutoListView = (ListView) findViewById(R.id.auto_listview);
        mAutoListView.setAdapter(historySearchAdapter);
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes searchItems directly, which matches the rows because the
                // adapter was given this same list.
                searchData(searchItems.get(position));
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isConsume = false;
                // Only the IME search action is handled, and it is consumed even when the trimmed
                // input is blank, in which case nothing is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchInput.getText().toString().trim();
                    if (!content.equals("")) {
                        searchData(content);
                    }
                    isConsume = true;
                }
                return isConsume;
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Reloads from preferences on every focus gain.
                    showHistory();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is on untrimmed text, so only a fully empty field restores the history
                // view and hides the no-data message left by an empty search.
                if (searchInput.getText().toString().equals("")) {
                    mAutoListView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    showHistory();
                }
            }
        });
    }

    private void searchData(String searchOptions) {
        // History is saved before the request, so the term is recorded even when the search fails
        // or finds nothing.
        saveHistory(searchOptions);

        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.searchByInput(searchOptions, pagenum, 10, new ApiCallBack() {

            @Override
            public void completed(String info) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optString yields an empty string for a missing key, and Gson returns null
                    // for empty input, so either list may come back null.
                    String scenicSpots = jsonObject.optString("scenicSpots");
                    String hotels = jsonObject.optString("hotels");
                    ArrayList<Hotel> tempHotels = gson.fromJson(hotels, new TypeToken<ArrayList<Hotel>>() {
                    }.getType());
                    ArrayList<Scenic> tempScenics = gson.fromJson(scenicSpots, new TypeToken<ArrayList<Scenic>>() {
                    }.getType());

                    if ((null == tempHotels || tempHotels.size() == 0)
                            && (null == tempScenics || tempScenics.size() == 0)) {//如果两者都为空
                        mAutoListView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        findViewById(R.id.clear_history).setVisibility(View.GONE);
                        // The keyboard is hidden so the no-data message is not covered.
                        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        // One of these lists may be null when its key was missing; the result
                        // screen checks for null.
                        bundle.putSerializable("hotelList", tempHotels);
                        bundle.putSerializable("scenicList", tempScenics);
                        bundle.putString("searchContent", searchOptions);
                        openActivity(SearchResultActivity.class, bundle);// 跳转到搜索结果页面
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the screen stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode, String info) {

            }
        });
    }

    private void saveHistory(String content) {
        // Puts the searched term into the field, which matters when the search started from a
        // history row.
        searchInput.setText(content);
        // Repeat terms are not stored again and keep their original position.
        if (!searchItems.contains(content)) {
            StringBuffer historySearch = new StringBuffer();
            // Rejoins the current list, e.g. ["a","b"] gives "a,b".
            for (int i = 0; i < searchItems.size(); i++) {
                historySearch.append(searchItems.get(i));
                if (i < searchItems.size() - 1) historySearch.append(",");
            }

            // Adds the separator only when earlier terms exist, so "a,b" plus "c" becomes "a,b,c"
            // while a first term is stored as just "c".
            if (!historySearch.toString().equals("")) {
                historySearch.append(",");
                historySearch.append(content);
            } else {
                historySearch.append(content);
            }
            mPreferencesOperate.writeSharedPreferences("historySearch", historySearch.toString());
            // Re-reading preferences makes the list show exactly what was written.
            showHistory();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_button:
            String content = searchInput.getText().toString().trim();
            if (!content.equals("")) {
                searchData(content);
            }
            break;
        case R.id.back:
            finish();
            break;
        case R.id.clear_history:
            searchItems.clear();
            historySearchAdapter.setItems(searchItems);
            // Writing an empty string matches the empty-history case that showHistory checks for.
            mPreferencesOperate.writeSharedPreferences("historySearch", "");
            findViewById(R.id.clear_history).setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view handled, so a tap on an empty area hides
        // the keyboard; the event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
