/*
 * Feeds a pull-to-refresh list of ThemeData. Items come from the "tempThemes" argument or, when
 * that is absent or empty, from RequestDataApiImpl.getThemesList, whose JSON reply Gson parses
 * into ThemeData. One themes list is shared with the adapter and refilled in place on each load. A
 * tap reads the tapped subject's type and id and starts the matching activity.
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
import com.garnolor.app.activity.ThemeDescActivity;
import com.garnolor.app.activity.ThemeMixActivity;
import com.garnolor.app.activity.ThemeProductActivity;
import com.garnolor.app.activity.ThemeScenicDetailsActivity;
import com.garnolor.app.activity.WebActivity;
import com.garnolor.app.adapter.FoundThemeAdapter;
import com.garnolor.app.beam.ThemeData;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选专题. Shows the "tempThemes" argument when one is given, otherwise the list from the server;
 * a pull-down reloads it from the server. A row opens the screen for its subject type.
 */
public class FindMoreThemeFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private PullToRefreshListView themeList;
	private List<ThemeData> themes;
	private FoundThemeAdapter foundThemeAdapter;

	@SuppressWarnings("unchecked")
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.fragment_find_more_spot, container, false);
		themeList = (PullToRefreshListView) view.findViewById (R.id.find_more_spot);
		// Later loads clear and refill this same list and hand it to setItems again instead of
		// replacing it.
		themes = new ArrayList<ThemeData> ();
		foundThemeAdapter = new FoundThemeAdapter (getActivity (), R.layout.list_item_found_theme);
		themeList.getRefreshableView ().setAdapter (foundThemeAdapter);

		// The cast from getSerializable is unchecked, hence the annotation; a missing bundle or
		// key leaves tempThemes null.
		ArrayList<ThemeData> tempThemes = null;
		if (getArguments () != null)
			tempThemes = (ArrayList<ThemeData>) getArguments ().getSerializable ("tempThemes");
		if (tempThemes != null && tempThemes.size () > 0)
			themes.addAll (tempThemes);
		foundThemeAdapter.setItems (themes);
		// Only an empty start fetches from the server; when the argument supplied items, the
		// server list arrives only after a pull-down.
		if (themes.size () == 0)
			getThemes ();

		themeList.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener<ListView> ()
		{
			@Override public void onRefresh (PullToRefreshBase<ListView> refreshView)
			{
				// Offline, no request is made and the refresh indicator is stopped at once so it
				// does not keep spinning.
				if (SystemUtils.isNetworkConnected (getActivity ()))
					getThemes ();
				else
					themeList.onRefreshComplete ();
			}
		});
		themeList.setOnItemClickListener (this);
		return view;
	}

	private void getThemes ()
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl (getActivity ());
		requestDataApi.getThemesList (new ApiCallBack ()
		{
			@Override public void completed (String result)
			{
				// The reply can arrive after the fragment has been detached; with no activity the
				// context and views are gone, so the result is dropped.
				if (getActivity () == null)
					return;
				Gson gson = new Gson ();
				// The TypeToken keeps the generic element type so Gson builds ThemeData objects
				// rather than maps; an empty reply string gives null.
				ArrayList<ThemeData> tempThemes = gson.fromJson (result, new TypeToken<ArrayList<ThemeData>> () {}.getType ());
				if (tempThemes != null && tempThemes.size () > 0)
				{
					// Only a non-empty reply replaces the items; an empty one keeps the old items
					// in themes but hides the list behind the no-data view.
					themes.clear ();
					themes.addAll (tempThemes);
					// nodata_layout is looked up in the activity's layout, not in this fragment's
					// view.
					getActivity ().findViewById (R.id.nodata_layout).setVisibility (View.GONE);
					themeList.setVisibility (View.VISIBLE);
				}
				else
				{
					getActivity ().findViewById (R.id.nodata_layout).setVisibility (View.VISIBLE);
					themeList.setVisibility (View.GONE);
				}
				foundThemeAdapter.setItems (themes);
				foundThemeAdapter.notifyDataSetChanged ();
				// Ends the pull-down indicator for both branches above.
				themeList.onRefreshComplete ();
			}

			@Override public void failed (int code, String errorMessage)
			{
				// A failure leaves the list and the no-data view as they were and only ends the
				// refresh.
				themeList.onRefreshComplete ();
			}
		});
	}

	@Override public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		// Positions count the pull-to-refresh header row, so position 1 maps to index 0.
		ThemeData theme = themes.get (position - 1);
		// Matching uses the exact enum names, so any other value, null included, falls to the
		// final else and opens nothing.
		String subjectType = theme.getSubjectType ();
		Intent intent = new Intent ();
		Bundle bundle = new Bundle ();
		// The id goes as a String, for example 42 as "42"; the bundle is attached only in the four
		// screen branches, since the LINK branch returns before it.
		bundle.putString ("subjectId", String.valueOf (theme.getSubjectId ()));
		if (ThemeType.SCENIC.name ().equals (subjectType))
			intent.setClass (getActivity (), ThemeScenicDetailsActivity.class);
		else if (ThemeType.HOTEL.name ().equals (subjectType))
			intent.setClass (getActivity (), ThemeDescActivity.class);
		else if (ThemeType.PRODUCT.name ().equals (subjectType))
			intent.setClass (getActivity (), ThemeProductActivity.class);
		else if (ThemeType.MIXTURE.name ().equals (subjectType))
			intent.setClass (getActivity (), ThemeMixActivity.class);
		else if (ThemeType.LINK.name ().equals (subjectType))
		{
			// A LINK subject with no URL opens nothing.
			String linkUrl = theme.getLinkUrl ();
			if (linkUrl == null || linkUrl.equals (""))
				return;
			intent.setClass (getActivity (), WebActivity.class);
			// WebActivity receives the address under the "url" extra.
			intent.putExtra ("url", linkUrl);
			startActivity (intent);
			return;
		}
		else
			return;
		intent.putExtras (bundle);
		startActivity (intent);
	}
}
