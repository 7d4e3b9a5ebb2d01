/*
 * Pages full-screen through a list of comment pictures and shows which one is on screen. onCreate
 * reads the list and the start index from the extras, falling back to an empty list so the adapter
 * and the counter never see null. The page listener and the first call both update the counter
 * through showIndex. The inner adapter builds one ImageView per page on demand and removes it when
 * the pager drops that page.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.CommentImage;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over remote pictures: "paths" is an ArrayList of CommentImage, "index" the
 * picture shown first. Each page shows the original picture, or the thumbnail when there is none.
 */
public class ScanCommentsPicsActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView picIndex;
	private ArrayList<CommentImage> paths;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_comments_pics);

		Bundle bundle = getIntent().getExtras();
		int index = 0;
		if (bundle != null) {
			paths = (ArrayList<CommentImage>) bundle.getSerializable("paths");
			index = bundle.getInt("index", 0);
		}
		if (paths == null) {
			paths = new ArrayList<CommentImage>();
		}

		picIndex = (TextView) findViewById(R.id.pic_index);
		viewPager = (ViewPager) findViewById(R.id.pic_pager);
		viewPager.setAdapter(new PicsPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// ViewPager clamps an index past the end, so the counter is drawn from getCurrentItem
		// rather than from index; with 3 pictures and index 5 it shows 3/3.
		viewPager.setCurrentItem(index);
		showIndex(viewPager.getCurrentItem());
	}

	/**
	 * Shows "n/total", counting from 1.
	 */
	private void showIndex(int position) {
		// With no pictures the counter keeps its layout text rather than showing 1/0.
		if (paths.size() > 0) {
			picIndex.setText((position + 1) + "/" + paths.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.COMMENT_LIST_CLOSE_CLICK.name());
			finish();
			break;
		}
	}

	private class PicsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, which is why destroyItem can remove
			// it directly.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ScanCommentsPicsActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			CommentImage image = paths.get(position);
			String url = image.getOriginalUrl();
			// Uses the thumbnail when the original URL is null or empty. When both are missing the
			// page stays a blank ImageView.
			if (url == null || "".equals(url)) {
				url = image.getThumbUrl();
			}
			if (url != null && !"".equals(url)) {
				new ImageLoader(ScanCommentsPicsActivity.this).loadImage(url, imageView, false, false, true);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem once the pager no longer keeps that page.
			container.removeView((View) object);
		}
	}
}
