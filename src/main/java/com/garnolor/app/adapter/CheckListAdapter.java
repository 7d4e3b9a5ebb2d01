/*
 * Binds each CheckBeam to a list row: hotel name, consumption and paid amount prefixed with a yuan
 * sign, a status label picked from the direct-pay status, and the consume time. setText addresses
 * child views by their index in the getChildViewIds array, so the two must keep the same order.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.CheckBeam;
import com.garnolor.app.context.OrderState;

public class CheckListAdapter extends SingleTypeAdapter<CheckBeam> {
    private Context context;
    public CheckListAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] { R.id.hotel_name, R.id.amount, R.id.real_pay, R.id.order_status, R.id.order_time};
    }

    @Override
    protected void update(int position, CheckBeam item) {
        setText(0, item.getHotelName());
        setText(1, "￥" + item.getConsumption());
        setText(2, "￥" + item.getCustomerPayFee());
        // Each check calls equals on the constant, so a null status matches none of them. A status
        // that matches none of the three leaves the status text unchanged.
        if(OrderState.UNPAID.equals(item.getDirectPayStatus()))
        {
            setText(3, "支付未完成");
        }
        if(OrderState.PAY_SUCCESS.equals(item.getDirectPayStatus()))
        {
            if(item.isBdDemo())
                setText(3, "支付成功(演示订单)");
            else
                setText(3, "支付成功");
        }
        if(OrderState.TRADE_FAIL.equals(item.getDirectPayStatus()))
        {
            setText(3, "交易失败");
        }
        setText(4, item.getConsumeTime());
    }
}
