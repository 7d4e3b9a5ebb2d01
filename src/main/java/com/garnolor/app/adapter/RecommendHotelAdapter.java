/*
 * Binds each Hotel into a recommendation row. update sets the name and minimum price, shows or
 * hides the discount price and the system tag depending on whether each is empty, and labels the
 * distance with a fallback. It then loads the picture and rebuilds a row of tag chips from the
 * hotel's tag array. Child indexes follow getChildViewIds: 2 holds the minimum price, 3 the
 * discount value, 6 the chip container and 7 the system tag.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class RecommendHotelAdapter extends SingleTypeAdapter<Hotel> {

	private Context context;

	public RecommendHotelAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.hotel_pic, R.id.hotel_name, R.id.minPrice,
				R.id.originalPrice, R.id.sub_title, R.id.location_distance,
				R.id.tag, R.id.hotel_tag };
	}

	@Override
	protected void update(int position, Hotel item) {
		setText(1, item.getName());
		String text = "￥" + item.getMinPrice() + " 起";
		// Concatenating a null price would show the word null, so the text is replaced with a zero
		// price.
		if (item.getMinPrice() == null) {
			text = "￥0 起";
		}
		SpannableString msp = new SpannableString(text);
		AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(SystemUtils.dip2px(
				context, 12));
		AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(SystemUtils.dip2px(
				context, 12));
		// For a price of 0 the text ￥0 起 has four characters, so the spans size index 0, the sign,
		// and index 3, the suffix, at 12dp each.
		msp.setSpan(sizeSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(sizeSpan2, text.length() - 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(2, msp);
		// The discount value is shown in the original-price view, and a null or empty value hides
		// that view entirely.
		if (item.getDiscountValue() == null
				|| "".equals(item.getDiscountValue())) {
			updater.childViews[3].setVisibility(View.GONE);

		} else {
			setText(3, "￥" + item.getDiscountValue());
			updater.childViews[3].setVisibility(View.VISIBLE);
		}
		if (item.getSubTitle() != null && !"".equals(item.getSubTitle())) {
			setText(4, item.getSubTitle());
		}
		// An empty or null distance gets a fixed unknown-distance label instead of a km figure.
		if (item.getDistance() == null || "".equals(item.getDistance())) {

			setText(5, "距离未知");

		} else {
			setText(5, "距离" + item.getDistance() + "km");
		}

		ImageLoader imgLoader = new ImageLoader(context, R.drawable.zhusu);
		String imagespath = item.getPictureUrl();
		// http paths load from the network and content paths through a URI stream; a null path
		// throws inside the try and is only printed.
		try {
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, updater.imageView(0), true,
						false, true);

			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath, updater.imageView(0),
						false, true);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (item.getTags() != null) {
			LinearLayout tags = (LinearLayout) updater.childViews[6];
			// Chips from an earlier binding of this recycled view are removed first; otherwise
			// they would pile up across binds.
			tags.removeAllViews();
			for (int i = 0; i < item.getTags().length; i++) {
				// Inflating with a null parent drops the root layout params from the XML, so each
				// chip gets explicit wrap-content params with a right margin of 10, which
				// setMargins takes in pixels.
				TextView tagtv = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.layout_recommand_tag, null);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para.setMargins(0, 0, 10, 0);
				tagtv.setLayoutParams(para);
				tagtv.setText(item.getTags()[i]);
				tags.addView(tagtv);
			}
		}
		// The system tag view is shown only when the text is non-empty, and hidden otherwise so an
		// empty badge does not show.
		if (item.getSystemTag() != null && !"".equals(item.getSystemTag())) {

			setText(7, item.getSystemTag());
			updater.childViews[7].setVisibility(View.VISIBLE);
		} else {
			updater.childViews[7].setVisibility(View.GONE);
		}

	}

}
