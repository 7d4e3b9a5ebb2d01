/*
 * Shows the results of a keyword search as two short lists, with up to three scenic spots and up
 * to three hotels. Each list has a title, and a "more" link that appears only when more than three
 * items came back. onCreate fills both lists from the extras sent by SearchActivity, and
 * searchData repeats the search from this screen's own input, refilling the same lists in place.
 * Tapping a scenic row opens the nearby-hotel screen for that spot, and tapping a hotel row opens
 * its details. The "more" links open full result screens that search either by the typed text or
 * by a tag carried in the extras.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HotelAdapter;
import com.garnolor.app.adapter.ScenicAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.context.SearchType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.view.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView moreScenic, moreHotels, titleScenic, titleHotels;
    private EditText searchInput;
    private MyListView scenicList, hotelList;
    private ScenicAdapter scenicAdapter;
    private HotelAdapter hotelAdapter;
    /**
     * Trimmed list behind the scenic adapter; searchData clears and refills it, so the adapter
     * keeps the same list object.
     */
    private ArrayList<Scenic> scenics;
    /**
     * Trimmed list behind the hotel adapter, kept in place in the same way as scenics.
     */
    private ArrayList<Hotel> hotels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // initView must run before the extras are read, because it creates the views and adapters
        // filled below.
        initView();
        // Both lists start empty, so the adapters get a list even when there are no extras.
        scenics = new ArrayList<Scenic>();
        hotels = new ArrayList<Hotel>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extras written by SearchActivity hold ArrayLists under these keys, and either
            // one may be null.
            ArrayList<Scenic> tempScenics = (ArrayList<Scenic>) bundle.getSerializable("scenicList");
            if (tempScenics != null && tempScenics.size() > 0) {
                titleScenic.setVisibility(View.VISIBLE);
                // With 5 spots, the first 3 are shown and "more" appears; with 3 spots, all are
                // shown and "more" keeps its layout visibility.
                if (tempScenics.size() > 3) {
                    moreScenic.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 3; i++) {
                        scenics.add(tempScenics.get(i));
                    }
                } else {
                    scenics.addAll(tempScenics);
                }
            }
            ArrayList<Hotel> tempHotels = (ArrayList<Hotel>) bundle.getSerializable("hotelList");
            if (tempHotels != null && tempHotels.size() > 0) {
                titleHotels.setVisibility(View.VISIBLE);
                if (tempHotels.size() > 3) {
                    moreHotels.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 3; i++) {
                        hotels.add(tempHotels.get(i));
                    }
                } else {
                    hotels.addAll(tempHotels);
                }
            }
            String searchContent = bundle.getString("searchContent");
            // The term goes back into the input so the user can edit it and search again.
            if (searchContent != null) searchInput.setText(searchContent);
        }

        scenicAdapter.setItems(scenics);
        hotelAdapter.setItems(hotels);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isConsume = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchInput.getText().toString().trim();
                    if (!content.equals("")) {
                        searchData(content);
                        // The keyboard is hidden only when a search was actually sent.
                        hideSoftKey();
                    }
                    isConsume = true;
                }
                return isConsume;
            }
        });
    }

    /**
     * One listener serves both lists; the id of the parent view decides which list was tapped.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.scenic_list) {
                // Records an analytics event before leaving the screen.
                MobclickAgent.onEvent(SearchResultActivity.this, YoumengEvents.ITEM_SEARCH_SCENIC_CLICK.name());
                Bundle bundle = new Bundle();
                // Position indexes scenics, the same trimmed list the scenic adapter shows.
                bundle.putInt("scenicId", scenics.get(position).getScenicId());
                bundle.putString("scenicName", scenics.get(position).getName());
                bundle.putString("scenicLocation", scenics.get(position).getLocation());
                bundle.putString("scenicPic", scenics.get(position).getPictureUrl());
                bundle.putString("summary", scenics.get(position).getSummary());
                // Spot details go along with flag "1" and search type ById to the nearby-hotel
                // screen.
                bundle.putString("flag", "1");
                bundle.putString("searchType", SearchType.ById.name());
                openActivity(SearchHotelResultActivity.class, bundle);  //跳转到搜索周边酒店结果界面

            }
            if (parent.getId() == R.id.hotel_list) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the hotel id.
                bundle.putInt("hotelId", hotels.get(position).getHotelId());
                openActivity(HotelDetailsActivity.class, bundle);
            }
        }
    };

    private void initView() {
        titleScenic = (TextView) findViewById(R.id.scenic_title);
        titleHotels = (TextView) findViewById(R.id.hotel_title);
        moreHotels = (TextView) findViewById(R.id.hotel_more);
        moreScenic = (TextView) findViewById(R.id.scenic_more);
        searchInput = (EditText) findViewById(R.id.search_input);
        scenicList = (MyListView) findViewById(R.id.scenic_list);
        hotelList = (MyListView) findViewById(R.id.hotel_list);
        scenicList.setOnItemClickListener(itemClickListener);
        hotelList.setOnItemClickListener(itemClickListener);
        scenicAdapter = new ScenicAdapter(SearchResultActivity.this, R.layout.list_item_scenic);
        scenicList.setAdapter(scenicAdapter);
        hotelAdapter = new HotelAdapter(SearchResultActivity.this, R.layout.list_item_hotel);
        hotelList.setAdapter(hotelAdapter);
    }

    private void searchData(String searchOptions) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        // Always requests the first page, with 10 results.
        requestDataApi.searchByInput(searchOptions, 1, 10, new ApiCallBack() {

            @Override
            public void completed(String info) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String scenicSpots = jsonObject.optString("scenicSpots");
                    String hotelStr = jsonObject.optString("hotels");
                    ArrayList<Hotel> tempHotels = gson.fromJson(hotelStr, new TypeToken<ArrayList<Hotel>>() {
                    }.getType());
                    ArrayList<Scenic> tempScenics = gson.fromJson(scenicSpots, new TypeToken<ArrayList<Scenic>>() {
                    }.getType());
                    // Both lists are cleared first, so old results disappear even when the new
                    // reply lacks one of the lists.
                    scenics.clear();
                    hotels.clear();
                    if (tempScenics != null && tempScenics.size() > 0) {
                        if (tempScenics.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                scenics.add(tempScenics.get(i));
                            }
                        } else {
                            scenics.addAll(tempScenics);
                        }
                    }
                    // scenics holds at most 3 after the copy above, so "more" follows the full
                    // result; the title is hidden only when the new search returned no scenic spots.
                    if (scenics != null && scenics.size() > 0) {
                        titleScenic.setVisibility(View.VISIBLE);
                        // tempScenics cannot be null here, since scenics can only be non-empty
                        // after copying from it.
                        if (tempScenics.size() > 3)
                            moreScenic.setVisibility(View.VISIBLE);
                        else
                            moreScenic.setVisibility(View.GONE);
                    } else {
                        titleScenic.setVisibility(View.GONE);
                        moreScenic.setVisibility(View.GONE);
                    }
                    scenicAdapter.setItems(scenics);
                    scenicAdapter.notifyDataSetChanged();

                    if (tempHotels != null && tempHotels.size() > 0) {
                        if (tempHotels.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                hotels.add(tempHotels.get(i));
                            }
                        } else {
                            hotels.addAll(tempHotels);
                        }
                    }
                    // The same rules as for scenic spots: the title shows only when hotels came
                    // back, and "more" shows only for more than three.
                    if (hotels != null && hotels.size() > 0) {
                        titleHotels.setVisibility(View.VISIBLE);
                        // tempHotels is non-null here for the same reason: hotels was filled from
                        // it.
                        if (tempHotels.size() > 3)
                            moreHotels.setVisibility(View.VISIBLE);
                        else
                            moreHotels.setVisibility(View.GONE);
                    } else {
                        titleHotels.setVisibility(View.GONE);
                        moreHotels.setVisibility(View.GONE);
                    }
                    hotelAdapter.setItems(hotels);
                    hotelAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the previous results stay on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode, String info) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The bundle and search text are prepared before the switch, because both "more" cases use
        // them.
        Bundle bundle = new Bundle();
        String searchOptions = searchInput.getText().toString().trim();
        // tagType decides whether the "more" screens search by the typed text or by tag.
        String tagType = getIntent().getExtras().getString("tagType");
        int tagId = getIntent().getExtras().getInt("tagId");
        switch (v.getId()) {
        case R.id.search_button:
            String content = searchInput.getText().toString().trim();
            if (!content.equals("")) {
                searchData(content);
                hideSoftKey();
            }
            break;
        case R.id.back:
            MobclickAgent.onEvent(this, YoumengEvents.BTN_BACK_SEARCH_SCENIC_CLICK.name());
            finish();
            break;
        case R.id.scenic_more:
            // With no tagType, the full search uses the current trimmed text as ByInput; otherwise
            // it uses ByTag with tagType and tagId and ignores the typed text.
            if (tagType == null) {
                bundle.putString("searchOptions", searchOptions);
                bundle.putString("searchType", SearchType.ByInput.name());
            } else {
                bundle.putString("searchType", SearchType.ByTag.name());
                bundle.putString("tagType", tagType);
                bundle.putInt("tagId", tagId);
            }
            openActivity(SearchScenicResultActivity.class, bundle);
            break;
        case R.id.hotel_more:
            if (tagType == null) {
                bundle.putString("searchOptions", searchOptions);
                bundle.putString("searchType", SearchType.ByInput.name());
            } else {
                bundle.putString("searchType", SearchType.ByTag.name());
                bundle.putString("tagType", tagType);
                bundle.putInt("tagId", tagId);
            }
            openActivity(SearchHotelResultActivity.class, bundle);
            break;
        default:
            break;
        }
    }


    /**
     * Hides the keyboard for whichever view holds focus, and does nothing when no view is focused.
     */
    private void hideSoftKey() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
