/*
 * Fills a theme row from a ThemeData item; the indexes passed to setText and imageView follow the
 * id order in getChildViewIds.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.ThemeData;
import com.garnolor.app.utils.ImageLoader;

/**
 * 精品主题
 */
public class FoundThemeAdapter extends SingleTypeAdapter<ThemeData>
{

	private Context context;
	
	public FoundThemeAdapter(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds()
	{
		return new int[] {
				R.id.theme_pic,
				R.id.theme_title,
				R.id.subhead,
				R.id.describe,
				R.id.tags
		};
	}

	@Override
	protected void update(int position, final ThemeData item) 
	{
		setText(1, item.getTitle());
		setText(2, item.getSubhead());
		
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.jingqu);
		String imagespath = item.getPictureUrl();
		try
		{
			// Only http URLs and content URIs are loaded; any other path makes no call on the
			// image view, and a failure such as a null path is caught and printed so the text
			// fields below are still filled.
			if(imagespath.startsWith("http"))
			{
				imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
			}
			else if(imagespath.startsWith("content"))
			{
				imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), false, true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		setText(3, item.getDesc());
		
		StringBuffer tagsbuf = new StringBuffer();
		// Joins tags with a middle-dot separator only between entries, so {A, B} becomes "A · B"
		// and an empty array gives empty text.
		for(int i=0; i<item.getTags().length; i++)
		{
			tagsbuf.append(item.getTags()[i]);
			if(i<item.getTags().length-1)
			{
				tagsbuf.append(" · ");
			}
		}
		setText(4, tagsbuf.toString());
	}
}
