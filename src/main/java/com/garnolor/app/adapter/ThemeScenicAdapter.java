package com.garnolor.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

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
			int screenWidth = SystemUtils.getScreenWidth(context);
			// 景区名称
			setText(0, item.getScenicName());
			if (item.getSubhead() != null && !"".equals(item.getSubhead())) {
				setText(1, item.getSubhead());
				updater.childViews[1].setVisibility(View.VISIBLE);
			} else {
				updater.childViews[1].setVisibility(View.GONE);
			}

			ImageLoader imgLoader = new ImageLoader(context, R.drawable.jingqu);
			LinearLayout contentLayout = (LinearLayout) updater.childViews[2];
			// Row views are reused, so the previous item's notes and photos are cleared first.
			contentLayout.removeAllViews();
			Gson gson = new Gson();
			ArrayList<TravelsItem> items = gson.fromJson(item.getPictureContent(),
					new TypeToken<ArrayList<TravelsItem>>() {
					}.getType());

			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					TravelsItemType itemType = items.get(i).getType();
					if (TravelsItemType.NOTE.equals(itemType)) {
						TextView textView = (TextView) LayoutInflater.from(context).inflate(
								R.layout.layout_note_text, null);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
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
							para = new LinearLayout.LayoutParams(screenWidth - 60,
									(screenWidth - 60) * height / width);
						} else {
							// Without size info the photo gets a fixed 165 dp height.
							para = new LinearLayout.LayoutParams(screenWidth - 60,
									SystemUtils.dip2px(context, 165));
						}
						para.gravity = Gravity.CENTER_HORIZONTAL;
						para.setMargins(0, 0, 0, 10);
						imageView.setLayoutParams(para);
						String imagespath = items.get(i).getContent();
						if (imagespath != null && imagespath.startsWith("http")) {
							imgLoader.loadImage(imagespath, imageView, true, false, true);
						}
						contentLayout.addView(imageView);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
