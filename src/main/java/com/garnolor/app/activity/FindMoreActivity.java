package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.fragment.FindMoreActivitiesFragment;
import com.garnolor.app.fragment.FindMoreSpotFragment;
import com.garnolor.app.fragment.FindMoreThemeFragment;
import com.garnolor.app.fragment.FindMoreTravelsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现：专题、游记、景点、活动四个页面。
 * A page is added, and loads its list, the first time its tab is picked; after that it is only shown
 * or hidden. FindMoreSpotFragment must stay at index 2: it finds its list through fragments.get(2).
 * The pages share the one nodata_layout, and a page with nothing to show hides its list, so a tab
 * switch sets nodata_layout from the page it shows.
 */
public class FindMoreActivity extends BaseFragmentActivity {

	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_more);

		fragments.add(new FindMoreThemeFragment());
		fragments.add(new FindMoreTravelsFragment());
		fragments.add(new FindMoreSpotFragment());
		fragments.add(new FindMoreActivitiesFragment());

		showFragment(0);

		RadioGroup tabs = (RadioGroup) findViewById(R.id.find_more_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_theme:
					showFragment(0);
					break;
				case R.id.tab_travels:
					showFragment(1);
					break;
				case R.id.tab_spot:
					showFragment(2);
					break;
				case R.id.tab_activities:
					showFragment(3);
					break;
				}
			}
		});
	}

	private void showFragment(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(R.id.find_more_content, fragment);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		View page = fragments.get(index).getView();
		boolean empty = page != null && page.findViewById(R.id.find_more_spot).getVisibility() == View.GONE;
		findViewById(R.id.nodata_layout).setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
