package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;

/**
 * Hot search words in a grid. The cell's root view is the TextView itself, which the screen's
 * click handler reads.
 */
public class HotSerachAdapter extends SingleTypeAdapter<String> {

	public HotSerachAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.hot_word };
	}

	@Override
	protected void update(int position, String item) {
		setText(0, item);
	}
}
