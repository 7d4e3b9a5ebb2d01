/*
 * Shows each Tag as a square icon with its name. The icon side is a quarter of the screen width
 * less 120 dp, and the picture is loaded from an http URL or a content URI with a default_tag
 * placeholder.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Tag;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class TagAdapter extends SingleTypeAdapter<Tag> {
	private Context context;

	public TagAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.tag_image, R.id.tag_name };
	}

	@Override
	protected void update(int position, Tag item) {
		int width = SystemUtils.getScreenWidth(context);
		ViewGroup.LayoutParams para = updater.imageView(0).getLayoutParams();
		int reservedPx = SystemUtils.dip2px(context, 120f);
		// For a 1080 px screen where 120 dp is 360 px, each side is (1080 - 360) / 4 = 180 px. The
		// existing params are changed in place and then set back so the view is laid out again.
		para.height = (width - reservedPx) / 4;
		para.width = (width - reservedPx) / 4;
		updater.imageView(0).setLayoutParams(para);
		
		setText(1, item.getTagName());
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.default_tag);
		String imagespath = item.getTagIcon();
		try {
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, updater.imageView(0), true, true, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), true, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Made public so callers can read the bound tags.
	 */
	public List<Tag> getItems() {
		return super.getItems();
	}

}
