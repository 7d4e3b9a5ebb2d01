/*
 * Inflates one tag item that shows the tag's name and loads its icon into an image view.
 */
package com.garnolor.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.beam.Tag;
import com.garnolor.app.utils.ImageLoader;

public class ScenicView extends RelativeLayout {
	private ImageView imageView;
	private TextView textView;
	private Tag tag;
	private Context mcontext;
	public ScenicView(Context context,Tag tag) {
		super(context);
		mcontext = context;
		// tag must be set before initView, which reads it.
		this.tag = tag;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.list_item_scenic_home, this);
		initView();
	}
	private void initView()
	{
		imageView=(ImageView)findViewById(R.id.tag_image);
		textView =(TextView)  findViewById(R.id.tag_name);
		textView.setText(tag.getName());
		ImageLoader imgLoader=new ImageLoader(mcontext, R.drawable.icon_tag_default);
		// The path's prefix picks the loader: paths starting with http go through loadImage, those
		// starting with content through loadImageByUriStream, and any other path leaves the image
		// view without a load.
		String iconPath = tag.getIcon();
		 try 
		 {
			 if(iconPath.startsWith("http"))
			 {
				 imgLoader.loadImage(iconPath, imageView,true,true,true);
			 }
			 else if (iconPath.startsWith("content"))
			 {
				 imgLoader.loadImageByUriStream(iconPath, imageView,true,true);
	
			 }	    	
		} catch (Exception e) {
			// Reached, for example, when the icon path is null; the name text was set before, so
			// it still shows.
			e.printStackTrace();
		}
	}
}
