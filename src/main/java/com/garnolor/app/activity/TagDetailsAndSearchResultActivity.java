/*
 * Runs a keyword search and shows the results in four sections: scenic spots, products, subjects
 * and hotels. A term arrives as the "search" extra, or from the input box through the keyboard
 * search action or the search button. Each search first adds the term to a comma-separated history
 * in preferences and then requests results; pull-to-refresh repeats the request for the current
 * term. The JSON reply is parsed into groups, each group fills its section with tappable cards,
 * and sections missing from the reply are hidden along with their divider lines.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.SearchResult;
import com.garnolor.app.beam.SearchResultItem;
import com.garnolor.app.context.SearchResultType;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签详情和搜索结果页面
 */
public class TagDetailsAndSearchResultActivity extends BaseActivity implements View.OnClickListener {
	private EditText searchInput;
	private LinearLayout destinationLayout;
	private LinearLayout productLayout;
	private LinearLayout subjectLayout;
	private LinearLayout hotelLayout;
	private TextView destinationTitle;
	private TextView productTitle;
	private TextView subjectTitle;
	private TextView hotelTitle;
	private PullToRefreshScrollView scrollView;
	/**
	 * The current search term, shared by onCreate, both input listeners, the refresh listener and
	 * saveHistory; a refresh always reuses whatever value it holds.
	 */
	private String search;
	private ImageLoader imageLoader;
	/**
	 * Screen width in pixels, read once and used by showResult to size every card image.
	 */
	private int width;
	/**
	 * Enum names of the result types found in the latest non-empty reply; operateResult rebuilds
	 * it and uses it to decide which sections stay visible.
	 */
	private ArrayList<String> resultTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tagdetails_and_searchresult);
		width = SystemUtils.getScreenWidth(this);
		imageLoader = new ImageLoader(this, R.drawable.jingqu);
		resultTypes = new ArrayList<String>();
		// initView has to run before the intent is read, because the initial search and setText
		// below use the views it looks up.
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			search = bundle.getString("search");
		}

		// With no "search" extra, nothing is requested until the user submits a term.
		if (search != null) {
			getSearchResult();
			searchInput.setText(search);
		}

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content = searchInput.getText().toString().trim();
					// Blank input is ignored, but the method still returns true, so the search
					// action is treated as handled.
					if (!content.equals("")) {
						search = content;
						getSearchResult();
						hideSoftKey();
					}
					return true;
				}
				return false;
			}
		});

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getSearchResult();
			}
		});
	}

	/**
	 * History is written before the request is sent, so a term is recorded even when the request
	 * fails. On failure the refresh spinner stops and the no-data view replaces the scroll view.
	 */
	private void getSearchResult() {
		saveHistory();
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getSearchResult(search, new ApiCallBack() {
			@Override
			public void completed(String result) {
				operateResult(result);
			}

			@Override
			public void failed(int code, String message) {
				scrollView.onRefreshComplete();
				findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.scrollView).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Appends the current term to the comma-joined "historySearch" preference unless it is already
	 * there. For example, stored "a,b" with search "c" becomes "a,b,c"; with search "b" it stays
	 * unchanged; an empty or missing value simply becomes "c".
	 */
	private void saveHistory() {
		PreferencesOperate preferencesOperate = new PreferencesOperate(this);
		List<String> searchItems = new ArrayList<String>();
		String history = preferencesOperate.readString("historySearch");
		if (history != null && !history.equals("")) {
			String[] terms = history.split(",");
			for (int i = 0; i < terms.length; i ++){
				searchItems.add(terms[i]);
			}
		}
		// Matching is exact, so a repeated term keeps its first position and is not written again.
		if (!searchItems.contains(search)) {
			if (history != null && history.trim().length() > 0) {
				history = history + "," + search;
			} else {
				history = search;
			}
			preferencesOperate.writeSharedPreferences("historySearch", history);
		}

	}

	/**
	 * Parses the reply as a list of groups. Each group carries a type, a section title and its
	 * items. A null or empty list switches to the no-data view; otherwise each recognised group
	 * redraws its own section.
	 */
	private void operateResult(String result) {
		scrollView.onRefreshComplete();
		Gson gson = new Gson();
		ArrayList<SearchResultItem> resultItems = gson.fromJson(result, new TypeToken<ArrayList<SearchResultItem>>() {
		}.getType());
		if (resultItems != null && resultItems.size() != 0) {
			findViewById(R.id.nodata_layout).setVisibility(View.GONE);
			findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
			// This is rebuilt on every non-empty reply, so a type missing from this reply gets its
			// section hidden below even if an earlier reply filled it.
			resultTypes.clear();
			for (int i = 0; i < resultItems.size(); i++) {
				SearchResultItem resultItem = resultItems.get(i);
				// Each group is checked against all four types. A layout is cleared only when its
				// type appears, so if the same type appears twice in one reply, only the later
				// group's cards remain.
				if (SearchResultType.HOTEL.equals(resultItem.getSearchType())) {
					hotelLayout.removeAllViews();
					hotelTitle.setText(resultItem.getSearchTitle());
					for (int j = 0; j < resultItem.getSearchResult().size(); j++) {
						SearchResult item = resultItem.getSearchResult().get(j);
						// Each type reads its title and subtitle from different item fields.
						// Hotels use name and subTitle, products use productName and
						// productSubtitle, subjects use title and subhead, and scenic items use
						// name and location.
						showResult(SearchResultType.HOTEL, item, hotelLayout, item.getPictureUrl(), item.getName(), item.getSubTitle());
					}
					resultTypes.add(SearchResultType.HOTEL.name());
				}

				if (SearchResultType.PRODUCT.equals(resultItem.getSearchType())) {
					productLayout.removeAllViews();
					productTitle.setText(resultItem.getSearchTitle());
					for (int j = 0; j < resultItem.getSearchResult().size(); j++) {
						SearchResult item = resultItem.getSearchResult().get(j);
						showResult(SearchResultType.PRODUCT, item, productLayout, item.getPictureUrl(), item.getProductName(), item.getProductSubtitle());
					}
					resultTypes.add(SearchResultType.PRODUCT.name());
				}

				if (SearchResultType.SUBJECT.equals(resultItem.getSearchType())) {
					subjectLayout.removeAllViews();
					subjectTitle.setText(resultItem.getSearchTitle());
					for (int j = 0; j < resultItem.getSearchResult().size(); j++) {
						SearchResult item = resultItem.getSearchResult().get(j);
						showResult(SearchResultType.SUBJECT, item, subjectLayout, item.getPictureUrl(), item.getTitle(), item.getSubhead());
					}
					resultTypes.add(SearchResultType.SUBJECT.name());
				}

				if (SearchResultType.SCENIC.equals(resultItem.getSearchType())) {
					destinationLayout.removeAllViews();
					destinationTitle.setText(resultItem.getSearchTitle());
					for (int j = 0; j < resultItem.getSearchResult().size(); j++) {
						SearchResult item = resultItem.getSearchResult().get(j);
						showResult(SearchResultType.SCENIC, item, destinationLayout, item.getPictureUrl(), item.getName(), item.getLocation());
					}
					resultTypes.add(SearchResultType.SCENIC.name());
				}
			}

			// Each section's title, card row and divider are shown or hidden together, according
			// to whether its type appeared in this reply.
			if(!resultTypes.contains(SearchResultType.HOTEL.name())){
				hotelTitle.setVisibility(View.GONE);
				hotelLayout.setVisibility(View.GONE);
				findViewById(R.id.line4).setVisibility(View.GONE);
			}else{
				hotelTitle.setVisibility(View.VISIBLE);
				hotelLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.line4).setVisibility(View.VISIBLE);
			}

			if(!resultTypes.contains(SearchResultType.SUBJECT.name())){
				subjectTitle.setVisibility(View.GONE);
				subjectLayout.setVisibility(View.GONE);
				findViewById(R.id.line2).setVisibility(View.GONE);
			}else{
				subjectTitle.setVisibility(View.VISIBLE);
				subjectLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.line2).setVisibility(View.VISIBLE);
			}

			if(!resultTypes.contains(SearchResultType.PRODUCT.name())){
				productTitle.setVisibility(View.GONE);
				productLayout.setVisibility(View.GONE);
				findViewById(R.id.line3).setVisibility(View.GONE);
			}else{
				productTitle.setVisibility(View.VISIBLE);
				productLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.line3).setVisibility(View.VISIBLE);
			}

			if(!resultTypes.contains(SearchResultType.SCENIC.name())){
				destinationTitle.setVisibility(View.GONE);
				destinationLayout.setVisibility(View.GONE);
				findViewById(R.id.line1).setVisibility(View.GONE);
			}else{
				destinationTitle.setVisibility(View.VISIBLE);
				destinationLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.line1).setVisibility(View.VISIBLE);
			}
		} else {
			// Reached when the reply parses to null or to an empty list.
			findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.scrollView).setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one result card, fills it from item, and appends it to layout. The type is kept so
	 * the click handler can choose which screen to open.
	 */
	private void showResult(final SearchResultType type, final SearchResult item, LinearLayout layout, String pictureUrl, String title, String subTitle) {
		View view = getLayoutInflater().inflate(R.layout.layout_search_result_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5dip right margin separates cards placed next to each other in the same row.
		layoutParams.setMargins(0, 0, SystemUtils.dip2px(this, 5), 0);
		view.setLayoutParams(layoutParams);
		ImageView imageView = (ImageView) view.findViewById(R.id.theme_pic);
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		// The image takes the screen width minus 30dip, at a 5:3 ratio. For example, a 1080px
		// screen where 30dip is 90px gives 990px wide and 990*3/5 = 594px high.
		para.height = (width - SystemUtils.dip2px(this, 30)) * 3 / 5;
		para.width = width - SystemUtils.dip2px(this, 30);
		imageView.setLayoutParams(para);
		imageLoader.loadImage(pictureUrl, imageView, true, false, true);

		TextView titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText(title);
		TextView subTitleTv = (TextView) view.findViewById(R.id.sub_title);
		subTitleTv.setText(subTitle);
		TextView priceTv = (TextView) view.findViewById(R.id.price);
		// Only hotel and product cards show a price. It is built from the minimum price, e.g. 199
		// becomes "￥199起".
		if (SearchResultType.HOTEL.equals(type) || SearchResultType.PRODUCT.equals(type)) {
			priceTv.setVisibility(View.VISIBLE);
			String price = "￥" + item.getMinPrice() + "起";
			SpannableString spanString = new SpannableString(price);
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(SystemUtils.dip2px(this, 12));
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(SystemUtils.dip2px(this, 12));
			// The first character (the currency sign) and the last character are each set to
			// 12dip; the digits between them keep the view's own text size.
			spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(span2, price.length() - 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceTv.setText(spanString);
		} else {
			priceTv.setVisibility(View.GONE);
		}

		// Opens a details screen chosen by the card's type. Hotel and scenic cards pass an int id
		// through openActivity, while product cards put "productId" directly on an explicit
		// intent.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (SearchResultType.HOTEL.equals(type)) {
					bundle.putInt("hotelId", item.getHotelId());
					openActivity(HotelDetailsActivity.class, bundle);
				}

				if (SearchResultType.SCENIC.equals(type)) {
					bundle.putInt("scenicId", item.getScenicId());
					openActivity(ScenicDetailsActivity.class, bundle);
				}

				if (SearchResultType.PRODUCT.equals(type)) {
					intent.setClass(TagDetailsAndSearchResultActivity.this, ProductDetailsActivity.class);
					intent.putExtra("productId", item.getProductId());
					startActivity(intent);
				}

				// Subject cards are routed by their theme type. The scenic, hotel, product and
				// mixture theme screens all get the subject id as a String extra "subjectId".
				if (SearchResultType.SUBJECT.equals(type)) {
					int subjectId = item.getSubjectId();
					ThemeType subjectType = item.getSubjectType();
					Bundle bundle1 = new Bundle();
					if (ThemeType.SCENIC.equals(subjectType)) {
						intent.setClass(TagDetailsAndSearchResultActivity.this, ThemeScenicDetailsActivity.class);
						bundle1.putString("subjectId", String.valueOf(subjectId));
						intent.putExtras(bundle1);
						startActivity(intent);
					}

					if (ThemeType.HOTEL.equals(subjectType)) {
						intent.setClass(TagDetailsAndSearchResultActivity.this, ThemeDescActivity.class);
						bundle1.putString("subjectId", String.valueOf(subjectId));
						intent.putExtras(bundle1);
						startActivity(intent);
					}

					if (ThemeType.PRODUCT.equals(subjectType)) {
						intent.setClass(TagDetailsAndSearchResultActivity.this, ThemeProductActivity.class);
						bundle1.putString("subjectId", String.valueOf(subjectId));
						intent.putExtras(bundle1);
						startActivity(intent);
					}

					// A link subject opens the web screen only when its URL is non-empty;
					// otherwise the tap does nothing.
					if (ThemeType.LINK.equals(subjectType)) {
						String subjectLink = item.getLinkUrl();
						if(subjectLink != null && !subjectLink.equals("")){
							intent.setClass(TagDetailsAndSearchResultActivity.this, WebActivity.class);
							intent.putExtra("url", subjectLink);
							startActivity(intent);
						}
					}

					if (ThemeType.MIXTURE.equals(subjectType)) {
						intent.setClass(TagDetailsAndSearchResultActivity.this, ThemeMixActivity.class);
						bundle1.putString("subjectId", String.valueOf(subjectId));
						intent.putExtras(bundle1);
						startActivity(intent);
					}
				}
			}
		});

		layout.addView(view);
	}

	/**
	 * Looks up the search box, the four section titles and layouts, and the pull-to-refresh scroll
	 * view from the inflated layout. setContentView must already have run.
	 */
	private void initView() {
		searchInput = (EditText) findViewById(R.id.search_input);
		destinationTitle = (TextView) findViewById(R.id.destination_title);
		productTitle = (TextView) findViewById(R.id.product_title);
		subjectTitle = (TextView) findViewById(R.id.subject_title);
		hotelTitle = (TextView) findViewById(R.id.hotel_title);
		destinationLayout = (LinearLayout) findViewById(R.id.destination_layout);
		productLayout = (LinearLayout) findViewById(R.id.product_layout);
		subjectLayout = (LinearLayout) findViewById(R.id.subject_layout);
		hotelLayout = (LinearLayout) findViewById(R.id.hotel_layout);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				MobclickAgent.onEvent(this, YoumengEvents.SEARCH_RESULT_BACK_CLICK.name());
				finish();
				break;
			case R.id.search_button:
				// Applies the same rules as the keyboard search action: a blank term is ignored,
				// and otherwise the term is stored, searched, and the keyboard is closed.
				MobclickAgent.onEvent(this, YoumengEvents.SEARCH_RESULT_SEARCH_CLICK.name());
				String content = searchInput.getText().toString().trim();
				if (!content.equals("")) {
					search = content;
					getSearchResult();
					hideSoftKey();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hides the soft keyboard for whichever view currently has focus. If nothing is focused or the
	 * view has no window token, nothing happens.
	 */
	private void hideSoftKey() {

		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
