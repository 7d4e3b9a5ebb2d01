/*
 * Stand-in for the Baidu map SDK, which no registry serves: a plain FrameLayout that draws no map.
 * Like the real view it holds a ZoomControls child, and it shows the BaiduMap's info window view
 * (centered) as a child. Touches are passed on to the BaiduMap's OnMapTouchListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(0xFFE8E4DA);
		addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		map.dispatchTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
