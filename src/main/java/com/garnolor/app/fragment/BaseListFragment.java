/*
 * Supplies subclasses with a pull-to-refresh list screen: onCreateView inflates the shared layout,
 * finds the list and its no-data panel, runs the initListView hook, then registers the fragment
 * itself as refresh listener, so each concrete subclass must provide onRefresh.
 */
package com.garnolor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnolor.app.R;

public abstract class BaseListFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	protected View view;
	protected PullToRefreshListView listview;
	protected RelativeLayout noDataLayout;
	/**
	 * Package-private, so only subclasses in the same package can reuse the inflater kept from
	 * onCreateView.
	 */
	LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.pull_listview, null);
		listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.nodata_layout);
		initListView();
		listview.setOnRefreshListener(this);
		return view;
	}

	// Hook for subclasses to set up the list before the refresh listener is attached
	protected void initListView() {
	}
}
