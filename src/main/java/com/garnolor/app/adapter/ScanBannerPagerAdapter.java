/*
 * Supplies the pages of a picture pager. Each page is a full-size ImageView whose picture comes
 * from the HotelPicture at that position and is loaded through ImageLoader. Pages are created and
 * removed one at a time as the pager asks, and the page view itself serves as the key the pager
 * tracks.
 */
package com.garnolor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnolor.app.R;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

public class ScanBannerPagerAdapter extends PagerAdapter {

	private ArrayList<HotelPicture> mDatas;
	private LayoutInflater mInflater;
	private String flag;

	public ScanBannerPagerAdapter(ArrayList<HotelPicture> datas, LayoutInflater inflater) {
		mDatas = datas;
		mInflater = inflater;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mInflater.getContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader imgLoader;
		// A null entry picks the xiangqing placeholder and an empty path, so neither load branch
		// runs for it.
		if (mDatas.get(position) != null) {
			imgLoader = new ImageLoader(mInflater.getContext(), R.drawable.banner);
		} else {
			imgLoader = new ImageLoader(mInflater.getContext(), R.drawable.xiangqing);
		}
		String imagespath = mDatas.get(position) != null ? mDatas.get(position).getPictureUrl() : "";
		try {
			// Only http and content paths are loaded, and any other path leaves the view without a
			// picture. A load exception is printed rather than thrown, so the page is still added.
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, imageView, true, false, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath, imageView, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		container.addView(imageView, 0);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so a page matches its key by equality.
		return view.equals(object);
	}

	public void setFlag(String todoFlag) {
		this.flag = todoFlag;
	}
}
