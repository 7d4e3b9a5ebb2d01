/*
 * Binds each Product into a row by loading its picture, setting its name and tag, and formatting
 * its minimum price so that the leading currency sign and the trailing suffix are drawn at a fixed
 * size.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Product;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class ProductAdapter extends SingleTypeAdapter<Product> {

	private Context context;

	public ProductAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.product_pic, R.id.title, R.id.tag, R.id.price };
	}

	@Override
	protected void update(int position, Product item) {
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.zhusu);
		String imagespath = item.getPictureUrl();
		try {
			// Paths starting with http load from the network, and content paths load through a URI
			// stream. Any other path leaves the image untouched, and a null path throws inside the
			// try and is only printed.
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
		setText(1, item.getProductName() );
		setText(2, item.getProductTag() );
		String text = "￥" + item.getMinPrice() + " 起";
		SpannableString msp = new SpannableString(text);
		AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(SystemUtils.dip2px(
				context, 12));
		AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(SystemUtils.dip2px(
				context, 12));
		// For a minimum price of 99 the text is ￥99 起, five characters long. The first span sizes
		// index 0, the sign, and the second sizes index 4, the suffix, each at 12dp converted to
		// pixels; the number keeps the view's own size.
		msp.setSpan(sizeSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(sizeSpan2, text.length() - 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(3, msp);
	}

}
