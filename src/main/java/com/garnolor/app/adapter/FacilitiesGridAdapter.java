/*
 * Shows facility icons and names in a grid. The icon comes from the item's icon URL, or from a
 * default drawable when there is none. On every bind, whichever branch ran, the icon view is then
 * forced to a square of dip2px(context, 25) per side with CENTER_INSIDE scaling.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.FacilitiesItem;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class FacilitiesGridAdapter extends SingleTypeAdapter<FacilitiesItem> {

    private Context context;

    @SuppressWarnings("deprecation")
    public FacilitiesGridAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.facility_icon,
                R.id.facility_name
        };
    }

    @Override
    protected void update(int position, FacilitiesItem item) {
        setText(1, item.getName());
        // The loader's second argument is the same default drawable that the empty-path branch
        // sets directly.
        ImageLoader imgLoader = new ImageLoader(context, R.drawable.hotel_detail_sure_icon);
        String imagespath = item.getIcon();
        // A null or empty icon path shows the default drawable directly. A non-empty path without
        // the "http" prefix sets nothing, so the view keeps the image it already had.
        if(imagespath==null||("").equals(imagespath)){
                ((ImageView) updater.childViews[0]).setImageResource(R.drawable.hotel_detail_sure_icon);
        }else {
            if (imagespath.startsWith("http")) {
                imgLoader.loadImage(imagespath, updater.imageView(0), false, false, true);
            }
        }
        ViewGroup.LayoutParams para = updater.imageView(0).getLayoutParams();
        // The size and scale type are applied after the image request, on every bind. A reused
        // view therefore always ends up with the same square icon area.
        para.height = SystemUtils.dip2px(context, 25);
        para.width = SystemUtils.dip2px(context, 25);
        updater.imageView(0).setLayoutParams(para);
        updater.imageView(0).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
