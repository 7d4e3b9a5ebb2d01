/*
 * Fills one grid cell per ThemeHotel with its name, optional description, distance, price and
 * picture; ThemeDescAdapter creates it for the hotels after the featured one. Binding runs in one
 * try block, so a failure leaves the rest of that cell unset and is only printed.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.ThemeHotel;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class ThemeHotelsAdapter extends SingleTypeAdapter<ThemeHotel> {

	private Context context;

	public ThemeHotelsAdapter(final Context context, final int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {

		// Indexes 0 to 4 map to picture, name, description, distance and price in the setText and
		// updater calls.
		return new int[] { R.id.hotel_pic, R.id.hotel_name, R.id.hotel_desc,
				R.id.distance, R.id.price };
	}

	@Override
	protected void update(int position, final ThemeHotel item) {
		try {
			// 酒店名称
			setText(1, item.getHotelName());

			if (item.getDesc() != null && !"".equals(item.getDesc())) {
				setText(2, item.getDesc());
				updater.childViews[2].setVisibility(View.VISIBLE);
			} else {
				updater.childViews[2].setVisibility(View.GONE);
			}

			if (item.getDistance() != null && !"".equals(item.getDistance())) {
				setText(3, "距离" + item.getDistance() + "km");
			} else {
				setText(3, "距离未知");
			}
			// 价格
			String price = "￥" + item.getMinPrice() + "起";
			// The currency sign and the trailing suffix character get 12 dp spans; for a minimum
			// price of 158 the string has length 5 and the spans cover [0,1) and [4,5).
			SpannableString spanString = new SpannableString(price);
			AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(SystemUtils.dip2px(
					context, 12));
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(SystemUtils.dip2px(
					context, 12));

			spanString.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(span2, price.length() - 1, price.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(4, spanString);

			ImageLoader imgLoader = new ImageLoader(context, R.drawable.jingqu);
			String imagespath = item.getPictureUrl();
			// A null URL throws here and is handled by the catch; only web addresses are loaded.
			if (imagespath.startsWith("http")) {

				imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
