/*
 * Binds each ThemeScenic into a row with its name, a description rebuilt from JSON, one featured
 * product and a grid of further products. update clears and refills the description layout with
 * notes and photos, then features the first subject product and hands the rest to a fresh
 * ProductAdapter on the nested grid. Taps on the featured picture or a grid cell log an analytics
 * event and open ProductDetailsActivity with the product id. One try block covers all of it, so a
 * failure ends that row's binding and is only printed.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.garnolor.app.activity.ProductDetailsActivity;
import com.garnolor.app.beam.Product;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.MyGridView;

import java.util.ArrayList;

public class ThemeProductAdapter extends SingleTypeAdapter<ThemeScenic> {

	/**
	 * Kept for inflating, dp conversion, image loading and starting the detail screen from
	 * listeners.
	 */
	private Context context;

	public ThemeProductAdapter(final Context context,final int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
	}

	@Override
	protected int[] getChildViewIds() {

		// Index 0 scenic name, 1 description layout, 2 header, 3 featured picture, 4 title, 5 tag,
		// 6 price and 7 product grid, as used by setText, imageView and childViews below.
		return new int[] {
				R.id.scenic_name, R.id.describe_layout,
				R.id.scenic_name2, R.id.product_pic, R.id.title,
				R.id.tag, R.id.price, R.id.product_list,
				R.id.price_layout };
	}

	@Override
	protected void update(int position, final ThemeScenic item) {
		try {
			int screenWidth  = SystemUtils.getScreenWidth(context);
			//景区名称
			setText(0,item.getScenicName());
			
			ImageLoader imgLoader = new ImageLoader(context,
					R.drawable.jingqu);
			LinearLayout contentLayout = (LinearLayout) updater
					.childViews[1];

			// Rows are recycled, so the previous item's description views must be removed before
			// new ones are appended.
			contentLayout.removeAllViews();
			Gson gson = new Gson();
			// The content is a JSON array of note and photo entries in display order; null or
			// empty content gives a null list and no views.
			ArrayList<TravelsItem> items = gson
					.fromJson(
							item.getPictureContent(),
							new TypeToken<ArrayList<TravelsItem>>() {
							}.getType());

			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					// Entries of any other type are skipped.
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
						// Photos are 60 px narrower than the screen and keep the entry's aspect
						// ratio: a 1080 px screen and an 800x600 entry give width 1020 and height
						// 765. Missing or non-positive sizes fall back to 165 dp, and the bottom
						// gap here is 5 dp.
						if (width > 0 && height > 0) {
							int bitmapHeight = (screenWidth - 60)
									* height / width;
							para = new LinearLayout.LayoutParams(
									screenWidth - 60, bitmapHeight);
						}else{
							para = new LinearLayout.LayoutParams(
									screenWidth - 60,SystemUtils.dip2px(context, 165));
						}
						
						
						para.gravity = Gravity.CENTER_HORIZONTAL;
						para.setMargins(0, 0, 0, SystemUtils.dip2px(context, 5));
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
			
			//推荐列表
			MyGridView productGrid = (MyGridView) updater
					.childViews[7];
			
			// A new adapter per bind means a recycled row never lists the previous item's
			// products.
			final ProductAdapter themeProductAdapter = new ProductAdapter(context,R.layout.list_item_product);
			productGrid.setAdapter(themeProductAdapter);
			
			// Captured by the grid listener; grid positions index this list, which is offset by
			// one from the subject products.
			final ArrayList<Product> tempProducts = new ArrayList<Product>();
			//默认第一个为攻略的产品
			if(item.getSubjectProducts()!=null&&item.getSubjectProducts().size()>0){
				final Product product = item.getSubjectProducts().get(0);
				//攻略对应的标签
				setText(2, item.getScenicName()+"·热门推荐");
				setText(4,product.getProductName());
				setText(5,product.getProductTag());
				//设置价格的动态字体大小
				String price = "￥"+product.getMinPrice()+" 起";
				SpannableString spanString = new  SpannableString(price);  
				AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(SystemUtils.dip2px(context, 12));
				AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(SystemUtils.dip2px(context, 12));
				
				spanString.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(span2, price.length()-1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				setText(6,spanString);
				
				String imagespath = product.getPictureUrl();
				if(imagespath != null && imagespath.startsWith("http")){
					
					imgLoader.loadImage(imagespath, updater.imageView(3),true, false, true);
				}
			
				// The listener captures this bind's product, so it is replaced on every bind that
				// has products.
				updater.imageView(3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context,YoumengEvents.PRODUCT_RECOMMEND_MAIN_CLICK.name());
						Intent intent = new Intent(context, ProductDetailsActivity.class);
						intent.putExtra("productId", product.getProductId());
						context.startActivity(intent);
					}
				});
				//排除攻略的产品，剩下的产品展示
				if(item.getSubjectProducts().size()>1){
					// Every product after the first is listed in the grid.
					for(int i=1;i<item.getSubjectProducts().size();i++){
						tempProducts.add(item.getSubjectProducts().get(i));
					}
				}
			}else{
				// Without products a reused row keeps nothing of the previous item's featured product.
				setText(2, "");
				setText(4, "");
				setText(5, "");
				setText(6, "");
				Glide.clear(updater.imageView(3));
				updater.imageView(3).setOnClickListener(null);
			}
			// With no products, or only one, the grid gets an empty list.
			themeProductAdapter.setItems(tempProducts);
			themeProductAdapter.notifyDataSetChanged();
			
			// Subject products A, B and C put A in the header and B and C in the grid, so tapping
			// position 1 opens C.
			productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,
						final int position, final long id) {
					MobclickAgent.onEvent(context,YoumengEvents.PRODUCT_RECOMMEND_SUB_CLICK.name());
					Intent intent = new Intent(context,ProductDetailsActivity.class);
					intent.putExtra("productId", tempProducts.get(position).getProductId());
					context.startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			// Malformed JSON or a view of an unexpected type in a cast ends binding here; views
			// set earlier keep their values.
			e.printStackTrace();
		}
	}

}
