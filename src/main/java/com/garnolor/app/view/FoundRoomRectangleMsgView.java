/*
 * Inflates a small caption view in one of two forms: the single-string constructor shows an
 * address, the two-string constructor shows a hotel count and a time. Each constructor stores only
 * its own values and fills only its own text views, so the fields of the other form stay null.
 */
package com.garnolor.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolor.app.R;

/**
 * 显示附近选房首页的说明
 * 
 *
 */
public class FoundRoomRectangleMsgView extends RelativeLayout {
	private TextView tv_address;
	private TextView tv_tz;
	private TextView tv_time;
	private String address;
	private String hotelCount;
	private String times;
	private View view;

	/**
	 *当前位置说明
	 * @param context
	 * @param address
	 */
	public FoundRoomRectangleMsgView(Context context,String address) {
		super(context);
		this.address = address;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.layout_found_rectangle_address, this);
		// Must follow the inflate call, because findViewById searches the children it just added.
		initViewAdress();
	}
	
	/**
	 *矩形框说明 
	 * @param context
	 * @param hotelCount
	 * @param times
	 */
	public FoundRoomRectangleMsgView(Context context,String hotelCount,String times) {
		super(context);
		this.hotelCount = hotelCount;
		this.times = times;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.layout_found_rectangle, this);
		initViewRectangle();
	}

	private void initViewAdress() {
		tv_address = (TextView) findViewById(R.id.txt_address);
		tv_address.setText(address);
	}
	
	/**
	 * Only called after the rectangle layout is inflated, whose ids tz and time it looks up.
	 */
	private void initViewRectangle() {
		tv_tz = (TextView) findViewById(R.id.tz);
		tv_tz.setText(hotelCount);
		tv_time = (TextView) findViewById(R.id.time);
		tv_time.setText(times);
	}
}
