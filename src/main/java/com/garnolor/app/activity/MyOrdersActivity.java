/*
 * Builds one order-list page per list type and keeps the ViewPager and the five tab views in step.
 * A tab click and a swipe both end in selectTab. The three arrays are read by the same index, so
 * they must keep the same length and order. LIST_TYPES also sets how many pages are built.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.UnCommentOrderPagerAdapter;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders in five tabs: 0 all, 1 unpaid, 2 unconfirmed, 3 not checked in, 4 to comment. Each tab
 * is an OrderListFragment whose "tag" argument is the listType sent to getOrders. The "tabIndex"
 * extra picks the opening tab; without it the all-orders tab opens.
 */
public class MyOrdersActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String[] LIST_TYPES = { "ALL", "UNPAY", "UNCONFIRM", "UNCHECKIN", "UNCOMMENT" };
	private static final int[] TAB_IDS = { R.id.tab_all, R.id.tab_unpay, R.id.tab_unconfirm, R.id.tab_uncheckin,
			R.id.tab_uncomment };
	private static final YoumengEvents[] TAB_EVENTS = { YoumengEvents.ORDERS_ALL_CLICK, YoumengEvents.ORDERS_UNPAY_CLICK,
			YoumengEvents.ORDERS_UNCONFIRM_CLICK, YoumengEvents.ORDERS_UNCHECKIN_CLICK,
			YoumengEvents.ORDERS_UNCOMMENT_CLICK };

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);

		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < LIST_TYPES.length; i++) {
			OrderListFragment fragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tag", LIST_TYPES[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new UnCommentOrderPagerAdapter(this, fragments));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		int tabIndex = getIntent().getIntExtra("tabIndex", 0);
		// An out-of-range extra, such as 7 or -1, falls back to the all-orders tab rather than an
		// index that the pager and TAB_IDS cannot use.
		if (tabIndex < 0 || tabIndex >= LIST_TYPES.length) {
			tabIndex = 0;
		}
		viewPager.setCurrentItem(tabIndex);
		// selectTab only sets flags, so calling it here and again from the page listener just
		// marks the same tab twice.
		selectTab(tabIndex);
	}

	private void selectTab(int position) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			// setSelected is called on every tab, which clears the old highlight while setting the
			// new one; position 3 leaves only tab_uncheckin selected.
			findViewById(TAB_IDS[i]).setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		// Matches the clicked view against each tab id, and the matching index picks both the
		// analytics event and the page. A click on any other view does nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				MobclickAgent.onEvent(this, TAB_EVENTS[i].name());
				viewPager.setCurrentItem(i);
				selectTab(i);
			}
		}
	}
}
