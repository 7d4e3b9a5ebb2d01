/*
 * Shows a scenic theme subject, with a banner header (picture and description) above a
 * pull-to-refresh list of scenic entries, and opens the scenic details screen when an entry is
 * tapped. onCreate reads the subject id, and initView builds the list, wires the pull and tap
 * handlers and starts the first request. getThemeInfo fills the banner and refills the shared
 * themeScenics list, which both the adapter and onItemClick read, so a tapped position maps to the
 * entry shown there.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.ThemeScenicAdapter;
import com.garnolor.app.beam.ThemeDesc;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

public class ThemeScenicDetailsActivity extends BaseActivity implements
		View.OnClickListener , AdapterView.OnItemClickListener{
	/**
	 * Null when the intent has no extras; it is passed unchanged to the request.
	 */
	private String subjectId;

	private ThemeScenicAdapter themeDescAdapter;
	private PullToRefreshListView themeDescList;
	/**
	 * Shared by the adapter and onItemClick; getThemeInfo only clears and refills it, so both
	 * always see the same entries.
	 */
	private ArrayList<ThemeScenic> themeScenics;
	ImageLoader imgLoader;
	private ImageView themeDescImage;
	private TextView themeDescTitle;
	private TextView themeDesc;
	private TextView summary;
	private ThemeDesc info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_scenic_details);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			this.subjectId = data.getString("subjectId");
		}
		initView();
	}

	private void initView() {
		this.imgLoader = new ImageLoader(this, R.drawable.jingqu);
		this.themeDescList = ((PullToRefreshListView) findViewById(R.id.theme_desc_list));
		this.themeDescAdapter = new ThemeScenicAdapter(this,R.layout.list_item_theme_details);

		View bannerHead = getLayoutInflater().inflate(R.layout.layout_theme_scenic_details_head, null);
		themeDescImage = ((ImageView) bannerHead.findViewById(R.id.theme_image));
		
		themeDescTitle = (TextView)bannerHead.findViewById(R.id.title);
		
		this.themeDesc = ((TextView) bannerHead.findViewById(R.id.scenic_desc));
		this.summary = ((TextView) bannerHead.findViewById(R.id.summary));

		// ListView on older platform releases requires headers to be added before setAdapter. The
		// header also shifts item positions, which onItemClick undoes.
		this.themeDescList.getRefreshableView().addHeaderView(bannerHead);
		this.themeDescList.getRefreshableView().setAdapter(this.themeDescAdapter);

		this.themeScenics = new ArrayList<ThemeScenic>();
		this.themeDescAdapter.setItems(this.themeScenics);

		this.themeDescList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						ThemeScenicDetailsActivity.this.getThemeInfo();
					}
				});
		// Taps arrive with positions that also count the header rows, not just the entries.
		this.themeDescList.setOnItemClickListener(this);
		getThemeInfo();
	}

	private void getThemeInfo() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getThemeDesc(this.subjectId, new ApiCallBack() {
			public void completed(String result) {
				Gson gson = new Gson();
				// Gson yields null for a null or empty reply, and then the update below is
				// skipped.
				ThemeScenicDetailsActivity.this.info = gson.fromJson(result, ThemeDesc.class);
				if (ThemeScenicDetailsActivity.this.info != null) {
					String picUrl = ThemeScenicDetailsActivity.this.info.getPictureUrl();
					try {
						// Only http(s) and content URIs are loaded. A null picUrl throws
						// NullPointerException, which the catch absorbs so the description and
						// rows still update.
						if (picUrl.startsWith("http")) {
							ThemeScenicDetailsActivity.this.imgLoader.loadImage(picUrl,
									ThemeScenicDetailsActivity.this.themeDescImage,
									true, false, true);
						} else if (picUrl.startsWith("content")) {
							ThemeScenicDetailsActivity.this.imgLoader
									.loadImageByUriStream(picUrl,
											ThemeScenicDetailsActivity.this.themeDescImage,
											false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					ThemeScenicDetailsActivity.this.themeDesc.setText(ThemeScenicDetailsActivity.this.info
							.getDesc());				
					ArrayList<ThemeScenic> scenics = ThemeScenicDetailsActivity.this.info
							.getSubjectScenics();
					// A missing or empty scenic list keeps the previous rows instead of clearing
					// them.
					if ((scenics != null) && (scenics.size() > 0)) {
						ThemeScenicDetailsActivity.this.themeScenics.clear();
						ThemeScenicDetailsActivity.this.themeScenics.addAll(scenics);
					}
					// The same list is passed again; notifyDataSetChanged makes the rows redraw.
					ThemeScenicDetailsActivity.this.themeDescAdapter
							.setItems(ThemeScenicDetailsActivity.this.themeScenics);
					ThemeScenicDetailsActivity.this.themeDescAdapter
							.notifyDataSetChanged();
					// Of the replies, only a non-null parse ends the spinner; a failure ends it too.
					ThemeScenicDetailsActivity.this.themeDescList.onRefreshComplete();
				}
				
			}

			// On failure the shown content stays and only the spinner stops.
			public void failed(int code, String message) {
				ThemeScenicDetailsActivity.this.themeDescList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen, and other ids are ignored.
		switch (v.getId()) {
		case R.id.theme_desc_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list holds the pull-to-refresh header and the banner head before the items
		int index = position - 2;
		// Positions 0 and 1 are the headers and give a negative index, so taps on them are
		// ignored, as are positions past the last entry; position 3, for example, gives index 1,
		// the second entry.
		if (index < 0 || index >= themeScenics.size()) {
			return;
		}
		int scenicId = themeScenics.get(index).getScenicId();
		Intent intent = new Intent(ThemeScenicDetailsActivity.this, 
				ScenicDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The scenic id goes in as an int extra under "scenicId", unlike subjectId, which these
		// screens pass as a string.
		bundle.putInt("scenicId", scenicId);
		intent.putExtras(bundle);
		startActivity(intent);

		
	}
}
