/*
 * Shows one travel story as a list: a header view with cover image, author and summary, one row
 * per story section, and a footer listing recommended hotels. onCreate builds the views, then
 * requests the story by the intent's "tripId"; when it arrives, a second request uses the story's
 * recommend id to fill the footer. A scroll listener fades the title bar in as the header scrolls
 * away. Once the header is gone, it pins the title of the section nearest the top in a floating
 * bar. Tapping a recommended hotel opens its details screen.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.RecommendHotelAdapter;
import com.garnolor.app.adapter.TravelsDetailsAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.beam.TravelsBeam;
import com.garnolor.app.beam.TravelsDetails;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.view.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelsDetailsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private View head;
	private ListView travelsList;
	private TravelsDetailsAdapter travelsDetailsAdapter;
	private RecommendHotelAdapter recommendHotelAdapter;
	/**
	 * Taken from the intent extra "tripId"; -1 when the extra is absent, and it is sent to the
	 * server as is.
	 */
	private int tripId;
	private TravelsBeam travelsBeam;
	private ArrayList<TravelsDetails> travelsDetails;
	private ArrayList<Hotel> recommendHotels;
	private TextView titleFloat;
	private TextView title;
	private RelativeLayout floatLayout;
	private ImageView headImage;
	private ImageView shade;
	private ImageView userAvatar;
	private TextView travelsTitle;
	private TextView summary;
	private TextView userName;
	private TextView dateTv;

	ImageLoader imgLoader;

	private View footer;
	private MyListView recommendList;
	/**
	 * Comes from the loaded story, so it is only valid after getTravelsDetails has completed.
	 */
	private int recommendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travels_details);
		tripId = getIntent().getIntExtra("tripId", -1);
		initView();
		// initView must run first: the request callback and the scroll listener both use the
		// adapters, lists and header views it creates.
		getTravelsDetails();
		travelsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Does nothing until the story sections have loaded, so the title bar keeps its
				// initial state before data arrives.
				if (travelsDetails.size() > 0) {
					floatLayout.setVisibility(View.GONE);
					// The header's top goes negative as it scrolls up, so negating it gives the
					// scrolled distance in pixels.
					int scrollY = -head.getTop();
					int headerHeight = head.getMeasuredHeight()
							- title.getMeasuredHeight();
					if (scrollY <= headerHeight && scrollY >= 0) {
						// Example: header 600 px tall and title bar 100 px gives headerHeight 500;
						// scrolling 250 px gives scale 0.5 and alpha 127, a half-opaque bar.
						float scale = (float) scrollY / headerHeight;
						int alpha = (int) (255 * scale);// 就是你的透明度
						// Alpha 0 clears the text. Between 1 and 10 the text is left as it was, so
						// the label only appears once the bar is somewhat visible.
						if (alpha == 0) {
							title.setText("");
						} else if (alpha > 10) {
							title.setText("游记详情");
						}
						title.getBackground().setAlpha(alpha);// 背景颜色透明度的实现
						title.invalidate();
						shade.getDrawable().setAlpha(alpha);
						shade.invalidate();
					} else {
						// The header occupies list position 0, so section i sits at position i +
						// 1; subtracting one maps back to the section index, floored at 0.
						int index = firstVisibleItem - 1 < 0 ? 0
								: firstVisibleItem - 1;
						// 推荐民宿 footer at the top keeps the last section's title
						index = Math.min(index, travelsDetails.size() - 1);
						titleFloat.setText(travelsDetails.get(index).getTitle());
						floatLayout.setVisibility(View.VISIBLE);
						// Past the fade range the bar is forced fully opaque with its label,
						// regardless of the last alpha set during the fade.
						title.getBackground().setAlpha(255);
						title.setText("游记详情");
						title.invalidate();
					}
				}
			}
		});
	}

	private void getTravelsDetails() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getTravelsDetails(tripId, new ApiCallBack() {

			@Override
			public void failed(int code, String msg) {
			}

			@Override
			public void completed(String resultJson) {
				Gson gson = new Gson();
				travelsBeam = gson.fromJson(resultJson, TravelsBeam.class);
				if (travelsBeam != null) {
					// Recommendations are requested only from here, because their id is part of
					// this response.
					recommendId = travelsBeam.getRecommendId();
					getRecommends();
					imgLoader.loadImage(travelsBeam.getHeaderImage(), headImage,
							true, false, true);
					imgLoader.loadImage(travelsBeam.getUserAvatar(), userAvatar,
							true, true, true);
					travelsTitle.setText(travelsBeam.getTitle());
					summary.setText(travelsBeam.getSummary());
					userName.setText(travelsBeam.getUser());
					dateTv.setText(travelsBeam.getDate());
					// Sections are appended to the existing list rather than replacing it, so a
					// second completion would duplicate rows.
					travelsDetails.addAll(travelsBeam.getTrips());
					travelsDetailsAdapter.setItems(travelsDetails);
					travelsDetailsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void getRecommends() {
		RequestDataApi request = new RequestDataApiImpl(this);
		request.getRecommends(recommendId, new ApiCallBack() {

			@Override
			public void failed(int responseCode, String msg) {
			}

			@Override
			public void completed(String resultJson) {
				try {
					// The response is read by hand because only type "HOTEL" is handled; any other
					// type leaves the footer untouched.
					JSONObject dataObj = new JSONObject(resultJson);
					String type = dataObj.optString("type");
					if ("HOTEL".equals(type)) {
						String hotelList = dataObj.optString("hotelList");
						Gson gson = new Gson();
						// The hotel list is pulled out as a JSON string and parsed again, with a
						// TypeToken so Gson can build the generic ArrayList.
						ArrayList<Hotel> temps = gson.fromJson(hotelList,
								new TypeToken<ArrayList<Hotel>>() {
								}.getType());
						// A missing or empty hotel list hides the whole footer instead of showing
						// an empty section.
						if (temps != null && temps.size() > 0) {
							// Clearing first makes the list a replacement, so adapter positions
							// match recommendHotels indexes used in onItemClick.
							recommendHotels.clear();
							recommendHotels.addAll(temps);
							recommendHotelAdapter.setItems(recommendHotels);
							recommendHotelAdapter.notifyDataSetChanged();
						} else {
							footer.setVisibility(View.GONE);
						}
					}

				} catch (JSONException e) {
					// Malformed JSON is only logged; the footer stays as it was.
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		imgLoader = new ImageLoader(this, R.drawable.jingqu);
		title = (TextView) findViewById(R.id.title_txt);
		titleFloat = (TextView) findViewById(R.id.title_float);
		floatLayout = (RelativeLayout) findViewById(R.id.float_layout);

		travelsList = (ListView) findViewById(R.id.travels_list);
		// Inflated without a parent because ListView takes ownership when it is added as a header.
		head = getLayoutInflater().inflate(R.layout.layout_travels_head, null);
		headImage = (ImageView) head.findViewById(R.id.travels_head_pic);
		userAvatar = (ImageView) head.findViewById(R.id.user_avatar);
		travelsTitle = (TextView) head.findViewById(R.id.title);
		summary = (TextView) head.findViewById(R.id.summary);
		userName = (TextView) head.findViewById(R.id.user);
		dateTv = (TextView) head.findViewById(R.id.date);
		shade = (ImageView) head.findViewById(R.id.shade);

		// Adding the header makes it list position 0, the offset the scroll listener's index
		// calculation depends on.
		travelsList.addHeaderView(head);

		footer = getLayoutInflater().inflate(
				R.layout.layout_travels_details_footer, null);
		recommendList = (MyListView) footer.findViewById(R.id.recommend_list);
		// The nested list has no header, so click positions index recommendHotels directly.
		recommendList.setOnItemClickListener(this);

		travelsDetails = new ArrayList<TravelsDetails>();
		recommendHotels = new ArrayList<Hotel>();
		recommendHotelAdapter = new RecommendHotelAdapter(this,
				R.layout.list_item_hotels_recomend);
		recommendList.setAdapter(recommendHotelAdapter);

		travelsDetailsAdapter = new TravelsDetailsAdapter(this,
				R.layout.list_item_travels_details);
		travelsList.setAdapter(travelsDetailsAdapter);

		travelsList.addFooterView(footer);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back control is handled: it logs an analytics event, then closes the screen.
		case R.id.theme_desc_back:
			MobclickAgent.onEvent(TravelsDetailsActivity.this, YoumengEvents.TRAVELS_DETAILS_BACK_CLICK.name());
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(TravelsDetailsActivity.this, YoumengEvents.TRAVELS_DETAILS_HOTEL_LIST_ITEM_CLICK.name());
		Bundle bundle = new Bundle();
		bundle.putInt("hotelId", recommendHotels.get(position).getHotelId());
		openActivity(HotelDetailsActivity.class, bundle);
	}
	@Override
	public void finish() {
		super.finish();
		// Undoes the scroll listener's changes, hiding the title and returning its background to
		// full opacity (255) as the screen closes.
		title.setVisibility(View.GONE);
		title.getBackground().setAlpha(255);// 背景颜色透明度的实现
		title.invalidate();
	}
}
