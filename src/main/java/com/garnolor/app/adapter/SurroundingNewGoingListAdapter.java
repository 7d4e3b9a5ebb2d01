/*
 * Binds each GoingList entry to a tile of a name and picture, both read from the entry's view
 * data. Scenic entries show their name and all other types show their title. The picture is sized
 * from the screen width on each bind.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.GoingList;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class SurroundingNewGoingListAdapter extends SingleTypeAdapter<GoingList> {
	private Context context;

	public SurroundingNewGoingListAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.text_name, R.id.img_icon };
	}

	@Override
	protected void update(int position, GoingList item) {

		// 得到屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		int width = (screenWidth - SystemUtils.dip2px(context, 35)) / 2;
		// The height is four fifths of the width. For 1080 px with 35 dp at 105 px, width is 487
		// and height is 487 * 4 / 5 = 389.
		int height = width * 4 / 5;

		TextView text_name = (TextView) updater.childViews[0];
		// Only the exact string SCENIC selects getName; any other view type, including other
		// casings, uses getTitle.
		if (item.getViewType().equals("SCENIC")) {
			text_name.setText(item.getViewData().getName());
		} else {
			text_name.setText(item.getViewData().getTitle());
		}
		ImageView img_icon = (ImageView) updater.childViews[1];
		img_icon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		ImageLoader imgLoader = new ImageLoader(context);
		imgLoader.loadImageByUriStream(item.getViewData().getPictureUrl(), img_icon, false, true);
	}
}
