/*
 * Fills a room row with a picture, the hotel name joined to the room name, and the score, review
 * count, monthly orders, distance and price, each wrapped in its fixed label.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.TempRoom;
import com.garnolor.app.utils.ImageLoader;

public class TempRoomAdapter extends SingleTypeAdapter<TempRoom> {
	private Context context;
	/**
	 * Set once at construction and shown before every room name, so all rows of one adapter share
	 * one hotel.
	 */
	private String hotelName;

	public TempRoomAdapter(Context context, String hotelName,
			int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
		this.hotelName = hotelName;
	}

	@Override
	protected int[] getChildViewIds() {
		return new int[] { R.id.room_pic, R.id.name, R.id.score, R.id.comments,
				R.id.orders, R.id.distance, R.id.price };
	}

	@Override
	protected void update(int position, TempRoom item) {
		ImageLoader imgLoader = new ImageLoader(context, R.drawable.jingqu);
		String imagespath = item.getPicture();
		try {
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, updater.imageView(0), true,
						false, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath,
						updater.imageView(0), false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For hotel name A and room B the title reads A-B; a price of 199 shows as ￥199/间.
		setText(1, hotelName + "-" + item.getName());
		setText(2, item.getOverallScore() + "分");
		setText(3, "/" + item.getCommentCount() + "点评");
		setText(4, "月销" + item.getOrderQuantity() + "笔");
		setText(5, "距离" + item.getDistance() + "米");
		setText(6, "￥" + item.getPrice() + "/间");
	}
}
