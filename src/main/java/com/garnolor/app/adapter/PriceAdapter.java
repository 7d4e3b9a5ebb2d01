package com.garnolor.app.adapter;

import android.content.Context;

import com.garnolor.app.R;
import com.garnolor.app.beam.RoomPrice;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

/**
 * One row per night of a stay: the date, that night's price and the room count (remain).
 */
public class PriceAdapter extends SingleTypeAdapter<RoomPrice> {

	@SuppressWarnings("deprecation")
	public PriceAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.price_date, R.id.price_value, R.id.price_count };
	}

	@Override
	protected void update(int position, RoomPrice item) {
		setText(0, item.getDate());
		setText(1, "￥" + item.getPrice());
		setText(2, item.getRemain() + "间");
	}
}
