package com.garnolor.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.TravelsDetails;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.util.List;

/**
 * One section of a travel note: its title, then its notes and photos in order.
 */
public class TravelsDetailsAdapter extends SingleTypeAdapter<TravelsDetails> {

	private Context context;

	public TravelsDetailsAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.title, R.id.describe_layout };
	}

	@Override
	protected void update(int position, TravelsDetails item) {
		setText(0, item.getTitle());

		LinearLayout contentLayout = (LinearLayout) updater.childViews[1];
		// Rows are reused, so the previous section's blocks are cleared first.
		contentLayout.removeAllViews();
		showItems(context, contentLayout, item.getDescribe());
	}

	/**
	 * Adds a list of notes and photos to a layout: each NOTE as a text, each PHOTO (screen width
	 * less 60 px) in its own aspect ratio, or 165 dp high without size info. A null list adds nothing.
	 */
	static void showItems(Context context, LinearLayout contentLayout, List<TravelsItem> items) {
		if (items == null) {
			return;
		}
		int screenWidth = SystemUtils.getScreenWidth(context);
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.jingqu);
		for (int i = 0; i < items.size(); i++) {
			TravelsItemType itemType = items.get(i).getType();
			if (TravelsItemType.NOTE.equals(itemType)) {
				TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_note_text, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(context, 10));
				textView.setLayoutParams(layoutParams);
				textView.setText(items.get(i).getContent());
				contentLayout.addView(textView);
			}
			if (TravelsItemType.PHOTO.equals(itemType)) {
				ImageView imageView = new ImageView(context);
				int width = 0;
				int height = 0;
				if (items.get(i).getInfo() != null) {
					width = items.get(i).getInfo().getWidth();
					height = items.get(i).getInfo().getHeight();
				}
				LinearLayout.LayoutParams para;
				if (width > 0 && height > 0) {
					// The photo keeps its aspect ratio at (screenWidth - 60) px wide.
					para = new LinearLayout.LayoutParams(screenWidth - 60, (screenWidth - 60) * height / width);
				} else {
					para = new LinearLayout.LayoutParams(screenWidth - 60, SystemUtils.dip2px(context, 165));
				}
				para.gravity = Gravity.CENTER_HORIZONTAL;
				para.setMargins(0, 0, 0, SystemUtils.dip2px(context, 10));
				imageView.setLayoutParams(para);
				String imagespath = items.get(i).getContent();
				if (imagespath != null && imagespath.startsWith("http")) {
					imgLoader.loadImage(imagespath, imageView, true, false, true);
				}
				contentLayout.addView(imageView);
			}
		}
	}
}
