/*
 * Binds ThemeData items into list rows built from the given layout, filling only the picture view
 * from the item's picture URL. The URL's prefix picks the loader call: web addresses go through
 * loadImage, content URIs through loadImageByUriStream, and any other prefix leaves the view
 * untouched.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.ThemeData;
import com.garnolor.app.utils.ImageLoader;

public class ThemeAdapter extends SingleTypeAdapter<ThemeData> {

	private Context context;

	public ThemeAdapter(final Context context, final int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.theme_pic, R.id.theme_name, R.id.theme_describe };
	}

	@Override
	protected void update(int position, ThemeData item) {
		ImageLoader imgLoader = new ImageLoader(context,
				R.drawable.jingqu);
		String imagespath = item.getPictureUrl();
		try {
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath,
						updater.imageView(0), true, false, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(
						imagespath, updater.imageView(0), false, true);
			}
		} catch (Exception e) {
			// Any exception here, such as a null URL reaching startsWith, is printed and binding
			// carries on.
			e.printStackTrace();
		}
	}

}
