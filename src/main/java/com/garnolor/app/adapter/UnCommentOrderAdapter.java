/*
 * Lists orders awaiting a comment, showing hotel, order time, the first item's room and nights,
 * and the paid fee. Taps on a row's comment button reach the OrderCallBack with the row position.
 * That position comes from the tag written in update and read in onClick.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderItem;

public class UnCommentOrderAdapter extends SingleTypeAdapter<Order>  implements View.OnClickListener{
    private Context context;
    private OrderCallBack orderCallBack;

    public interface OrderCallBack{
        public void comment(int pos);
    }
    public UnCommentOrderAdapter(Context context, int layoutResourceId, OrderCallBack orderCallBack) {
        super(context, layoutResourceId);
        this.context = context;
        this.orderCallBack = orderCallBack;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer written in update.
        int pos = (Integer) v.getTag();
        switch (v.getId()){
            case R.id.order_comment:
                orderCallBack.comment(pos);
                break;
        }

    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] { R.id.hotel_name, R.id.time, R.id.room_category,
                R.id.day_count, R.id.real_pay, R.id.order_comment};
    }

    @Override
    protected void update(int position, Order item) {
        setText(0, item.getHotelName());
        setText(1, item.getOrderTime());
        // Only the first order item is shown. A null or empty item list clears the room and nights
        // text.
        if(item.getOrderItems()!= null && item.getOrderItems().size() > 0)
        {
            OrderItem orderItem = item.getOrderItems().get(0);
            // For example, room name "A" with count 2 gives "A(2间)".
            setText(2, orderItem.getRoomName() + "(" + orderItem.getRoomCount() + "间)");
            // A duration of 3 gives "住3晚".
            setText(3, "住" + orderItem.getDuration() + "晚");
        } else {
            setText(2, "");
            setText(3, "");
        }
        setText(4, "￥" + item.getCustomerPayFee());
        // Resetting listener and tag on each bind keeps reused row views tied to the current
        // position.
        updater.childViews[5].setOnClickListener(this);
        updater.childViews[5].setTag(position);
    }
}
