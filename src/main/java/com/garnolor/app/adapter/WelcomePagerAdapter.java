/*
 * Shows a fixed array of drawable ids as swipeable pages, one full-size CENTER_CROP image per id.
 * Each page's ImageView doubles as its key, so creating, matching and removing pages all act on
 * that same view.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Intro pages: one full-screen picture per drawable id.
 */
public class WelcomePagerAdapter extends PagerAdapter {

	private int[] drawableIds;
	private Context context;

	public WelcomePagerAdapter(int[] drawableIds, Context context) {
		this.drawableIds = drawableIds;
		this.context = context;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	/**
	 * An identity check is enough because instantiateItem returns the added ImageView itself as
	 * the page key.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(drawableIds[position]);
		container.addView(imageView);
		return imageView;
	}

	/**
	 * Removes exactly the view that instantiateItem returned as the key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
