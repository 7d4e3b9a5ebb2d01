/*
 * Robolectric tests of the destination screens against the stub server, each one started as
 * located in 杭州. The helpers read a list as one trimmed line of visible text per data row, without
 * headers or footers. They also pick rows by position and read the int extra of the screen started
 * last. The tests tap through tiles, tags, popups, sorts and pages and compare the texts shown,
 * the row order and the ids handed to detail screens. A request is made to fail by pointing the
 * app at a closed port and then back at the server.
 */
package com.garnolor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnolor.app.AppTestBase;
import com.garnolor.app.R;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.activity.ProductDetailsActivity;
import com.garnolor.app.activity.ScenicDetailsActivity;
import com.garnolor.app.activity.SurroundingActivity;
import com.garnolor.app.activity.SurroundingNewActivity;
import com.garnolor.app.activity.SurroundingNewDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Jobs D1–D4: destinations of a city, a catalog sorted and paged, the older outing screen, a scenic spot. */
public class DestinationJobsTest extends AppTestBase {

	@Before
	public void hangzhou() {
		prefs.writeSharedPreferences("locationCityId", 330100);
		prefs.writeSharedPreferences("locationCityName", "杭州");
	}

	/**
	 * Only the position reaches the item listener; the row view is null and the id is 0. settle
	 * lets any request it starts come back.
	 */
	private void pick(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
		settle();
	}

	/** The texts a row shows, in one line. */
	private static String line(View v) {
		// Hidden views and their children add nothing, so a row reads as the user sees it.
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += line(((ViewGroup) v).getChildAt(i));
		// Each TextView adds a trailing space; runs of spaces become one, and rows() trims the
		// last.
		return s.replaceAll(" +", " ");
	}

	/** Each row of the list, as it shows it. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		// The adapter a ListView returns counts header and footer views, so the loop skips both
		// and result 0 is the first data row; each row is built fresh without a recycled view.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			out.add(line(lv.getAdapter().getView(i, null, lv)).trim());
		return out;
	}

	/** The int extra `key` of the screen `from` started last, which must be `cls`. */
	private int opened(Activity from, Class<?> cls, String key) {
		// A missing extra reads as 0, so the assertion on the expected id fails instead of
		// throwing.
		return started(from, cls).getIntExtra(key, 0);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void d1_destinationsOfACityAndCitySwitch() {
		SurroundingNewActivity a = launch(SurroundingNewActivity.class, null);
		String page = shown(a);
		// The texts are joined by newlines in screen order, so each expected block checks both
		// content and order.
		assertTrue(page, page.contains("杭州\n上海\n南京\n宁波\n湖州\n更多") && page.contains("湖景度假\n亲子时光")
				&& page.contains("西湖\n灵隐寺") && page.contains("杭州必游景点") && page.contains("灵隐禅意客栈\n晨钟暮鼓\n￥")
				&& page.contains("手工桂花糕礼盒\n每日现做，桂花香甜。\n￥48起"));
		// a ticket tile, a subject tile and the pick cards open their screens
		pick((AdapterView<?>) a.findViewById(R.id.gvScenic), 0);
		assertEquals(1, opened(a, ScenicDetailsActivity.class, "scenicId"));
		pick((AdapterView<?>) a.findViewById(R.id.gvScenic), 9);
		// Read at once without waiting, since pick has already settled the main looper.
		assertEquals("204", shadowOf(a).getNextStartedActivity().getStringExtra("subjectId"));
		ViewGroup cards = a.findViewById(R.id.ll_selectionList);
		tap(cards.getChildAt(0));
		assertEquals(14, opened(a, HotelDetailsActivity.class, "hotelId"));
		tap(cards.getChildAt(5));
		assertEquals(106, opened(a, ProductDetailsActivity.class, "productId"));

		// a city tag
		ViewGroup tags = a.findViewById(R.id.ll_topMenu);
		tap(tags.getChildAt(4));
		page = shown(a);
		assertTrue(page, page.contains("热门主题\n竹海民宿\n古镇人家\n景点门票\n莫干山\n南浔古镇") && !page.contains("西湖"));
		// the "more" popup
		click(a, R.id.rr_img_btn_more);
		AdapterView<?> cities = popup().findViewById(R.id.g_city);
		TextView cell = cities.getAdapter().getView(0, null, cities).findViewById(R.id.radio_city);
		// The expected value repeats the layout rule: a third of the screen width after 120 px are
		// taken off, at the xhdpi density this test sets.
		assertEquals((a.getResources().getDisplayMetrics().widthPixels - 120) / 3, cell.getMaxWidth());
		// Item 1 of the popup is the second city; afterwards its tag is checked and the earlier
		// tag is not.
		pick(cities, 1);
		page = shown(a);
		assertTrue(page, page.contains("热门主题\n江景与古镇\n景点门票\n外滩\n朱家角") && page.contains("外滩江景酒店"));
		assertTrue(((RadioButton) tags.getChildAt(1)).isChecked() && !((RadioButton) tags.getChildAt(4)).isChecked());
	}

	@Test
	public void d2_catalogSortedAndPaged() {
		SurroundingNewActivity a = launch(SurroundingNewActivity.class, null);
		pick((AdapterView<?>) a.findViewById(R.id.gvTheme), 0);
		SurroundingNewDetailsActivity d = follow(a, SurroundingNewDetailsActivity.class);
		assertEquals("杭州全收录", text(d, R.id.title_tv));
		PullToRefreshListView ptr = d.findViewById(R.id.lv_catalog_list);
		ListView lv = ptr.getRefreshableView();
		// The first page holds 10 rows.
		assertEquals(10, rows(lv).size());
		// a page that failed to come is asked for again
		offline(true);
		// While offline the next page fails; the second scroll online must ask for that page
		// again, giving 19 rows and not 10 or a skipped page.
		scrollToEnd(ptr);
		offline(false);
		scrollToEnd(ptr);
		assertEquals(19, rows(lv).size());
		// price: down first, then up; each new sort starts again from page 1
		click(d, R.id.min_price);
		List<String> r = rows(lv);
		assertEquals(10, r.size());
		assertTrue(r.toString(), r.get(0).startsWith("千岛湖温泉山庄") && r.get(1).startsWith("千岛湖两日游"));
		assertSorted(r, Collections.reverseOrder());
		click(d, R.id.min_price);
		r = rows(lv);
		assertTrue(r.toString(), r.get(0).startsWith("手工桂花糕礼盒") && r.get(0).endsWith("￥48起"));
		scrollToEnd(ptr);
		assertSorted(rows(lv), Comparator.naturalOrder());
		// After paging to the end in rising order, the last of the 19 rows is the same entry that
		// led the falling sort.
		assertTrue(rows(lv).get(18).startsWith("千岛湖温泉山庄"));
		click(d, R.id.max_orders);
		r = rows(lv);
		assertTrue(r.toString(), r.size() == 10 && r.get(0).startsWith("钱江商务酒店") && r.get(1).startsWith("宋城千古情门票"));
		click(d, R.id.min_distance);
		assertTrue(rows(lv).get(0).startsWith("断桥云舍") && rows(lv).get(1).startsWith("手工桂花糕礼盒"));
		click(d, R.id.default_sort);
		assertTrue(rows(lv).get(0).startsWith("灵隐禅意客栈"));
		// rows open their screens
		lv.performItemClick(null, 1, 0);
		assertEquals(14, opened(d, HotelDetailsActivity.class, "hotelId"));
		lv.performItemClick(null, 3, 0);
		assertEquals(102, opened(d, ProductDetailsActivity.class, "productId"));
	}

	/**
	 * Test-only: SystemClock.sleep off the main thread sleeps for real, so the banner thread of
	 * SurroundingActivity waits its 2 s instead of spinning Robolectric's clock.
	 */
	@Implements(SystemClock.class)
	public static class ShadowRealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// On the main looper a real sleep would block the test thread, so only the paused
			// clock moves forward.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
				return;
			}
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the sleeping thread's own code can still see
				// it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	@Config(shadows = ShadowRealSleep.class)
	public void d3_olderOutingScreenFilters() {
		// Built through a controller that is kept, so the test can pause, resume and destroy this
		// screen later.
		ActivityController<SurroundingActivity> c = Robolectric.buildActivity(SurroundingActivity.class,
				new Intent(app, SurroundingActivity.class)).setup();
		settle();
		SurroundingActivity a = c.get();
		PullToRefreshListView ptr = a.findViewById(R.id.hotel_list);
		ListView lv = ptr.getRefreshableView();
		assertEquals("出游 · 杭州", text(a, R.id.title_tv));
		assertEquals(10, rows(lv).size());
		offline(true);
		scrollToEnd(ptr);
		offline(false);
		scrollToEnd(ptr);
		// The retried page brings the list to 13 rows.
		assertEquals(13, rows(lv).size());
		// another located city and back: the list pages again from page 1
		for (String city : new String[]{"湖州", "杭州"}) {
			prefs.writeSharedPreferences("locationCityName", city);
			prefs.writeSharedPreferences("locationCityId", city.equals("湖州") ? 330500 : 330100);
			// Pausing and resuming makes the screen read the location prefs again; back in 杭州, the
			// list starts over at 10 rows.
			c.pause().resume();
			settle();
		}
		assertEquals(10, rows(lv).size());
		scrollToEnd(ptr);
		assertEquals(13, rows(lv).size());
		// outing type
		ViewGroup types = a.findViewById(R.id.ly_topMenu);
		assertEquals("全部分类 精品民宿 度假酒店 农家乐", line(types).trim());
		tap(types.getChildAt(1));
		assertEquals("[灵隐禅意客栈, 断桥云舍, 飞来峰山居, 西溪芦苇民宿]", names(lv));
		tap(types.getChildAt(0));
		assertEquals(10, rows(lv).size());
		// sort
		click(a, R.id.check_sort);
		// Item 1 of the sort popup is 价格最低, which becomes the button's label.
		pick((AdapterView<?>) popup().findViewById(R.id.listView_dialog), 1);
		assertEquals("价格最低", text(a, R.id.check_sort));
		List<String> r = rows(lv);
		assertTrue(r.toString(), r.get(0).startsWith("热销 南山路青年旅舍"));
		assertSorted(r, Comparator.naturalOrder());
		// Back closes a popup; the next filter shows its own options
		click(a, R.id.check_sort);
		View root = popup().getRootView();
		// Back is sent as a down and up pair to the popup's root view, which must close it.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf((Application) app).getLatestPopupWindow().isShowing());
		// drive time: two hours and more
		click(a, R.id.check_Distance);
		// Item 3 of the drive-time grid is 2小时以上.
		pick((AdapterView<?>) popup().findViewById(R.id.gv_drive), 3);
		assertEquals("2小时以上", text(a, R.id.check_Distance));
		assertEquals("[千岛湖湖景酒店, 千岛湖温泉山庄]", names(lv));
		// shown again, only the chosen option looks chosen, also in a reused cell
		click(a, R.id.check_Distance);
		AdapterView<?> drives = popup().findViewById(R.id.gv_drive);
		View chosen = drives.getAdapter().getView(3, null, drives);
		// The chosen cell's view is reused for option 1, so its text must fall back to the
		// unchosen grey.
		TextView other = drives.getAdapter().getView(1, chosen, drives).findViewById(R.id.title);
		assertEquals(0xff666666, other.getCurrentTextColor());
		// Picking the chosen option again leaves the list unchanged.
		pick(drives, 3);
		assertEquals("[千岛湖湖景酒店, 千岛湖温泉山庄]", names(lv));
		// city, then scenic spot
		click(a, R.id.check_city);
		pick((AdapterView<?>) popup().findViewById(R.id.listView_dialog), 4);
		// A new city resets the drive-time label to 车程.
		assertEquals("湖州 车程", text(a, R.id.check_city) + " " + text(a, R.id.check_Distance));
		assertEquals("[南浔古镇客栈, 莫干山竹林民宿]", names(lv));
		click(a, R.id.check_scenic);
		AdapterView<?> scenics = popup().findViewById(R.id.listView_dialog);
		assertTrue(line(scenics.getAdapter().getView(0, null, scenics)).startsWith("莫干山"));
		pick(scenics, 0);
		assertEquals("[莫干山竹林民宿]", names(lv));
		lv.performItemClick(null, 2, 0);
		assertEquals(28, opened(a, HotelDetailsActivity.class, "hotelId"));
		// The lifecycle is ended through the controller that started it.
		c.pause().stop().destroy();
	}

	/** The prices the rows end with ("￥N起") are in this order. */
	private static void assertSorted(List<String> rows, Comparator<Integer> order) {
		List<Integer> prices = new ArrayList<>();
		// The digits between ￥ and an optional space before 起 at the end: "… ￥48起" gives 48; a row
		// without that ending keeps its whole text and parseInt throws.
		for (String r : rows) prices.add(Integer.parseInt(r.replaceAll(".*￥(\\d+) ?起$", "$1")));
		List<Integer> sorted = new ArrayList<>(prices);
		sorted.sort(order);
		// The prices are compared with a sorted copy; the failure message lists the rows.
		assertEquals(rows.toString(), sorted, prices);
	}

	/** The hotel names of the outing list. */
	private static String names(ListView lv) {
		List<String> out = new ArrayList<>();
		// The 热销 marker is dropped, and the text up to the first space is the hotel name.
		for (String r : rows(lv)) out.add(r.replace("热销 ", "").split(" ")[0]);
		return out.toString();
	}

	@Test
	public void d4_scenicSpotCounters() {
		// The counter taps in this visit are made by a logged-in user.
		login("13900000004");
		Intent in = new Intent();
		in.putExtra("scenicId", 1);
		ScenicDetailsActivity a = launch(ScenicDetailsActivity.class, in);
		ListView lv = a.findViewById(R.id.lv_scenic);
		// Row 0 is the spot's header, read through line(), so it ends with one space.
		assertEquals("我去过 3200人 我想去 5100人 人间天堂 苏堤春晓 断桥残雪 西湖三面环山，湖光山色，四季皆景。 周边有4家可预订的酒店。 推荐 ",
				line(lv.getAdapter().getView(0, null, lv)));
		assertEquals("西湖", text(a, R.id.spot_name));
		List<String> r = rows(lv);
		assertTrue(r.toString(), r.size() == 6 && r.get(0).startsWith("湖畔花园酒店") && r.get(5).startsWith("手工桂花糕礼盒"));
		// each counter goes up once a visit, on the server too
		click(a, R.id.rr_alreadygo);
		// A second 我去过 tap in the same visit must not count again.
		click(a, R.id.rr_alreadygo);
		click(a, R.id.rr_wannago);
		assertEquals("3201人 5101人", text(a, R.id.text_alreadygo) + " " + text(a, R.id.text_wannago));
		// A new launch reloads the counts from the server, which shows they were stored there.
		ScenicDetailsActivity again = launch(ScenicDetailsActivity.class, in);
		assertEquals("3201人 5101人", text(again, R.id.text_alreadygo) + " " + text(again, R.id.text_wannago));
		// the recommendations open a hotel or a product
		lv.performItemClick(null, 1, 0);
		assertEquals(11, opened(a, HotelDetailsActivity.class, "hotelId"));
		lv.performItemClick(null, 5, 0);
		assertEquals(101, opened(a, ProductDetailsActivity.class, "productId"));
	}

	@Test
	public void d4_countersWhenTheDetailsFailed() {
		// With the details request failed, the counter taps made once back online must still reach
		// the server; every test has its own server, so the counts start from 3200 and 5100 again.
		offline(true);
		ScenicDetailsActivity a = launch(ScenicDetailsActivity.class, new Intent().putExtra("scenicId", 1));
		offline(false);
		click(a, R.id.rr_alreadygo);
		click(a, R.id.rr_wannago);
		ScenicDetailsActivity again = launch(ScenicDetailsActivity.class, new Intent().putExtra("scenicId", 1));
		assertEquals("3201人 5101人", text(again, R.id.text_alreadygo) + " " + text(again, R.id.text_wannago));
	}
}
