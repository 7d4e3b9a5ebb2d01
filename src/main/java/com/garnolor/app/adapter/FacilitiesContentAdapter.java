/*
 * Shows one facility name with a text color and a left icon. Both depend on whether the facility
 * id appears in the hotel's comma-separated facility string.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.FacilitiesItem;

import java.util.ArrayList;

public class FacilitiesContentAdapter extends SingleTypeAdapter<FacilitiesItem> {

    private Context context;
    private String hotelFacility;

    @SuppressWarnings("deprecation")
    public FacilitiesContentAdapter(Context context, int layoutResourceId, String hotelFacility) {
        super(context, layoutResourceId);
        this.context = context;
        this.hotelFacility = hotelFacility;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.name
        };
    }

    @Override
    protected void update(int position, FacilitiesItem item) {

        // The id list is rebuilt from the same string on every bind. Matching uses exact string
        // equality. For example, "3,7,12" gives "3", "7" and "12", so id "7" matches and "1" does
        // not. "3, 7" would give " 7", which does not match "7".
        String[] hasFac = hotelFacility.split(",");
        ArrayList<String> facList = new ArrayList<String>();
        for (int i = 0; i < hasFac.length; i++) {
            facList.add(hasFac[i]);
        }
        setText(0, item.getName());
        // setCompoundDrawables uses the bounds exactly as given, so each icon is first bounded to
        // its minimum width and height. Without bounds the icon would not be drawn at its size.
        Drawable iconOk = context.getResources().getDrawable(R.drawable.icon_ok);
        Drawable iconNo = context.getResources().getDrawable(R.drawable.icon_no);
        iconOk.setBounds(0, 0, iconOk.getMinimumWidth(), iconOk.getMinimumHeight());
        iconNo.setBounds(0, 0, iconNo.getMinimumWidth(), iconNo.getMinimumHeight());

        // A present facility gets one text color and icon_ok. An absent one gets another color and
        // icon_no. Both branches set both properties, so a reused view is fully overwritten.
        if (facList.contains(item.getFacilityId())) {
            ((TextView) updater.childViews[0]).setTextColor(0xFF333333);
            ((TextView) updater.childViews[0]).setCompoundDrawables(iconOk, null, null, null);
        } else {
            ((TextView) updater.childViews[0]).setTextColor(0xFF999999);
            ((TextView) updater.childViews[0]).setCompoundDrawables(iconNo, null, null, null);
        }
    }
}
