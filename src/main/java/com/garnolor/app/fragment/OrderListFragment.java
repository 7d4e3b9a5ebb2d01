/*
 * Shows one category of the user's orders, chosen by the "tag" argument, as a paged
 * pull-to-refresh list, and routes row taps and row actions to detail, payment, comment and hotel
 * screens or to server calls. onRefresh resets paging to page 1 and calls getOrders, which fetches
 * 10 orders per page and either replaces or extends orderLists, the list the adapter shows. The
 * last-item listener requests further pages. The fields pagenum, isPullUp, notContinue and
 * isLoading carry paging state between these paths. Confirm, delete and receive actions ask first
 * in a dialog and reload from page 1 on success, as does a RESULT_OK return to COMMENT_REQUEST.
 */
package com.garnolor.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.BookOrderDetailsActivity;
import com.garnolor.app.activity.CheckOrderDetailsActivity;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.activity.ProductOrderDetailsActivity;
import com.garnolor.app.activity.ProductPayActivity;
import com.garnolor.app.activity.ProductTwoKilloOrderDetailsActivity;
import com.garnolor.app.activity.SubmitCommentActivity;
import com.garnolor.app.adapter.OrderAdapter;
import com.garnolor.app.beam.Order;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.OrderType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the adapter's OrderCallBack, so every position it receives indexes into orderLists.
 */
public class OrderListFragment extends BaseListFragment implements OrderAdapter.OrderCallBack {

    /**
     * Orders shown by the adapter; replaced on a page-1 load and extended on a pull-up load.
     */
    private List<Order> orderLists;
    OrderAdapter orderAdapter;
    private PreferencesOperate preferencesOperate;
    private String token;
    private String tag;
    /**
     * 1-based page number sent to the server; raised before a pull-up request and lowered again if
     * that request fails.
     */
    private int pagenum = 1;
    /**
     * Set once a pull-up page returns fewer than 10 orders, which stops further paging until the
     * next refresh clears it.
     */
    private boolean notContinue = false;
    /**
     * Tells the getOrders callbacks whether the pending request appends a next page (true) or
     * replaces the list (false).
     */
    private boolean isPullUp = false;
    /**
     * True while a getOrders request is in flight, so the last-item listener cannot start a second
     * overlapping page request.
     */
    private boolean isLoading = false;

    /**
     * Request code for every screen started for result here; onActivityResult reloads the list
     * when one returns RESULT_OK with it.
     */
    private static final int COMMENT_REQUEST = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the inherited view field rather than the value of the super call.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent selector hides the pressed highlight on rows.
        listview.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Passed unchanged as the first argument of every getOrders request.
        tag = getArguments().getString("tag");
        orderAdapter = new OrderAdapter(getActivity(),
                R.layout.list_item_book_order, OrderListFragment.this);
        // Must exist before onRefresh below, because the request callback clears and fills this
        // list.
        orderLists = new ArrayList<Order>();
        listview.getRefreshableView().setAdapter(orderAdapter);
        listview.setOnLastItemVisibleListener(lastItemVisibleListener);
        // Loads page 1 as soon as the list is wired up.
        onRefresh(listview); // 手动刷新
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onActivityCreated, so order
        // statuses changed on other screens show when the user comes back.
        onRefresh(listview);  //刷新订单状态
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        preferencesOperate = new PreferencesOperate(getActivity());
        // The token is read again on each refresh; when it is the empty string no request is made
        // and the list keeps its current contents.
        token = preferencesOperate.readString("token");
        if (!token.equals("")) {
            // Resetting all three paging fields makes the coming response replace the list instead
            // of appending to it.
            pagenum = 1;
            notContinue = false;
            isPullUp = false;
            getOrders();
        }
    }

    private void getOrders() {
        isLoading = true;
        RequestDataApi request = new RequestDataApiImpl(getActivity());
        // The page size of 10 here matches the size checks in completed and in the last-item
        // listener.
        request.getOrders(tag, pagenum, 10, new ApiCallBack() {

            @Override
            public void failed(int code, String message) {
                isLoading = false;
                listview.onRefreshComplete();
                // Undoes the increment made by the listener, so the next scroll to the end asks
                // for the same page again.
                if (isPullUp) pagenum--;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void completed(String result) {
                isLoading = false;
                Gson gson = new Gson();
                // tempOrders may be null; the null checks below then treat it like an empty page.
                ArrayList<Order> tempOrders = gson.fromJson(result,
                        new TypeToken<ArrayList<Order>>() {
                        }.getType());
                // A reload clears the old rows. A pull-up page shorter than 10 marks the end: if
                // page 3 returns 4 orders, 4 rows are appended and notContinue becomes true.
                if (!isPullUp) {
                    notContinue = false;
                    orderLists.clear();
                } else {
                    if (tempOrders != null && tempOrders.size() < 10) {
                        notContinue = true;
                    }
                }
                if (tempOrders != null && tempOrders.size() > 0) {
                    orderLists.addAll(tempOrders);
                }
                // The same list instance is handed to the adapter after every load.
                orderAdapter.setItems(orderLists);
                orderAdapter.notifyDataSetChanged();
                listview.onRefreshComplete();
                // The empty-state layout shows only when the whole combined list is empty, not
                // when a single appended page is empty.
                if (orderLists.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void itemClick(int position, String stateStr) {
        MobclickAgent.onEvent(getActivity(), YoumengEvents.ORDERS_ORDER_DETAILS_CLICK.name());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        OrderType orderType = orderLists.get(position).getOrderType();
        OrderState orderState = orderLists.get(position).getOrderStatus();
        if (orderState != null && orderType != null) {
            if (OrderType.DIRECT_PAY_ORDER.equals(orderType)) {
                intent.setClass(getActivity(), CheckOrderDetailsActivity.class);
                bundle.putInt("OrderId", orderLists.get(position).getOrderId());
                // stateStr comes from the adapter and is forwarded unchanged as "orderState".
                bundle.putString("orderState", stateStr);
                intent.putExtras(bundle);
                startActivityForResult(intent, COMMENT_REQUEST);
            } else if (OrderType.PRODUCT_ORDER.equals(orderType)) {
                if (orderLists.get(position).isPurchaseTwoKilo()) {
                    intent.setClass(getActivity(),
                            ProductTwoKilloOrderDetailsActivity.class);
                } else {
                    intent.setClass(getActivity(),
                            ProductOrderDetailsActivity.class);
                }
                bundle.putInt("OrderId", orderLists.get(position).getOrderId());
                bundle.putString("orderState", stateStr);
                intent.putExtras(bundle);
                startActivityForResult(intent, COMMENT_REQUEST);
            } else if (OrderType.BOOK_HOTEL_ORDER.equals(orderType)
                    && orderState.equals(OrderState.UNPAID)) {
                continuePay(position);
            } else {
                if (!orderState.equals(OrderState.TRADE_FAIL)) {
                    intent.setClass(getActivity(),
                            BookOrderDetailsActivity.class);
                    bundle.putInt("OrderId",
                            orderLists.get(position).getOrderId());
                    bundle.putString("orderState", stateStr);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, COMMENT_REQUEST);
                }
            }
        }
    }

    @Override
    public void continuePay(int position) {
        MobclickAgent.onEvent(getActivity(), YoumengEvents.ORDERS_DIRECT_PAY_CLICK.name());
        RequestDataApi requestDataApi = new RequestDataApiImpl(getActivity());
        requestDataApi.getPrePay(orderLists.get(position).getOrderId(),
                new ApiCallBack() {

                    @Override
                    public void failed(int code, String message) {

                    }

                    @Override
                    public void completed(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Intent intent = new Intent(getActivity(),
                                    ProductPayActivity.class);
                            // optInt and optString return 0 and "" for missing keys, so a response
                            // lacking a field still opens the payment screen.
                            intent.putExtra("orderId", jsonObject.optInt("orderId"));
                            intent.putExtra("orderName", jsonObject.optString("orderPayName"));
                            intent.putExtra("customerPayFee", jsonObject.optString("customerPayFee"));
                            // Started without a request code, so only onResume refreshes the list
                            // after payment.
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void comment(int position) {
        MobclickAgent.onEvent(getActivity(), YoumengEvents.ORDERS_COMMENT_CLICK.name());
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", orderLists.get(position).getOrderId());
        bundle.putInt("hotelId", orderLists.get(position).getHotelId());
        bundle.putString("flag", "orderList");
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubmitCommentActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, COMMENT_REQUEST);
    }

    @Override
    public void confirmCheckInOrder(final int position) {
        MobclickAgent.onEvent(getActivity(), YoumengEvents.ORDERS_CONFIRM_CLICK.name());
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage("是否确认入住?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                RequestDataApi requestDataApi = new RequestDataApiImpl(
                        getActivity());
                requestDataApi.confirmCheckIn(orderLists.get(position)
                        .getOrderId(), new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                        // Reloads from page 1 so the row shows its new status.
                        onRefresh(listview);
                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void deleteOrder(final int position) {
        MobclickAgent.onEvent(getActivity(), YoumengEvents.ORDERS_DELETE_CLICK.name());
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage("是否删除订单?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                RequestDataApi requestDataApi = new RequestDataApiImpl(
                        getActivity());
                requestDataApi.deleteOrder(orderLists.get(position).getOrderId(),
                        new ApiCallBack() {
                            @Override
                            public void completed(String result) {
                                onRefresh(listview);
                            }

                            @Override
                            public void failed(int code, String message) {

                            }
                        });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void toHotelDetails(int position) {
        MobclickAgent.onEvent(getActivity(), YoumengEvents.ORDERS_HOTEL_NAME_CLICK.name());
        Intent intent = new Intent();
        intent.setClass(getActivity(), HotelDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hotelId", orderLists.get(position).getHotelId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void confirmReceive(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage("是否确认收货?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                RequestDataApi requestDataApi = new RequestDataApiImpl(
                        getActivity());
                requestDataApi.confirmReceive(orderLists.get(position)
                        .getOrderId(), new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                        onRefresh(listview);
                    }

                    @Override
                    public void failed(int code, String message) {
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // The next page loads only while the last pull-up page was full and the list holds at
            // least one full page of 10, and no page is still loading. A first page shorter than 10
            // therefore never triggers paging.
            if (!notContinue && !isLoading && orderLists.size() >= 10) {
                // isPullUp and pagenum must be set before getOrders, because its callbacks read
                // them to decide between appending and undoing the page step.
                isPullUp = true;
                pagenum++;
                getOrders();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail screens and the comment screen share COMMENT_REQUEST, so a RESULT_OK from any of
        // them triggers a page-1 reload.
        if (requestCode == COMMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            onRefresh(listview);
        }
    }

}
