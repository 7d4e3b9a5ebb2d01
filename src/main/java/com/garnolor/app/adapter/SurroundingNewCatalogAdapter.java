/*
 * Binds each Catalog to a tile of its name and picture. The picture is sized to half the screen
 * width less 35 dp and loaded through ImageLoader's URI stream call.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Catalog;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class SurroundingNewCatalogAdapter extends SingleTypeAdapter<Catalog> {
	private Context context;

	public SurroundingNewCatalogAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.text_name, R.id.img_icon };
	}

	@Override
	protected void update(int position, Catalog item) {

		// 得到屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		// The width is half the screen less 35 dp, with a 5:4 height. For a 1080 px screen where
		// 35 dp is 105 px, width = (1080 - 105) / 2 = 487 and height = 487 * 5 / 4 = 608, with
		// integer division dropping the fractions.
		int width = (screenWidth - SystemUtils.dip2px(context, 35)) / 2;
		int height = width * 5 / 4;

		TextView text_name = (TextView) updater.childViews[0];
		text_name.setText(item.getName());
		ImageView img_icon = (ImageView) updater.childViews[1];
		img_icon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		// This loader is built without a placeholder argument, and the URL is passed with no
		// scheme check.
		ImageLoader imgLoader = new ImageLoader(context);
		imgLoader.loadImageByUriStream(item.getPictureUrl(), img_icon, false, true);
	}
}
