/*
 * Lists products ten per page in a pull-to-refresh list: pulling down reloads page one, and
 * reaching the last item requests the next page. pagenum, isPullUp and notContinue are shared
 * between the listeners and the response callback. The callback either replaces or appends to
 * products, hands the list to the adapter and ends the refresh. Tapping an item opens the details
 * screen with that product's id.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.ProductListAdapter;
import com.garnolor.app.beam.Product;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements OnClickListener {
	private ProductListAdapter productListAdapter;
	private PullToRefreshListView productList;
	private List<Product> products;
	private int pagenum = 1;
	/**
	 * True while appending a next page and false for a refresh; the callback uses it to choose
	 * between clearing products and adding to them.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a next page comes back short; stops further paging until a refresh clears it.
	 */
	private boolean notContinue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);

		initView();

		productList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getProducts();
			}
		});
		productList.setOnLastItemVisibleListener(lastItemVisibleListener);
		productList.getRefreshableView().setOnItemClickListener(itemClickListener);
		getProducts();
	}

	private void getProducts() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getProductList(pagenum, 10, new ApiCallBack() {

			@Override
			public void failed(int errorcode, String msg) {
				productList.onRefreshComplete();
				if (isPullUp) {
					// A failed next-page request steps pagenum back, so the next attempt asks for
					// the same page again.
					pagenum--;
				}
			}

			@Override
			public void completed(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String productStr = jsonObject.optString("products");
					Gson gson = new Gson();
					ArrayList<Product> tempProducts = gson.fromJson(productStr,
							new TypeToken<ArrayList<Product>>() {
							}.getType());

					// A refresh empties the list first. When appending, a page with fewer than ten
					// items ends paging; for example, pages of 10, 10 and 4 stop after the third.
					if (!isPullUp) {
						notContinue = false;
						products.clear();
					} else {
						if (tempProducts != null && tempProducts.size() < 10) {
							notContinue = true;
						}
					}
					if (tempProducts != null && tempProducts.size() > 0) {
						products.addAll(tempProducts);
					}

					// Switches between the empty-state layout and the list depending on whether
					// anything is loaded.
					if (products != null && products.size() > 0) {
						findViewById(R.id.nodata_layout).setVisibility(View.GONE);
						productList.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
						productList.setVisibility(View.GONE);
					}


					productListAdapter.setItems(products);
					productListAdapter.notifyDataSetChanged();
					productList.onRefreshComplete();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		productList = (PullToRefreshListView) this.findViewById(R.id.product_list);
		productListAdapter = new ProductListAdapter(ProductListActivity.this, R.layout.list_item_productforlist);
		productList.getRefreshableView().setAdapter(productListAdapter);
		products = new ArrayList<Product>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_LIST_BACK_CLICK.name());
			finish();
			break;
		default:
			break;
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MobclickAgent.onEvent(ProductListActivity.this, YoumengEvents.PRODUCT_LIST_ITEM_CLICK.name());
			Intent intent = new Intent(ProductListActivity.this,ProductDetailsActivity.class);
			// The item position is offset by one for the list's header row before indexing
			// products.
			intent.putExtra("productId",products.get(position - 1).getProductId());
			startActivity(intent);
		}
	};

	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Paging starts only once at least nine items are loaded, so a first page of four
			// never requests page two.
			if (!notContinue && products.size() + 1 >= 10) {
				isPullUp = true;
				pagenum++;
				getProducts();
			}
		}
	};

}
