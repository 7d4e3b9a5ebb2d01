/*
 * Robolectric tests for the discover screen's four tab lists, a travel note with its hotels, and
 * the single-list host TravelsAndThemeListActivity, all run against the test server. Before each
 * test the city preferences are set. The helpers read each list row as joined TextView text, count
 * data rows without headers or footers, and tap a row and check which activity it started. seed
 * uses reflection to add copies of an item to the server's private data, which makes the paged
 * lists long enough to need a second page.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.activity.FindMoreActivity;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.activity.ScenicDetailsActivity;
import com.garnolor.app.activity.ThemeDescActivity;
import com.garnolor.app.activity.ThemeMixActivity;
import com.garnolor.app.activity.ThemeProductActivity;
import com.garnolor.app.activity.ThemeScenicDetailsActivity;
import com.garnolor.app.activity.TravelsAndThemeListActivity;
import com.garnolor.app.activity.TravelsDetailsActivity;
import com.garnolor.app.activity.WebActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/** Jobs F1–F2: the discover tab's four lists, a travel note and its hotels, the older single-list host. */
public class DiscoverJobsTest extends AppTestBase {

	/**
	 * This runs before every test, so each test starts with the same city id and name. A test may
	 * overwrite the id afterwards, as emptyListsShowNoData does.
	 */
	@Before
	public void hangzhou() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		prefs.writeSharedPreferences("locationCityName", "杭州");
	}

	/** Gives the server n more copies of an item (trips or scenics), with ids from id+1001, named name+k. */
	@SuppressWarnings("unchecked")
	private void seed(String field, int id, int n, String name) throws Exception {
		// Two reflection steps: the private field shop is read from the server, then the named map
		// is looked up on the superclass of shop's class. If either field is absent,
		// getDeclaredField throws NoSuchFieldException.
		Field f = server.getClass().getDeclaredField("shop");
		f.setAccessible(true);
		Object shop = f.get(server);
		f = shop.getClass().getSuperclass().getDeclaredField(field);
		f.setAccessible(true);
		Map<Integer, JsonObject> m = (Map<Integer, JsonObject>) f.get(shop);
		// Each copy is a deep copy of item id, so the original is left alone. For example, id 301
		// with n 10 adds ids 1302 to 1311 titled title1 to title10. If id is not in the map,
		// deepCopy is called on null and throws.
		for (int k = 1; k <= n; k++) {
			JsonObject c = m.get(id).deepCopy();
			c.addProperty("id", id + 1000 + k);
			c.addProperty(name, name + k);
			m.put(id + 1000 + k, c);
		}
	}

	/**
	 * The lookup covers the whole activity, which suits hosts that show a single list.
	 */
	private static PullToRefreshListView list(Activity a) {
		return a.findViewById(R.id.find_more_spot);
	}

	/** The list of the discover page at index i. */
	private static PullToRefreshListView list(FindMoreActivity a, int i) {
		// Every page fragment holds a list with the same id, so the search must start from
		// fragment i's own view.
		return a.fragments.get(i).getView().findViewById(R.id.find_more_spot);
	}

	/** Every text under v, shown on screen or not. */
	private static String all(View v) {
		// Depth-first, in child order. The text of each TextView (EditText and Button included) is
		// followed by a space, and callers trim the last one.
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += all(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The rows of a list as they show, one "|" each. */
	private static String rows(ListView l) {
		StringBuilder s = new StringBuilder();
		// Header and footer positions are skipped so that the first data row comes first. Each row
		// is built fresh from the adapter with no convertView, so rows that are off screen are
		// read too.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			s.append(all(l.getAdapter().getView(i, null, l)).trim()).append('|');
		return s.toString();
	}

	private static int count(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		// Only data rows are counted: the adapter count minus headers and footers.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Taps row i (counted without headers); returns the screen it started, which must be of class cls. */
	private static Intent tap(Activity a, ListView l, int i, Class<?> cls) {
		// Header rows are added back because the adapter and performItemClick use positions that
		// include headers.
		int pos = i + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, 0);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap sees only
		// what it started itself.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started by row " + i, next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	private static boolean noData(Activity a) {
		// isShown is true only when the view and every ancestor are visible.
		return a.findViewById(R.id.nodata_layout).isShown();
	}

	@Test
	public void f1_discoverTabListsPagesAndOpens() throws Exception {
		// These copies make 13 trips (3 plus 10) and 12 scenics (6 plus 6). With pages of 10, each
		// list then needs a second page.
		seed("trips", 301, 10, "title");
		seed("scenics", 1, 6, "name");
		FindMoreActivity a = launch(FindMoreActivity.class, new Intent());

		// subjects of the city, each opening the screen of its type
		ListView themes = list(a, 0).getRefreshableView();
		String shown = rows(themes);
		assertTrue(shown, shown.startsWith("杭州必游景点 第一次来杭州 第一次来杭州，这几处一定要去。 景点 · 经典|湖景酒店精选"));
		assertFalse(shown, shown.contains("莫干山民宿"));
		assertFalse(noData(a));
		// Row i must open screens[i]. The third row is a web page and carries a url. The others
		// carry subject id 201 + i, so rows 0, 1, 3 and 4 give 201, 202, 204 and 205.
		Class<?>[] screens = {ThemeScenicDetailsActivity.class, ThemeDescActivity.class, WebActivity.class,
				ThemeProductActivity.class, ThemeMixActivity.class};
		for (int i = 0; i < 5; i++) {
			Intent next = tap(a, themes, i, screens[i]);
			if (i == 2)
				assertEquals(server.url() + "/page/summer", next.getStringExtra("url"));
			else
				assertEquals(String.valueOf(201 + i), next.getStringExtra("subjectId"));
		}

		// travel notes: pages of 10 and 3, then no third page; a pull starts again from page 1
		click(a, R.id.tab_travels);
		PullToRefreshListView travels = list(a, 1);
		assertEquals(10, count(travels));
		assertTrue(rows(travels.getRefreshableView()).startsWith("三天两夜西湖慢游 沿湖骑行、喝茶、看日落。 小鹿 2026-04-02|千岛湖亲子两日"));
		// The first scroll to the end loads page 2 (10 + 3 = 13 rows). The second finds no further
		// page, so the count stays at 13.
		scrollToEnd(travels);
		assertEquals(13, count(travels));
		assertTrue(rows(travels.getRefreshableView()).endsWith("|title10 沿湖骑行、喝茶、看日落。 小鹿 2026-04-02|"));
		scrollToEnd(travels);
		assertEquals(13, count(travels));
		// The pull must reset paging to page 1: the list drops to 10 rows, and the next scroll
		// reaches 13 again.
		pullDown(travels);
		assertEquals(10, count(travels));
		scrollToEnd(travels);
		assertEquals(13, count(travels));
		// Row 1 is the second trip, id 302.
		assertEquals(302, tap(a, travels.getRefreshableView(), 1, TravelsDetailsActivity.class).getIntExtra("tripId", 0));

		// scenic spots of the city: pages of 10 and 2
		click(a, R.id.tab_spot);
		PullToRefreshListView spots = list(a, 2);
		assertEquals(10, count(spots));
		scrollToEnd(spots);
		assertEquals(12, count(spots));
		assertTrue(rows(spots.getRefreshableView()).startsWith("西湖 杭州市西湖区|灵隐寺 杭州市西湖区灵隐路|"));
		// The scenic id is read from the extras bundle with getInt, not getIntExtra.
		assertEquals(2, tap(a, spots.getRefreshableView(), 1, ScenicDetailsActivity.class).getExtras().getInt("scenicId"));

		// activities, each a web page
		click(a, R.id.tab_activities);
		// The activities tab holds three entries, and each one opens a WebActivity.
		assertEquals(3, count(list(a, 3)));
		assertEquals(server.url() + "/page/summer",
				tap(a, list(a, 3).getRefreshableView(), 1, WebActivity.class).getStringExtra("url"));
		assertFalse(noData(a));
	}

	@Test
	public void emptyListsShowNoData() {
		prefs.writeSharedPreferences("locationCityId", 310100); // 上海: no subjects
		FindMoreActivity a = launch(FindMoreActivity.class, new Intent());
		// With no subjects, the no-data layout shows and the subjects list is hidden. The travels
		// tab has rows, so no-data hides there, then shows again back on the subjects tab.
		assertTrue(noData(a));
		assertFalse(list(a, 0).isShown());
		click(a, R.id.tab_travels);
		assertFalse(noData(a));
		assertEquals(3, count(list(a, 1)));
		click(a, R.id.tab_theme);
		assertTrue(noData(a));

		// This is the same empty city in the single-list host. Its whole screen text is only the
		// back label, the title and the empty-state text.
		Intent in = new Intent().putExtra("FRAGMENT_FLAG", "FindMoreThemeFragment");
		TravelsAndThemeListActivity t = launch(TravelsAndThemeListActivity.class, in);
		assertEquals("返回\n精选专题\n暂无数据\n", texts(t.getWindow().getDecorView()));
	}

	/** A failed page or pull ends the refresh and the next scroll asks for the same page; a reply after leaving is dropped. */
	@Test
	public void f1_failedLoadsEndTheRefreshAndAskAgain() throws Exception {
		seed("trips", 301, 10, "title");
		seed("scenics", 1, 6, "name");
		FindMoreActivity a = launch(FindMoreActivity.class, new Intent());
		// tabs and all are paired by index i - 1: travels should end at 13 rows, spots at 12.
		int[] tabs = {R.id.tab_travels, R.id.tab_spot}, all = {13, 12};
		for (int i = 1; i <= 2; i++) {
			click(a, tabs[i - 1]);
			// The offline scroll fails and must not move the page counter. The online scroll after
			// it then fetches page 2 and reaches the full count.
			offline(true);
			scrollToEnd(list(a, i));
			offline(false);
			scrollToEnd(list(a, i));
			assertEquals(all[i - 1], count(list(a, i)));
		}
		PullToRefreshListView spots = list(a, 2);
		// While offline, a pull on spots and on activities must still end the refreshing state
		// instead of leaving it spinning.
		offline(true);
		pullDown(spots);
		assertFalse(spots.isRefreshing());
		click(a, R.id.tab_activities);
		pullDown(list(a, 3));
		assertFalse(list(a, 3).isRefreshing());
		offline(false);

		// This second screen starts loads on two tabs and is destroyed before settle delivers the
		// replies. The test passes only if those late replies throw nothing.
		ActivityController<FindMoreActivity> left = Robolectric.buildActivity(FindMoreActivity.class).setup();
		for (int tab : new int[]{R.id.tab_travels, R.id.tab_activities})
			left.get().findViewById(tab).performClick();
		left.pause().stop().destroy();
		settle();
	}

	@Test
	@Config(qualifiers = "h400dp")
	public void f2_travelNoteAndItsHotel() {
		FindMoreActivity a = launch(FindMoreActivity.class, new Intent());
		click(a, R.id.tab_travels);
		TravelsDetailsActivity d = launch(TravelsDetailsActivity.class,
				tap(a, list(a, 1).getRefreshableView(), 0, TravelsDetailsActivity.class));
		ListView l = d.findViewById(R.id.travels_list);
		// Adapter position 0 is the note's header row, which rows would skip.
		assertEquals("小鹿 2026-04-02 三天两夜西湖慢游 沿湖骑行、喝茶、看日落。", all(l.getAdapter().getView(0, null, l)).trim());
		// Each day section appears as a row in the order the server sends them.
		assertEquals("第一天 北山街 从断桥出发沿北山街散步，傍晚在湖边看日落。|第二天 龙井问茶 坐公交到龙井村，在茶农家喝新茶。|第三天 苏堤骑行 清晨骑车走苏堤，人少景美。|",
				rows(l));
		ListView hotels = d.findViewById(R.id.recommend_list);
		assertEquals("湖畔花园酒店", ((TextView) hotels.getAdapter().getView(0, null, hotels).findViewById(R.id.hotel_name)).getText().toString());
		assertEquals(4, hotels.getAdapter().getCount());

		// a finger scrolls to the end: the hotels fill the screen, the floating bar keeps the last section
		for (int i = 0; i < 60; i++)
			l.scrollListBy(50);
		// The first visible position 4 is past the header row and the three days. The floating
		// title still shows the last day's section.
		assertEquals(4, l.getFirstVisiblePosition());
		assertEquals("第三天 苏堤骑行", text(d, R.id.title_float));

		// The click passes no view at position 1, and the screen must open hotel 12.
		hotels.performItemClick(null, 1, 0);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(HotelDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getExtras().getInt("hotelId"));
		click(d, R.id.theme_desc_back);
		assertTrue(d.isFinishing());
	}

	@Test
	public void f2_olderListHost() {
		// FRAGMENT_FLAG chooses which list the host shows; here it is the travel notes.
		Intent in = new Intent().putExtra("FRAGMENT_FLAG", "FindMoreTravelsFragment");
		TravelsAndThemeListActivity t = launch(TravelsAndThemeListActivity.class, in);
		assertEquals("精彩游记", text(t, R.id.text_title));
		assertEquals(3, count(list(t)));
		// Row 2 is the third trip, id 303.
		assertEquals(303, tap(t, list(t).getRefreshableView(), 2, TravelsDetailsActivity.class).getIntExtra("tripId", 0));
		click(t, R.id.back);
		assertTrue(t.isFinishing());

		// The same intent is reused with the flag replaced, so the host shows subjects instead.
		in.putExtra("FRAGMENT_FLAG", "FindMoreThemeFragment");
		t = launch(TravelsAndThemeListActivity.class, in);
		assertEquals("精选专题", text(t, R.id.text_title));
		assertTrue(rows(list(t).getRefreshableView()).endsWith("|周末去哪儿 吃住玩一站搞定 两天一夜的周末安排。 周末 · 亲子|"));
		// In this host, row 4 is the mix subject and opens the same screen as on the discover tab.
		tap(t, list(t).getRefreshableView(), 4, ThemeMixActivity.class);
	}
}
