/*
 * Binds each string to the row's only child view, history_text. update addresses the ids in
 * getChildViewIds by index, so index 0 is that text view.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;

/**
 * One past search term per row.
 */
public class HistorySearchAdapter extends SingleTypeAdapter<String> {

	public HistorySearchAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.history_text };
	}

	@Override
	protected void update(int position, String item) {
		setText(0, item);
	}
}
