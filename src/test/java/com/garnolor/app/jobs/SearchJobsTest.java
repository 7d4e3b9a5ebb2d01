/*
 * Drives the keyword, nearby and older search screens end to end under Robolectric. Each test
 * starts a screen, types or taps, and waits with await for loads to finish. It then checks what is
 * shown, which screen was started with which extras, or what sits in the historySearch preference.
 * The @Before step stores a current city, so every test runs in 杭州. Row and list helpers come from
 * HomeJobsTest; the local helpers fill the search box and either leave the button to the caller or
 * fire the keyboard's search action.
 */
package com.garnolor.app.jobs;

import static com.garnolor.app.jobs.HomeJobsTest.list;
import static com.garnolor.app.jobs.HomeJobsTest.row;
import static com.garnolor.app.jobs.HomeJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.activity.*;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.beam.Hotel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** Jobs B4, B5 and B11: keyword search with its history, nearby hotels and products, the older search screens. */
@Config(qualifiers = "h2000dp")
public class SearchJobsTest extends AppTestBase {

	/**
	 * Runs before each test; the screens take the current city from these two keys, and b4 checks
	 * the name appears in gps_location.
	 */
	@Before
	public void inHangzhou() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		prefs.writeSharedPreferences("locationCityName", "杭州");
	}

	/**
	 * Only fills the box, so the caller decides whether search_button or the keyboard action
	 * starts the search.
	 */
	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.search_input)).setText(text);
	}

	/**
	 * Searches in place through the IME search action, the way a results screen searches again
	 * without opening a new screen; settle lets that work run before the caller checks.
	 */
	void enter(Activity a, String text) {
		type(a, text);
		((EditText) a.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	@Test
	public void b4_searchByKeywordWithHistory() {
		// The controller is kept so the search screen can be paused and resumed later, which makes
		// it reread the stored history.
		ActivityController<SearchByTagActivity> c = Robolectric.buildActivity(SearchByTagActivity.class).setup();
		settle();
		SearchByTagActivity s = c.get();
		await("hot words", () -> rows((AdapterView<?>) s.findViewById(R.id.gv_hotserach)) == 6);
		assertEquals("杭州", text(s, R.id.gps_location));
		assertTrue(s.findViewById(R.id.text_null_history).isShown());
		// A term of spaces only must start nothing, as the null next-started activity shows.
		type(s, "  ");
		click(s, R.id.search_button);
		assertNull(shadowOf(s).getNextStartedActivity());
		type(s, "西湖");
		click(s, R.id.search_button);
		TagDetailsAndSearchResultActivity r = follow(s, TagDetailsAndSearchResultActivity.class);
		await("results", () -> shown(r).contains("湖畔花园酒店"));
		String found = shown(r);
		assertTrue(found, found.contains("西湖游船+雷峰塔一日游") && found.contains("杭州市西湖区"));
		((ViewGroup) r.findViewById(R.id.hotel_layout)).getChildAt(0).performClick();
		// The first row of hotel_layout opens the hotel with id 11.
		assertEquals(11, started(r, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// searching again in place, pulling to refresh, and a term nothing matches
		enter(r, "湖景");
		await("湖景", () -> shown(r).contains("湖景酒店精选") && !shown(r).contains("南山路青年旅舍"));
		((ViewGroup) r.findViewById(R.id.subject_layout)).getChildAt(0).performClick();
		assertEquals("202", started(r, ThemeDescActivity.class).getStringExtra("subjectId"));
		PullToRefreshScrollView sv = r.findViewById(R.id.scrollView);
		HomeJobsTest.pull(sv, true);
		assertTrue(sv.isRefreshing());
		await("refreshed", () -> !sv.isRefreshing() && shown(r).contains("湖景酒店精选"));
		enter(r, "火星");
		await("nothing found", () -> r.findViewById(R.id.nodata_layout).isShown());
		// back on the search screen: the history, then a history row and a hot word search again
		c.pause().resume();
		ListView history = s.findViewById(R.id.serach_history_listview);
		assertEquals(3, rows(history));
		tap(history, 1);
		assertEquals("湖景", started(s, TagDetailsAndSearchResultActivity.class).getStringExtra("search"));
		tap(s.findViewById(R.id.gv_hotserach), 3);
		assertEquals("千岛湖", started(s, TagDetailsAndSearchResultActivity.class).getStringExtra("search"));
		// A results screen opened with a search extra records that term too, since 民宿 later shows
		// up in the stored history.
		TagDetailsAndSearchResultActivity more = launch(TagDetailsAndSearchResultActivity.class, new Intent().putExtra("search", "民宿"));
		enter(more, "亲子");
		enter(more, "龙井");
		c.pause().resume();
		// The history is one comma-joined string, oldest first, and holds all seven terms at this
		// point, including ones searched from the results screens.
		assertEquals("西湖,湖景,火星,千岛湖,民宿,亲子,龙井", prefs.readString("historySearch"));
		// the next search keeps the newest five
		type(s, "温泉");
		click(s, R.id.search_button);
		c.pause().resume();
		assertEquals("千岛湖,民宿,亲子,龙井,温泉", prefs.readString("historySearch"));
		assertEquals(5, rows(history));
		// Clearing empties the list, shows the empty-history text and stores the empty string
		// rather than removing the key.
		click(s, R.id.text_clear_history);
		assertEquals(0, rows(history));
		assertTrue(s.findViewById(R.id.text_null_history).isShown());
		assertEquals("", prefs.readString("historySearch"));
	}

	/**
	 * Reads the price from a row's view data; callers compare with compareTo, which ignores scale,
	 * so 10.0 and 10.00 count as equal.
	 */
	static BigDecimal price(ListView l, int i) {
		return ((HomeItem) row(l, i)).getViewData().getPrice();
	}

	@Test
	public void b5_nearbySortedAndPaged() {
		// The nearby screen shows this stored address, prefixed with 地址：.
		prefs.writeSharedPreferences("location", "120.15,30.262");
		prefs.writeSharedPreferences("locationAddress", "杭州市西湖区北山街");
		SearchByTagActivity s = launch(SearchByTagActivity.class, null);
		click(s, R.id.nearby_title_layout);
		NearbyHotelActivity n = follow(s, NearbyHotelActivity.class);
		assertEquals("杭州", text(n, R.id.title_txt));
		assertEquals("地址：杭州市西湖区北山街", text(n, R.id.local_address));
		PullToRefreshListView ptr = n.findViewById(R.id.hotlist);
		ListView l = ptr.getRefreshableView();
		await("page 1", () -> rows(l) == 10);
		// a page that failed to come is asked for again
		offline(true);
		HomeJobsTest.toEnd(ptr);
		settle();
		offline(false);
		HomeJobsTest.toEnd(ptr);
		await("page 2", () -> rows(l) == 19);
		// each sort starts again from its first page
		click(n, R.id.max_orders);
		await("by sales", () -> rows(l) == 10 && "钱江商务酒店".equals(((HomeItem) row(l, 0)).getViewTitle()));
		click(n, R.id.min_distance);
		await("by distance", () -> rows(l) == 10 && "断桥云舍".equals(((HomeItem) row(l, 0)).getViewTitle()));
		click(n, R.id.min_price);
		// The first tap on min_price sorts dearest first, and the loop checks all ten prices never
		// rise. The second tap flips to cheapest first.
		await("dearest first", () -> rows(l) == 10 && price(l, 0).compareTo(price(l, 9)) > 0);
		for (int i = 1; i < 10; i++)
			assertTrue(price(l, i - 1).compareTo(price(l, i)) >= 0);
		HomeJobsTest.toEnd(ptr);
		await("page 2", () -> rows(l) == 19);
		click(n, R.id.min_price);
		await("cheapest first", () -> rows(l) == 10 && price(l, 0).compareTo(price(l, 9)) < 0);
		// rows open their hotel or product
		int p = 0, h = 0;
		while (!"PRODUCT".equals(((HomeItem) row(l, p)).getViewType().name()))
			p++;
		while (!"HOTEL".equals(((HomeItem) row(l, h)).getViewType().name()))
			h++;
		tap(l, p);
		assertEquals(((HomeItem) row(l, p)).getViewId(), started(n, ProductDetailsActivity.class).getIntExtra("productId", 0));
		tap(l, h);
		assertEquals(((HomeItem) row(l, h)).getViewId(), started(n, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
	}

	@Test
	public void b11_olderSearchScreens() {
		// The older tag screen loads three grids: 5 cities, 6 scenic spots and 6 features.
		SearchTagActivity t = launch(SearchTagActivity.class, null);
		AdapterView<?> cities = t.findViewById(R.id.hot_dest_tag), spots = t.findViewById(R.id.hot_scenic_tag),
				features = t.findViewById(R.id.hot_search_tag);
		await("tags", () -> rows(cities) == 5 && rows(spots) == 6 && rows(features) == 6);
		assertEquals("热门城市|热门景点|特色主题", text(t, R.id.hot_dest_title) + "|" + text(t, R.id.hot_scenic_title) + "|" + text(t, R.id.hot_search_title));
		// a city: its scenic spots
		tap(cities, 0);
		SearchScenicResultActivity cityScenics = follow(t, SearchScenicResultActivity.class);
		await("spots of 杭州", () -> rows(list(cityScenics, R.id.scenic_list)) == 6);
		tap(list(cityScenics, R.id.scenic_list), 3);
		assertEquals(4, started(cityScenics, ScenicDetailsActivity.class).getIntExtra("scenicId", 0));
		// a scenic spot: the hotels around it
		tap(spots, 3);
		SearchHotelResultActivity around = follow(t, SearchHotelResultActivity.class);
		await("hotels at 千岛湖", () -> rows(list(around, R.id.hotel_list)) == 2);
		tap(list(around, R.id.hotel_list), 1);
		assertEquals(((Hotel) row(list(around, R.id.hotel_list), 1)).getHotelId(), started(around, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// a feature: three of its hotels and spots, the rest behind "more"
		tap(features, 0);
		SearchResultActivity lake = follow(t, SearchResultActivity.class);
		assertTrue(lake.findViewById(R.id.hotel_more).isShown() && lake.findViewById(R.id.scenic_more).isShown());
		assertEquals(3, rows(lake.findViewById(R.id.hotel_list)));
		click(lake, R.id.hotel_more);
		SearchHotelResultActivity allLake = follow(lake, SearchHotelResultActivity.class);
		await("all lake-view hotels", () -> rows(list(allLake, R.id.hotel_list)) == 5);
		tap(lake.findViewById(R.id.scenic_list), 0);
		SearchHotelResultActivity spot = follow(lake, SearchHotelResultActivity.class);
		await("西湖 and its hotels", () -> shown(spot).contains("杭州市西湖区") && rows(list(spot, R.id.hotel_list)) == 4);
		list(spot, R.id.hotel_list).performItemClick(null, 1, 0);
		assertNull(shadowOf(spot).getNextStartedActivity());
		// keyword search: history, results, searching again in place, nothing found
		click(t, R.id.rl_search);
		SearchActivity k = follow(t, SearchActivity.class);
		type(k, "千岛湖");
		click(k, R.id.search_button);
		SearchResultActivity r = follow(k, SearchResultActivity.class);
		assertTrue(shown(r).contains("千岛湖温泉山庄"));
		// 千岛湖 returns few enough results that no "more" button appears, while 杭州 shows both.
		assertFalse(r.findViewById(R.id.hotel_more).isShown());
		enter(r, "杭州");
		await("杭州 results", () -> r.findViewById(R.id.hotel_more).isShown() && r.findViewById(R.id.scenic_more).isShown());
		type(k, "杭州");
		click(k, R.id.search_button);
		started(k, SearchResultActivity.class);
		assertEquals(2, rows(k.findViewById(R.id.auto_listview)));
		type(k, "火星");
		click(k, R.id.search_button);
		// For a term with no results, the no-data view shows on the search screen itself and no
		// results screen opens.
		await("nothing found", () -> k.findViewById(R.id.no_data).isShown());
		assertEquals("千岛湖,杭州,火星", prefs.readString("historySearch"));
		// refreshes that fail end
		offline(true);
		for (PullToRefreshListView p : new PullToRefreshListView[]{cityScenics.findViewById(R.id.scenic_list), spot.findViewById(R.id.hotel_list)}) {
			HomeJobsTest.pull(p, true);
			assertTrue(p.isRefreshing());
			await("refresh ended", () -> !p.isRefreshing());
		}
	}
}
