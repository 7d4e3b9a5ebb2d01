/*
 * Shows check rows awaiting a comment and forwards taps on each row's comment button to an
 * OrderCallBack, with the row position. update stores the position as the button's tag, and
 * onClick reads it back. The adapter itself is the single click listener for every row.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.CheckBeam;

public class UnCommentCheckAdapter extends SingleTypeAdapter<CheckBeam> implements View.OnClickListener{
    private Context context;
    private OrderCallBack orderCallBack;

    /**
     * Implemented by the owner of the list, which maps the position back to its own data.
     */
    public interface OrderCallBack{
        public void comment(int pos);
    }
    public UnCommentCheckAdapter(Context context, int layoutResourceId, OrderCallBack orderCallBack) {
        super(context, layoutResourceId);
        this.context = context;
        this.orderCallBack = orderCallBack;
    }
    @Override
    public void onClick(View v) {
        // Relies on update having stored an Integer tag. The cast fails on a view without one.
        int pos = (Integer) v.getTag();
        switch (v.getId()){
            case R.id.order_comment:
                orderCallBack.comment(pos);
                break;
        }
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] { R.id.hotel_name, R.id.time, R.id.amount, R.id.real_pay, R.id.order_comment};
    }

    @Override
    protected void update(int position, CheckBeam item) {
        setText(0, item.getHotelName());
        setText(1, item.getConsumeTime());
        setText(2, "￥" + item.getConsumption());
        setText(3, "￥" + item.getCustomerPayFee());
        // The tag is reset on every bind, so a reused row view reports its current position.
        updater.childViews[4].setOnClickListener(this);
        updater.childViews[4].setTag(position);
    }
}
