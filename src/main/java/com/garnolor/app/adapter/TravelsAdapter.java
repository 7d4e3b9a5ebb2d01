/*
 * Fills one travel-note row from a TravelsBeam. Four text fields are set by their index in
 * getChildViewIds, then two remote pictures are loaded, each with its own placeholder. Either
 * picture loads only from an http path.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.TravelsBeam;
import com.garnolor.app.utils.ImageLoader;

/**
 * Travel note row: header picture, title, summary, and the author's avatar, name and date.
 */
public class TravelsAdapter extends SingleTypeAdapter<TravelsBeam> {
	private Context context;

	public TravelsAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		// update addresses these by index: 0 is the header picture, 3 the avatar, and the rest are
		// text views.
		return new int[] { R.id.travels_pic, R.id.travels_title, R.id.travels_summary,
				R.id.user_avatar, R.id.user_name, R.id.travels_date };
	}

	@Override
	protected void update(int position, TravelsBeam item) {
		setText(1, item.getTitle());
		setText(2, item.getSummary());
		setText(4, item.getUser());
		setText(5, item.getDate());
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.default_home_bg);
		String imagespath = item.getHeaderImage();
		// A null or non-http path loads nothing and the view keeps its placeholder.
		if (imagespath != null && imagespath.startsWith("http")) {
			imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
		}
		// A second loader gives the avatar its own placeholder rather than the header's.
		ImageLoader avatarLoader = new ImageLoader(context, R.drawable.me_login_icon);
		String avatar = item.getUserAvatar();
		if (avatar != null && avatar.startsWith("http")) {
			avatarLoader.loadImage(avatar, updater.imageView(3), true, false, false);
		}
	}
}
