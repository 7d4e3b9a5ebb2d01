/*
 * Draws one coupon row: value, title, optional rule, a date line, and colour styling chosen by
 * state and type. Used or expired coupons get a grey money background, a disabled condition area
 * and a status stamp; valid ones get a blue or yellow scheme by CouponType. Finally the checked
 * flag drives the condition area's selected state and the checkbox image.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.context.CouponType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 优惠券列表
 */
public class NewCouponAdapter extends SingleTypeAdapter<Coupon>
{
	
	private Context context;
	
	public NewCouponAdapter(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.context = context;
	}
	
	@Override
	protected int[] getChildViewIds()
	{
		return new int[]{
				R.id.coupon_item_money_bg,
				R.id.coupon_item_cond_bg,
				R.id.coupon_item_price,
				R.id.coupon_item_tag,
				R.id.coupon_item_money_cond,
				R.id.coupon_item_money_time,
				R.id.coupon_checkbox,
				R.id.coupon_status_image, //优惠券状态，已使用，已过期
		};
	}

	@Override
	protected void update(int position, Coupon item)
	{
		setText(2, "" + item.getValue());
		setText(3, item.getTitle());
		if(item.getRule()!=null && !"".equals(item.getRule()))
		{
			setText(4, item.getRule());
			updater.childViews[4].setVisibility(View.VISIBLE);
		}
		else
		{
			updater.childViews[4].setVisibility(View.GONE);
		}

		// Parsing and reformatting with the same day pattern keeps only the year-month-day part,
		// since parse reads from the start of the text and ignores trailing characters such as a
		// time. If the expiry fails to parse, the used time is skipped too and both strings stay
		// empty.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String timestr = "";
		String usedtime = "";
		try
		{
			Date time = format.parse(item.getExpireTime());
			timestr = format.format(time);
			if(item.getUsedTime()!=null && !item.getUsedTime().equals(""))
			{
				usedtime = format.format(format.parse(item.getUsedTime()));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Used takes precedence over expired when both flags are set, so the line shows the used
		// day with the used stamp.
		if(item.isUsed() || item.isExpired())
		{
			updater.childViews[0].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_cond_grey_bg));

			updater.childViews[1].setEnabled(false);

			if(item.isUsed())
			{
				setText(5, usedtime+"  已使用");
				((ImageView)updater.childViews[7]).setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_used_image));
				updater.childViews[7].setVisibility(View.VISIBLE);
			}
			else if(item.isExpired())
			{
				setText(5, timestr+"  已过期");
				((ImageView)updater.childViews[7]).setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_pired_image));
				updater.childViews[7].setVisibility(View.VISIBLE);
			}
		}
		else
		{
			updater.childViews[7].setVisibility(View.GONE);
			setText(5, "有效期至  "+timestr);
			// Direct-pay and no-limit coupons share the blue scheme; book-hotel coupons and any
			// unrecognised type get the yellow one.
			if(CouponType.BOOK_HOTEL_COUPON.equals(item.getCouponType()))
			{
				updater.childViews[0].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_book_money_bg));
				updater.childViews[1].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_cond_yellow_selected_bg));
			}
			else if(CouponType.DIRECT_PAY_COUPON.equals(item.getCouponType()))
			{
				updater.childViews[0].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_bill_money_bg));
				updater.childViews[1].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_cond_blue_selected_bg));
			}
			else if(CouponType.NO_LIMIT_COUPON.equals(item.getCouponType()))
			{
				updater.childViews[0].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_bill_money_bg));
				updater.childViews[1].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_cond_blue_selected_bg));
			}
			else
			{
				updater.childViews[0].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_book_money_bg));
				updater.childViews[1].setBackground(context.getResources().getDrawable(R.drawable.coupon_item_cond_yellow_selected_bg));
			}

			updater.childViews[1].setEnabled(true);
		}

		// Selection is applied after the enabled state, so a disabled used or expired coupon's
		// condition area still reflects the checked flag.
		if(item.isChecked())
		{
			updater.childViews[1].setSelected(true);
			updater.imageView(6).setVisibility(View.VISIBLE);
		}
		else
		{
			updater.childViews[1].setSelected(false);
			updater.imageView(6).setVisibility(View.GONE);
		}
	}
}
