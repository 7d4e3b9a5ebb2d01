/*
 * Shows checks awaiting a comment, taken from the "directLists" fragment argument, and opens
 * SubmitCommentActivity when a row's comment button is tapped. onCreate builds the adapter and
 * loads the list. onCreateView later attaches the adapter and shows the no-data layout when there
 * is nothing to show. comment reads from the same list, so positions match the adapter's rows.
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
import com.garnolor.app.adapter.UnCommentCheckAdapter;
import com.garnolor.app.beam.CheckBeam;

import java.util.ArrayList;

public class UnCommentCheckFragment extends Fragment implements UnCommentCheckAdapter.OrderCallBack{

    private ListView listView;
    private UnCommentCheckAdapter adapter;
    private RelativeLayout noDataLayout;
    private ArrayList<CheckBeam> directLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment passes itself as the callback, so button taps arrive in comment.
        adapter = new UnCommentCheckAdapter(getActivity(), R.layout.list_item_uncommon_check, this);
        if(getArguments() != null
                && getArguments().getSerializable("directLists") != null) {
            // This is an unchecked cast. The argument must hold an ArrayList of CheckBeam.
            directLists = (ArrayList<CheckBeam>) getArguments().getSerializable("directLists");
            adapter.setItems(directLists);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.nodata_layout);
        // A missing argument leaves the list null, which counts as empty.
        if(directLists == null || directLists.size() == 0)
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
        // A position at or past the list size is ignored.
        if(directLists != null && directLists.size() > position)
        {
            Bundle bundle = new Bundle();
            // The direct-pay id is sent under the "orderId" key, the same key
            // UnCommentOrderFragment uses for its order ids.
            bundle.putInt("orderId", directLists.get(position).getDirectPayId());
            bundle.putInt("hotelId", directLists.get(position).getHotelId());
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubmitCommentActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
