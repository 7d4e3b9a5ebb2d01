/*
 * Binds each ThemeScenic into a row with a title, an optional subtitle, a list of recommendations
 * and a description rebuilt from JSON. update fills the titles, then hangs a fresh HomeAdapter on
 * the nested list with a copy of the item's recommend list, and finally clears and refills the
 * description layout with note text and photos sized to the full screen width. Tapping a
 * recommendation opens the product or hotel detail screen chosen by its view type, passing its
 * view id. Everything runs in one try block, so a failure stops the rest of that row's binding and
 * is only printed.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.activity.ProductDetailsActivity;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ThemeMixAdapter extends SingleTypeAdapter<ThemeScenic> {

	private Context context;

	public ThemeMixAdapter(final Context context,final int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {

		// Index 0 title, 1 subtitle, 2 description layout, 3 recommendation list, as used by
		// setText and childViews below.
		return new int[] { R.id.title, R.id.sub_title, 
							R.id.describe_layout,
							R.id.recommend_list };
	}

	@Override
	protected void update(int position, final ThemeScenic item) {
		try {
			//标题
			setText(0,item.getScenicName());
			// A null or empty subhead hides the subtitle view so a recycled row shows no stale
			// text.
			if (item.getSubhead() != null && !"".equals(item.getSubhead())) {
				//副标题
				setText(1,item.getSubhead());
				updater.childViews[1].setVisibility(View.VISIBLE);
			} else {
				updater.childViews[1].setVisibility(View.GONE);
			}
			//推荐列表
			MyListView myListView = (MyListView) updater.childViews[3];
			// A new adapter per bind keeps recycled rows from showing another item's
			// recommendations; the list it shows is the one the click listener reads.
			HomeAdapter recommendAdapter = new HomeAdapter(context,R.layout.list_item_home);
			myListView.setAdapter(recommendAdapter);
			final List<HomeItem> recommends = new ArrayList<HomeItem>();
			// A null list leaves the recommendations empty.
			if (item.getRecommendList() != null) {
				recommends.addAll(item.getRecommendList());
			}
			recommendAdapter.setItems(recommends);
			recommendAdapter.notifyDataSetChanged();
			
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,
						final int position, final long id) {
					// Both checks run in turn, and a view type that is neither PRODUCT nor HOTEL
					// makes the tap do nothing; the product id goes in as a plain extra, the hotel
					// id inside a Bundle under hotelId.
					if(ViewType.PRODUCT.equals(recommends.get(position).getViewType())){
						Intent intent = new Intent(context,ProductDetailsActivity.class);
						intent.putExtra("productId", recommends.get(position).getViewId());
						context.startActivity(intent);
					}
					if(ViewType.HOTEL.equals(recommends.get(position).getViewType())){
						Bundle bundle = new Bundle();
						Intent intent = new Intent (context, HotelDetailsActivity.class);
						bundle.putInt("hotelId", recommends.get(position).getViewId());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					
				}
			});
			
			int screenWidth  = SystemUtils.getScreenWidth(context);

			ImageLoader imgLoader = new ImageLoader(context,
					R.drawable.jingqu);
			LinearLayout contentLayout = (LinearLayout) updater
					.childViews[2];

			// Cleared because rows are recycled; otherwise the previous item's notes and photos
			// would stay above this item's.
			contentLayout.removeAllViews();
			Gson gson = new Gson();
			// A null or empty picture content yields a null list from Gson, leaving the layout
			// empty.
			ArrayList<TravelsItem> items = gson
					.fromJson(
							item.getPictureContent(),
							new TypeToken<ArrayList<TravelsItem>>() {
							}.getType());

			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					TravelsItemType itemType = items.get(i).getType();
					if (TravelsItemType.NOTE
							.equals(itemType)) {
						TextView textView = (TextView) LayoutInflater
								.from(context).inflate(
										R.layout.layout_note_text,
										null);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(context, 10));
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
						// Photos span the whole screen width with height scaled by the entry's
						// ratio: a 1080 px screen and an 800x600 entry give 1080 * 600 / 800 = 810
						// px. Unless both sizes are positive the height is 180 dp.
						if (width > 0 && height > 0) {
							int bitmapHeight = screenWidth
									* height / width;
							para = new LinearLayout.LayoutParams(
									screenWidth, bitmapHeight);
						}else{
							para = new LinearLayout.LayoutParams(
									screenWidth,SystemUtils.dip2px(context, 180));
						}
						
						
						para.gravity = Gravity.CENTER_HORIZONTAL;
						para.setMargins(0, 0, 0, SystemUtils.dip2px(context, 10));
						imageView
								.setLayoutParams(para);
						String imagespath = items.get(i)
								.getContent();
						if (imagespath != null && imagespath
								.startsWith("http")) {

							imgLoader.loadImage(
									imagespath,
									imageView, true,
									false, true);
						}
						contentLayout
								.addView(imageView);
					}
				}
			}

		} catch (Exception e) {
			// Malformed JSON or a view of an unexpected type in a cast lands here; views set
			// before the failure keep their values.
			e.printStackTrace();
		}
	}

}
