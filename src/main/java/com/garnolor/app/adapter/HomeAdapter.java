/*
 * Binds one home feed row from a HomeItem, switching between two layouts by view type. Product and
 * hotel items get a shorter picture, a visible price and text block, a name and remark, and a tag
 * strip built from inflated views. Every other type gets a taller full-width picture with the
 * price and text block hidden. The picture is then loaded from an http URL or content URI. Because
 * rows are reused, each branch resets backgrounds, visibility and tags rather than relying on
 * earlier state.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

/**
 * 首页ListView的Adapter
 */
public class HomeAdapter extends SingleTypeAdapter<HomeItem>
{
	private Context context;
	
	public HomeAdapter(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() 
	{	
		return new int[] { 
				R.id.picture, 
				R.id.activity_title, 
				R.id.activity_sub_title,
				R.id.title,
				R.id.sub_title,
				R.id.tag_layout,
				R.id.text_layout,
				R.id.price
		};
	}

	@Override
	protected void update(int position, HomeItem item) 
	{
		setText(1, item.getViewTitle());
		setText(2, item.getViewSubtitle());
		
		// The picture always spans the screen width and its height is scaled from it; integer math
		// multiplies before dividing, so a 1080-pixel screen gives 1080*640/750 = 921 here and
		// 1080*510/750 = 734 for product and hotel rows.
		int width = SystemUtils.getScreenWidth(context);
		ViewGroup.LayoutParams para1 = updater.childViews[0].getLayoutParams();
		if(!ViewType.PRODUCT.equals(item.getViewType()) && !ViewType.HOTEL.equals(item.getViewType()))
		{
			para1.height = width*640/750;
			para1.width = width;
			updater.childViews[0].setLayoutParams(para1);
			
			updater.childViews[6].setVisibility(View.GONE);
			updater.childViews[7].setVisibility(View.GONE);
			
			// Only feature items with a non-empty subtitle get a semi-transparent dark backing on
			// the subtitle view; the other cases reset it to transparent so a reused row does not
			// keep the dark backing.
			if(ViewType.FEATURE.equals(item.getViewType()))
			{
				if(item.getViewSubtitle()!=null && !"".equals(item.getViewSubtitle()))
				{
					updater.childViews[2].setBackgroundColor(0x88000000);
				}
				else
				{
					updater.childViews[2].setBackgroundColor(Color.TRANSPARENT);
				}
			}
			else
			{
				updater.childViews[2].setBackgroundColor(Color.TRANSPARENT);
			}
		}
		else
		{
			updater.childViews[2].setBackgroundColor(Color.TRANSPARENT);
			
			para1.height = width*510/750;
			para1.width = width;
			updater.childViews[0].setLayoutParams(para1);
			
			updater.childViews[6].setVisibility(View.VISIBLE);
			updater.childViews[7].setVisibility(View.VISIBLE);
			
			if(item.getViewData()!=null)
			{
				if(ViewType.PRODUCT.equals(item.getViewType()))
				{
					setText(3, item.getViewData().getProductName());
					setText(4, item.getViewData().getProductRemark());
					if(item.getViewData().getProductRemark()!=null && !"".equals(item.getViewData().getProductRemark()))

					{
						updater.childViews[4].setVisibility(View.VISIBLE);
					}
					else
					{
						updater.childViews[4].setVisibility(View.GONE);
					}
				}
				if(ViewType.HOTEL.equals(item.getViewType()))
				{
					setText(3, item.getViewData().getHotelName());
					setText(4, item.getViewData().getHotelRemark());
					if(item.getViewData().getHotelRemark()!=null && !"".equals(item.getViewData().getHotelRemark()))
					{
						updater.childViews[4].setVisibility(View.VISIBLE);
					}
					else
					{
						updater.childViews[4].setVisibility(View.GONE);
					}
				}
				// The price text wraps the value with a leading currency sign and a trailing
				// suffix character, and the two spans shrink only those characters to 12dp, so for
				// a price of 199 the first and fifth characters are small and the digits keep the
				// view's own size.
				String price = "￥"+item.getViewData().getPrice()+"起";
				SpannableString spanString = new SpannableString(price);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(SystemUtils.dip2px(context, 12));
				AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(SystemUtils.dip2px(context, 12));
				spanString.setSpan(span, 0 , 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
				spanString.setSpan(span2, price.length()-1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        setText(7, spanString);
				
		        LinearLayout tagsLayout = (LinearLayout) updater.childViews[5];
		        // Clearing first keeps tags from a reused row from piling up before the current
		        // item's tags are added.
		        tagsLayout.removeAllViews();
		        if(item.getViewData().getTags()!=null)
		        {
		        	if(ViewType.PRODUCT.equals(item.getViewType()))
					{
						for(int i=0; i<item.getViewData().getTags().size(); i++)
						{
							TextView tagtv = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_home_tag, null);
							LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT);
							para.setMargins(0, 0, SystemUtils.dip2px(context, 5), 0);
							tagtv.setLayoutParams(para);
							// A tag with a missing title or a color string that Color.parseColor
							// rejects is caught here, and the tag view is still added with
							// whatever was set before the failure.
							try
							{
								String title = item.getViewData().getTags().get(i).getTitle();
								tagtv.setText(title);
								tagtv.setBackgroundColor(Color.parseColor(item.getViewData().getTags().get(i).getColor()));
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							tagsLayout.addView(tagtv);
						}
					}
		        	if(ViewType.HOTEL.equals(item.getViewType()))
					{
		        		// Hotel tags use a different layout, take no color and sit 10dp apart
		        		// instead of 5dp.
		        		for(int i=0; i<item.getViewData().getTags().size(); i++)
						{
		        			TextView tagtv = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_tag, null);
		        			tagtv.setText(item.getViewData().getTags().get(i).getTitle());
		        			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
		        					LinearLayout.LayoutParams.WRAP_CONTENT, 
		        					LinearLayout.LayoutParams.WRAP_CONTENT);
		        			para.setMargins(0, 0, SystemUtils.dip2px(context, 10), 0);
		        			tagtv.setLayoutParams(para);
		        			tagsLayout.addView(tagtv);
						}
					}
		        }
			}
		}
		
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.default_home_bg);
		String imagespath = item.getViewPicture();
		// Only http and content paths trigger a load; a null picture path throws inside the try
		// and is printed, so no load call is made.
		try
		{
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
	}
}
