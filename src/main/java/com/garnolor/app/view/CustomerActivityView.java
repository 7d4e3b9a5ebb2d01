/*
 * Shows up to four promotional images from a list of ActivityBeam items and opens an item's link
 * in WebActivity when its image is tapped. The constructor picks a layout by list size, binds each
 * image view it finds to the list entry at the same position, and stores that entry's link as the
 * view's tag, which onClick reads back.
 */
package com.garnolor.app.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnolor.app.R;
import com.garnolor.app.activity.WebActivity;
import com.garnolor.app.beam.ActivityBeam;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

public class CustomerActivityView extends LinearLayout implements View.OnClickListener{
	private Context mcontext;
private ArrayList<ActivityBeam> activities;
private ImageView	imageView1;
private ImageView	imageView2;
private ImageView	imageView3;
private ImageView	imageView4;
	public CustomerActivityView(Context context,ArrayList<ActivityBeam> activities) 
	{
		super(context);
		mcontext = context;
		this.activities = activities;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoader imgLoader=new ImageLoader(mcontext, R.drawable.zhusu);
		try
		{
			// An empty or null list inflates nothing, leaving an empty layout.
			if (activities == null || activities.size()<=0)
			{
				
			
			}
			else
			{
				int counts = activities.size();
				// Sizes above four match no case, so nothing is inflated, every lookup below
				// returns null and no image is bound.
				switch (counts)
				{
				case 1:
					layoutInflater.inflate(R.layout.layout_activity_one, this);
					break;
				case 2:
					layoutInflater.inflate(R.layout.layout_activity_two, this);
					break;
				case 3:
					layoutInflater.inflate(R.layout.layout_activity_three, this);
					break;
				case 4:
					layoutInflater.inflate(R.layout.layout_activity_four, this);
					break;
				
				}
				imageView1 = (ImageView) findViewById(R.id.activity1);
				imageView2 = (ImageView) findViewById(R.id.activity2);
				imageView3 = (ImageView) findViewById(R.id.activity3);
				imageView4 = (ImageView) findViewById(R.id.activity4);
				// An id absent from the chosen layout yields null and is skipped; a present id
				// takes the entry at its own index, e.g. activity3 reads get(2).
				if (imageView1 == null)
				{
					
				}
				else
				{
					imgLoader.loadImage(activities.get(0).getPictureUrl(),imageView1, true, false, true);
					imageView1.setTag(activities.get(0).getLink());
					imageView1.setOnClickListener(this);
				}
				if (imageView2 == null)
				{
					
				}
				else
				{
					imgLoader.loadImage(activities.get(1).getPictureUrl(),imageView2, true, false, true);
					imageView2.setTag(activities.get(1).getLink());
					imageView2.setOnClickListener(this);
				}
				if (imageView3 == null)
				{
					
				}
				else
				{
					imgLoader.loadImage(activities.get(2).getPictureUrl(),imageView3, true, false, true);
					imageView3.setTag(activities.get(2).getLink());
					imageView3.setOnClickListener(this);
				}
				if (imageView4 == null)
				{
					
				}
				else
				{
					imgLoader.loadImage(activities.get(3).getPictureUrl(),imageView4, true, false, true);
					imageView4.setTag(activities.get(3).getLink());
					imageView4.setOnClickListener(this);
				}
			}
			
		}
		catch (Exception e)
		{
			// Any failure while binding ends the remaining bindings but keeps those already done,
			// and construction still finishes.
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// All bound views share this listener and differ only by the link string in their tag.
		Intent intent = new Intent();
		intent.setClass(mcontext, WebActivity.class);
		intent.putExtra("url",(String)v.getTag());
		mcontext.startActivity(intent);
	}

}
