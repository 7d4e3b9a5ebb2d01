/*
 * Shows orders awaiting a comment, taken from the "orderLists" fragment argument, and opens
 * SubmitCommentActivity for the tapped row. onCreate builds the adapter and fills it. onCreateView
 * attaches it and toggles the no-data layout. comment looks up the order by adapter position in
 * the same list.
 */
package com.garnolor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnolor.app.R;
import com.garnolor.app.activity.SubmitCommentActivity;
import com.garnolor.app.adapter.UnCommentOrderAdapter;
import com.garnolor.app.beam.Order;

import java.util.ArrayList;
import java.util.List;

public class UnCommentOrderFragment extends Fragment implements UnCommentOrderAdapter.OrderCallBack{

    private ListView listView;
    private UnCommentOrderAdapter adapter;
    private RelativeLayout noDataLayout;
    private List<Order> orderLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as callback routes comment-button taps to comment.
        adapter = new UnCommentOrderAdapter(getActivity(), R.layout.list_item_uncommon_order, this);
        if(getArguments() != null
                && getArguments().getSerializable("orderLists") != null) {
            // This is an unchecked cast. The argument must be an ArrayList of Order.
            orderLists = (ArrayList<Order>) getArguments().getSerializable("orderLists");
            adapter.setItems(orderLists);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.nodata_layout);
        // A null list, from a missing argument, and an empty list both show the no-data layout.
        if(orderLists == null || orderLists.size() == 0)
        {
            noDataLayout.setVisibility(View.VISIBLE);
        }else
        {
            noDataLayout.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void comment(int position) {
        // Positions at or beyond the list size start nothing.
        if(orderLists != null && orderLists.size() > position)
        {
            Bundle bundle = new Bundle();
            // The order id and hotel id are passed as int extras under "orderId" and "hotelId".
            bundle.putInt("orderId", orderLists.get(position).getOrderId());
            bundle.putInt("hotelId", orderLists.get(position).getHotelId());
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubmitCommentActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
