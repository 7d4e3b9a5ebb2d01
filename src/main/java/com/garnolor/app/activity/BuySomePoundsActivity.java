/*
 * Drives a buy-now page where the user picks one package of a product, sets a quantity, applies a
 * coupon, enters delivery details and submits an order. onCreate binds views, builds the
 * region-picker popup, then initData reads the Product extra and lays out one checkbox per
 * package. Each package or quantity change goes through changeDateSetPage, which asks the server
 * for a fresh quote and redraws the prices. That redraw auto-selects the largest coupon via
 * initCoupons. The coupon list activity's result is priced locally in onActivityResult, and the
 * buy button validates the form before productOrderSumit opens the payment screen.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.BuyNowOrder;
import com.garnolor.app.beam.BuyNowOrderMake;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.Discounts;
import com.garnolor.app.beam.Product;
import com.garnolor.app.beam.ProductsItem;
import com.garnolor.app.context.DeliverType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.MyFlowLayout;
import com.garnolor.app.view.scollCity.CityPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySomePoundsActivity extends BaseActivity {

	/**
	 * Request code for the coupon list; onActivityResult only acts on results carrying it.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Receives the discount JSON that changeDateSetPage sends, stored under the "discounts" key.
	 */
	private Bundle bundleRes;
	private TextView title_text;
	private ImageView title_img;
	private TextView text_totalPricee;
	private TextView order_tips, text_name, text_phone;

	private ImageView btn_minus, btn_plus;
	private TextView txt_count;
	private ImageLoader imgLoader;

	private RelativeLayout rl_price_details;
	private TextView text_Packages, text_order_minus, details_youhui;
	private TextView txt_packages_price, details_price;
	private PreferencesOperate preferencesOperate;
	/**
	 * Latest server quote; null until the first quote completes, and its total price is the base
	 * for every locally computed payable amount.
	 */
	private BuyNowOrder buyNowOrder;
	private ArrayList<Coupon> coupons;
	private ArrayList<Discounts> discounts;
	private EditText provinceText, addressText;
	private PopupWindow popupWindow;
	/**
	 * Province, city and county joined with no separator; stays null until the popup is confirmed,
	 * which the buy-button check relies on.
	 */
	private String strRegion;
	private TextView couponsTextView;
	/**
	 * Largest coupon value found by initCoupons.
	 */
	private BigDecimal bigestCoupons;
	private TextView textView_sdlj;
	private Product product;
	private MyFlowLayout flow_tags_layout;
	private TextView deliverWay;

	private int rCount = 1;// 订单数量
	/**
	 * Selected package id; 0 means none is selected, and changeDateSetPage then sends no request.
	 */
	private int productItemIdTemp = 0;
	/**
	 * Only read in changeDateSetPage; while it is 0 the quote request carries an empty discount
	 * string.
	 */
	private int discountId = 0;// 选用优惠ID
	private String discountType = "COUPON";// 优惠类型
	/**
	 * Package checkboxes in creation order, so position i matches the index stored in each box's
	 * tag.
	 */
	private List<CheckBox> checklist = new ArrayList<CheckBox>();
	/**
	 * Stock of the selected package; upper bound for rCount.
	 */
	private int MaxCount = 100;
	/**
	 * -1 means no coupon; productOrderSumit only sends a discount when this is positive.
	 */
	private int couponId = -1; // 已选择的代金券ID
	/**
	 * Index into coupons of the chosen coupon, or -1 for none; passed to and returned by the
	 * coupon list.
	 */
	private int selIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_some_pounds);
		preferencesOperate = new PreferencesOperate(this);
		initView();
		initPopWindow();
		initData();
		// Re-quotes with the current selection; it sends nothing if initData left
		// productItemIdTemp at 0.
		changeDateSetPage();
	}

	private void initView() {
		bundleRes = new Bundle();
		imgLoader = new ImageLoader(this, R.drawable.jingqu);
		title_text = (TextView) findViewById(R.id.title_text);
		title_img = (ImageView) findViewById(R.id.title_img);

		flow_tags_layout = (MyFlowLayout) findViewById(R.id.flow_tags_layout);

		txt_count = (TextView) findViewById(R.id.txt_count);
		text_phone = (TextView) findViewById(R.id.text_phone);
		text_Packages = (TextView) findViewById(R.id.text_Packages);
		txt_packages_price = (TextView) findViewById(R.id.txt_packages_price);
		details_price = (TextView) findViewById(R.id.details_price);
		text_totalPricee = (TextView) findViewById(R.id.text_totalPricee);
		details_youhui = (TextView) findViewById(R.id.details_youhui);
		text_order_minus = (TextView) findViewById(R.id.text_order_minus);
		text_name = (TextView) findViewById(R.id.text_name);
		order_tips = (TextView) findViewById(R.id.order_tips);
		couponsTextView = (TextView) findViewById(R.id.txt_coupons_price);
		rl_price_details = (RelativeLayout) findViewById(R.id.rl_price_details);
		btn_minus = (ImageView) findViewById(R.id.btn_minus);
		btn_minus.setImageResource(R.drawable.buy_jian_gray);

		btn_plus = (ImageView) findViewById(R.id.btn_plus);
		textView_sdlj = (TextView) findViewById(R.id.txt_sdlj);
		provinceText = (EditText) findViewById(R.id.province);
		addressText = (EditText) findViewById(R.id.address);
		deliverWay = (TextView) findViewById(R.id.deliver_way);
	}

	/**
	 * Builds a full-screen focusable popup with a translucent black background, holding the city
	 * picker; close only dismisses, confirm also fills the province field.
	 */
	private void initPopWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.layout_pop_address, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);
		ImageView close = ((ImageView) view.findViewById(R.id.close));
		TextView confirm = ((TextView) view.findViewById(R.id.confirm));
		final CityPicker cityPicker = (CityPicker) view
				.findViewById(R.id.city_picker);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.close:
					popupWindow.dismiss();
					break;
				case R.id.confirm:
					// Example: picker parts A, B and C produce "ABC", which is both shown and
					// later submitted as the region.
					strRegion = cityPicker.getProvinceString()
							+ cityPicker.getCityString()
							+ cityPicker.getCountyString();
					provinceText.setText(strRegion);
					popupWindow.dismiss();
					break;
				}
			}
		};
		close.setOnClickListener(onClickListener);
		confirm.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化已选择的代金券
	 */
	private void initCoupons() {
		bigestCoupons = coupons.get(0).getValue();
		int bigestIndex = 0;
		// Strict comparison keeps the earlier coupon on ties: values 5, 10, 10 select index 1.
		for (int i = 0; i < coupons.size(); i++) {
			if (bigestCoupons.compareTo(coupons.get(i).getValue()) < 0) {
				bigestCoupons = coupons.get(i).getValue();
				bigestIndex = i;
			}
		}
		selIndex = bigestIndex;
		coupons.get(bigestIndex).setChecked(true);
		couponId = coupons.get(bigestIndex).getCouponId();
		couponsTextView.setText(bigestCoupons + "元"
				+ coupons.get(selIndex).getTitle());
		BigDecimal tempDiscount;
		// The coupon stacks with the first order discount: coupon 10 plus discount 5 shows 15 off.
		if(null != discounts && discounts.size() > 0){
			tempDiscount = bigestCoupons.add(new BigDecimal(discounts.get(0).getDiscountValue()));
		} else {
			tempDiscount = bigestCoupons;
		}
		details_youhui.setText("￥" + tempDiscount);

		BigDecimal total = new BigDecimal(buyNowOrder.getTotalPrice());
		BigDecimal real = total.subtract(tempDiscount);
		// The payable amount has a floor of 0.01: total 8 minus 10 off gives -2, so 0.01 is shown;
		// total 50 minus 15 shows 35.
		if (real.floatValue() <= 0) {
			text_totalPricee.setText("实付：￥0.01");
		} else {
			text_totalPricee.setText("实付：￥" + real);
		}
	}

	private void initData() {
		// Assumes the launching intent has extras with a Serializable Product under "product".
		product = (Product) getIntent().getExtras().getSerializable("product");
		ArrayList<ProductsItem> productsItems = product.getProductItemList();
		text_phone.setText(preferencesOperate.readString("regTel"));
		title_text.setText(product.getProductName());
		imgLoader.loadImage(product.getPictureUrl(), title_img,true,false,true);
		// Only the FREE and CHARGE delivery types set a label; any other type leaves the layout's
		// text.
		if (DeliverType.FREE.equals(product.getDeliverWay().getDeliverType())) {
			deliverWay.setText("快递 包邮");
		}
		if (DeliverType.CHARGE.equals(product.getDeliverWay().getDeliverType())) {
			deliverWay.setText("快递 " + product.getDeliverWay().getDeliverCost() + "元");
		}
		if (null != productsItems) {
			for (int i = 0; i < productsItems.size(); i++) {
				CheckBox tagtv = (CheckBox) getLayoutInflater().inflate(
						R.layout.layout_buynow_packages, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, SystemUtils.dip2px(this, 10),
						SystemUtils.dip2px(this, 10));
				tagtv.setLayoutParams(layoutParams);
				tagtv.setText(productsItems.get(i).getItemName());
				// Stock comes as a string and must parse as an integer, or a NumberFormatException
				// is thrown here.
				int packageCout = Integer.parseInt(productsItems.get(i).getStock());
				// Tag layout is {position, productItemId, stock}; the click handler and the
				// initial selection read it by these indexes.
				int[] tag = { i, productsItems.get(i).getProductItemId(),packageCout};
				tagtv.setTag(tag);
				// Out-of-stock packages are greyed and get no listener, but are still added to
				// checklist so positions stay aligned.
				if(packageCout<=0){
					tagtv.setTextColor(0xff999999);
					tagtv.setClickable(false);
				}else{
					tagtv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(BuySomePoundsActivity.this, YoumengEvents.PRODUCT_BUY_CATEGORY_ITEM_CLICK.name());
							btn_plus.setClickable(true);
							CheckBox thisCheck = (CheckBox) v;
							// The box has already toggled when onClick runs, so checked means
							// newly chosen; clearing every other box keeps exactly one package
							// selected.
							if (thisCheck.isChecked()) {
								int index = ((int[]) v.getTag())[0];
								productItemIdTemp = ((int[]) v.getTag())[1];
								for (int i = 0; i < checklist.size(); i++) {
									if (i != index) {
										checklist.get(i).setChecked(false);
									}
								}
								MaxCount = ((int[]) v.getTag())[2];
								// The count is clamped to the new package's stock: count 5 with
								// stock 3 becomes 3 before the re-quote.
								int inputCount = Integer.parseInt(txt_count.getText().toString());
								if(MaxCount<inputCount){
									txt_count.setText(""+MaxCount);
									rCount = MaxCount;
								}
								changeDateSetPage();
							} else {
								// Clicking the already-selected package would uncheck it;
								// re-checking it prevents an empty selection.
								thisCheck.setChecked(true);
							}
						}
					});	
				}
				checklist.add(tagtv);
				flow_tags_layout.addView(tagtv);
			}
			// Only the first package is preselected, and only when in stock; otherwise nothing is
			// selected and no quote is requested until the user picks one.
			if (productsItems.size() >= 1) {
				if(((int[]) checklist.get(0).getTag())[2]>0){
					checklist.get(0).setChecked(true);
					productItemIdTemp = ((int[]) checklist.get(0).getTag())[1];
					MaxCount = ((int[]) checklist.get(0).getTag())[2];
					changeDateSetPage();
				}
			}
		}
	}

	/**
	 * Requests a quote for productItemIdTemp and rCount and redraws the price area when it
	 * returns; a failed request leaves the page unchanged.
	 */
	private void changeDateSetPage() {
		if (productItemIdTemp > 0) {
			String discountsTmp = "";
			if (discountId > 0) {
				try {
					// Discount sent as a JSON object with discountType and discountId fields.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("discountType", discountType);
					jsonObject.put("discountId", discountId);
					discountsTmp = jsonObject.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bundleRes.putString("discounts", discountsTmp);
			RequestDataApi requestDataApi = new RequestDataApiImpl(this);
			requestDataApi.getProductOrderMake(productItemIdTemp,
					rCount, "",
					discountsTmp, new ApiCallBack() {

						@Override
						public void failed(int code, String message) {

						}

						@Override
						public void completed(String result) {
							Gson gson = new Gson();
							// Parses the quote with Gson; its order, available coupons and
							// discounts replace the stored ones.
							BuyNowOrderMake order = gson.fromJson(result, BuyNowOrderMake.class);
							buyNowOrder = order.getOrder();
							coupons = order.getAvailableDiscount().getCoupons();
							discounts = order.getDiscounts();
							// 更新界面
							if (buyNowOrder.getOrderItems().size() > 0) {
								text_Packages.setText(buyNowOrder.getOrderItems()
										.get(0).getItemName());
										// Shows unit price times quantity, e.g. "¥12.5*3".
										txt_packages_price.setText("¥"
												+ buyNowOrder.getOrderItems().get(0)
														.getItemPrice() + "*"+rCount);
							}
							details_price.setText("¥"
									+ buyNowOrder.getTotalPrice());
							// Only the first discount is displayed and later used in local price
							// arithmetic.
							if (discounts != null && discounts.size() > 0) {
								textView_sdlj.setVisibility(View.VISIBLE);
								text_order_minus.setVisibility(View.VISIBLE);
								text_order_minus.setText("- ¥"
										+ discounts.get(0).getDiscountValue());
								textView_sdlj.setText(discounts.get(0)
										.getDiscountName());
								details_youhui.setText("￥"
										+ discounts.get(0).getDiscountValue());
							} else {
								details_youhui.setText("￥0");
								textView_sdlj.setVisibility(View.GONE);
								text_order_minus.setVisibility(View.GONE);
							}
							text_totalPricee.setText("实付:  ¥"
									+ buyNowOrder.getCustomerPayFee().toString());
							// A coupon picked for an earlier quote does not carry over to this one.
							couponId = -1;
							couponsTextView.setText("无可用代金券");
							if (null != coupons && coupons.size() > 0) {
								// Overrides the discount and payable text just set with values
								// that include the largest coupon.
								initCoupons();
							}
						}
					});
		}
	}

	/**
	 * 提交订单
	 */
	private void productOrderSumit() {
		try {
			RequestDataApi requestDataApi = new RequestDataApiImpl(this);
			String contactName = text_name.getText().toString();
			String contactMobile = text_phone.getText().toString();
			String address = addressText.getText().toString();
			String remark = order_tips.getText().toString();
			// Stays null unless a coupon is selected, so no discount is sent otherwise.
			String discount = null;
			if (couponId > 0){
				JSONObject discountObj = new JSONObject();
				discountObj.put("discountType", discountType);
				discountObj.put("discountId", couponId);
				discount = discountObj.toString();
			} 
			requestDataApi.productOrderSubmit(productItemIdTemp,
					rCount, strRegion, address, contactName, contactMobile, remark, discount,new ApiCallBack() {

						@Override
						public void failed(int code, String message) {

						}

						@Override
						public void completed(String result) {
							try {
								JSONObject object = new JSONObject(result);
								int orderId = object.optInt("orderId");
								String customerPayFee = object
										.optString("customerPayFee");
								String itemName = "";
								int itemNumber = 0;
								JSONArray jsonArray = object
										.optJSONArray("orderItems");
								if (jsonArray.length() > 0) {
									itemName = jsonArray.getJSONObject(0)
											.optString("itemName");
									itemNumber = jsonArray.getJSONObject(0)
											.optInt("itemNumber");
								}
								// Example: item "Gift box" with 2 pieces becomes "Gift box  共2件".
								if (itemNumber > 0)
									itemName += "  共" + itemNumber + "件";
								
								// A missing or zero orderId from optInt means nothing is opened.
								if (orderId > 0) {
									Intent intent = new Intent(
											BuySomePoundsActivity.this,
											ProductPayActivity.class);
									intent.putExtra("orderId", orderId);
									intent.putExtra("orderName", itemName);
									intent.putExtra("customerPayFee",
											customerPayFee);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the clicked view's id; each branch logs an analytics event first.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_BUY_BACK_CLICK.name());
			finish();
			break;
		case R.id.btn_minus:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_BUY_NUMBER_MINUS_CLICK.name());
			changeCount("minus");
			break;
		case R.id.btn_plus:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_BUY_NUMBER_PLUS_CLICK.name());
			changeCount("plus");
			break;
		// 选择代金券
		case R.id.coupons_layout:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_BUY_SELECT_COUPONS_CLICK.name());
			// The coupon list opens only when the current quote offered coupons, passing the
			// current selection so it can be shown there.
			if (null != coupons && coupons.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("flag", "SEL_COUPONS");
				bundle.putInt("selIndex", selIndex);
				bundle.putSerializable("couponList", coupons);
				Intent intent = new Intent();
				intent.setClass(this, CouponsListActivity.class);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, REQUEST_CODE);
			}
			break;
		// 显示和隐藏优惠明细
		case R.id.text_totalPricee:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_BUY_AMOUNT_CLICK.name());
			Drawable up = getResources().getDrawable(
					R.drawable.buynow_triangle_up);
			Drawable down = getResources().getDrawable(
					R.drawable.buynow_triangle_down);
			 // setCompoundDrawables draws with the drawable's bounds, so they must be set to the
			 // intrinsic size first.
			 up.setBounds(0, 0, up.getMinimumWidth(),
			 up.getMinimumHeight());
			 down.setBounds(0, 0, down.getMinimumWidth(),
			 down.getMinimumHeight());
			// Toggles the price-detail panel; the arrow points up while it is hidden and down
			// while it is shown.
			if (rl_price_details.getVisibility() == View.VISIBLE) {
				rl_price_details.setVisibility(View.GONE);
				text_totalPricee.setCompoundDrawables(null, null, up, null);
			} else {
				rl_price_details.setVisibility(View.VISIBLE);
				text_totalPricee.setCompoundDrawables(null, null, down, null);
			}
			break;
		case R.id.btn_buy_now:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_BUY_DIRECT_BUG_CLICK.name());
			// The checks run in order: an 11-character phone, then the address, then the region
			// picked, then the name. The first failure shows a toast and stops the submit.
			if(text_phone.getText().toString().trim().length() != 11){
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(addressText.getText().toString().trim().length() == 0){
				Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if(strRegion == null){
				Toast.makeText(this, "请选择省、市、区", Toast.LENGTH_SHORT).show();
				break;
			}
			if(text_name.getText().toString().trim().length() == 0){
				Toast.makeText(this, "需要填写姓名哦", Toast.LENGTH_SHORT).show();
				break;
			}
			productOrderSumit();
			break;
		case R.id.province:
			// Shows the region popup centred over the content layout.
			popupWindow.showAtLocation((View) findViewById(R.id.content_layout),
					Gravity.CENTER, 0, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			couponId = data.getIntExtra("couponId", -1);
			String value = data.getStringExtra("couponValue");
			// The "couponValue" extra is parsed even when no coupon is chosen, so it must always
			// be present.
			BigDecimal couponValue = new BigDecimal(value);
			BigDecimal total = new BigDecimal(buyNowOrder.getTotalPrice());
			BigDecimal real = total.subtract(couponValue);

			ArrayList<Coupon> temps = (ArrayList<Coupon>) data.getSerializableExtra("couponList");
			// The returned list replaces the stored coupons' contents, keeping the same list
			// object.
			if (temps != null && temps.size() > 0) {
				coupons.clear();
				coupons.addAll(temps);
			}
			BigDecimal firstDiscount = null;
			if (discounts != null && discounts.size() > 0) {
				firstDiscount = new BigDecimal(discounts.get(0)
						.getDiscountValue());
				// Example: total 100, coupon 20 and first discount 5 give 75 payable and 25 shown
				// as the saving.
				real = real.subtract(firstDiscount);
			}
			selIndex = data.getIntExtra("selIndex", -1);
			// -1 means the user chose no coupon: only the first discount is deducted, and the
			// total is not floored at 0.01.
			if (selIndex == -1) {
				couponsTextView.setText("不使用代金券");
				if (firstDiscount != null && firstDiscount.intValue() > 0) {
					details_youhui.setText("￥" + firstDiscount);
				} else {
					details_youhui.setText("￥0");
				}
				if (firstDiscount != null) {
					text_totalPricee.setText("实付：￥"
							+ total.subtract(firstDiscount));
				} else {
					text_totalPricee.setText("实付：￥" + total);
				}
			} else {
				couponsTextView.setText(value + "元"
						+ coupons.get(selIndex).getTitle());
				if (firstDiscount != null && firstDiscount.intValue() > 0) {
					details_youhui.setText("￥"
							+ couponValue.add(firstDiscount));
				} else {
					details_youhui.setText("￥" + value);
				}

				// Same 0.01 floor as initCoupons when the deductions reach or exceed the total.
				if (real.floatValue() <= 0) {
					text_totalPricee.setText("实付：￥0.01");
				} else {
					text_totalPricee.setText("实付：￥" + real);
				}
			}
		}
	}

	/**
	 * Reads the count from the displayed text rather than rCount, moves it by one within
	 * 1..MaxCount, updates button states and re-quotes.
	 */
	private void changeCount(String type) {
		rCount = Integer.parseInt(txt_count.getText().toString());
		if (type.equals("minus")) {
			if (rCount > 1) {
				rCount--;
			}
		} else {
			// At the limit the count stays put: MaxCount 3 with count 3 remains 3 and plus is
			// disabled.
			if(rCount < MaxCount) {
				rCount++;
			}
		}
		if (rCount == 1) {
			btn_minus.setImageResource(R.drawable.buy_jian_gray);
			btn_minus.setClickable(false);
		} else {
			btn_minus.setImageResource(R.drawable.buy_jian_black);
			btn_minus.setClickable(true);
		}
		// Reaching the stock limit only disables plus; its image is left as it was.
		if(rCount>=MaxCount){
			btn_plus.setClickable(false);
		}else{
			btn_plus.setImageResource(R.drawable.buy_add_black);
			btn_plus.setClickable(true);
		}
		txt_count.setText(String.valueOf(rCount));
		changeDateSetPage();
	}

}
