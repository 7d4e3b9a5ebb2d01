/*
 * Shows a pull-to-refresh list of activities fetched as JSON and opens the tapped one's link in a
 * web page. onCreateView builds the adapter over the shared activities list and starts the first
 * fetch, and pulling down fetches again only when a network is connected. Each response either
 * replaces the list contents or, when it holds nothing, swaps the list for the no-data panel, and
 * every outcome ends the refresh indicator.
 */
package com.garnolor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnolor.app.R;
import com.garnolor.app.activity.WebActivity;
import com.garnolor.app.adapter.ActivityFoundAdapter;
import com.garnolor.app.beam.ActivityBeam;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FindMoreActivitiesFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private PullToRefreshListView list;
	private List<ActivityBeam> activities;
	private ActivityFoundAdapter activityFoundAdapter;

	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.fragment_find_more_activity, container, false);
		list = (PullToRefreshListView) view.findViewById (R.id.find_more_spot);
		activities = new ArrayList<ActivityBeam> ();
		activityFoundAdapter = new ActivityFoundAdapter (getActivity (), R.layout.list_item_found_activity);
		list.getRefreshableView ().setAdapter (activityFoundAdapter);

		// The adapter is handed this same list object, so the later clear and addAll calls in the
		// callback change what it shows.
		activityFoundAdapter.setItems (activities);
		getActivities ();

		list.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener<ListView> ()
		{
			@Override public void onRefresh (PullToRefreshBase<ListView> refreshView)
			{
				// Without a connection no request is sent, so the refresh indicator is ended here
				// directly.
				if (SystemUtils.isNetworkConnected (getActivity ()))
					getActivities ();
				else
					list.onRefreshComplete ();
			}
		});
		list.setOnItemClickListener (this);
		return view;
	}

	private void getActivities ()
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl (getActivity ());
		requestDataApi.getActivities (new ApiCallBack ()
		{
			@Override public void completed (String result)
			{
				// A response that arrives after the fragment is detached is dropped, because
				// getActivity is needed below to find the no-data panel.
				if (getActivity () == null)
					return;
				Gson gson = new Gson ();
				ArrayList<ActivityBeam> tempActivities = gson.fromJson (result, new TypeToken<ArrayList<ActivityBeam>> () {}.getType ());
				// An empty or null result leaves the old items in the list but hides the list
				// behind the no-data panel.
				if (tempActivities != null && tempActivities.size () > 0)
				{
					activities.clear ();
					activities.addAll (tempActivities);
					getActivity ().findViewById (R.id.nodata_layout).setVisibility (View.GONE);
					list.setVisibility (View.VISIBLE);
				}
				else
				{
					getActivity ().findViewById (R.id.nodata_layout).setVisibility (View.VISIBLE);
					list.setVisibility (View.GONE);
				}
				activityFoundAdapter.setItems (activities);
				activityFoundAdapter.notifyDataSetChanged ();
				list.onRefreshComplete ();
			}

			@Override public void failed (int code, String errorMessage)
			{
				list.onRefreshComplete ();
			}
		});
	}

	@Override public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent ();
		intent.setClass (getActivity (), WebActivity.class);
		// Rows are counted from 1 here, so tapping position 1 sends the first activity's link to
		// WebActivity under the key url.
		intent.putExtra ("url", activities.get (position - 1).getLink ());
		startActivity (intent);
	}
}
