/*
 * Binds each facility category: its type name becomes a header, and its sub-facilities become a
 * nested grid built with FacilitiesContentAdapter. The same hotelFacility string is handed down to
 * the nested adapter, so each entry can be marked as present or absent.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Facilities;
import com.garnolor.app.view.MyGridView;

public class FacilitiesAdapter extends SingleTypeAdapter<Facilities> {

    private Context context;
    /**
     * Comma-separated facility ids of the hotel. FacilitiesContentAdapter calls split on it, so it
     * must not be null.
     */
    private String hotelFacility;

    @SuppressWarnings("deprecation")
    public FacilitiesAdapter(Context context, int layoutResourceId, String hotelFacility) {
        super(context, layoutResourceId);
        this.context = context;
        this.hotelFacility = hotelFacility;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.title,
                R.id.grid
        };
    }

    @Override
    protected void update(int position, Facilities item) {
        setText(0, item.getFacilityTypeName());

        // A new inner adapter is built on every bind, and its items are set before it is attached
        // to the grid.
        FacilitiesContentAdapter adapter = new FacilitiesContentAdapter(
                context,
                R.layout.list_item_facilities_content,
                hotelFacility);
        adapter.setItems(item.getSubFacilities());
        ((MyGridView) updater.childViews[1]).setAdapter(adapter);
    }
}
