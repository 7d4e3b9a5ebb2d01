package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.beam.TravelsItem;

import java.util.ArrayList;

/**
 * Binds one scenic spot of a scenic subject: name, subtitle and a description built from pictures
 * and notes. Row taps are handled by the screen.
 */
public class ThemeScenicAdapter extends SingleTypeAdapter<ThemeScenic> {

	private Context context;

	public ThemeScenicAdapter(final Context context, final int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		// update() addresses these by index (2 = description layout).
		return new int[] { R.id.scenic_name, R.id.sub_title, R.id.describe_layout };
	}

	@Override
	protected void update(int position, final ThemeScenic item) {
		try {
			// 景区名称
			setText(0, item.getScenicName());
			if (item.getSubhead() != null && !"".equals(item.getSubhead())) {
				setText(1, item.getSubhead());
				updater.childViews[1].setVisibility(View.VISIBLE);
			} else {
				updater.childViews[1].setVisibility(View.GONE);
			}

			LinearLayout contentLayout = (LinearLayout) updater.childViews[2];
			// Row views are reused, so the previous item's notes and photos are cleared first.
			contentLayout.removeAllViews();
			ArrayList<TravelsItem> items = new Gson().fromJson(item.getPictureContent(),
					new TypeToken<ArrayList<TravelsItem>>() {
					}.getType());
			TravelsDetailsAdapter.showItems(context, contentLayout, items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
