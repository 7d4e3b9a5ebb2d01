package com.garnolor.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a list of fragments that the host fills; the host calls notifyDataSetChanged after
 * adding to the list.
 */
public class UnCommentOrderPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public UnCommentOrderPagerAdapter(FragmentActivity activity, List<Fragment> fragments) {
		super(activity.getSupportFragmentManager());
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
