/*
 * Binds one Scenic to a grid cell through an ImageLoader made with the jingqu drawable, where the
 * picture path decides how the picture is loaded into child view 0.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.utils.ImageLoader;

/**
 * Grid cell of a nearby scenic spot: picture at index 0, then its name.
 */
public class ScenicHomeAdapter extends SingleTypeAdapter<Scenic> {
	private Context context;

	public ScenicHomeAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.scenic_pic, R.id.scenic_name };
	}

	@Override
	protected void update(int position, Scenic item) {
		setText(1, item.getName());
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.jingqu);
		String imagespath = item.getPictureUrl();
		// The name is already set, so a failed load, including a null path that makes startsWith
		// throw, only prints the error.
		try {
			// An http or https address is loaded as a remote image and a content Uri as a stream;
			// any other path loads nothing.
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
