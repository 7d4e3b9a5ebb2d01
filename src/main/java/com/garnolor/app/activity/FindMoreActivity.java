package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
 * All four fragments are added up front and only shown or hidden by the tabs, so each one's view
 * exists from the start. FindMoreSpotFragment must stay at index 2: it finds its list through
 * fragments.get(2).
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

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			ft.add(R.id.find_more_content, fragments.get(i));
			if (i > 0) {
				ft.hide(fragments.get(i));
			}
		}
		ft.commit();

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
			if (i == index) {
				ft.show(fragments.get(i));
			} else {
				ft.hide(fragments.get(i));
			}
		}
		ft.commit();
	}
}
