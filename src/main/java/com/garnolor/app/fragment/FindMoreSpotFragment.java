/*
 * Pages scenic spots ten at a time into a pull-to-refresh list and opens ScenicDetailsActivity for
 * a tapped spot. Setup waits for onActivityCreated and then loads page 1; pulling down restarts
 * from page 1, and reaching the last row asks for the next page. The fields pagenum, isPullUp and
 * notContinue are shared by the listeners and the request callback: isPullUp decides whether a
 * response appends or replaces, and notContinue stops paging once a short page arrives.
 */
package com.garnolor.app.fragment;

import android.app.Activity;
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
import com.garnolor.app.activity.FindMoreActivity;
import com.garnolor.app.activity.ScenicDetailsActivity;
import com.garnolor.app.adapter.ScenicAdapter;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;

public class FindMoreSpotFragment extends Fragment
{
	private int flag;
	private ArrayList<Scenic> scenics;
	private Activity mActivity;
	private ScenicAdapter scenicAdapter;
	private PullToRefreshListView spotList;
	private boolean notContinue = false;
	private int pagenum = 1;
	private boolean isPullUp = false;

	@Override public void onAttach (Activity activity)
	{
		super.onAttach (activity);
		mActivity = activity;
	}

	@Override public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
	}

	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate (R.layout.fragment_find_more_spot, container, false);
	}

	@Override public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);
	}

	@Override public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);
		FindMoreActivity activity = (FindMoreActivity) getActivity ();
		// The list is looked up in the view of the fragment at index 2 of FindMoreActivity's
		// fragments, so this needs that activity and that fragment's view to exist already.
		spotList = (PullToRefreshListView) activity.fragments.get (2).getView ().findViewById (R.id.find_more_spot);
		scenicAdapter = new ScenicAdapter (mActivity, R.layout.list_item_scenic);
		spotList.getRefreshableView ().setAdapter (scenicAdapter);
		spotList.setOnLastItemVisibleListener (lastItemVisibleListener);
		spotList.getRefreshableView ().setOnItemClickListener (itemClickListener);
		scenics = new ArrayList<Scenic> ();
		// The adapter holds this same list object, which the callback later clears and appends to.
		scenicAdapter.setItems(scenics);
		scenicAdapter.notifyDataSetChanged ();
		spotList.onRefreshComplete ();
		initDisplay ();
	}

	private void initDisplay ()
	{
		spotList.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener<ListView> ()
		{
			@Override public void onRefresh (PullToRefreshBase<ListView> refreshView)
			{
				pagenum = 1;
				isPullUp = false;
				getScenics ();
			}
		});
		getScenics ();
	}

	private void getScenics ()
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl (mActivity);
		requestDataApi.getScenicSpots(pagenum, 10, new ApiCallBack ()
		{

			@Override public void completed (String result)
			{
				Gson gson = new Gson ();
				ArrayList<Scenic> tempScenics = gson.fromJson (result, new TypeToken<ArrayList<Scenic>> () {}.getType ());
				// A first load or refresh clears the list and re-enables paging; a paged load with
				// fewer than 10 items marks the end, so pages of 10, 10 and 4 give 24 rows and no
				// further requests.
				if (!isPullUp)
				{
					notContinue = false;
					scenics.clear ();
				}
				else
					if (tempScenics != null && tempScenics.size () < 10)
						notContinue = true;
				if (tempScenics != null && tempScenics.size () > 0)
				{
					scenics.addAll (tempScenics);
				}

				scenicAdapter.setItems (scenics);
				scenicAdapter.notifyDataSetChanged ();
				spotList.onRefreshComplete ();
			}

			@Override public void failed (int code, String errorMessage)
			{
				spotList.onRefreshComplete ();
				// A failed next-page request rolls pagenum back, so the next scroll to the bottom
				// asks for the same page again.
				if (isPullUp)
					pagenum--;
			}
		});
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener ()
	{

		@Override public void onItemClick (AdapterView<?> parent, View view, int position, long id)
		{
			Intent jumpIntent = new Intent (mActivity, ScenicDetailsActivity.class);
			Bundle bundle = new Bundle ();
			// Rows are counted from 1 here, so position 1 passes the first spot's id under the key
			// scenicId.
			bundle.putInt ("scenicId", scenics.get (position - 1).getScenicId ());
			jumpIntent.putExtras (bundle);
			mActivity.startActivity (jumpIntent);
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener ()
	{
		@Override public void onLastItemVisible ()
		{
			if (notContinue)
				return;
			// Paging starts only once at least one full page of 10 is shown; isPullUp then stays
			// true until a pull-down refresh resets it.
			if (scenics.size () >= 10)
			{
				isPullUp = true;
				pagenum++;
				getScenics ();
			}
		}
	};
}
