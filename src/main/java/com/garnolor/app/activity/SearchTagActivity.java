/*
 * Shows three grids of tags (destinations, scenic spots, feature tags) loaded from the server and
 * turns a tapped tag into a search. onCreate gives each grid its own TagAdapter and one shared
 * click listener, then getTagList fills the titles and adapters from the JSON response. The
 * listener tells the grids apart by view id. Destination and scenic taps open a result screen with
 * the tag id, while feature taps call operateSearch. operateSearch asks for hotels and scenic
 * spots for that tag and opens the combined result screen only when either list has entries.
 * Failures from any of these requests are ignored, so the screen stays as it was.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.TagAdapter;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.beam.Tag;
import com.garnolor.app.beam.TagBeam;
import com.garnolor.app.context.SearchType;
import com.garnolor.app.context.TagType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTagActivity extends BaseActivity implements View.OnClickListener {

	private MyGridView hotDestinationGridView;
	private MyGridView hotScenicGridView;
	private MyGridView hotTagsGridView;
	private TextView destinationTitle;
	private TextView scenicTitle;
	private TextView searchTagsTitle;

	private TagAdapter destinationTagAdapter;
	private TagAdapter scenicTagAdapter;
	private TagAdapter tagsTagAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tag);

		hotDestinationGridView = (MyGridView) findViewById(R.id.hot_dest_tag);
		hotScenicGridView = (MyGridView) findViewById(R.id.hot_scenic_tag);
		hotTagsGridView = (MyGridView) findViewById(R.id.hot_search_tag);

		destinationTitle = (TextView) findViewById(R.id.hot_dest_title);
		scenicTitle = (TextView) findViewById(R.id.hot_scenic_title);
		searchTagsTitle = (TextView) findViewById(R.id.hot_search_title);

		// The three adapters share a row layout but hold separate item lists. The click listener
		// reads the list back from the adapter that matches the tapped grid, so each grid needs
		// its own adapter.
		destinationTagAdapter = new TagAdapter(this, R.layout.list_item_search);
		scenicTagAdapter = new TagAdapter(this, R.layout.list_item_search);
		tagsTagAdapter = new TagAdapter(this, R.layout.list_item_search);

		hotDestinationGridView.setAdapter(destinationTagAdapter);
		hotScenicGridView.setAdapter(scenicTagAdapter);
		hotTagsGridView.setAdapter(tagsTagAdapter);

		// One listener serves all three grids. It works only because parent.getId() in the
		// listener matches the grid ids used with findViewById above.
		hotDestinationGridView.setOnItemClickListener(onItemClickListener);
		hotScenicGridView.setOnItemClickListener(onItemClickListener);
		hotTagsGridView.setOnItemClickListener(onItemClickListener);

		getTagList();
	}

	private void getTagList() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getTagList(new ApiCallBack() {

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				ArrayList<TagBeam> tagGroups = gson.fromJson(result,
						new TypeToken<ArrayList<TagBeam>>() {
						}.getType());
				// The response is used only when it holds exactly three groups; with two or four
				// groups nothing is filled and the grids stay empty. Inside the loop each group is
				// routed by its tag type, so the order of groups in the array does not matter. A
				// group whose type matches none of the three is skipped.
				if (tagGroups != null && tagGroups.size() == 3) {
					for (int i = 0; i < tagGroups.size(); i++) {
						TagBeam tagBeam = tagGroups.get(i);
						if (TagType.CITY.equals(tagBeam.getTagType())) {
							destinationTitle.setText(tagBeam.getTagTitle());
							destinationTagAdapter.setItems(tagBeam.getTags());
							destinationTagAdapter.notifyDataSetChanged();
						}

						if (TagType.SCENIC.equals(tagBeam.getTagType())) {
							scenicTitle.setText(tagBeam.getTagTitle());
							scenicTagAdapter.setItems(tagBeam.getTags());
							scenicTagAdapter.notifyDataSetChanged();
						}

						if (TagType.FEATURE.equals(tagBeam.getTagType())) {
							searchTagsTitle.setText(tagBeam.getTagTitle());
							tagsTagAdapter.setItems(tagBeam.getTags());
							tagsTagAdapter.notifyDataSetChanged();
						}

					}
				}
			}

			@Override
			public void failed(int code, String message) {

			}

		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();

			List<Tag> tags;

			// Each grid's view id picks the adapter whose list matches what was tapped; position
			// indexes that same list.
			switch (parent.getId()) {
			case R.id.hot_dest_tag:
				tags = destinationTagAdapter.getItems();
				TagType type = TagType.CITY;

				// The size check keeps a tap on a grid whose list has not arrived from indexing an
				// empty or null list.
				if (tags != null && tags.size() > 0) {
					bundle.putInt("cityId", tags.get(position).getTagId());
					// ById tells the result screen to search by the id stored beside it.
					// Destination ids go under "cityId" and open scenic results; scenic ids go
					// under "scenicId" and open hotel results.
					bundle.putString("searchType", SearchType.ById.name());
					openActivity(SearchScenicResultActivity.class, bundle);
				}

				break;
			case R.id.hot_scenic_tag:
				tags = scenicTagAdapter.getItems();
				type = TagType.SCENIC;

				if (tags != null && tags.size() > 0) {
					bundle.putInt("scenicId", tags.get(position).getTagId());
					bundle.putString("searchType", SearchType.ById.name());
					openActivity(SearchHotelResultActivity.class, bundle);
				}
				break;
			case R.id.hot_search_tag:
				tags = tagsTagAdapter.getItems();
				type = TagType.FEATURE;

				if (tags != null && tags.size() > 0) {
					operateSearch(type, tags.get(position).getTagId());
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Searches by a feature tag and passes both result lists, plus the tag that produced them, to
	 * SearchResultActivity.
	 */
	private void operateSearch(TagType tagType, int tagId) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.searchByTag(tagType, tagId, new ApiCallBack() {

			@Override
			public void completed(String result) {

				Gson gson = new Gson();

				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString gives an empty string for a missing key, and Gson parses an empty
					// string to null, so a missing list counts as empty in the check below.
					String scenicSpots = jsonObject.optString("scenicSpots");
					String hotels = jsonObject.optString("hotels");

					ArrayList<Hotel> tempHotels = gson.fromJson(hotels,
							new TypeToken<ArrayList<Hotel>>() {
							}.getType());

					ArrayList<Scenic> tempScenics = gson.fromJson(scenicSpots,
							new TypeToken<ArrayList<Scenic>>() {
							}.getType());

					// The result screen opens if either list has entries. For example, 0 hotels
					// and 2 scenic spots still opens it, with the empty or null hotel list passed
					// as it is. When both lists are empty, nothing happens.
					if ((tempHotels != null && tempHotels.size() != 0)
							|| (tempScenics != null && tempScenics.size() != 0)) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("hotelList", tempHotels);
						bundle.putSerializable("scenicList", tempScenics);

						// The tag type is stored by enum name, so the receiving screen can rebuild
						// it with TagType.valueOf.
						bundle.putString("tagType", tagType.name());
						bundle.putInt("tagId", tagId);
						openActivity(SearchResultActivity.class, bundle);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void failed(int code, String message) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the search bar id is handled here; taps from any other view do nothing.
		switch (v.getId()) {
		case R.id.rl_search:
			openActivity(SearchActivity.class);
			break;
		}
	}

}
