/*
 * Builds the purchase screen for one product passed in the launching Intent. It shows the
 * product's packages as checkable tags and lets the user pick quantity, departure date and coupon.
 * Whenever one of these changes it asks the server for a priced quote. changeDateSetPage is the
 * one path to that quote, and its callback stores the order, coupon list and promotions in fields
 * that initCoupons, onActivityResult and productOrderSumit read later. onCreate runs initView
 * before initData because initData writes into the views, and initData before initCalendarDialog
 * because the calendar range comes from the product's end date.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.timessquare.CalendarPickerView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.BuyNowOrder;
import com.garnolor.app.beam.BuyNowOrderMake;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.Discounts;
import com.garnolor.app.beam.Product;
import com.garnolor.app.beam.ProductsItem;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.DateRule;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.ProductType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CustomDialog;
import com.garnolor.app.view.MyFlowLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyNowActivity extends BaseActivity {
	private Bundle bundleRes;// 获取参数
	private ImageLoader imgLoader;
	private TextView title_text;// 产品名称
	private ImageView title_img;// 产品图片
	private MyFlowLayout flow_tags_layout;// 套餐分类列表
	private TextView txt_count;// 产品数量
	private TextView text_phone;// 手机号码

	private TextView text_date;// 预订日期：
	private TextView text_Packages;// 预订的产品名称
	private TextView txt_packages_price;// 套餐单价*数量
	private TextView details_price;// 账单详情中的：总价
	private TextView text_totalPricee;// 实付
	private TextView details_youhui;// 账单详情中的：优惠
	private TextView text_order_minus;// 促销的金额
	private TextView textView_sdlj;// 促销的名称
	private TextView text_name;// 姓名
	private TextView order_tips;// 备注
	private TextView couponsTextView;// 选择的代金券

	/**
	 * Quantity sent with every quote and with the order. changeCount and the package click handler
	 * keep it in step with txt_count, and changeCount holds it between 1 and MaxCount.
	 */
	private int rCount = 1;// 预定数量
	/**
	 * Id of the selected package. 0 means none is chosen: changeDateSetPage then sends no quote
	 * request, and the buy button shows a prompt instead of submitting.
	 */
	private int productItemIdTemp = 0;// 套餐ID

	/**
	 * Promotion id for quote requests. Only a value above zero adds the discounts JSON to the
	 * request.
	 */
	private int discountId = 0;

	/**
	 * Type label written into both the quote JSON and the order JSON, paired with discountId in
	 * the quote and with couponId in the order.
	 */
	private String discountType = "COUPON";
	private String productType;// 产品类型
	private PreferencesOperate preferencesOperate;// sp工具类
	private RelativeLayout rl_price_details;// 账单详情

	private List<CheckBox> checklist = new ArrayList<CheckBox>();

	private ImageView btn_minus;// 减按钮
	private ImageView btn_plus;// 加按钮

	/**
	 * Upper bound for rCount. Choosing a package replaces it with that package's stock, so 100
	 * applies only until then.
	 */
	private int MaxCount = 100;// 最大预定数量

	private Product product;

	private CustomDialog customDialog;// 日期选择器

	/**
	 * Coupon id sent with the order, where -1 means no coupon and only values above zero are sent.
	 * Each quote resets it, and initCoupons or the coupon list result then sets it.
	 */
	private int couponId = -1;

	private ArrayList<Coupon> coupons;

	private ArrayList<Discounts> discounts;

	private BuyNowOrder buyNowOrder;
	/**
	 * Face value of the highest-valued coupon, as found by initCoupons.
	 */
	private BigDecimal bigestCoupons;

	/**
	 * Date string last sent with a quote. Submitting the order reuses it as is and does not read
	 * the screen again.
	 */
	private String date;

	/**
	 * Position of the chosen coupon in coupons, with -1 meaning none. It is passed to the coupon
	 * list screen and read back from its result.
	 */
	private int selIndex = -1;

	private final static int REQUEST_CODE = 1;// 选择代金券返回

	/**
	 * 初始化页面：
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_now);

		preferencesOperate = new PreferencesOperate(this);
		initView();

		initData();

		initCalendarDialog();

		changeDateSetPage();

	}

	private void initView() {
		bundleRes = new Bundle();
		imgLoader = new ImageLoader(this, R.drawable.jingqu);

		title_text = (TextView) findViewById(R.id.title_text);// 产品名称
		title_img = (ImageView) findViewById(R.id.title_img);// 产品图片
		flow_tags_layout = (MyFlowLayout) findViewById(R.id.flow_tags_layout);// 套餐分类列表
		txt_count = (TextView) findViewById(R.id.txt_count);// 产品数量
		text_phone = (TextView) findViewById(R.id.text_phone);// 手机号码

		text_date = (TextView) findViewById(R.id.text_date);// 预订日期：
		text_Packages = (TextView) findViewById(R.id.text_Packages);// 预订的产品
		txt_packages_price = (TextView) findViewById(R.id.txt_packages_price);// 套餐单价*数量
		details_price = (TextView) findViewById(R.id.details_price);// 账单详情中的：总价
		text_totalPricee = (TextView) findViewById(R.id.text_totalPricee);// 实付
		details_youhui = (TextView) findViewById(R.id.details_youhui);// 账单详情中的：优惠
		text_order_minus = (TextView) findViewById(R.id.text_order_minus);// 促销的金额
		text_name = (TextView) findViewById(R.id.text_name);// 姓名
		order_tips = (TextView) findViewById(R.id.order_tips);// 备注
		couponsTextView = (TextView) findViewById(R.id.txt_coupons_price);// 选择的代金券
		rl_price_details = (RelativeLayout) findViewById(R.id.rl_price_details);// 账单详情
		btn_minus = (ImageView) findViewById(R.id.btn_minus);
		// The count starts at 1, so the minus button starts grey. changeCount turns it black
		// again.
		btn_minus.setImageResource(R.drawable.buy_jian_gray);

		btn_plus = (ImageView) findViewById(R.id.btn_plus);
		textView_sdlj = (TextView) findViewById(R.id.txt_sdlj);
	}

	/**
	 * Preselects the highest-valued coupon and recomputes the discount and payable amount shown.
	 * It needs a non-empty coupons list and a set buyNowOrder, and the quote callback provides
	 * both before calling it.
	 */
	private void initCoupons() {
		// 比较出面值最大的代金券
		bigestCoupons = coupons.get(0).getValue();
		int bigestIndex = 0;
		for (int i = 0; i < coupons.size(); i++) {
			// The comparison is strict, so the first of equal values wins. For example, values 5,
			// 10, 10 pick index 1.
			if (bigestCoupons.compareTo(coupons.get(i).getValue()) < 0) {
				bigestCoupons = coupons.get(i).getValue();
				bigestIndex = i;
			}
		}
		selIndex = bigestIndex;
		coupons.get(bigestIndex).setChecked(true);
		couponId = coupons.get(bigestIndex).getCouponId();
		// 显示出面值最大的代金券和名称
		couponsTextView.setText(bigestCoupons + "元" + coupons.get(selIndex).getTitle());

		// The discount shown adds the coupon to the first promotion only. For example, a coupon of
		// 10 and a promotion of 5 show 15.
		BigDecimal tempDiscount = bigestCoupons;
		if (discounts != null && discounts.size() > 0) {// 有促销时
			tempDiscount = bigestCoupons.add(new BigDecimal(discounts.get(0).getDiscountValue()));
		}

		// 计算出实付
		details_youhui.setText("￥" + tempDiscount);

		// Payable is computed here as the total minus the combined discount, and replaces the
		// server's customerPayFee on screen.
		BigDecimal total = new BigDecimal(buyNowOrder.getTotalPrice());
		BigDecimal real = total.subtract(tempDiscount);

		// Amounts at or below zero are shown as 0.01. For example, a total of 12 with a discount
		// of 15 gives -3, which is shown as 0.01.
		if (real.floatValue() <= 0.00f) {
			text_totalPricee.setText("实付：￥0.01");
		} else {
			text_totalPricee.setText("实付：￥" + real);
		}

	}

	/**
	 * Builds the date dialog once and limits selection to single dates from today through the
	 * product's end date. If the end date has already passed, the dialog field is cleared so the
	 * date row click shows nothing. A parse failure is only logged.
	 */
	@SuppressWarnings("deprecation")
	private void initCalendarDialog() {
		// 获取日历对象
		customDialog = CustomDialog.createLocationDialog(this, DialogFlag.CALENDAR.name());
		CalendarPickerView calendarView = (CalendarPickerView) customDialog.findViewById(R.id.calendarView);

		try {

			Date today = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date maxDate = sdf.parse(product.getEndDate());

			Calendar cal = Calendar.getInstance();
			cal.setTime(maxDate);
			// The picker's upper bound is exclusive, so one day is added to keep the end date
			// itself selectable.
			cal.add(Calendar.DAY_OF_MONTH, 1);

			if (cal.getTime().after(today)) {
				calendarView.init(today, cal.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE);
			} else {
				customDialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each pick writes the chosen date into the date text, closes the dialog and asks for a
		// new quote.
		calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateSelected(Date date) {
				// This must match the format that changeDateSetPage converts: yyyy年MM月dd日 becomes
				// yyyy-MM-dd.
				SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
				text_date.setText(df.format(date));
				customDialog.cancel();
				changeDateSetPage();
			}

			@Override
			public void onDateUnselected(Date date) {

			}
		});

	}

	/**
	 * 初始化数据：
	 */
	private void initData() {
		// The launching Intent must carry a serializable Product under the key product.
		product = (Product) this.getIntent().getExtras().getSerializable("product");// 获取传过来的product类，赋值给变量product
		productType = product.getProductType().name();
		/**
		 * 设置预订时间的初始值
		 */
		try {
			// Defaults the date to tomorrow so a quote can be requested before the user picks a
			// date.
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			text_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime()));
		} catch (Exception e) {

		}

		// 1.获取产品所有套餐的值，赋值给产品套餐list
		ArrayList<ProductsItem> productsItems = product.getProductItemList();
		// Prefills the phone number from the registration number stored in preferences.
		text_phone.setText(preferencesOperate.readString("regTel"));// 获取自己的手机号码

		title_text.setText(product.getProductName());// 将产品名称赋值给景点名称：
		imgLoader.loadImage(product.getPictureUrl(), title_img, true, false, true);// 加载产品图片
		// Shows the minimum price until the first quote replaces it.
		text_totalPricee.setText("实付:  ¥" + product.getMinPrice());

		/** 产品不能选日期时 **/
		if (DateRule.NONE.equals(product.getDepartureDateRule())) {
			findViewById(R.id.rl_date).setVisibility(View.GONE);
		} else if (DateRule.SELECT.equals(product.getDepartureDateRule())) {// 能选日期
			findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
			text_date.setVisibility(View.VISIBLE);
			findViewById(R.id.icon_book).setVisibility(View.GONE);
		} else if (DateRule.BOOK.equals(product.getDepartureDateRule())) {// 能预订
			findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
			text_date.setVisibility(View.GONE);
			findViewById(R.id.icon_book).setVisibility(View.VISIBLE);
		}

		// 2.如果有品类的话：
		if (productsItems != null) {
			for (int i = 0; i < productsItems.size(); i++) {
				CheckBox tagtv = (CheckBox) this.getLayoutInflater().inflate(R.layout.layout_buynow_packages, null);// 加载套餐选项布局
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, SystemUtils.dip2px(this, 10), SystemUtils.dip2px(this, 10));// 布局匹配的格式
				tagtv.setLayoutParams(layoutParams);

				tagtv.setText(productsItems.get(i).getItemName());// 套餐列表的名称：

				int packageCout = Integer.parseInt(productsItems.get(i).getStock());
				// Tag layout read elsewhere: [0] is the position in checklist, [1] the package id
				// and [2] the stock. For example, a third package with id 57 and stock 4 gives {2,
				// 57, 4}.
				int[] tag = { i, productsItems.get(i).getProductItemId(), packageCout };
				tagtv.setTag(tag);// 存放：索引、套餐ID、可用数量

				// Sold-out packages get grey text and no listener. They are still added to
				// checklist so that tag positions match list indexes.
				if (packageCout <= 0) {// 如果可预订数量小于1的话，设置不可用
					tagtv.setTextColor(0xff999999);
					tagtv.setClickable(false);
				} else {

					tagtv.setOnClickListener(new View.OnClickListener() {// 点击事件，用于选择不同的套餐的时候：
								// 1.设置选中套餐的样式，其余的样式设置为默认
								// 2.加载页面信息
								// 3.设置全局参数：productId,rCount，packageCount
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_CATEGORY_ITEM_CLICK.name());
									// Plus may have been disabled at the previous package's cap,
									// so picking a package makes it clickable again.
									btn_plus.setClickable(true);
									CheckBox thisCheck = (CheckBox) v;

									// The box toggles before onClick runs, so checked means it was
									// just selected. Unchecking the current choice is undone in
									// the else branch, so one package stays selected.
									if (thisCheck.isChecked()) {
										int index = ((int[]) v.getTag())[0];
										productItemIdTemp = ((int[]) v.getTag())[1];// 设置产品id
										// Works like a radio group: every other box is unchecked.
										for (int j = 0; j < checklist.size(); j++) {
											if (j != index) {
												checklist.get(j).setChecked(false);
											}
										}

										// The quantity is clamped to the new stock. For example, a
										// count of 5 on a package with stock 3 drops to 3.
										MaxCount = ((int[]) v.getTag())[2];// 设置最大套餐数量
										int inputCount = Integer.parseInt(txt_count.getText().toString());
										if (MaxCount < inputCount) {// 输入的数量比最大套餐数量大 输入的数量重置为最大套餐数量
											txt_count.setText("" + MaxCount);
											rCount = MaxCount;
										}

										changeDateSetPage();

									} else {
										thisCheck.setChecked(true);
									}

								}
							});
				}

				checklist.add(tagtv);
				flow_tags_layout.addView(tagtv);

			}
			// The first package is selected automatically only when it is in stock. Otherwise
			// nothing is selected and no quote is sent until the user picks a package.
			if (productsItems.size() >= 1 && ((int[]) checklist.get(0).getTag())[2] > 0) {// 默认选择第一套餐
				checklist.get(0).setChecked(true);
				productItemIdTemp = ((int[]) checklist.get(0).getTag())[1];// 设置产品id

				MaxCount = ((int[]) checklist.get(0).getTag())[2];// 设置最大套餐数量
				// onCreate also calls changeDateSetPage after this, so start-up sends two quote
				// requests when a package is preselected.
				changeDateSetPage();

			}

		}

	}

	/**
	 * 3.加载预订产品订单信息的方法
	 */
	private void changeDateSetPage() {

		if (productItemIdTemp > 0) {
			String discountsTmp = "";
			// With no positive discountId, an empty string is sent as discounts.
			if (discountId > 0) {
				try {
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

			// Specialty products send an empty date. Other products turn the displayed date into
			// yyyy-MM-dd by replacing the year and month characters with dashes and dropping the
			// day character.
			if (!ProductType.SPECIALTY_PRODUCT.name().equals(productType)) {

				date = text_date.getText().toString().replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "");
			} else {
				date = "";
			}
			requestDataApi.getProductOrderMake(productItemIdTemp, rCount, date, discountsTmp, new ApiCallBack() {

				@Override
				public void completed(String result) {
					Gson gson = new Gson();
					// Reading the response assumes it has both order and availableDiscount.
					// coupons and discounts are null-checked before use.
					BuyNowOrderMake order = gson.fromJson(result, BuyNowOrderMake.class);
					buyNowOrder = order.getOrder();
					coupons = order.getAvailableDiscount().getCoupons();
					discounts = order.getDiscounts();

					// Only the first order item is shown, with the local count as the multiplier.
					if (buyNowOrder.getOrderItems().size() > 0) {
						text_Packages.setText(buyNowOrder.getOrderItems().get(0).getItemName());
						txt_packages_price
								.setText("¥" + buyNowOrder.getOrderItems().get(0).getItemPrice() + "*" + rCount);
					}

					// 总价
					details_price.setText("¥" + buyNowOrder.getTotalPrice());

					// 有促销的时候
					if (discounts != null && discounts.size() > 0) {
						textView_sdlj.setVisibility(View.VISIBLE);
						text_order_minus.setVisibility(View.VISIBLE);
						text_order_minus.setText("- ¥" + discounts.get(0).getDiscountValue());
						textView_sdlj.setText(discounts.get(0).getDiscountName());
						details_youhui.setText("￥" + discounts.get(0).getDiscountValue());// 优惠
					} else {
						details_youhui.setText("￥0");
						textView_sdlj.setVisibility(View.GONE);
						text_order_minus.setVisibility(View.GONE);
					}

					// 实付
					text_totalPricee.setText("实付:  ¥" + buyNowOrder.getCustomerPayFee().toString());

					// A coupon picked for an earlier quote does not carry over to this one.
					couponId = -1;
					// Shown when no coupon applies. initCoupons replaces it when there are
					// coupons.
					couponsTextView.setText("无可用代金券");
					// 如果有代金券的话:
					if (coupons != null && coupons.size() > 0) {
						initCoupons();
					}
				}

				@Override
				public void failed(int code, String message) {

				}
			});

		}

	}

	/**
	 * 4.创建一个预订订单
	 */
	private void productOrderSumit() {
		// Submits the order with the package, count and date used by the last quote, plus the
		// contact fields as currently shown. JSON errors are caught and logged, and the failure
		// callback is empty.
		try {

			RequestDataApi requestDataApi = new RequestDataApiImpl(this);
			String contactName = text_name.getText().toString();
			String contactMobile = text_phone.getText().toString();
			String remark = order_tips.getText().toString();
			String discount = null;
			// Coupon JSON is sent only for a positive couponId. Otherwise discount stays null.
			if (couponId > 0) {

				JSONObject discountObj = new JSONObject();
				discountObj.put("discountType", discountType);
				discountObj.put("discountId", couponId);
				discount = discountObj.toString();

			}

			requestDataApi.productOrderSubmit(productItemIdTemp, rCount, date, contactName, contactMobile, remark,
					discount, new ApiCallBack() {

						@Override
						public void completed(String result) {
							try {
								JSONObject object = new JSONObject(result);
								int orderId = object.optInt("orderId");
								String customerPayFee = object.optString("customerPayFee");
								String orderName = object.optString("orderName");
								// optInt returns 0 when orderId is absent, so only a positive id
								// opens the payment screen with the id, name and fee.
								if (orderId > 0) {
									Intent intent = new Intent(BuyNowActivity.this, ProductPayActivity.class);
									intent.putExtra("orderId", orderId);
									intent.putExtra("orderName", orderName);
									intent.putExtra("customerPayFee", customerPayFee);
									startActivity(intent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void failed(int code, String message) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches clicks by view id. Each branch logs an analytics event before acting.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:// 返回按钮
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_BACK_CLICK.name());
			finish();
			break;
		case R.id.btn_minus:
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_NUMBER_MINUS_CLICK.name());
			changeCount("minus");
			break;
		case R.id.btn_plus:
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_NUMBER_PLUS_CLICK.name());
			changeCount("plus");
			break;

		// 预订日期 的跳转：
		case R.id.rl_date:
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_START_DATE_CLICK.name());

			// Only SELECT-rule products open the picker, and only while the dialog exists.
			if (DateRule.SELECT.equals(product.getDepartureDateRule())) {
				if (customDialog != null) {
					customDialog.show();
				}

			}
			break;

		// 代金券
		case R.id.coupons_layout:
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_SELECT_COUPONS_CLICK.name());

			// Opens the coupon list only when the last quote returned coupons, passing the list
			// and the current selection. The choice comes back through onActivityResult.
			if (coupons != null && coupons.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("flag", "SEL_COUPONS");
				bundle.putInt("selIndex", selIndex);
				bundle.putSerializable("couponList", coupons);
				Intent intent = new Intent();
				intent.setClass(BuyNowActivity.this, CouponsListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);// 获取选中的代金券
			}

			break;

		// 实付：
		case R.id.text_totalPricee:
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_AMOUNT_CLICK.name());
			Drawable drawable1 = getResources().getDrawable(R.drawable.buynow_triangle_up);
			Drawable drawable2 = getResources().getDrawable(R.drawable.buynow_triangle_down);

			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());

			// Toggles the bill details and swaps the arrow icon: up while hidden, down while
			// shown.
			if (rl_price_details.getVisibility() == View.VISIBLE) {
				rl_price_details.setVisibility(View.GONE);
				text_totalPricee.setCompoundDrawables(null, null, drawable1, null);
			} else {
				rl_price_details.setVisibility(View.VISIBLE);
				text_totalPricee.setCompoundDrawables(null, null, drawable2, null);
			}
			break;
		// --------------------------------------------------------------------
		// 预订产品
		// --------------------------------------------------------------------

		case R.id.btn_buy_now:// 预定跳转：
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_DIRECT_BUG_CLICK.name());
			// Checks run in order, and the first failure shows a toast and stops. Travel products
			// need a date that differs from the prompt text, and every product needs an
			// 11-character phone number and a selected package.
			if (ProductType.TOURISM_PRODUCT.name().equals(productType)) {
				if (text_date.getText().toString().equals("请选择出行日期")) {
					Toast.makeText(this, "请选择出行日期", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (text_phone.getText().toString().trim().length() != 11) {
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (productItemIdTemp <= 0) {
				Toast.makeText(this, "请选择产品类型", Toast.LENGTH_SHORT).show();
				break;
			}
			productOrderSumit();
			break;

		// 预订条款：
		case R.id.agreement2:
			MobclickAgent.onEvent(BuyNowActivity.this, YoumengEvents.PRODUCT_BUY_ZLT_AGREEMENT_CLICK.name());
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", Constant.API_ENDPOINT + "/agreement");
			intent.putExtra("title", "住两天预订条款");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Applies the choice from the coupon list. The result carries couponId, couponValue, selIndex
	 * and couponList. The payable amount is recomputed here from the last quote's total, minus the
	 * coupon and the first promotion.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 使用代金券之后页面的变化：
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

			couponId = data.getIntExtra("couponId", -1);
			String value = data.getStringExtra("couponValue");

			// couponValue is parsed before selIndex is checked, so the result must carry a numeric
			// string even when no coupon is chosen.
			BigDecimal couponValue = new BigDecimal(value);

			BigDecimal total = new BigDecimal(buyNowOrder.getTotalPrice());
			BigDecimal real = total.subtract(couponValue);

			// 页面列表的赋值：
			@SuppressWarnings("unchecked")
			ArrayList<Coupon> temps = (ArrayList<Coupon>) data.getSerializableExtra("couponList");
			// The list is refilled in place, so coupons keeps the same object. An empty or missing
			// list leaves the old entries.
			if (temps != null && temps.size() > 0) {
				coupons.clear();
				coupons.addAll(temps);
			}
			BigDecimal firstDiscount = null;
			if (discounts != null && discounts.size() > 0) {
				firstDiscount = new BigDecimal(discounts.get(0).getDiscountValue());
				real = real.subtract(firstDiscount);
			}

			selIndex = data.getIntExtra("selIndex", -1);
			// selIndex -1 means no coupon, so the figures use only the promotion. For example, a
			// total of 100 with a promotion of 5 shows 95.
			if (selIndex == -1) {
				couponsTextView.setText("不使用代金券");

				// intValue drops the fraction, so a promotion such as 0.5 counts as none here and
				// the discount shows as 0.
				if (firstDiscount != null && firstDiscount.intValue() > 0) {
					details_youhui.setText("￥" + firstDiscount);
				} else {
					details_youhui.setText("￥0");
				}
				if (firstDiscount != null) {
					text_totalPricee.setText("实付：￥" + total.subtract(firstDiscount));
				} else {
					text_totalPricee.setText("实付：￥" + total);
				}

			} else {
				couponsTextView.setText(value + "元" + coupons.get(selIndex).getTitle());
				if (firstDiscount != null && firstDiscount.intValue() > 0) {

					details_youhui.setText("￥" + couponValue.add(firstDiscount));

				} else {
					details_youhui.setText("￥" + value);
				}

				// Uses the same 0.01 floor as initCoupons. For example, a total of 20 with a
				// coupon of 15 and a promotion of 10 gives -5, which is shown as 0.01.
				if (real.floatValue() <= 0.00f) {
					text_totalPricee.setText("实付：￥0.01");
				} else {
					text_totalPricee.setText("实付：￥" + real);
				}
			}

		}

	}

	/**
	 * 当点击增加和减少时改变数量
	 *
	 */
	private void changeCount(String op) {
		// Reads the count back from the text, steps it by one within 1..MaxCount, updates the
		// buttons and asks for a new quote.
		rCount = Integer.parseInt(txt_count.getText().toString());
		if (op.equals("minus")) {
			if (rCount > 1) {
				rCount--;
			}
		} else {
			if (rCount < MaxCount) {
				rCount++;
			}
		}

		// 判断加减之后的出发按钮的可用性:
		if (rCount == 1) {// 减法按钮的可用性
			btn_minus.setImageResource(R.drawable.buy_jian_gray);
			btn_minus.setClickable(false);
		} else {
			btn_minus.setImageResource(R.drawable.buy_jian_black);
			btn_minus.setClickable(true);
		}
		// At the cap the plus button stops taking clicks but keeps its current image.
		if (rCount >= MaxCount) {// 加法按钮的可用性
			btn_plus.setClickable(false);
		} else {
			btn_plus.setImageResource(R.drawable.buy_add_black);
			btn_plus.setClickable(true);
		}

		txt_count.setText(String.valueOf(rCount));// 设置数量
		// Every press sends a new quote, because the price and discounts depend on the quantity.
		changeDateSetPage();// 修改页面：总价，数量*单价，优惠

	}
}
