/*
 * Binds a Coupon to a card with these parts: the value and title, an optional rule line, a status
 * line built from the expiry or used date, and colors and enabled states that depend on whether
 * the coupon is used or expired. A selection state with a check mark is applied last. Every branch
 * sets its views in both directions, so a reused card carries nothing over from the coupon it
 * showed before.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Coupon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponAdapter extends SingleTypeAdapter<Coupon> {

    private Context context;

    @SuppressWarnings("deprecation")
    public CouponAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.bg_layout,
                R.id.icon_top,
                R.id.mark,
                R.id.coupons_value,
                R.id.deadline,
                R.id.name,
                R.id.rule,
                R.id.checkbox
        };
    }

    @Override
    protected void update(int position, Coupon item) {
        // Concatenating with "" turns the value into its string form, whatever its type.
        setText(3, "" + item.getValue());
        setText(5, item.getTitle());

        // The rule text is set only when the rule is non-null and non-empty, and the rule view is
        // hidden otherwise.
        if (item.getRule() != null && !item.getRule().equals("")) {
            setText(6, item.getRule());
            updater.childViews[6].setVisibility(View.VISIBLE);
        } else {
            updater.childViews[6].setVisibility(View.GONE);
        }

        // Both dates are parsed and reformatted with the same pattern, and parse ignores any text
        // after the date. If the expiry fails to parse, the exception is printed and both strings
        // stay empty, because the used date is handled later in the same try.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String timestr = "";
        String usedtime = "";
        try {
            Date time = format.parse(item.getExpireTime());
            timestr = format.format(time);
            if (item.getUsedTime() != null && !item.getUsedTime().equals("")) {
                usedtime = format.format(format.parse(item.getUsedTime()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used or expired cards disable the background and top icon views and give all five text
        // views one shared color. Used takes precedence in the status line, which then shows the
        // used date.
        if (item.isUsed() || item.isExpired()) {
            updater.childViews[0].setEnabled(false);
            updater.childViews[1].setEnabled(false);
            ((TextView) updater.childViews[2]).setTextColor(0xFF808080);
            ((TextView) updater.childViews[3]).setTextColor(0xFF808080);
            ((TextView) updater.childViews[4]).setTextColor(0xFF808080);
            ((TextView) updater.childViews[5]).setTextColor(0xFF808080);
            ((TextView) updater.childViews[6]).setTextColor(0xFF808080);

            if (item.isUsed()) {
                setText(4, usedtime + "  " + "已使用");
            } else if (item.isExpired()) {
                setText(4, timestr + "  " + "已过期");
            }
        } else {
            // Active cards re-enable those views and set a second shared color. The status line
            // shows the expiry date after a fixed prefix.
            updater.childViews[0].setEnabled(true);
            updater.childViews[1].setEnabled(true);
            ((TextView) updater.childViews[2]).setTextColor(0xFF7C7C7C);
            ((TextView) updater.childViews[3]).setTextColor(0xFF7C7C7C);
            ((TextView) updater.childViews[4]).setTextColor(0xFF7C7C7C);
            ((TextView) updater.childViews[5]).setTextColor(0xFF7C7C7C);
            ((TextView) updater.childViews[6]).setTextColor(0xFF7C7C7C);
            setText(4, "有效期至  " + timestr);
        }

        // Selection is shown on the background view through its selected state and by showing the
        // checkbox image.
        if (item.isChecked()) {
            updater.childViews[0].setSelected(true);
            updater.imageView(7).setVisibility(View.VISIBLE);
        } else {
            updater.childViews[0].setSelected(false);
            updater.imageView(7).setVisibility(View.GONE);
        }
    }
}
