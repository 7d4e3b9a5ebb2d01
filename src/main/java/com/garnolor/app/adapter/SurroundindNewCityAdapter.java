/*
 * Shows each City as a text cell a third of the screen width less a margin, coloured teal when the
 * city is checked and grey otherwise.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.City;
import com.garnolor.app.utils.SystemUtils;

public class SurroundindNewCityAdapter extends SingleTypeAdapter<City> {
	private Context context;
	int width;

	public SurroundindNewCityAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
		// The screen width in pixels, read once when the adapter is built.
		width = SystemUtils.getScreenWidth(context);
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.radio_city };
	}

	@Override
	protected void update(int position, City item) {
		// The 120 is raw pixels, not dp: on a 1080 px screen each cell is (1080 - 120) / 3 = 320
		// px wide.
		int radioWidth = (width - 120) / 3;
		TextView city = (TextView) updater.childViews[0];
		city.setWidth(radioWidth);
		city.setHeight(SystemUtils.dip2px(context, 40));
		city.setText(item.getName());
		if (item.isChenked()) {
			city.setTextColor(Color.parseColor("#3eb2b4"));
		} else {
			city.setTextColor(Color.parseColor("#666666"));
		}
	}
}
