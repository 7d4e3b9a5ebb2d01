/*
 * Shows one order's details: it reads the order id and a state label from the launching intent,
 * fetches the order, and fills in the header, a three-step progress indicator, amounts and an
 * optional gift icon. The `order` field stays null until the fetch succeeds. A failed fetch is
 * ignored, leaving the layout's defaults on screen. A full-screen popup holds the price breakdown
 * and is filled at the same time as the main views. Click handlers open the hotel page, place
 * phone calls, open the gift link, start a comment, share the order or return to the caller.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.OrderDetailsStateItem;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CheckOrderDetailsActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private TextView hotelName;
    //订单状态提交，支付，评论
    private CheckBox checkSubmit;
    private CheckBox checkPay;
    private CheckBox checkComment;
    //进度条
    private ImageView stateLine1;
    private ImageView stateLine2;
    //订单分类名称
    private TextView orderTagTv;
    //房间类型
    private TextView roomCategory;
    //消费时间
    private TextView consumeTime;
    //订单号
    private TextView orderNo;
    //订单金额
    private TextView orderAmount;
    private TextView orderStateTv;
    //赠品
    private ImageView gift;

    private TextView totalFee;
    private TextView cumstomerPay;
    private TextView discountTv;

    private LinearLayout layoutBottom;
    private LinearLayout commentLayout;
    private TextView commentText;
    private View line2;
    /**
     * State text supplied by the caller; it is shown as given and not derived from the fetched
     * order.
     */
    private String orderState;

    /**
     * Null until `getDetails` succeeds; the handlers that read it depend on this.
     */
    private Order order;
    private PopupWindow popupWindow;
    private int hotelId;
    /**
     * Initially taken from the intent, then overwritten by the loaded order's own id in
     * `initData`.
     */
    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_detail);

        initView();

        // Without extras, `orderId` stays 0 and the request is still sent with 0.
        if (getIntent().getExtras() != null)
        {
            orderId = getIntent().getExtras().getInt("OrderId");
            orderState = getIntent().getExtras().getString("orderState");
        }
        // The popup must be built before the fetch because `initData` writes into its views; it
        // also rebinds `totalFee` to the popup's view, so the order total appears in the popup.
        initPopWindow();
        getDetails();
    }

    private void getDetails()
    {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        // On success the whole response body is parsed as an `Order` and rendered; parse or render
        // exceptions are only printed.
        requestDataApi.getOrderDetails(orderId, new ApiCallBack()
        {

            @Override
            public void completed(String result)
            {
                try
                {
                    Gson gson = new Gson();
                    order = gson.fromJson(result, Order.class);

                    initData();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String message)
            {

            }
        });
    }

    private void initView()
    {
        hotelName = (TextView) findViewById(R.id.hotel_name);
        roomCategory = (TextView) findViewById(R.id.room_category);
        consumeTime = (TextView) findViewById(R.id.consume_time);
        orderNo = (TextView) findViewById(R.id.order_no);
        orderAmount = (TextView) findViewById(R.id.order_money);
        totalFee = (TextView) findViewById(R.id.total_fee);
        orderStateTv = (TextView) findViewById(R.id.order_status);
        orderTagTv = (TextView) findViewById(R.id.order_tag);
        gift = (ImageView) findViewById(R.id.gift);

        checkSubmit = (CheckBox) findViewById(R.id.check_submit);
        checkPay = (CheckBox) findViewById(R.id.check_pay);
        checkComment = (CheckBox) findViewById(R.id.check_comment);
        stateLine1 = (ImageView) findViewById(R.id.state_line1);
        stateLine2 = (ImageView) findViewById(R.id.state_line2);
        commentText = (TextView) findViewById(R.id.comment_text);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        line2 = findViewById(R.id.line2);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

    }

    private void initPopWindow()
    {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_purchase_price_details, null);
        cumstomerPay = (TextView) popupWindow_view.findViewById(R.id.customer_pay);
        totalFee = (TextView) popupWindow_view.findViewById(R.id.total_fee);
        discountTv = (TextView) popupWindow_view.findViewById(R.id.discount);

        // Full-screen and focusable; setting a background drawable lets taps outside the content
        // dismiss it.
        popupWindow = new PopupWindow(popupWindow_view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        //点击其他地方消失
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initData()
    {
        try
        {
            if (order != null)
            {
                // The bottom bar with the comment action shows only for paid orders, and the
                // comment entry is disabled once the order has been commented.
                if (OrderState.PAY_SUCCESS.equals(order.getOrderStatus()))
                {
                    layoutBottom.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    if (order.isCommented())
                    {
                        commentText.setText("已评价");
                        commentLayout.setEnabled(false);
                    } else
                    {
                        commentText.setText("评价");
                        commentLayout.setEnabled(true);
                    }
                } else
                {
                    layoutBottom.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                }
                orderId = order.getOrderId();
                hotelId = order.getHotelId();

                orderStateTv.setText(orderState);
                initOrderState();
                hotelName.setText(order.getHotelName());
                orderTagTv.setText(order.getOrderTag());

                roomCategory.setText(order.getOrderName());


                // The consume time must match "yyyy-MM-dd HH:mm:ss" and is shown as month and day
                // only; a parse error jumps to the outer catch, which skips the amounts and gift
                // below.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date consume = format.parse(order.getOrderItem().getConsumeTime());

                SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
                consumeTime.setText("付款日期：" + format2.format(consume));

                orderNo.setText(order.getOrderNumber());
                // One grey span colours each label prefix: 4 characters for "实付款：", 5 for "订单总额："
                // and 3 for "优惠：", leaving the amount in the default colour.
                ForegroundColorSpan span = new ForegroundColorSpan(0xFF666666);
                String price = "实付款：￥" + order.getCustomerPayFee();
                SpannableString spanString = new SpannableString(price);
                spanString.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                orderAmount.setText(spanString);

                price = "订单总额：￥" + order.getTotalPrice();
                spanString = new SpannableString(price);
                spanString.setSpan(span, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalFee.setText(spanString);

                String discount = "优惠：￥" + order.getDiscount();
                spanString = new SpannableString(discount);
                spanString.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                discountTv.setText(spanString);

                cumstomerPay.setText("消费：￥" + order.getCustomerPayFee());

                // The gift icon becomes visible whenever a gift exists; it is loaded remotely for
                // "http" paths and through a stream for "content" URIs, and any other path leaves
                // it blank.
                if (order.getGift() != null)
                {
                    gift.setVisibility(View.VISIBLE);
                    ImageLoader imgLoader = new ImageLoader(this);
                    String imagespath = order.getGift().getIcon();
                    try
                    {
                        if (imagespath.startsWith("http"))
                        {
                            imgLoader.loadImage(imagespath, gift, true, false, true);
                        } else if (imagespath.startsWith("content"))
                        {
                            imgLoader.loadImageByUriStream(imagespath, gift, false, true);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initOrderState()
    {
        // The first entry with `ifMatch` set selects the step; with no match the step is 0. For
        // example, flags false, true, false select step 1: submit enabled, pay checked, first line
        // enabled. An index of 3 or more leaves the widgets as laid out.
        ArrayList<OrderDetailsStateItem> orderstateList = order.getOrderStatusList();
        if (orderstateList != null)
        {
            int checkFlag = 0;
            for (int i = 0; i < orderstateList.size(); i++)
            {
                if (orderstateList.get(i).isIfMatch())
                {
                    checkFlag = i;
                    break;
                }
            }
            switch (checkFlag)
            {
                case 0:
                    checkSubmit.setChecked(true);
                    checkPay.setEnabled(false);
                    checkComment.setEnabled(false);

                    stateLine1.setImageResource(R.drawable.icon_order_state_line_disabled);
                    stateLine2.setImageResource(R.drawable.icon_order_state_line_disabled);
                    break;
                case 1:
                    checkSubmit.setEnabled(true);
                    checkPay.setChecked(true);
                    checkComment.setEnabled(false);

                    stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
                    stateLine2.setImageResource(R.drawable.icon_order_state_line_disabled);
                    break;
                case 2:
                    checkSubmit.setEnabled(true);
                    checkPay.setEnabled(true);
                    checkComment.setChecked(true);

                    stateLine1.setImageResource(R.drawable.icon_order_state_line_enabled);
                    stateLine2.setImageResource(R.drawable.icon_order_state_line_enabled);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // One bundle and one intent are shared by the branches below; each branch fills only what
        // it needs.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.back:
                MobclickAgent.onEvent(this, YoumengEvents.CHECK_ORDERS_DETAILS_BACK_CLICK.name());

                // Returns RESULT_OK so the launching screen can react to the return.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.hotel_name:
                intent.setClass(this, HotelDetailsActivity.class);
                bundle.putInt("hotelId", hotelId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.order_money:
                MobclickAgent.onEvent(this, YoumengEvents.CHECK_ORDERS_DETAILS_AMOUNT_CLICK.name());

                // The price breakdown popup is anchored just below the amount view.
                popupWindow.showAsDropDown(findViewById(R.id.order_money));
                break;
            case R.id.call_service:
                MobclickAgent.onEvent(this, YoumengEvents.CHECK_ORDERS_DETAILS_CUSTOMER_SERVICE_CLICK.name());

                // ACTION_CALL dials directly and needs the call-phone permission.
                Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent1);
                break;
            case R.id.call_merchant:
                MobclickAgent.onEvent(this, YoumengEvents.CHECK_ORDERS_DETAILS_SELLERS_SERVICE_CLICK.name());

                // This reads the number from the fetched order, so the tap does nothing until it has loaded.
                if (order == null)
                    break;
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getShopKeeperMobile()));
                startActivity(intent);
                break;
            // The gift view is only made visible once a loaded order has a gift, so `order` and
            // its gift are set when this branch runs.
            case R.id.gift:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("url", order.getGift().getLink());
                startActivity(intent);
                break;
            case R.id.comment_layout:
                MobclickAgent.onEvent(this, YoumengEvents.CHECK_ORDERS_DETAILS_COMMENT_CLICK.name());

                // Uses the ids taken from the loaded order.
                bundle.putInt("orderId", orderId);
                bundle.putInt("hotelId", hotelId);
                openActivity(SubmitCommentActivity.class, bundle);
                break;
            case R.id.share_layout:
                MobclickAgent.onEvent(this, YoumengEvents.CHECK_ORDERS_DETAILS_SHARE_CLICK.name());

                share();
                break;
            default:
                break;
        }

    }

    private void share()
    {
        // A new fragment is created on every call, so `isAdded` is false here and the dialog is
        // shown each time with target ORDER and the current `orderId`.
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        if (!shareDialogFragment.isAdded())
        {
            Bundle bundle = new Bundle();
            bundle.putString("target", ShareTargetType.ORDER.name());
            bundle.putInt("targetId", orderId);
            shareDialogFragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            shareDialogFragment.show(ft, "shareDialogFragment");
        }
    }

}
