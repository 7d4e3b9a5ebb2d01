/*
 * Lists sort options in a dialog, one 40 dp text row per SurroundSort, with the selected option in
 * the teal style and the rest in grey.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.SurroundSort;
import com.garnolor.app.utils.SystemUtils;

import java.util.List;

public class SurroundSortDialogAdapter extends SingleTypeAdapter<SurroundSort> {

	private Context context;

	public SurroundSortDialogAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {

		return new int[] { R.id.sort_text };
	}

	@Override
	protected void update(int position, SurroundSort item) {

		TextView sort_text = (TextView) updater.childViews[0];
		sort_text.setText(item.getName());
		sort_text.setHeight(SystemUtils.dip2px(context, 40));
		// The grey style is applied first on every bind, so a reused row that was selected earlier
		// loses the teal style.
		sort_text.setTextAppearance(context, R.style.text_666666_14sp);
		if (item.getSelected()) {
			sort_text.setTextAppearance(context, R.style.text_3eb2b4_14sp);
		}
	}

	/**
	 * Made public so code outside the adapter can read the bound options.
	 */
	public List<SurroundSort> getItems() {
		return super.getItems();
	}

	public int getCount() {
		return super.getCount();
	}

}
