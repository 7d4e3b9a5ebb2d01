/*
 * Lets the user pick a city and hands it back to the caller as "cityId" and "cityName" extras with
 * RESULT_OK, then finishes. onCreate builds a list whose header holds the located city, a
 * no-service tip, a search box and a hot-city grid, then either resolves a location from the
 * intent's coordinates or goes straight to getCityList. One city-list response fills three views:
 * hot cities go to the grid, letter-sorted cities go to the list and sidebar, and search rows go
 * to the autocomplete. One shared item listener serves the grid and the list and tells them apart
 * by view id.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.CityAdapter;
import com.garnolor.app.beam.City;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.view.MyGridView;
import com.garnolor.app.view.sortlistview.CharacterParser;
import com.garnolor.app.view.sortlistview.SideBar;
import com.garnolor.app.view.sortlistview.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements
		View.OnClickListener {

	private SideBar sidebar;
	private ListView sortListView;
	private MyGridView cityList;
	/**
	 * Initial sidebar letters, A to Z; getCityList replaces them with only the letters that occur
	 * among the loaded cities.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	private CityAdapter cityAdapter;
	private SortAdapter mSortAdapter;

	private List<City> cities;
	private List<City> sortCities;

	private TextView locationCity;
	private int locationCityId;
	private String locationCityName;

	private TextView noServiceTips;
	private AutoCompleteTextView autoCompleteTextView;
	private SimpleAdapter autoAdapter;
	/**
	 * Search rows keyed "content", "pinyin" and "cityId"; the SimpleAdapter binds these keys to
	 * R.id.content, R.id.pinyin and R.id.city_id, so a key renamed here must be renamed there too.
	 */
	private ArrayList<HashMap<String, String>> autoItems = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		ArrayList<String> letterList = new ArrayList<String>();
		for (int i = 0; i < letters.length; i++) {
			letterList.add(letters[i]);
		}
		sidebar.setLetters(letterList);
		sortListView = (ListView) findViewById(R.id.sort_list);
		View head = getLayoutInflater().inflate(R.layout.layout_head_city, null);
		// The header is added before setAdapter below, which older Android versions require, and
		// it takes list position 0, which the sidebar jump and the item listener both offset for.
		sortListView.addHeaderView(head);

		cityList = (MyGridView) head.findViewById(R.id.city_list);

		cityAdapter = new CityAdapter(this, R.layout.list_item_city);
		mSortAdapter = new SortAdapter(this, new ArrayList<City>());
		locationCity = (TextView) head.findViewById(R.id.gprs_location);
		noServiceTips = (TextView) head.findViewById(R.id.no_service_tips);
		autoCompleteTextView = (AutoCompleteTextView) head
				.findViewById(R.id.auto_complete);
		cityList.setAdapter(cityAdapter);
		sortListView.setAdapter(mSortAdapter);

		cities = new ArrayList<City>();
		sortCities = new ArrayList<City>();

		autoAdapter = new SimpleAdapter(this, autoItems,
				R.layout.list_item_search_city, new String[] { "content",
						"pinyin", "cityId" }, new int[] { R.id.content,
						R.id.pinyin, R.id.city_id });
		autoCompleteTextView.setAdapter(autoAdapter);

		autoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// Id and name are read from the clicked row's own views rather than by
							// position, because the autocomplete's filtered positions need not
							// match indices in autoItems.
							TextView cityId = (TextView) view
									.findViewById(R.id.city_id);
							TextView content = (TextView) view
									.findViewById(R.id.content);
							autoCompleteTextView.setText(content.getText()
									.toString());
							autoCompleteTextView.setSelection(content.getText()
									.toString().length());
							Intent intent = new Intent();
							MobclickAgent.onEvent(CityListActivity.this,
									YoumengEvents.SELECT_CITY_SEARCH_LIST_ITEM_CLICK
											.name());
							// cityId was stored as text in getCityList, so it is parsed back here;
							// a parse failure lands in the catch and the activity stays open.
							intent.putExtra("cityId",
									Integer.parseInt(cityId.getText()
											.toString()));
							intent.putExtra("cityName", content.getText()
									.toString());
							setResult(Activity.RESULT_OK, intent);
							finish();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

		cityList.setOnItemClickListener(onItemClickListener);
		sortListView.setOnItemClickListener(onItemClickListener);

		// getDouble yields 0.0 for a missing key, so extras without coordinates also take the
		// direct getCityList branch.
		if (getIntent().getExtras() != null) {
			double longitude = getIntent().getExtras().getDouble("longitude");
			double latitude = getIntent().getExtras().getDouble("latitude");
			// A zero longitude or latitude counts as no location, so the lookup is skipped and
			// the city list is requested directly.
			if (longitude != 0 && latitude != 0)
				getLocationCity(longitude, latitude);
			else
				getCityList();
		} else
			getCityList();

		// 设置右侧触摸监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				MobclickAgent.onEvent(CityListActivity.this,
						YoumengEvents.SELECT_CITY_SORTBAR_CLICK.name());
				// 该字母首次出现的位置
				if (mSortAdapter != null) {
					// Returns -1 when no city has this letter, and the list is then left where it
					// is; otherwise the header count is added, e.g. a first "B" city at adapter
					// index 3 scrolls to list position 4.
					int position = mSortAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position + sortListView.getHeaderViewsCount());
					}
				}
			}
		});
	}

	/**
	 * Fills locationCityId and locationCityName, which onClick returns for the located-city row;
	 * if the response has no "city" object they keep their defaults of 0 and null.
	 */
	private void getLocationCity(double longitude, double latitude) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getLocateCity(longitude, latitude, new ApiCallBack() {
			@Override
			public void completed(String result) {
				// With a location, the city list is requested from inside the location callbacks,
				// on success and on failure alike. It is called before parsing, so a bad location
				// response still loads the list.
				getCityList();
				try {
					JSONObject jsonobject = new JSONObject(result);
					// 是否在服务范围内
					boolean offerService = jsonobject
							.optBoolean("offerService");
					// 提示信息
					String locateMessage = jsonobject
							.optString("locateMessage");
					// 定位城市
					JSONObject city = jsonobject.optJSONObject("city");
					if (city != null) {
						locationCityId = city.optInt("cityId");
						locationCityName = city.optString("name");
					}
					// optString never returns null, so this only skips the label when no "city"
					// object was present.
					if (locationCityName != null) {
						locationCity.setText(locationCityName);
					}

					// optBoolean gives false for a missing "offerService", so an incomplete
					// response still shows the tip, with an empty message if "locateMessage" is
					// also absent.
					if (!offerService) {
						noServiceTips.setText(locateMessage);
						noServiceTips.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {
				getCityList();
			}
		});
	}

	// 获取城市列表
	private void getCityList() {
		// Both collections are appended to rather than replaced, and each path in onCreate calls
		// this once.
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getCities(new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString turns a JSON array into its text for Gson to parse; a missing key
					// gives "", for which Gson returns null, hence the null checks.
					String hotCity = jsonObject.optString("hotCity");
					String citiestr = jsonObject.optString("cities");
					Gson gson = new Gson();
					ArrayList<City> tempHotCities = gson.fromJson(hotCity,
							new TypeToken<ArrayList<City>>() {
							}.getType());
					if (tempHotCities != null) {
						cities.addAll(tempHotCities);
					}

					cityAdapter.setItems(cities);
					cityAdapter.notifyDataSetChanged();

					ArrayList<City> tempSortCities = gson.fromJson(citiestr,
							new TypeToken<ArrayList<City>>() {
							}.getType());

					if (tempSortCities != null) {
						sortCities.addAll(tempSortCities);
					}

					for (int i = 0; i < sortCities.size(); i++) {
						// 汉字转换成拼音
						String pinyin = CharacterParser.getInstance()
								.getSelling(sortCities.get(i).getName());
						// Only the first pinyin letter, uppercased, becomes the sort key, e.g. a
						// name whose pinyin starts with "b" sorts under "B"; keys outside A to Z
						// are not set, so such cities keep whatever sortLetters City already
						// holds.
						String sortString = pinyin.substring(0, 1)
								.toUpperCase();

						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							sortCities.get(i).setSortLetters(
									sortString.toUpperCase());
						}
					}

					// A city without sortLetters compares equal to every other city, so it neither
					// moves nor forces others to move relative to it.
					Comparator<City> comparator = new Comparator<City>() {
						@Override
						public int compare(City lhs, City rhs) {
							String lpinyin = lhs.getSortLetters();
							String rpinyin = rhs.getSortLetters();
							// 按首字母排序，无首字母的视为相等
							if (lpinyin == null || rpinyin == null) {
								return 0;
							}
							return lpinyin.compareTo(rpinyin);
						}
					};

					// Sorting must come before updateListView so that getPositionForSection finds
					// each letter's first city at the right index.
					Collections.sort(sortCities, comparator);
					mSortAdapter.updateListView(sortCities);

					// Collects each distinct sortLetters value once, in order of first appearance,
					// which follows the sort, so the sidebar lists letters alphabetically.
					ArrayList<String> letterList = new ArrayList<String>();
					for (int i = 0; i < sortCities.size(); i++) {
						String pinyin = CharacterParser.getInstance()
								.getSelling(sortCities.get(i).getName());
						HashMap<String, String> item = new HashMap<String, String>();
						// The id is turned into text so the search row can carry it in a TextView.
						item.put("cityId", sortCities.get(i).getCityId() + "");
						item.put("content", sortCities.get(i).getName());
						item.put("pinyin", pinyin);
						autoItems.add(item);
						// 设置右侧的字母检索导航栏
						if (!letterList.contains(sortCities.get(i)
								.getSortLetters())) {
							letterList.add(sortCities.get(i).getSortLetters());
						}
					}
					sidebar.setLetters(letterList);
					sidebar.invalidate();
					autoAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// location_layout returns locationCityId and locationCityName as left by getLocationCity,
		// which is 0 and null if no location was resolved.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					YoumengEvents.SELECT_CITY_BACK_CLICK.name());
			finish();
			break;
		case R.id.location_layout:
			MobclickAgent.onEvent(this,
					YoumengEvents.SELECT_CITY_LOCATION_CITY_CLICK.name());
			Intent intent = new Intent();
			intent.putExtra("cityId", locationCityId);
			intent.putExtra("cityName", locationCityName);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Grid positions index cities directly because the grid has no header; list positions count
	 * the header, so position 5 maps to sortCities.get(4).
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			Intent intent = new Intent();
			switch (parentView.getId()) {
			case R.id.city_list:
				MobclickAgent.onEvent(CityListActivity.this,
						YoumengEvents.SELECT_CITY_HOT_CITY_ITEM_CLICK.name());
				intent.putExtra("cityId", cities.get(position).getCityId());
				intent.putExtra("cityName", cities.get(position).getName());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.sort_list:
				// Position 0 is the header with the located and hot cities.
				if (position < 1)
					break;
				MobclickAgent.onEvent(CityListActivity.this,
						YoumengEvents.SELECT_CITY_CITY_LIST_ITEM_CLICK.name());
				intent.putExtra("cityId",
						sortCities.get(position - 1).getCityId());
				intent.putExtra("cityName", sortCities.get(position - 1)
						.getName());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}
