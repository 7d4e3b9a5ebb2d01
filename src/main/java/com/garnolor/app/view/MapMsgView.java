/*
 * Inflates a map label view that displays the hotel name given to its constructor.
 */
package com.garnolor.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolor.app.R;

/**
 * 首页地图 显示房间信息
 * 
 * 
 */
public class MapMsgView extends RelativeLayout {
	private RelativeLayout itemView;
	private TextView hotelTv;
	Context mContext;
	private String hotelName;

	public MapMsgView(Context context,String hotelName) {
		super(context);
		this.mContext = context;
		this.hotelName = hotelName;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.map_msg_view, this);
		// 初始化控件
		initView();
	}

	/**
	 * Runs after inflation, since the lookup only finds children of the inflated layout; hotelName
	 * is already set by then.
	 */
	private void initView() {
		//初始化控件
		hotelTv = (TextView) findViewById(R.id.map_msg_text);
		hotelTv.setText(hotelName);
	}
}
