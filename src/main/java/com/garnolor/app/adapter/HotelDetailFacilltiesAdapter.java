/*
 * Shows one hotel facility as a name with an icon, falling back to the hotel_detail_sure_icon
 * drawable when the tag has no icon URL.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Tag;
import com.garnolor.app.utils.ImageLoader;

/**
 * 酒店设施列表
 */
public class HotelDetailFacilltiesAdapter extends SingleTypeAdapter<Tag>
{

	private Context context;
	
	public HotelDetailFacilltiesAdapter(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds()
	{
		return new int[] {
				R.id.text_name,
				R.id.img_icon
		};
	}

	@Override
	protected void update(int position, Tag item) 
	{
		setText(0, item.getName());
		// The else branch sets the fallback image directly so a reused row never keeps an earlier
		// facility's icon; with an icon, the same drawable is handed to ImageLoader as its
		// default.
		if(item.getIcon()!=null && !"".equals(item.getIcon()))
		{
			ImageLoader imgLoader = new ImageLoader(context, R.drawable.hotel_detail_sure_icon);
			imgLoader.loadImage(item.getIcon(), (ImageView) updater.childViews[1], false, false, true);
		}
		else
		{
			((ImageView) updater.childViews[1]).setImageResource(R.drawable.hotel_detail_sure_icon);
		}
	}
}
