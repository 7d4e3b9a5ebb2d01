/*
 * Shows a titled list of home items passed in the launch extras and routes each tap by the item's
 * view type. Activities and link subjects open a web page, while products, hotels and scenic spots
 * open their detail screens. Subjects open the screen that matches their subject type, and feature
 * items reopen this screen one level down. Both itemList and title are read from the extras in
 * onCreate.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HomeAdapter;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.context.ViewType;

import java.util.ArrayList;

public class FeatureListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private HomeAdapter homeAdapter;
	private ArrayList<HomeItem> homeItems;
	private TextView title;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_list);
		title = (TextView) findViewById(R.id.title_tv);
		list = (ListView) findViewById(R.id.list);
		homeAdapter = new HomeAdapter(this, R.layout.list_item_home);
		homeItems = new ArrayList<HomeItem>();
		list.setAdapter(homeAdapter);
		// This replaces the empty list created above with the one from the extras, and the click
		// handler indexes it by row position.
		homeItems = (ArrayList<HomeItem>) this.getIntent().getExtras().getSerializable("itemList");
		homeAdapter.setItems(homeItems);
		String titleStr = this.getIntent().getExtras().getString("title");
		title.setText(titleStr);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// An item whose type matches no branch does nothing.
		ViewType viewType = homeItems.get(position).getViewType();
		if (ViewType.ACTIVITY.equals(viewType)) {
			// 活动跳转到WebView
			intent.setClass(FeatureListActivity.this, WebActivity.class);
			intent.putExtra("url", homeItems.get(position).getViewData().getLink());
			FeatureListActivity.this.startActivity(intent);
		} else if (ViewType.PRODUCT.equals(viewType)) {
			// 跳转产品详情
			intent.setClass(FeatureListActivity.this, ProductDetailsActivity.class);
			// Products receive their id as an int under productId, whereas the subject screens
			// below receive it as a string under subjectId.
			intent.putExtra("productId", homeItems.get(position).getViewId());
			FeatureListActivity.this.startActivity(intent);
		} else if (ViewType.HOTEL.equals(viewType)) {
			// 跳转住宿详情
			Bundle bundle = new Bundle();
			bundle.putInt("hotelId", homeItems.get(position).getViewId());
			openActivity(HotelDetailsActivity.class, bundle);
		} else if (ViewType.SCENIC.equals(viewType)) {
			// 跳转景点详情
			Bundle bundle = new Bundle();
			bundle.putInt("scenicId", homeItems.get(position).getViewId());
			openActivity(ScenicDetailsActivity.class, bundle);
		} else if (ViewType.SUBJECT.equals(viewType)) {
			// 跳转专题列表
			int subjectId = homeItems.get(position).getViewId();
			String subjectType = homeItems.get(position).getViewData().getSubjectType();
			Bundle bundle = new Bundle();
			// ThemeType names are distinct, so at most one of these checks opens a screen, and an
			// unknown subject type opens none.
			if (ThemeType.SCENIC.name().equals(subjectType)) {
				intent.setClass(this, ThemeScenicDetailsActivity.class);
				bundle.putString("subjectId", String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (ThemeType.HOTEL.name().equals(subjectType)) {
				intent.setClass(this, ThemeDescActivity.class);
				bundle.putString("subjectId", String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (ThemeType.PRODUCT.name().equals(subjectType)) {
				intent.setClass(this, ThemeProductActivity.class);
				bundle.putString("subjectId", String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}					
			if (ThemeType.LINK.name().equals(subjectType)) {
				String subjectLink = homeItems.get(position).getViewData().getLinkUrl();
				// A missing or empty link opens nothing.
				if (subjectLink != null && !subjectLink.equals("")) {
					intent.setClass(this, WebActivity.class);
					intent.putExtra("url", subjectLink);
					startActivity(intent);
				}
			}
			if (ThemeType.MIXTURE.name().equals(subjectType)) {
				intent.setClass(this, ThemeMixActivity.class);
				bundle.putString("subjectId", String.valueOf(subjectId));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (ViewType.FEATURE.equals(viewType)) {
			// 跳转到专题展示列表
			Bundle bundle = new Bundle();
			// Opens this same screen for the nested list, under the item's own title.
			bundle.putSerializable("itemList", homeItems.get(position).getViewData().getItemList());
			bundle.putString("title", homeItems.get(position).getViewTitle());
			openActivity(FeatureListActivity.class, bundle);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
