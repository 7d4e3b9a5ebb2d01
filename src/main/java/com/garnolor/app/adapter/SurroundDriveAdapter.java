/*
 * Draws the options of a distance selector. Every cell shows a distance text, and all but the
 * first also show a time text. The first cell shows only its title, centred and 40 dp tall. The
 * selected item gets the highlighted border and teal text, and the others get the plain border and
 * grey text.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.SurroundSort;
import com.garnolor.app.utils.SystemUtils;

public class SurroundDriveAdapter extends SingleTypeAdapter<SurroundSort> {
	private Context context;

	public SurroundDriveAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.re_border, R.id.title, R.id.showtext };
	}

	@Override
	protected void update(int position, SurroundSort item) {
		RelativeLayout re_border = (RelativeLayout) updater.childViews[0];
		TextView title = (TextView) updater.childViews[1];
		TextView showtext = (TextView) updater.childViews[2];
		title.setText(item.getDistanceDesc());
		// Heights are set in dp converted to pixels. The title starts at 20 dp, and the first cell
		// raises it to 40 dp to fill the space left by the hidden time text.
		title.setHeight(SystemUtils.dip2px(context, 20));
		if (position == 0) {
			RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(centerParams);
			title.setHeight(SystemUtils.dip2px(context, 40));
			showtext.setVisibility(View.GONE);

		} else {
			showtext.setText(item.getTimeDesc());
			showtext.setHeight(SystemUtils.dip2px(context, 20));
			// Visibility is set back to VISIBLE because a reused row may have been bound at
			// position 0, where it was hidden.
			showtext.setVisibility(View.VISIBLE);

		}
		if (item.getSelected()) {

			re_border.setBackgroundResource(R.drawable.surrounding_select_true);
			title.setTextColor(Color.parseColor("#3eb2b4"));
			showtext.setTextColor(Color.parseColor("#3eb2b4"));
		} else {
			re_border.setBackgroundResource(R.drawable.p3_border_bg);
			title.setTextColor(Color.parseColor("#666666"));
			showtext.setTextColor(Color.parseColor("#999999"));
		}
	}
}
