/*
 * Binds each Order into a list row and sends taps on the row's views back to an OrderCallBack. The
 * update method fills the fixed fields, then uses the order's type and status to pick a status
 * label and to set the visibility, enabled state and text of the two action buttons. It ends by
 * storing one shared Object[] tag on the four clickable views. onClick reads that tag to get the
 * row's position, status, label, type and purchase flag, and calls the callback method for the
 * button pressed. Because onClick depends on the tag, update must have run for a row before that
 * row's views can dispatch clicks.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Order;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.OrderType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The adapter is its own click listener, so one instance serves every row; onClick learns which
 * row was tapped from the view's tag, not from the listener.
 */
public class OrderAdapter extends SingleTypeAdapter<Order> implements
		OnClickListener {

	private Context context;

	/**
	 * Receives every action routed by onClick and is called without a null check, so it must be
	 * non-null once rows can be clicked.
	 */
	private OrderCallBack orderCallBack;

	public OrderAdapter(Context context, int layoutResourceId,
			OrderCallBack orderCallBack) {
		super(context, layoutResourceId);
		this.context = context;
		this.orderCallBack = orderCallBack;
	}

	@Override
	protected int[] getChildViewIds() {
		// Positions in this array are the indexes that setText and updater.childViews use below: 0
		// hotel name, 1 status label, 5 and 6 the two action buttons, 7 the message area, and 9 to
		// 11 the date and stay fields.
		return new int[] { R.id.hotel_name, R.id.order_status,
				R.id.room_category, R.id.order_tag, R.id.order_money,
				R.id.order_del_or_cancel, R.id.order_pay_or_comment,
				R.id.order_msg_layout, R.id.db_tips, R.id.arrive_time,
				R.id.leave_time, R.id.stay_days };
	}

	@Override
	public void onClick(View view) {
		// The tag is the five-element array built at the end of update, in the order position,
		// status, label text, type, purchase flag; the casts here must follow that order.
		Object[] objects = (Object[]) view.getTag();
		int position = (Integer) objects[0];
		OrderState orderState = (OrderState) objects[1];
		String stateStr = (String) objects[2];
		OrderType orderType = (OrderType) objects[3];
		boolean isPurchaseTwoKilo = (Boolean) objects[4];
		// Only views that update gave this adapter as listener (indexes 0, 5, 6 and 7) reach this
		// switch.
		switch (view.getId()) {
		case R.id.hotel_name:
			orderCallBack.toHotelDetails(position);
			break;

		case R.id.order_del_or_cancel:
			// Mirrors update, which makes this button visible only for hotel bookings that are
			// unpaid or canceled.
			if ((OrderState.UNPAID.equals(orderState) || OrderState.CANCELED
					.equals(orderState))) {
				orderCallBack.deleteOrder(position);
			}
			break;

		case R.id.order_pay_or_comment:

			// These are separate ifs, not else-ifs, and each pairs a state (and for two of them a
			// type) with the text update put on this button. For example, an unpaid hotel booking
			// goes to continuePay and a merchant-confirmed booking goes to confirmCheckInOrder.
			if (OrderState.UNPAID.equals(orderState)) {
				orderCallBack.continuePay(position);
			}
			if ((OrderType.DIRECT_PAY_ORDER.equals(orderType) && OrderState.PAY_SUCCESS
					.equals(orderState))
					|| OrderState.TRADE_FINISH.equals(orderState)) {
				// update disables this button once an order is commented, and Android does not
				// deliver clicks to a disabled view, so only uncommented orders reach this call
				// through a tap.
				orderCallBack.comment(position);
			}
			if ((OrderType.PRODUCT_ORDER.equals(orderType)
					&& OrderState.PAY_SUCCESS.equals(orderState) && isPurchaseTwoKilo)) {
				// Same three conditions under which update labels the button for confirming
				// receipt of a product order.
				orderCallBack.confirmReceive(position);
			}
			if (OrderState.MERCHANT_CONFIRMED.equals(orderState)) {
				orderCallBack.confirmCheckInOrder(position);
			}
			break;

		case R.id.order_msg_layout:
			// Passes the label text read back from the status field, so the callee gets exactly
			// what the row displayed.
			orderCallBack.itemClick(position, stateStr);
			break;
		default:
			break;
		}
	}

	@Override
	protected void update(int position, Order item) {
		try {
			// sdf parses full timestamps from the order item, and dateformat renders only month
			// and day for display.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日");
			// Listeners are reassigned on every bind; the row-specific data lives in the tag set
			// at the end, so sharing this one listener is enough.
			updater.childViews[0].setOnClickListener(this);

			updater.childViews[5].setOnClickListener(this);
			updater.childViews[6].setOnClickListener(this);
			updater.childViews[7].setOnClickListener(this);

			setText(0, item.getHotelName());
			setText(2, item.getOrderName());
			setText(3, item.getOrderTag());

			String text = "实付款:￥" + item.getCustomerPayFee();

			SpannableString msp = new SpannableString(text);

			ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(
					0xff666666);

			// Colors the first four characters, the label before the currency sign, gray. For a
			// fee of 128 the span covers only the label, and ￥128 keeps the view's default color.
			msp.setSpan(colorSpan1, 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setText(4, msp);
			// The four type blocks are separate ifs; each sets the status label at index 1, the
			// visibility of both buttons and, where button 6 is shown, its text and enabled state.
			if (OrderType.DIRECT_PAY_ORDER.equals(item.getOrderType())) {
				if (OrderState.PAY_SUCCESS.equals(item.getOrderStatus())) {
					// 已支付
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					// A commented order keeps the button visible but disabled, with
					// finished-review text, so the row still shows that the review was given.
					if (item.isCommented()) {
						setText(1, "已完成");
						updater.childViews[6].setEnabled(false);
						((TextView) updater.childViews[6]).setText("已评价");
					} else {
						setText(1, "待评价");
						updater.childViews[6].setEnabled(true);
						((TextView) updater.childViews[6]).setText("评价");
					}

				} else {
					setText(1, "");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				}
				// Direct-pay orders show consume time as the payment date. Fields 10 and 11 are
				// cleared because a recycled row may still hold hotel stay values. The try is local,
				// so a missing or malformed time still lets the click tags below be set.
				try {
					Date date1 = sdf.parse(item.getOrderItem().getConsumeTime()
							);
					String payTime = dateformat.format(date1);
					setText(9, "付款日期：" + payTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setText(10, "");
				setText(11, "");
			}
			if (OrderType.PRODUCT_ORDER.equals(item.getOrderType())) {
				if (OrderState.PAY_SUCCESS.equals(item.getOrderStatus())) {
					// 已支付
					if (item.isPurchaseTwoKilo()) {
						{
							// Flagged product purchases get an enabled confirm-receipt button;
							// other paid product orders show only the label and no buttons.
							setText(1, "待收货");
							updater.childViews[5].setVisibility(View.GONE);
							updater.childViews[6].setVisibility(View.VISIBLE);
							updater.childViews[6].setEnabled(true);
							((TextView) updater.childViews[6]).setText("确认收货");
						}
					} else {
						setText(1, "支付成功");
						updater.childViews[5].setVisibility(View.GONE);
						updater.childViews[6].setVisibility(View.GONE);
					}
				} else if (OrderState.TRADE_FINISH.equals(item
						.getOrderStatus())) {
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					if (item.isCommented()) {
						setText(1, "已完成");
						updater.childViews[6].setEnabled(false);
						((TextView) updater.childViews[6]).setText("已评价");
					} else {
						setText(1, "待评价");
						updater.childViews[6].setEnabled(true);
						((TextView) updater.childViews[6]).setText("评价");
					}
				} else {
					setText(1, "");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				}
				// Product dates come from the JSON in the order item's detail string, not from its
				// time fields. If departureDate is missing, optString yields an empty string, the
				// parse throws, and field 9 is not set.
				try {
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd");
					JSONObject itemDetail = new JSONObject(item.getOrderItem()
							.getItemDetail());
					Date date1 = sdf1.parse(itemDetail
							.optString("departureDate"));
					// The same parsed date is labelled as a payment date for flagged purchases and
					// as a travel date otherwise.
					if(item.isPurchaseTwoKilo()){
						setText(9, "付款日期：" + dateformat.format(date1));
					}else{
						setText(9, "出行日期：" + dateformat.format(date1));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				setText(10, "");
				setText(11, "");
			}

			// Temporary bookings never show button 5; button 6 appears only when the merchant has
			// confirmed or the trade has finished, and for a finished order it is enabled only if
			// uncommented.
			if (OrderType.TEMPORARY_BOOKING.equals(item.getOrderType())) {
				// 临时订单
				if (OrderState.PAY_SUCCESS.equals(item.getOrderStatus())) {
					// 已支付
					setText(1, "待确认");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.MERCHANT_CONFIRMED.equals(item
						.getOrderStatus())) {
					// 商家确认
					setText(1, "待入住");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					updater.childViews[6].setEnabled(true);
					((TextView) updater.childViews[6]).setText("确认入住");
				} else if (OrderState.ADMITTED.equals(item.getOrderStatus())) {
					// 已入住
					setText(1, "已入住");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.MERCHANT_REJECT.equals(item
						.getOrderStatus())) {
					// 商家拒绝订单
					setText(1, "商家已取消");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.TRADE_FINISH.equals(item
						.getOrderStatus())) {
					// 交易完成
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					if (item.isCommented()) {
						setText(1, "已完成");
						updater.childViews[6].setEnabled(false);
						((TextView) updater.childViews[6]).setText("已评价");
					} else {
						setText(1, "待评价");
						updater.childViews[6].setEnabled(true);
						((TextView) updater.childViews[6]).setText("评价");
					}
				} else {
					setText(1, "");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				}
				// Both setText calls come after both parses, so if either time fails to parse,
				// neither field 9 nor field 10 is set.
				try {
					Date arrivedate = sdf.parse(item.getOrderItem()
							.getArriveTime());
					Date leaveDate = sdf.parse(item.getOrderItem().getLeaveTime());
					String arrivetime = dateformat.format(arrivedate);
					String leavetime = dateformat.format(leaveDate);

					setText(9, "入住：" + arrivetime);
					setText(10, "离店：" + leavetime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The night count sits outside the inner try, so it still shows when the dates
				// could not be parsed.
				setText(11, "共" + item.getOrderItem().getDuration() + "晚");
			}
			// Hotel bookings are the only type that can show button 5, and only for unpaid and
			// canceled orders, matching the delete condition in onClick.
			if (OrderType.BOOK_HOTEL_ORDER.equals(item.getOrderType())) {
				// 预订酒店订单
				if (OrderState.UNPAID.equals(item.getOrderStatus())) {
					setText(1, "待付款");
					updater.childViews[5].setVisibility(View.VISIBLE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					updater.childViews[6].setEnabled(true);
					((TextView) updater.childViews[6]).setText("立即付款");
				} else if (OrderState.CANCELED.equals(item.getOrderStatus())) {
					setText(1, "已经取消");
					updater.childViews[5].setVisibility(View.VISIBLE);
					updater.childViews[6].setVisibility(View.GONE);

				} else if (OrderState.TRADE_FAIL.equals(item.getOrderStatus())) {
					setText(1, "交易失败");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.PAY_SUCCESS.equals(item.getOrderStatus())) {
					setText(1, "待确认");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.MERCHANT_CONFIRMED.equals(item
						.getOrderStatus())) {
					setText(1, "待入住");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					updater.childViews[6].setEnabled(true);
					((TextView) updater.childViews[6]).setText("确认入住");
				} else if (OrderState.ADMITTED.equals(item.getOrderStatus())) {
					setText(1, "已入住");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.MERCHANT_REJECT.equals(item
						.getOrderStatus())) {
					setText(1, "商家已取消");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.APPLY_REFUND.equals(item.getOrderStatus())) {
					setText(1, "退款处理中");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.REFUND_SUCCESS.equals(item
						.getOrderStatus())) {
					setText(1, "已退款");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				} else if (OrderState.TRADE_FINISH.equals(item
						.getOrderStatus())) {
					setText(1, "交易完成");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.VISIBLE);
					if (item.isCommented()) {
						setText(1, "已完成");
						updater.childViews[6].setEnabled(false);
						((TextView) updater.childViews[6]).setText("已评价");
					} else {
						setText(1, "待评价");
						updater.childViews[6].setEnabled(true);
						((TextView) updater.childViews[6]).setText("评价");
					}
				} else {
					setText(1, "");
					updater.childViews[5].setVisibility(View.GONE);
					updater.childViews[6].setVisibility(View.GONE);
				}
				try {
					Date arrivedate = sdf.parse(item.getOrderItem()
							.getArriveTime());
					Date leaveDate = sdf.parse(item.getOrderItem().getLeaveTime());
					String arrivetime = dateformat.format(arrivedate);
					String leavetime = dateformat.format(leaveDate);

					setText(9, "入住：" + arrivetime);
					setText(10, "离店：" + leavetime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setText(11, "共" + item.getOrderItem().getDuration() + "晚");
			}
			// Read back after the type blocks so that the tag carries the label just written for
			// this row.
			String stateStr = ((TextView) updater.childViews[1]).getText().toString();
			// One array is shared by all four clickable views, and its element order is what the
			// casts in onClick rely on.
			Object[] tag = new Object[] { position, item.getOrderStatus(),
					stateStr ,item.getOrderType(),item.isPurchaseTwoKilo()};
			updater.childViews[0].setTag(tag);
			updater.childViews[5].setTag(tag);
			updater.childViews[6].setTag(tag);
			updater.childViews[7].setTag(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each method receives the adapter position stored in the tag, and the implementer looks up
	 * the Order for that position itself.
	 */
	public interface OrderCallBack {

		void comment(int position);

		void deleteOrder(int position);

		void continuePay(int position);

		void itemClick(int position, String stateStr);

		void toHotelDetails(int position);

		void confirmCheckInOrder(int position);

		void confirmReceive(int position);
	}

}
