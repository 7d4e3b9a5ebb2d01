/*
 * Binds each ThemeScenic into a row holding its name, a description rebuilt from JSON, one
 * featured hotel and a grid of further hotels. update first clears and refills the description
 * layout with text notes and sized photos parsed from the picture content. It then takes the first
 * subject hotel as the featured one and hands the rest to a fresh ThemeHotelsAdapter on the nested
 * grid. Tapping the featured picture or a grid cell logs an analytics event and opens
 * HotelDetailsActivity with that hotel's id. Every step runs in one try block, so a failure stops
 * binding for that row and is only printed.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.beam.ThemeHotel;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.MyGridView;

import java.util.ArrayList;

public class ThemeDescAdapter extends SingleTypeAdapter<ThemeScenic> {

	/**
	 * Held for inflating note views, converting dp, loading images and starting the detail
	 * activity from click listeners.
	 */
	private Context context;

	public ThemeDescAdapter(final Context context, final int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {

		// Positions in this array are the indexes used by setText, imageView and childViews below:
		// 0 scenic name, 1 description layout, 2 header, 3 featured picture, 4 to 7 name,
		// description, distance and price, 8 the hotel grid.
		return new int[] { 
				R.id.scenic_name,
				R.id.describe_layout,
				R.id.scenic_name2, R.id.hotel_pic, R.id.hotel_name,
				R.id.hotel_desc, R.id.distance, R.id.price, R.id.hotel_list,
				R.id.price_layout };
	}

	@Override
	protected void update(int position, final ThemeScenic item) {
		try {
			// Screen width in pixels; photo views are laid out 60 px narrower than this.
			int screenWidth = SystemUtils.getScreenWidth(context);
			// 景区名称
			setText(0, item.getScenicName());

			ImageLoader imgLoader = new ImageLoader(
					context, R.drawable.jingqu);
			LinearLayout contentLayout = (LinearLayout) updater
					.childViews[1];

			// Rows are recycled, so views added for an earlier item must be removed before this
			// item's notes and photos are appended.
			contentLayout.removeAllViews();
			Gson gson = new Gson();
			// The picture content is a JSON array of note and photo entries in display order; a
			// null or empty string gives a null list from Gson, and nothing is added.
			ArrayList<TravelsItem> items = gson
					.fromJson(
							item.getPictureContent(),
							new TypeToken<ArrayList<TravelsItem>>() {
							}.getType());

			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					// An entry whose type is neither NOTE nor PHOTO adds no view.
					TravelsItemType itemType = items.get(i).getType();
					if (TravelsItemType.NOTE
							.equals(itemType)) {
						TextView textView = (TextView) LayoutInflater
								.from(context).inflate(
										R.layout.layout_note_text,
										null);
						// Each note is a TextView inflated from layout_note_text with a 10 dp gap
						// below it.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 0, SystemUtils
								.dip2px(context, 10));
						textView.setLayoutParams(layoutParams);
						textView.setText(items.get(i).getContent());
						contentLayout.addView(textView);
					}
					if (TravelsItemType.PHOTO
							.equals(itemType)) {
						ImageView imageView = new ImageView(
								context);
						int width = 0;
						if (items.get(i).getInfo() != null) {
							width = items.get(i).getInfo().getWidth();
						}
						int height = 0;
						if (items.get(i).getInfo() != null) {
							height = items.get(i).getInfo().getHeight();
						}
						LinearLayout.LayoutParams para;
						// Height keeps the photo's aspect ratio at the fixed width: a 1080 px
						// screen and an 800x600 entry give width 1020 and height 1020 * 600 / 800
						// = 765. Missing or non-positive sizes fall back to 165 dp.
						if (width > 0 && height > 0) {
							int bitmapHeight = (screenWidth - 60) * height
									/ width;
							para = new LinearLayout.LayoutParams(
									screenWidth - 60, bitmapHeight);
						} else {
							para = new LinearLayout.LayoutParams(
									screenWidth - 60, SystemUtils.dip2px(
											context, 165));
						}

						para.gravity = Gravity.CENTER_HORIZONTAL;
						// This bottom gap is 10 raw pixels, not converted from dp.
						para.setMargins(0, 0, 0, 10);
						imageView.setLayoutParams(para);
						String imagespath = items.get(i)
								.getContent();
						// Only http URLs are loaded; other or missing paths leave a blank ImageView.
						if (imagespath != null && imagespath.startsWith("http")) {

							imgLoader.loadImage(imagespath,
									imageView, true, false, true);
						}
						contentLayout.addView(imageView);
					}
				}
			}

			// 推荐列表
			MyGridView hotelGrid = (MyGridView) updater
					.childViews[8];

			// Each bind makes a new grid adapter, so a recycled row never shows the previous
			// item's hotels.
			final ThemeHotelsAdapter themeHotelsAdapter = new ThemeHotelsAdapter(
					context, R.layout.theme_hotel_item);
			hotelGrid.setAdapter(themeHotelsAdapter);

			// Captured by the grid click listener; its indexes match grid positions because this
			// same list is handed to the adapter.
			final ArrayList<ThemeHotel> tempHotels = new ArrayList<ThemeHotel>();

			if (item.getSubjectHotels() != null
					&& item.getSubjectHotels().size() > 0) {
				// 默认第一个为攻略的酒店
				final ThemeHotel themeHotel = item.getSubjectHotels().get(0);
				setText(2, item.getScenicName() + "·热门推荐");
				setText(4, themeHotel.getHotelName());
				// A missing or empty description hides the view instead of leaving a blank line.
				if (themeHotel.getDesc() != null
						&& !"".equals(themeHotel.getDesc())) {
					setText(5, themeHotel.getDesc());
					updater.childViews[5]
							.setVisibility(View.VISIBLE);
				} else {
					updater.childViews[5]
							.setVisibility(View.GONE);
				}

				// A missing or empty distance shows a fixed unknown-distance label instead of a
				// number.
				if (themeHotel.getDistance() != null
						&& !"".equals(themeHotel.getDistance())) {
					setText(6, "距离" + themeHotel.getDistance()
							+ "km");
				} else {
					setText(6, "距离未知");
				}

				// 设置价格的动态字体大小
				String price = "￥" + themeHotel.getMinPrice() + "起";
				// The price is the currency sign, the minimum price and one suffix character; both
				// 12 dp spans cover only the first and last character, so for a minimum price of
				// 299 the string has length 5 and the spans cover [0,1) and [4,5).
				SpannableString spanString = new SpannableString(
						price);
				AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(
						SystemUtils.dip2px(context, 12));
				AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(
						SystemUtils.dip2px(context, 12));

				spanString.setSpan(span1, 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(span2, price.length() - 1,
						price.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				setText(7, spanString);

				String imagespath = themeHotel
						.getPictureUrl();
				if (imagespath != null && imagespath.startsWith("http")) {

					imgLoader.loadImage(imagespath,
							updater.imageView(3), true, false, true);
				}
				// The listener captures this bind's hotel, so it is set again on every bind that
				// has hotels.
				updater.imageView(3).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(context,YoumengEvents.HOTEL_RECOMMEND_MAIN_CLICK.name());
								Intent intent = new Intent(context,
										HotelDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("hotelId",
										themeHotel.getHotelId());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
				// 排除攻略的酒店，剩下的酒店展示
				if (item.getSubjectHotels().size() > 1) {
					// Every hotel after the first is listed in the grid.
					for (int i = 1; i < item.getSubjectHotels()
							.size(); i++) {
						tempHotels.add(item.getSubjectHotels().get(
								i));
					}
				}
			} else {
				// Without hotels a reused row keeps nothing of the previous item's featured hotel.
				setText(2, "");
				setText(4, "");
				updater.childViews[5].setVisibility(View.GONE);
				setText(6, "");
				setText(7, "");
				Glide.clear(updater.imageView(3));
				updater.imageView(3).setOnClickListener(null);
			}
			// With no hotels, or only one, the grid gets an empty list.
			themeHotelsAdapter.setItems(tempHotels);
			themeHotelsAdapter.notifyDataSetChanged();

			// With subject hotels A, B and C, A is featured and the grid shows B and C, so tapping
			// position 0 opens B's id.
			hotelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position,
						final long id) {
					MobclickAgent.onEvent(context,YoumengEvents.HOTEL_RECOMMEND_SUB_CLICK.name());
					Intent intent = new Intent(context,
							HotelDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("hotelId", tempHotels.get(
							position).getHotelId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// Malformed JSON or a view of an unexpected type in the casts above also ends here;
			// views set before the failure keep their values.
			e.printStackTrace();
		}
	}

}
