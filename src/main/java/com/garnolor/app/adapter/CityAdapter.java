/*
 * Binds each City's name to a cell. The cell is a fixed 80 pixels high, and its width is the
 * screen width less 160 pixels, split into three.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.City;
import com.garnolor.app.utils.SystemUtils;

public class CityAdapter extends SingleTypeAdapter<City> {
    private Context context;

    @SuppressWarnings("deprecation")
    public CityAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{R.id.city_name};
    }

    @Override
    protected void update(int position, City item) {
        int width = SystemUtils.getScreenWidth(context);
        ViewGroup.LayoutParams para = updater.childViews[0].getLayoutParams();
        para.height = 80;
        // Integer division is used. For example, a 1080 px screen gives (1080 - 160) / 3 = 306 px.
        // These are raw pixel values in the layout params.
        para.width = (width - 160) / 3;
        updater.childViews[0].setLayoutParams(para);
        setText(0, item.getName());
    }
}
