/*
 * Lists travel entries in pages of ten with pull-down refresh and scroll-to-end loading, and opens
 * TravelsDetailsActivity for a tapped entry. The first page is requested in onCreateView; the
 * refresh listener resets to page 1, while the last-item listener advances pagenum and sets
 * isPullUp so the callback appends instead of replacing. After each response the list or the
 * no-data panel is shown, depending on whether any entries are held.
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
import com.garnolor.app.activity.TravelsDetailsActivity;
import com.garnolor.app.adapter.TravelsAdapter;
import com.garnolor.app.beam.TravelsBeam;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FindMoreTravelsFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private PullToRefreshListView travelsList;
	private List<TravelsBeam> travels;
	private TravelsAdapter travelsAdapter;

	//上啦加载更多标志
	private int pagenum = 1;
	/**
	 * Set by the last-item listener and cleared only by a refresh; while true, responses append
	 * and a failure steps pagenum back.
	 */
	private boolean isPullUp = false;
	/**
	 * Becomes true when an appended page holds fewer than 10 entries, and blocks further paging
	 * until a refresh or first load resets it.
	 */
	private boolean notContinue = false;


	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.fragment_find_more_spot, container, false);
		travelsList = (PullToRefreshListView) view.findViewById (R.id.find_more_spot);
		travels = new ArrayList<TravelsBeam> ();
		travelsAdapter = new TravelsAdapter (getActivity (), R.layout.list_item_travels);
		travelsList.getRefreshableView ().setAdapter (travelsAdapter);

		travelsAdapter.setItems(travels);
		getTravels ();

		travelsList.setOnLastItemVisibleListener(lastItemVisibleListener);

		travelsList.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener<ListView> ()
		{
			@Override public void onRefresh (PullToRefreshBase<ListView> refreshView)
			{
                // Page state is reset before the network check, so even an offline pull leaves the
                // next fetch starting at page 1.
                pagenum = 1;
                isPullUp = false;
				if (SystemUtils.isNetworkConnected (getActivity ()))
					getTravels ();
				else
					travelsList.onRefreshComplete ();
			}
		});
		travelsList.setOnItemClickListener (this);
		return view;
	}

	private void getTravels ()
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl (getActivity ());
		requestDataApi.getTravels(pagenum,10,new ApiCallBack ()
		{
			@Override public void completed (String result)
			{
				// Drops responses that arrive once the fragment has no activity, since the no-data
				// panel is looked up through it.
				if (getActivity () == null)
					return;
				Gson gson = new Gson ();
				ArrayList<TravelsBeam> tempTravels = gson.fromJson (result, new TypeToken<ArrayList<TravelsBeam>> () {}.getType ());
				if (!isPullUp)
				{
					notContinue = false;
					travels.clear ();
				}
				else if (tempTravels != null && tempTravels.size () < 10)
					notContinue = true;
				if (tempTravels != null && tempTravels.size () > 0)
				{
					travels.addAll (tempTravels);
				}
				// Visibility follows the accumulated list, not just this page, so an empty next
				// page keeps the rows already shown.
				if (travels != null && travels.size () > 0)
				{
					getActivity ().findViewById (R.id.nodata_layout).setVisibility (View.GONE);
					travelsList.setVisibility (View.VISIBLE);
				}
				else
				{
					getActivity ().findViewById (R.id.nodata_layout).setVisibility (View.VISIBLE);
					travelsList.setVisibility (View.GONE);
				}
				travelsAdapter.setItems (travels);
				travelsAdapter.notifyDataSetChanged ();
				travelsList.onRefreshComplete ();
			}

			@Override public void failed (int code, String errorMessage)
			{
				travelsList.onRefreshComplete ();
				if (isPullUp)
					pagenum--;
			}
		});
	}

	@Override public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent (getActivity (), TravelsDetailsActivity.class);
		// Row positions start at 1 here, so position 1 sends the first entry's tripId.
		intent.putExtra ("tripId", travels.get(position - 1).getTripId());
		startActivity (intent);
	}

    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
    {
        @Override public void onLastItemVisible ()
        {
            if (notContinue)
                return;
            // Example: with 10 entries shown, reaching the end requests page 2; if it returns 3,
            // the list grows to 13 and notContinue stops further requests.
            if (travels.size() >= 10) {
                isPullUp = true;
                pagenum++;
                getTravels();
            }
        }
    };
}
