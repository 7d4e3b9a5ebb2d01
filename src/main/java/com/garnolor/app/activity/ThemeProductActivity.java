/*
 * Shows a product theme subject as a pull-to-refresh list, with a banner header (picture and
 * description) above one row per entry of the subject. onCreate reads the subject id from the
 * intent, and initView builds the list, wires the pull gesture to getThemeInfo and makes the first
 * request. The reply updates the banner and refills the shared themeScenics list in place, which
 * the adapter displays. Back and share are handled by view id, and share sends the subject id as
 * an integer target.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.ThemeProductAdapter;
import com.garnolor.app.beam.ThemeDesc;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;

public class ThemeProductActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Null when the intent carries no extras; it is passed as-is to the request and to share.
	 */
	private String subjectId;
	private PullToRefreshListView themeDescList;
	private ThemeProductAdapter themeDescAdapter;
	/**
	 * The adapter's backing list; getThemeInfo clears and refills it but never replaces it, so the
	 * adapter keeps seeing current data.
	 */
	private ArrayList<ThemeScenic> themeScenics;
	ImageLoader imgLoader;
	private ImageView themeDescImage;
	private TextView themeDesc;
	private ThemeDesc info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_desc);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			this.subjectId = data.getString("subjectId");
		}
		initView();
	}

	private void initView() {
		this.imgLoader = new ImageLoader(this, R.drawable.jingqu);
		this.themeDescList = ((PullToRefreshListView) findViewById(R.id.theme_desc_list));
		this.themeDescAdapter = new ThemeProductAdapter(this,
				R.layout.activity_theme_product_item);

		View bannerHead = getLayoutInflater().inflate(
				R.layout.activity_theme_desc_list_head, null);
		this.themeDescImage = ((ImageView) bannerHead
				.findViewById(R.id.theme_image));
		// 设置图片大小
		int width = SystemUtils.getScreenWidth(this);
		ViewGroup.LayoutParams para;
		para = this.themeDescImage.getLayoutParams();
		// Banner height is 3/5 of the screen width using integer division, e.g. 1080 gives 648.
		para.height = width * 3 / 5;
		para.width = width;
		this.themeDescImage.setLayoutParams(para);
		this.themeDesc = ((TextView) bannerHead.findViewById(R.id.theme_desc));

		// The header goes in before setAdapter, the order ListView requires on older platform
		// releases.
		this.themeDescList.getRefreshableView().addHeaderView(bannerHead);
		this.themeDescList.getRefreshableView().setAdapter(this.themeDescAdapter);

		this.themeScenics = new ArrayList<ThemeScenic>();
		this.themeDescAdapter.setItems(this.themeScenics);

		this.themeDescList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						ThemeProductActivity.this.getThemeInfo();
					}
				});
		// First load when the screen opens; after that, only a pull refreshes.
		getThemeInfo();
	}

	private void getThemeInfo() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getThemeDesc(this.subjectId, new ApiCallBack() {
			public void completed(String result) {
				Gson gson = new Gson();
				// Gson gives null for a null or empty reply, and then the whole update below is
				// skipped.
				ThemeProductActivity.this.info = gson.fromJson(
						result, ThemeDesc.class);
				if (ThemeProductActivity.this.info != null) {
					String picUrl = ThemeProductActivity.this.info.getPictureUrl();
					try {
						// Only http(s) and content URIs are loaded; other schemes leave the image
						// as it is. A null picUrl throws NullPointerException, which the catch
						// absorbs so the description and rows still update.
						if (picUrl.startsWith("http")) {
							ThemeProductActivity.this.imgLoader.loadImage(picUrl,
									ThemeProductActivity.this.themeDescImage,
									true, false, true);
						} else if (picUrl.startsWith("content")) {
							ThemeProductActivity.this.imgLoader
									.loadImageByUriStream(picUrl,
											ThemeProductActivity.this.themeDescImage,
											false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					ThemeProductActivity.this.themeDesc.setText(ThemeProductActivity.this.info
							.getDesc());				
					ArrayList<ThemeScenic> scenics = ThemeProductActivity.this.info
							.getSubjectScenics();
					// A missing or empty scenic list keeps the previous rows instead of clearing
					// them.
					if ((scenics != null) && (scenics.size() > 0)) {
						ThemeProductActivity.this.themeScenics.clear();
						ThemeProductActivity.this.themeScenics.addAll(scenics);
					}
					// The same list is handed over again; notifyDataSetChanged makes the rows
					// redraw.
					ThemeProductActivity.this.themeDescAdapter
							.setItems(ThemeProductActivity.this.themeScenics);
					ThemeProductActivity.this.themeDescAdapter
							.notifyDataSetChanged();
					// Of the replies, only a non-null parse ends the spinner; a failure ends it too.
					ThemeProductActivity.this.themeDescList.onRefreshComplete();
				}
				
			}

			// A failed request leaves the last content shown and only stops the spinner.
			public void failed(int code, String message) {
				ThemeProductActivity.this.themeDescList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back logs an analytics event and then closes the screen, share opens the dialog, and
		// other ids fall through with no action.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_RECOMMEND_BACK_CLICK.name());
			finish();
			break;
		case R.id.share: {
			share();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs a share event, then shows a share dialog for this subject as target type SUBJECT, using
	 * a fade transition.
	 */
	private void share() {

		MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_SHARE_CLICK.name());
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		if (!shareDialogFragment.isAdded()) {
			Bundle bundle = new Bundle();
			bundle.putString("target", ShareTargetType.SUBJECT.name());
			// Throws NumberFormatException when subjectId is null or not numeric, before the
			// dialog is shown.
			bundle.putInt("targetId", Integer.parseInt(subjectId));
			shareDialogFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");
		}
	}
	
}
