/*
 * Builds the pages of a banner pager. Each page is an inflated layout with a picture and a title
 * from the HotelPicture at that position. Tapping the picture logs an analytics event and opens
 * HotelDetailsActivity for that hotel. Every page is reported as changed, so new data redraws all
 * of them.
 */
package com.garnolor.app.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

public class SurroundBannerPagerAdapter extends PagerAdapter {

	private ArrayList<HotelPicture> mDatas;
	private LayoutInflater mInflater;
	private String flag;

	public SurroundBannerPagerAdapter(ArrayList<HotelPicture> datas, LayoutInflater inflater) {
		mDatas = datas;
		mInflater = inflater;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		RelativeLayout v = (RelativeLayout) mInflater.inflate(R.layout.layout_surrounding_banne_item, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.img_banner);
		ImageLoader imgLoader;
		// The placeholder depends on whether the entry has a link: banner with one, xiangqing
		// without.
		if (mDatas.get(position).getLink() != null) {
			imgLoader = new ImageLoader(mInflater.getContext(), R.drawable.banner);
		} else {
			imgLoader = new ImageLoader(mInflater.getContext(), R.drawable.xiangqing);
		}
		TextView title = (TextView) v.findViewById(R.id.text_title);
		title.setText(mDatas.get(position).getName());
		String imagespath = mDatas.get(position).getPictureUrl();
		try {
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, imageView, true, false, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath, imageView, false, true);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event is logged before the activity starts, and the hotel id goes into
					// the extras under the key hotelId.
					MobclickAgent.onEvent(mInflater.getContext(), YoumengEvents.NEARBY_BANNER_CLICK.name());

					Intent intent = new Intent(mInflater.getContext(), HotelDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("hotelId", mDatas.get(position).getHotelId());
					intent.putExtras(bundle);
					mInflater.getContext().startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The page is added at index 0 of the container, and the returned view is also the key
		// matched in isViewFromObject.
		container.addView(v, 0);

		return v;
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
		return view.equals(object);
	}

	public void setFlag(String todoFlag) {
		this.flag = todoFlag;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
