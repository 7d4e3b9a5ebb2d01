/*
 * Robolectric tests that drive the home feed, the city picker, feature lists, theme screens,
 * in-app web pages, QR scanning, the older home screen and the paged hotel, product and scenic
 * lists against the test server, using AppTestBase helpers to launch screens, wait, tap and switch
 * the network off. The static helpers turn lists into data-row counts and row texts, and replay
 * scrolls and pull gestures; HotelJobsTest reuses pull. home() writes the saved city before
 * launching, because the feed is requested for that city at start. Tests that go offline switch
 * back online before their next request so that later steps get replies. The tall h2000dp screen
 * lets lists lay out many rows at once.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.activity.*;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.utils.HostJsBridge;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/** Jobs B1–B3, B6–B10 and B12: home feed, city, feature lists, themes, web pages, QR scan, older home and lists. */
@Config(qualifiers = "h2000dp")
public class HomeJobsTest extends AppTestBase {

	/**
	 * The city id and name must be in the preferences before launch, since the screen reads them
	 * when it first requests its feed; the wait ends once any data row has arrived.
	 */
	private HomeNewActivity home() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		prefs.writeSharedPreferences("locationCityName", "杭州");
		HomeNewActivity a = launch(HomeNewActivity.class, null);
		await("home feed", () -> rows(list(a, R.id.home_list)) > 0);
		return a;
	}

	/** A pull down that fails ends its spinner. */
	private void failedPullEnds(PullToRefreshBase<?> p) {
		// Going offline first makes the refresh fail, and checking isRefreshing straight after the
		// pull shows the gesture really started one. The final await then proves the failure path
		// stops the spinner.
		offline(true);
		pull(p, true);
		assertTrue(p.isRefreshing());
		await("failed refresh ends", () -> !p.isRefreshing());
		// Back online, so the caller's next requests get replies.
		offline(false);
	}

	/**
	 * A PullToRefreshListView wraps the real ListView, which getRefreshableView returns; any other
	 * view must itself be the ListView.
	 */
	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/**
	 * A ListView's adapter also counts its header and footer views, so they are taken off. For
	 * example, a count of 9 with one header and one footer gives 7 data rows; a GridView's count
	 * is used as is.
	 */
	static int rows(AdapterView<?> l) {
		int n = l.getAdapter().getCount();
		return l instanceof ListView ? n - ((ListView) l).getHeaderViewsCount() - ((ListView) l).getFooterViewsCount() : n;
	}

	@SuppressWarnings("unchecked")
	static <T> T row(ListView l, int i) {
		// The index counts data rows only, so it is shifted past the header views to reach the
		// adapter's position.
		return (T) l.getAdapter().getItem(i + l.getHeaderViewsCount());
	}

	/** The texts a row view (not on screen) shows. */
	static String words(View v) {
		// A hidden view adds nothing, and the loop below also stops at once for it, so text inside
		// hidden groups is never collected. Each visible TextView with text adds that text and a
		// newline, depth first; a row showing a letter and a city gives "H\n杭州\n".
		String s = v.getVisibility() != View.VISIBLE ? "" : v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += words(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Scrolls a list to its end as a fling does, ending with the list at rest. */
	static void toEnd(PullToRefreshListView p) {
		// Steps half a list height at a time while the list can still move down, capped at 50
		// steps so a list that never reports its end cannot loop forever.
		ListView l = p.getRefreshableView();
		for (int i = 0; i < 50 && l.canScrollList(1); i++)
			l.scrollListBy(l.getHeight() / 2);
		// The idle scroll state is reported by hand, because the pull-to-refresh view checks for a
		// visible last item, and so loads the next page, when scrolling stops.
		p.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling a pull-to-refresh view down at its top, or up at its end. */
	static void pull(PullToRefreshBase<?> p, boolean down) {
		// A pull only starts a refresh at the list's edge, so the list is first scrolled fully to
		// its top for a pull down or to its end for a pull up.
		if (p.getRefreshableView() instanceof ListView) {
			ListView l = (ListView) p.getRefreshableView();
			for (int i = 0; i < 50 && l.canScrollList(down ? -1 : 1); i++)
				l.scrollListBy((down ? -1 : 1) * l.getHeight() / 2);
		}
		// The finger starts at the centre and travels a third of the view's height, down for a
		// pull down and up otherwise. A view 900 px tall gives dy = 300, so each of the 20 moves
		// adds 15 px.
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f, dy = (down ? 1 : -1) * p.getHeight() / 3f;
		// Every event shares one down time and takes its event time from the current clock, so the
		// view sees one gesture with moves 20 ms apart and the release 500 ms after the start.
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void b1_homeFeedPullAndPages() {
		HomeNewActivity a = home();
		PullToRefreshListView ptr = a.findViewById(R.id.home_list);
		ListView l = ptr.getRefreshableView();
		// page 1: the banner block feeds the pager, the other seven blocks are rows
		ViewPager banner = a.findViewById(R.id.banner_pager);
		// Page 1's banner block holds three banners, and the seven other blocks are the only data
		// rows.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(7, rows(l));
		// the banners on screen: the one with a link opens its page
		for (int i = 0; i < banner.getChildCount(); i++)
			banner.getChildAt(i).performClick();
		assertEquals(server.url() + "/page/spring", started(a, WebActivity.class).getStringExtra("url"));
		// After the one linked banner's start has been taken, nothing else was started, so the
		// banners without a link open nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		String page = shown(a);
		// A title from a later page must not be on screen yet.
		assertTrue(page, page.contains("春季踏青季") && page.contains("湖景酒店精选") && !page.contains("元旦跨年夜"));
		// a pull-up that fails asks for the same page the next time
		offline(true);
		pull(ptr, false);
		await("failed pull-up", () -> !ptr.isRefreshing());
		offline(false);
		// pulling up at the end brings pages 2..5 (34 blocks in all), then nothing more
		for (int n : new int[] {15, 23, 31, 34, 34}) {
			pull(ptr, false);
			// The counts are running totals: page 2 brings the list from 7 to 15 rows, and pages 3
			// to 5 bring 23, 31 and 34. The repeated 34 is a pull after the last page, which adds
			// nothing but must still end its spinner.
			await("rows " + n, () -> rows(l) == n && !ptr.isRefreshing());
		}
		// A LinkedHashSet keeps each view type once, in the order it first appears, so the string
		// checks both which kinds of rows exist and their order.
		Set<String> types = new LinkedHashSet<>();
		for (int i = 0; i < rows(l); i++)
			types.add(((HomeItem) row(l, i)).getViewType().name());
		assertEquals("[ACTIVITY, SUBJECT, SCENIC, FEATURE, PRODUCT, HOTEL]", types.toString());
		// each kind of row opens its screen
		tap(l, 0);
		// The activity row at index 0 and the subject row at index 4 both open web pages, each
		// with its own link.
		assertEquals(server.url() + "/page/spring", started(a, WebActivity.class).getStringExtra("url"));
		tap(l, 4);
		assertEquals(server.url() + "/page/summer", started(a, WebActivity.class).getStringExtra("url"));
		tap(l, 8);
		assertEquals(2, started(a, ScenicDetailsActivity.class).getIntExtra("scenicId", 0));
		tap(l, 15);
		assertEquals(101, started(a, ProductDetailsActivity.class).getIntExtra("productId", 0));
		tap(l, 33);
		// The hotel id expected is read from the tapped row itself rather than written out.
		assertEquals(((HomeItem) row(l, 33)).getViewId(), started(a, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// pulling down starts again from page 1
		pull(ptr, true);
		// A pull down replaces the loaded pages with page 1, so the count drops back to 7 rather
		// than growing.
		await("page 1 again", () -> rows(l) == 7);
	}

	@Test
	public void b2_changeCity() {
		// These test coordinates lie in a different city from the saved one, which makes home ask
		// whether to switch.
		prefs.writeSharedPreferences("testLatitude", "31.23");
		prefs.writeSharedPreferences("testLongitude", "121.473");
		HomeNewActivity a = home();
		// the located city differs from the saved one: asked, and taken
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("系统定位到您在上海,需要切换至上海吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("上海 home", () -> shown(a).contains("外滩"));
		assertEquals("上海", text(a, R.id.sel_city));
		// Taking the offer also saves the new city's id.
		assertEquals(310100, prefs.readInt("locationCityId"));
		// the city list: located city, hot cities, all cities A–Z
		click(a, R.id.sel_city);
		// The city list is started for a result; Robolectric only records the start, so the intent
		// is launched by hand and later used to hand the result back.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(121.473, in.getDoubleExtra("longitude", 0), 1e-9);
		CityListActivity c = launch(CityListActivity.class, in);
		ListView sorted = c.findViewById(R.id.sort_list);
		await("cities", () -> rows(sorted) == 5);
		assertEquals("上海", text(c, R.id.gprs_location));
		// The hot cities row lists its cities in the server's order, not sorted.
		assertEquals("杭州\n上海\n南京\n", texts(c.findViewById(R.id.city_list)));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 5; i++)
			names.append(words(rowView(sorted, i))).append('|');
		// A letter heading shows only on the first city of each initial, so the second city under
		// a letter shows its name alone.
		assertEquals("H\n杭州\n|湖州\n|N\n南京\n|宁波\n|S\n上海\n|", names.toString());
		// each way of picking returns its city
		click(c, R.id.location_layout);
		// The located-city row returns that city's id in the result.
		assertEquals(310100, shadowOf(c).getResultIntent().getIntExtra("cityId", 0));
		tap(c.findViewById(R.id.city_list), 2);
		assertEquals("南京", shadowOf(c).getResultIntent().getStringExtra("cityName"));
		tap(sorted, 3);
		// The sorted list's index 3 counts data rows, skipping the list's header views.
		assertEquals(330200, shadowOf(c).getResultIntent().getIntExtra("cityId", 0));
		// search by pinyin, and home reloads for the city found
		AutoCompleteTextView search = c.findViewById(R.id.auto_complete);
		search.setText("huz");
		await("search", () -> search.getAdapter().getCount() == 1);
		// The suggestion's click listener is called directly with the view of the first
		// suggestion; the parent is null and the position and id are 0.
		search.getOnItemClickListener().onItemClick(null, search.getAdapter().getView(0, null, sorted), 0, 0);
		assertEquals("湖州", shadowOf(c).getResultIntent().getStringExtra("cityName"));
		// The result goes back with the intent the city list was started with, so home matches it
		// to its request.
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		await("湖州 home", () -> shown(a).contains("莫干山"));
		assertEquals("湖州", text(a, R.id.sel_city));
		// Picking a city in the list also replaces the saved city id on home.
		assertEquals(330500, prefs.readInt("locationCityId"));
	}

	@Test
	public void b2_cityListWithoutALocation() {
		// Zero coordinates stand for no location here, so the city list has no located city to
		// show.
		CityListActivity c = launch(CityListActivity.class, new Intent().putExtra("longitude", 0d).putExtra("latitude", 0d));
		ListView sorted = c.findViewById(R.id.sort_list);
		await("cities", () -> rows(sorted) == 5);
		assertEquals("杭州\n上海\n南京\n", texts(c.findViewById(R.id.city_list)));
		// a tap on the header row between its cities picks none
		sorted.performItemClick(null, 0, 0);
		// A tap that picks no city must not set a result.
		assertNull(shadowOf(c).getResultIntent());
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void b2_sideBarJumpsAndNoServiceKeepsTheCity() {
		prefs.writeSharedPreferences("testLatitude", "39.9");
		prefs.writeSharedPreferences("testLongitude", "116.4");
		HomeNewActivity a = home();
		// The located point is in no served city, so no switch question appears and the latest
		// dialog is still the progress dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		click(a, R.id.sel_city);
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		CityListActivity c = launch(CityListActivity.class, in);
		ListView sorted = c.findViewById(R.id.sort_list);
		await("cities", () -> rows(sorted) == 5);
		assertEquals("您所在的城市暂未开通服务", text(c, R.id.no_service_tips));
		// touching N on the side bar brings 南京 to the top of the list
		View bar = c.findViewById(R.id.sidebar);
		long t = SystemClock.uptimeMillis();
		// A touch halfway down the side bar is expected to select N; the letter hit depends on the
		// bar's letters and its height.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f, 0));
		// Settling lets the list finish its jump before the top row is read.
		settle();
		// The first visible position counts header views, so taking them off gives the data index
		// that row() expects.
		com.garnolor.app.beam.City top = row(sorted, sorted.getFirstVisiblePosition() - sorted.getHeaderViewsCount());
		assertEquals("南京", top.getName());
		// no located city to pick: home keeps its city
		click(c, R.id.location_layout);
		// With no located city the result may carry nothing to pick, and home must keep its city
		// and saved id.
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		settle();
		assertEquals("杭州", text(a, R.id.sel_city));
		assertEquals(330100, prefs.readInt("locationCityId"));
	}

	@Test
	public void b3_featureLists() {
		HomeNewActivity a = home();
		ListView l = list(a, R.id.home_list);
		// The feature row tapped below is on page 2, so that page is loaded first.
		pull(a.findViewById(R.id.home_list), false);
		await("page 2", () -> rows(l) == 15);
		tap(l, 13);
		FeatureListActivity f = follow(a, FeatureListActivity.class);
		assertEquals("湖景精选", text(f, R.id.title_tv));
		String hotels = shown(f);
		// A feature list of hotels, five rows in all.
		assertTrue(hotels, hotels.contains("湖畔花园酒店") && hotels.contains("千岛湖湖景酒店") && rows(list(f, R.id.list)) == 5);
		tap(list(f, R.id.list), 1);
		assertEquals(12, started(f, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// a feature inside the list opens this screen again, with its own title and list
		tap(list(f, R.id.list), 4);
		// A feature row inside a feature list starts the same screen class again, with its own
		// title and rows.
		FeatureListActivity inner = follow(f, FeatureListActivity.class);
		assertEquals("温泉精选", text(inner, R.id.title_tv));
		assertEquals(2, rows(list(inner, R.id.list)));
		assertTrue(shown(inner).contains("千岛湖温泉山庄"));
		// a destination catalog holding a feature opens it
		SurroundingNewActivity destinations = launch(SurroundingNewActivity.class, null);
		// The destinations screen shows its themes in a grid; item 4 opens a catalog.
		tap((AdapterView<?>) destinations.findViewById(R.id.gvTheme), 4);
		SurroundingNewDetailsActivity catalog = follow(destinations, SurroundingNewDetailsActivity.class);
		assertEquals("温泉养生", text(catalog, R.id.title_tv));
		ListView cl = list(catalog, R.id.lv_catalog_list);
		await("catalog", () -> rows(cl) == 4);
		// The catalog's first row is a feature, so tapping it opens a feature list like the one
		// from home.
		tap(cl, 0);
		FeatureListActivity fromCatalog = follow(catalog, FeatureListActivity.class);
		assertEquals("湖景精选", text(fromCatalog, R.id.title_tv));
		assertEquals(5, rows(list(fromCatalog, R.id.list)));
	}

	@Test
	public void b6_themesOpenTheirItems() {
		HomeNewActivity a = home();
		ListView l = list(a, R.id.home_list);
		// scenic theme: its spots
		tap(l, 2);
		// Home's row at index 2 is a scenic theme and opens the scenic theme screen.
		ThemeScenicDetailsActivity scenic = follow(a, ThemeScenicDetailsActivity.class);
		ListView sl = list(scenic, R.id.theme_desc_list);
		// The theme lists three spots, and the theme's text is shown with them.
		await("scenic theme", () -> rows(sl) == 3);
		assertTrue(shown(scenic).contains("第一次来杭州，这几处一定要去。"));
		tap(sl, 1);
		assertEquals(2, started(scenic, ScenicDetailsActivity.class).getIntExtra("scenicId", 0));
		// hotel theme: each spot with its lake-view hotels
		tap(l, 3);
		ThemeDescActivity hotel = follow(a, ThemeDescActivity.class);
		ListView hl = list(hotel, R.id.theme_desc_list);
		await("hotel theme", () -> rows(hl) == 3);
		// The row view is built straight from the adapter, so its contents can be read and clicked
		// without scrolling.
		View spot = rowView(hl, 0);
		assertTrue(words(spot), words(spot).contains("湖畔花园酒店"));
		// The big picture opens the spot's first hotel.
		spot.findViewById(R.id.hotel_pic).performClick();
		assertEquals(11, started(hotel, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// a spot with two hotels lists the second in its grid
		AdapterView<?> others = spot.findViewById(R.id.hotel_list);
		// The grid under the picture holds only the spot's second hotel, since the first is the
		// one shown in the picture.
		assertEquals(1, rows(others));
		assertTrue(words(rowView(others, 0)), words(rowView(others, 0)).contains("断桥云舍"));
		tap(others, 0);
		assertEquals(12, started(hotel, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		// product theme
		tap(l, 5);
		ThemeProductActivity product = follow(a, ThemeProductActivity.class);
		ListView pl = list(product, R.id.theme_desc_list);
		await("product theme", () -> rows(pl) == 3);
		// As with hotels, the picture opens the spot's first product and the grid holds the
		// others.
		rowView(pl, 0).findViewById(R.id.product_pic).performClick();
		assertEquals(101, started(product, ProductDetailsActivity.class).getIntExtra("productId", 0));
		AdapterView<?> otherProducts = rowView(pl, 0).findViewById(R.id.product_list);
		assertEquals(1, rows(otherProducts));
		assertTrue(words(rowView(otherProducts, 0)), words(rowView(otherProducts, 0)).contains("手工桂花糕礼盒"));
		tap(otherProducts, 0);
		assertEquals(106, started(product, ProductDetailsActivity.class).getIntExtra("productId", 0));
		// a spot without products, in a reused row, shows and opens none of the row's last product
		int h = pl.getHeaderViewsCount();
		// Row 0 is built first and then passed in as the view to reuse for row 2, whose spot has
		// no products; adapter positions include the header views, so h is added to both.
		View reused = pl.getAdapter().getView(h + 2, pl.getAdapter().getView(h, null, pl), pl);
		// Row 2 must not keep row 0's product name.
		assertFalse(words(reused), words(reused).contains("西湖游船"));
		reused.findViewById(R.id.product_pic).performClick();
		// With no product behind it, the picture starts nothing.
		assertNull(shadowOf(product).getNextStartedActivity());
		// mixed theme: recommended items, and the related subjects below
		tap(l, 6);
		// Home's row at index 6 is a mixed theme, whose items and related subjects come from
		// several kinds.
		ThemeMixActivity mix = follow(a, ThemeMixActivity.class);
		ListView ml = list(mix, R.id.theme_desc_list);
		await("mixed theme", () -> rows(ml) == 3);
		assertEquals("周末去哪儿", text(mix, R.id.title_tv));
		AdapterView<?> rec = rowView(ml, 0).findViewById(R.id.recommend_list);
		tap(rec, 0);
		assertEquals(11, started(mix, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		ViewGroup related = mix.findViewById(R.id.recommend_subject_layout);
		// Four related subjects sit below the list as plain child views, not as an adapter's rows.
		assertEquals(4, related.getChildCount());
		related.getChildAt(1).performClick();
		// The second related subject opens a hotel theme, with the subject id passed as a string.
		assertEquals("202", started(mix, ThemeDescActivity.class).getStringExtra("subjectId"));
	}

	@Test
	public void b6_failedThemeRefreshesEnd() {
		// Each entry pairs a theme screen class with a subject id to open it with.
		Object[][] themes = {{ThemeScenicDetailsActivity.class, "201"}, {ThemeDescActivity.class, "202"},
				{ThemeProductActivity.class, "204"}, {ThemeMixActivity.class, "205"}};
		for (Object[] t : themes) {
			// asSubclass turns the untyped Class into an Activity class, as launch needs.
			Activity theme = launch(((Class<?>) t[0]).asSubclass(Activity.class), new Intent().putExtra("subjectId", (String) t[1]));
			PullToRefreshListView p = theme.findViewById(R.id.theme_desc_list);
			// The first page must have arrived before the failing pull, so the spinner is stopped
			// by the failure and not by a first load.
			await("theme " + t[1], () -> rows(p.getRefreshableView()) > 0);
			failedPullEnds(p);
		}
	}

	@Test
	public void b7_webPagesAndTheirCallsIntoTheApp() {
		api(); // the app's first request (at start) sets the server address the pages use
		// The login screen's terms link opens a web page with its own title.
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.agreement2);
		WebActivity terms = follow(login, WebActivity.class);
		assertEquals("住两天服务条款", text(terms, R.id.text_title));
		assertEquals(server.url() + "/agreement", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
		SetActivity set = launch(SetActivity.class, null);
		click(set, R.id.btn_to_about);
		WebActivity about = follow(set, WebActivity.class);
		assertEquals("关于我们", text(about, R.id.text_title));
		// The about page shows the app's version beside the web view.
		assertEquals("当前版本：V1.0", text(about, R.id.app_version));
		WebView web = about.findViewById(R.id.web_view);
		assertEquals(server.url() + "/about", shadowOf(web).getLastLoadedUrl());
		// the page's script calls the app by name, with its arguments
		HostJsBridge js = (HostJsBridge) shadowOf(web).getJavascriptInterface(HostJsBridge.NAME);
		// Each call names a method and passes its arguments as a JSON array string.
		js.call("showHotelDetail", "[12]");
		assertEquals(12, started(about, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		js.call("openPage", "[\"" + server.url() + "/page/spring\"]");
		assertEquals(server.url() + "/page/spring", started(about, WebActivity.class).getStringExtra("url"));
		js.call("showSubject", "[202]");
		assertEquals("202", started(about, ThemeDescActivity.class).getStringExtra("subjectId"));
		// Subject 202 opens the native hotel theme while 203 opens a web page, so showSubject
		// routes by the subject and not by one fixed screen.
		js.call("showSubject", "[203]");
		assertEquals(server.url() + "/page/summer", started(about, WebActivity.class).getStringExtra("url"));
		js.call("showScenic", "[99]");
		// No screen is expected for scenic 99: only the start for 3 is checked, and the null check
		// at the end shows nothing else was started.
		js.call("showScenic", "[3]");
		assertEquals(3, started(about, ScenicDetailsActivity.class).getIntExtra("scenicId", 0));
		js.call("showProduct", "[105]");
		assertEquals(105, started(about, ProductDetailsActivity.class).getIntExtra("productId", 0));
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	/** A camera preview frame (NV21) of the QR code of text, or of a blank wall. */
	static byte[] frame(String text, Camera.Size s) throws Exception {
		// An NV21 frame holds a full-size luminance plane followed by half as many bytes of
		// colour; a 640×480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		// A null text gives a blank frame. Otherwise the QR matrix is encoded at exactly the
		// preview size, so each matrix cell maps to one pixel.
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height,
				java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < s.height; y++)
			for (int x = 0; x < s.width; x++)
				nv21[y * s.width + x] = (byte) (m != null && m.get(x, y) ? 0 : 255);
		return nv21;
	}

	@Test
	public void b8_scanQrCodeFromHome() throws Exception {
		HomeNewActivity a = home();
		// The QR button on home opens the capture screen.
		click(a, R.id.qr_code);
		QRcodeCaptureActivity qr = follow(a, QRcodeCaptureActivity.class);
		// The screen's camera is a private field, read by reflection so frames can be fed to its
		// preview callback at the camera's own preview size.
		Field f = QRcodeCaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(qr);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame decodes to nothing and must start nothing.
		shadowOf(camera).invokePreviewCallback(frame(null, size));
		shadowOf(camera).invokePreviewCallback(frame("住两天", size));
		// Plain text that is not a link is only shown in a toast.
		assertEquals("二维码内容：住两天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(qr).getNextStartedActivity());
		// A hotel share link opens that hotel's details and closes the scanner.
		shadowOf(camera).invokePreviewCallback(frame(server.url() + "/share/hotel/12?target=HOTEL&targetId=12", size));
		assertEquals(12, started(qr, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
		assertTrue(qr.isFinishing());
	}

	/** SystemClock.sleep blocks its thread, as on a phone: the old home's banner thread sleeps 3 s a turn. */
	@Implements(SystemClock.class)
	public static class BlockingSleep extends ShadowPausedSystemClock {
		/**
		 * Replaces SystemClock.sleep so that the calling thread really waits for the given time,
		 * rather than the paused test clock's handling of it.
		 */
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the sleeping thread's caller can still see
				// the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	@Config(shadows = BlockingSleep.class)
	public void b9_oldHome() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		// The screen is built through a controller instead of launch so that the test can pause,
		// stop and destroy it itself.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		try {
			oldHome(c.get());
		} finally {
			// Tearing the screen down runs even when an assertion fails, which ends it before the
			// next test starts.
			c.pause().stop().destroy();
		}
	}

	private void oldHome(HomeActivity h) {
		// The cached or fetched headline product's title marks the whole page as loaded.
		await("old home", () -> shown(h).contains("三天两夜西湖慢游"));
		String page = shown(h);
		assertTrue(page, page.contains("西溪湿地") && page.contains("亲子") && page.contains("西湖游船+雷峰塔一日游"));
		assertEquals(3, ((ViewPager) h.findViewById(R.id.banner_pager)).getAdapter().getCount());
		// the headline product's flash sale ends in 48 hours: 1 day 23 hours left
		assertEquals("01|23", text(h, R.id.day1) + text(h, R.id.day2) + "|" + text(h, R.id.hour1) + text(h, R.id.hour2));
		click(h, R.id.main_produce_layout);
		assertEquals(101, started(h, ProductDetailsActivity.class).getIntExtra("productId", 0));
		// Each list on the old home opens its first item's screen with that item's id.
		tap(h.findViewById(R.id.nearby_scenic), 0);
		assertEquals(1, started(h, ScenicDetailsActivity.class).getIntExtra("scenicId", 0));
		tap(h.findViewById(R.id.travels_list), 0);
		assertEquals(301, started(h, TravelsDetailsActivity.class).getIntExtra("tripId", 0));
		click(h, R.id.subject1);
		assertEquals("201", started(h, ThemeScenicDetailsActivity.class).getStringExtra("subjectId"));
		click(h, R.id.more_produce);
		started(h, ProductListActivity.class);
		click(h, R.id.more_scenic);
		started(h, ScenicSpotActivity.class);
		click(h, R.id.more_travel);
		// The travel list screen is told which fragment to show through this extra.
		assertEquals("FindMoreTravelsFragment", started(h, TravelsAndThemeListActivity.class).getStringExtra("FRAGMENT_FLAG"));
		// a hot tag searches for its name
		((ViewGroup) h.findViewById(R.id.scenic_layout)).getChildAt(0).performClick();
		TagDetailsAndSearchResultActivity tag = follow(h, TagDetailsAndSearchResultActivity.class);
		// The tag's search results must include a matching hotel.
		await("tag results", () -> shown(tag).contains("湖畔花园酒店"));
	}

	@Test
	@Config(shadows = BlockingSleep.class)
	public void b9_oldHomeOfflineShowsItsCachedPage() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		// One request while online makes the app keep the home reply, which the screen later shows
		// offline.
		call(cb -> api().getHome(cb));
		// Going offline before the screen is built means all it can show is the kept reply.
		offline(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity h = c.get();
		try {
			settle();
			// the whole cached page: countdown, more products and travel notes
			assertEquals("01|23", text(h, R.id.day1) + text(h, R.id.day2) + "|" + text(h, R.id.hour1) + text(h, R.id.hour2));
			// The kept reply also fills the list of more products.
			assertEquals(2, rows(h.findViewById(R.id.other_product)));
			assertTrue(shown(h), shown(h).contains("三天两夜西湖慢游"));
			// The explicit type argument gives findViewById a pull-to-refresh type, which
			// failedPullEnds needs.
			failedPullEnds(h.<PullToRefreshScrollView>findViewById(R.id.scrollView));
		} finally {
			// The screen is torn down before the countdown check, so that check runs on a stopped
			// screen.
			c.pause().stop().destroy();
		}
		// the countdown stops with the screen
		String left = text(h, R.id.minute2) + text(h, R.id.second1) + text(h, R.id.second2);
		// Three seconds are run on the main looper; a countdown still ticking would change at
		// least the second digits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(h, R.id.minute2) + text(h, R.id.second1) + text(h, R.id.second2));
	}

	@Test
	public void b10_hotHotelsPaged() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		HotActivity hot = launch(HotActivity.class, null);
		PullToRefreshListView ptr = hot.findViewById(R.id.hotlist);
		// The first page holds ten hotels.
		await("hotels", () -> rows(ptr.getRefreshableView()) == 10);
		assertTrue(shown(hot).contains("湖畔花园酒店"));
		// a failed refresh ends its spinner; a failed load-more asks for the same page the next time
		failedPullEnds(ptr);
		offline(true);
		// Scrolling to the end while offline asks for page 2 and fails; settling lets that failure
		// finish.
		toEnd(ptr);
		settle();
		offline(false);
		toEnd(ptr);
		// Back online, a new scroll to the end brings 13 rows, so page 2 was asked for again
		// instead of being skipped.
		await("page 2", () -> rows(ptr.getRefreshableView()) == 13);
		toEnd(ptr);
		settle();
		// A further scroll to the end adds nothing once the last page has come.
		assertEquals(13, rows(ptr.getRefreshableView()));
		tap(ptr.getRefreshableView(), 12);
		// The hotel id expected is taken from the tapped row's own data.
		assertEquals(((com.garnolor.app.beam.Hotel) row(ptr.getRefreshableView(), 12)).getHotelId(),
				started(hot, HotelDetailsActivity.class).getIntExtra("hotelId", 0));
	}

	@Test
	public void b12_allProductsAndScenicSpots() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		ProductListActivity products = launch(ProductListActivity.class, null);
		ListView pl = list(products, R.id.product_list);
		// Products and scenic spots each show six rows on their first page.
		await("products", () -> rows(pl) == 6);
		assertTrue(shown(products).contains("手工桂花糕礼盒"));
		// The failed refresh runs before the tap below, so the list must still hold its six rows
		// afterwards.
		failedPullEnds(products.findViewById(R.id.product_list));
		tap(pl, 5);
		assertEquals(106, started(products, ProductDetailsActivity.class).getIntExtra("productId", 0));
		ScenicSpotActivity spots = launch(ScenicSpotActivity.class, null);
		ListView sl = list(spots, R.id.scenic_list);
		await("scenic spots", () -> rows(sl) == 6);
		assertTrue(shown(spots).contains("九溪烟树"));
		tap(sl, 5);
		// The sixth spot opens scenic details with its id.
		assertEquals(6, started(spots, ScenicDetailsActivity.class).getIntExtra("scenicId", 0));
		// a refresh that fails ends
		offline(true);
		PullToRefreshListView sp = spots.findViewById(R.id.scenic_list);
		pull(sp, true);
		// The refresh started before the failure ends it.
		assertTrue(sp.isRefreshing());
		await("refresh ended", () -> !sp.isRefreshing());
	}
}
