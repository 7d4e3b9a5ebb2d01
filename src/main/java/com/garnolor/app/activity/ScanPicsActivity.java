/*
 * Lets the user flip through local picture Uris and ask for the shown one to be removed. The
 * extras are read with an empty-list fallback. The page listener and the first call both update
 * the counter through showIndex. The inner adapter loads each page's Uri into a fresh ImageView.
 * The screen never removes a picture itself, so the caller must act on delIndex.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Preview of the chosen local pictures: "paths" holds their Uris, "index" the one shown first.
 * Delete returns RESULT_OK with the shown position, as text, under "delIndex".
 */
public class ScanPicsActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView picIndex;
	private ArrayList<Uri> paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pics);

		Bundle bundle = getIntent().getExtras();
		int index = 0;
		if (bundle != null) {
			// getParcelableArrayList returns null when the extra is missing, hence the fallback
			// below.
			paths = bundle.getParcelableArrayList("paths");
			index = bundle.getInt("index", 0);
		}
		if (paths == null) {
			paths = new ArrayList<Uri>();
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
		// ViewPager clamps an out-of-range index, so the counter reads back the position actually
		// shown.
		viewPager.setCurrentItem(index);
		showIndex(viewPager.getCurrentItem());
	}

	/**
	 * Shows "n/total", counting from 1.
	 */
	private void showIndex(int position) {
		if (paths.size() > 0) {
			picIndex.setText((position + 1) + "/" + paths.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.del_pic:
			// With an empty list no result is set, so the caller gets the default RESULT_CANCELED
			// even though the screen closes.
			if (paths.size() > 0) {
				Intent data = new Intent();
				// The position is sent as a String, so the caller must parse it back: while 2/5 is
				// shown this sends "1".
				data.putExtra("delIndex", String.valueOf(viewPager.getCurrentItem()));
				setResult(RESULT_OK, data);
			}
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
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ScanPicsActivity.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			new ImageLoader(ScanPicsActivity.this).loadImageByUriStream(paths.get(position), imageView, false, false);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the ImageView of a page the pager no longer keeps.
			container.removeView((View) object);
		}
	}
}
