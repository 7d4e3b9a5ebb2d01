/*
 * Binds each Product into a row in the same way as the plain product adapter, but also shows a
 * struck-through original price. Image loading, name, tag and the minimum-price text follow the
 * same path. The original price goes to child index 4, and that view's paint is flagged so the
 * text renders crossed out.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Product;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class ProductListAdapter extends SingleTypeAdapter<Product> {

	private Context context;

	public ProductListAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.product_pic, R.id.title, R.id.tag, R.id.price,
				R.id.originalPrice, R.id.pay_direct };
	}

	@Override
	protected void update(int position, Product item) {
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.zhusu);
		String imagespath = item.getPictureUrl();
		try {
			// http paths load from the network and content paths through a URI stream; a null path
			// throws inside the try and is only printed.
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
		// With a price of 99 the five-character text ￥99 起 gets 12dp spans on index 0, the sign,
		// and index 4, the suffix.
		msp.setSpan(sizeSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(sizeSpan2, text.length() - 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(3, msp);
		setText(4, "￥" + item.getOriginalPrice());
		TextView originalPriceTv = (TextView) updater.childViews[4];
		TextPaint textPaint = originalPriceTv.getPaint();
		// Set on the view's own paint during every bind, so the strike-through applies whichever
		// row the recycled view is showing.
		textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

}
