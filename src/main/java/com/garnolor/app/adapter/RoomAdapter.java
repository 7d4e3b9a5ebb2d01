/*
 * Binds each Room to a list row. Area, bed type, prices, name and an ensure description go into
 * text views. The order button is enabled or greyed by availability, and an expandable package
 * list is rebuilt from the room's JSON package description. The order button and the top area
 * report the row position through RoomCallBack, and whether the package list shows is read from
 * the item's selected flag on each bind.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.beam.Room;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;

public class RoomAdapter extends SingleTypeAdapter<Room> {
	private Context context;
	private RoomCallBack roomCallBack;

	public RoomAdapter(Context context, int layoutResourceId, RoomCallBack roomCallBack) {
		super(context, layoutResourceId);
		this.context = context;
		this.roomCallBack = roomCallBack;
	}

	@Override
	protected int[] getChildViewIds() {
		// update uses the indexes of this array with setText and updater.childViews: 0 is area, 3
		// is name, 4 is the order button, 7 is the package container and 8 is the top area.
		// Reordering the array shifts every index below.
		return new int[] { R.id.room_area, R.id.room_width, R.id.room_price, R.id.room_category, R.id.order_room, R.id.room_originalPrice,
				R.id.room_ensureDesc, R.id.ll_package, R.id.rl_top };
	}

	@Override
	protected void update(final int position, Room item) {
		if (item.getArea() != null) {
			setText(0, "面积:" + item.getArea() + " m²");
		}
		if (item.getBedType() != null) {
			setText(1, "床型:" + item.getBedType());
		}
		if (item.getMinPrice() != null) {
			setText(2, "￥" + item.getMinPrice().toString());
		}
		if (item.getName() != null) {
			setText(3, item.getName());
		}
		// Both branches set the enabled state and the background, so a reused row never keeps the
		// look of an earlier room's button.
		if (item.isRoomAvailable()) {
			updater.childViews[4].setEnabled(true);
			((Button) updater.childViews[4]).setBackgroundResource(R.drawable.p2_btn_bg);
		} else {
			updater.childViews[4].setEnabled(false);
			((Button) updater.childViews[4]).setBackgroundColor(Color.parseColor("#e8e8e8"));
		}
		// The listener is replaced on every bind and captures this row's position, so the callback
		// gets the current index.
		updater.childViews[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				roomCallBack.operateOrder(position);
			}
		});
		if (item.getOriginalPrice() != null) {
			setText(5, "￥" + item.getOriginalPrice().toString());
		}
		if (item.getEnsureDesc() != null) {
			setText(6, setPriceFirstStyle(item.getEnsureDesc(), SystemUtils.dip2px(context, 12f)));
		}
		if (item.getPackageDesc() != null) {
			LinearLayout linearLayout = (LinearLayout) updater.childViews[7];
			// Rows are reused, so old package views are cleared before the list is rebuilt;
			// without this the entries of earlier binds would pile up.
			linearLayout.removeAllViews();
			if (item.getIsSelected()) {
				linearLayout.setVisibility(View.VISIBLE);
				Drawable drawable = context.getResources().getDrawable(R.drawable.hotel_details_up_icon);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first or the arrow would not show.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) updater.childViews[3]).setCompoundDrawables(null, null, drawable, null);
			} else {
				linearLayout.setVisibility(View.GONE);
				Drawable drawable = context.getResources().getDrawable(R.drawable.hotel_details_down_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) updater.childViews[3]).setCompoundDrawables(null, null, drawable, null);
			}
			Gson gson = new Gson();
			// The package description is parsed as a JSON array of objects with type and content
			// fields.
			ArrayList<PackageItems> packageDesc = gson.fromJson(item.getPackageDesc(), new TypeToken<ArrayList<PackageItems>>() {
			}.getType());
			for (int i = 0; i < packageDesc.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels here: 5 px above each entry.
				lp.setMargins(0, 5, 0, 0);
				TextView txt = (TextView) View.inflate(context, R.layout.rool_packages_itme, null);
				txt.setLayoutParams(lp);
				// TITLE and NOTE entries get the same content text. An entry of another type is
				// still added and shows whatever the inflated layout holds.
				if (packageDesc.get(i).type.equals("TITLE")) {
					txt.setText(packageDesc.get(i).content);
				}
				if (packageDesc.get(i).type.equals("NOTE")) {
					txt.setText(packageDesc.get(i).content);
				}
				linearLayout.addView(txt);
			}
		} else {
			((LinearLayout) updater.childViews[7]).setVisibility(View.GONE);
			((TextView) updater.childViews[3]).setCompoundDrawables(null, null, null, null);
		}

		// Tapping the top area only reports the position to the callback. Nothing here toggles the
		// package list, which follows getIsSelected on the next bind.
		updater.childViews[8].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				roomCallBack.clickSelectPackage(position);
			}
		});
	}

	/**
	 * 把传进来的数据第一个字设置成另一个样式
	 */
	private SpannableString setPriceFirstStyle(String price, int fontSize) {
		// The span covers index 0 only, the "￥" added here. For example, "80" becomes "￥80", and
		// only the "￥" takes fontSize.
		SpannableString spanString = new SpannableString("￥" + price);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(fontSize);
		spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	class PackageItems {
		String type;// TITLE, NOTE
		String content;
	}

	/**
	 * Both methods receive the row position that update captured.
	 */
	public interface RoomCallBack {
		public void operateOrder(int position);

		public void clickSelectPackage(int position);
	}
}
