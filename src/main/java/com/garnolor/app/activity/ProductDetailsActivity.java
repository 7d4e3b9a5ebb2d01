/*
 * Shows one product's details page. The product id arrives as an intent extra, initView binds the
 * views, and getProductDetails fetches the product and fills the header, price, guarantee,
 * merchant, tips and tab content once the response parses. The parsed Product and the three tab
 * lists stay in fields, and onClick reuses them. The buy button opens a purchase screen chosen by
 * product type, and each tab tap rebuilds the one shared content container through initDetails.
 * Tips and tab content arrive as JSON arrays of typed items embedded as strings in the product,
 * and are drawn as titles, notes or photos.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.beam.Product;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.ProductType;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends BaseFragmentActivity {
	/**
	 * Read from preferences at creation and read again when buy is tapped, so a login made on
	 * another screen in the meantime is picked up.
	 */
	private String token;
	private PreferencesOperate preferencesOperate;
	private ImageLoader imgLoader;
	private ImageView head_image;
	/**
	 * One list per content tab, parsed from the product's describe, cost and notice strings; all
	 * three stay null until the details response has been handled.
	 */
	private ArrayList<TravelsItem> details_tab_list,cost_tab_list,notice_tab_list;
	private int productId;
	/**
	 * Null until the details response parses; the buy button checks it before putting it in the
	 * bundle.
	 */
	private Product product;
	private TextView text_theme,text_price,text_discount,text_relPrice,text_txtSold,text_location;
	private TextView keyReturn,ensureReturn,keyOrder,ensureOrder;
	private ImageView merchantPic;
	private TextView merchantName, serviceTel, serviceTime;
	private LinearLayout linearLayout_details_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);

		preferencesOperate = new PreferencesOperate(this);
		token = preferencesOperate.readString("token");
		
		// initView must run before the request, because it reads productId from the intent and
		// binds every view the response callback writes into.
		initView();	
		getProductDetails();
	}
	
	private LinearLayout tipsLayout;

	private void initView() {
		// A missing extra yields 0, and that id is still sent with the details request.
		productId = getIntent().getIntExtra("productId", 0);
		imgLoader = new ImageLoader(this,R.drawable.jingqu);
		head_image = (ImageView) findViewById(R.id.head_image);
		int width = SystemUtils.getScreenWidth(this);
		ViewGroup.LayoutParams para = head_image.getLayoutParams();
		// Keeps the header at a 5:3 ratio to the screen width, for example 1080 px wide gives 1080
		// * 3 / 5 = 648 px tall.
		para.height = width * 3 / 5;
		para.width = width;
		head_image.setLayoutParams(para);
		text_theme = (TextView) findViewById(R.id.text_theme); 
		text_price = (TextView) findViewById(R.id.price);
		text_discount = (TextView) findViewById(R.id.text_discount);
		text_relPrice = (TextView) findViewById(R.id.text_relPrice);
		text_txtSold = (TextView) findViewById(R.id.text_txtSold);
		text_location = (TextView) findViewById(R.id.text_location);
		linearLayout_details_list = (LinearLayout) findViewById(R.id.details_list);
		
		keyReturn = (TextView) findViewById(R.id.key_return); 
		ensureReturn = (TextView) findViewById(R.id.ensure_return);
		keyOrder = (TextView) findViewById(R.id.key_order);
		ensureOrder = (TextView) findViewById(R.id.ensure_order);
		
		tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
		merchantPic = (ImageView) findViewById(R.id.merchant_pic);
		merchantName = (TextView) findViewById(R.id.merchant_name);
		serviceTel = (TextView) findViewById(R.id.service_tel);
		serviceTime = (TextView) findViewById(R.id.service_time);
	}
	/**
	 * 获取商品详情
	 */
	private void getProductDetails(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getProductDetails(productId, new ApiCallBack() {
			
			// A failed request leaves every view with its layout defaults, and the tabs keep null
			// lists.
			@Override
			public void failed(int errorcode, String msg) {
				
			}
			
			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				product = gson.fromJson(result,Product.class);	
				// A response that parses to null skips all filling, so the tabs and buy button
				// behave as if nothing had loaded.
				if(product!=null){
					imgLoader.loadImage(product.getPictureUrl(), head_image, true, false, true);
					text_theme.setText(product.getProductName());
					String price = "￥" + product.getMinPrice() + "起";
					SpannableString spanString = new SpannableString(price);
					AbsoluteSizeSpan span = new AbsoluteSizeSpan(SystemUtils.dip2px(ProductDetailsActivity.this, 12));
					AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(SystemUtils.dip2px(ProductDetailsActivity.this, 12));
					// Only the first character (the currency sign) and the last character are set
					// to 12 dp, which leaves the number at the view's own size; for example a
					// minimum price of 199 gives a six-character string, spans 0 to 1 and 5 to 6.
					spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(span2, price.length() - 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text_price.setText(spanString);
					text_discount.setText(product.getDiscountDesc());
					text_relPrice.setText(product.getOriginalPrice());
					// setFlags replaces the whole flag set, so the original price keeps only
					// strike-through and anti-aliasing.
					text_relPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
					text_txtSold.setText("已售" + String.valueOf(product.getSales()) + "单");
					text_location.setText(product.getDestination());
					
					// Both guarantee rows are filled only when there are at least two entries;
					// only the first two are shown, and with fewer the rows keep their layout
					// text.
					if (product.getGuaranteeInfo() != null && product.getGuaranteeInfo().size() > 1) {
						keyReturn.setText(product.getGuaranteeInfo().get(0).getKey());
						ensureReturn.setText(product.getGuaranteeInfo().get(0).getValue());
						keyOrder.setText(product.getGuaranteeInfo().get(1).getKey());
						ensureOrder.setText(product.getGuaranteeInfo().get(1).getValue());
					}
					
					imgLoader.loadImage(product.getMerchantInfo().getHotelPicture(), merchantPic, true, false, true);
					merchantName.setText(product.getMerchantInfo().getHotelName());
					SpannableString spannable1 = new SpannableString("客服电话：" + product.getMerchantInfo().getCustomerServiceTel());
					// One grey span is set on both strings and covers their first five characters,
					// the label before the colon, so the value keeps the view's own colour.
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff666666);
					spannable1.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					serviceTel.setText(spannable1);
					SpannableString spannable2 = new SpannableString("服务时间：" + product.getMerchantInfo().getServiceTime());
					spannable2.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					serviceTime.setText(spannable2);
					
					// The tips block is shown only when the summary parses to a non-empty list;
					// otherwise it is removed from the layout entirely.
					List<TravelsItem> tipList = gson.fromJson(product.getSummaryInfo(),new TypeToken<ArrayList<TravelsItem>>(){}.getType());
					if(tipList != null && tipList.size() > 0){
						tipsLayout.setVisibility(View.VISIBLE);
						initTips(tipList);
					}else{
						tipsLayout.setVisibility(View.GONE);
					}
					
					// All three tab lists are parsed once here, so later tab taps redraw from
					// memory without another request.
					details_tab_list = gson.fromJson(product.getDescribe(),new TypeToken<ArrayList<TravelsItem>>(){}.getType());
					cost_tab_list = gson.fromJson(product.getCost(),new TypeToken<ArrayList<TravelsItem>>(){}.getType());
					notice_tab_list = gson.fromJson(product.getNotice(),new TypeToken<ArrayList<TravelsItem>>(){}.getType());
					
					// The details tab is the default after load, matching the selection state set
					// on the three tab views.
					initDetails(details_tab_list);
					findViewById(R.id.details_tab).setSelected(true);
					findViewById(R.id.cost_tab).setSelected(false);
					findViewById(R.id.notice_tab).setSelected(false);
				}
			}
		});
	}
	/**
	 * Rebuilds the tips block from scratch; titles get a 15 dp bottom margin and notes none, and
	 * any other item type is skipped. An exception is caught and printed, which keeps the views
	 * already added and drops the rest.
	 */
	private void initTips(List<TravelsItem> tipList){
		try {
			tipsLayout.removeAllViews();
			String itemType;
			for (int i = 0; i < tipList.size(); i++) {
				itemType = tipList.get(i).getType().name();
				if("TITLE".equals(itemType)){
					TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_title_text, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(this, 15));
					textView.setLayoutParams(layoutParams);
					textView.setText(tipList.get(i).getContent());
					tipsLayout.addView(textView);
				}
				if("NOTE".equals(itemType)){
					TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_note_text2, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(layoutParams);
					textView.setText(tipList.get(i).getContent());
					tipsLayout.addView(textView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Dispatches taps by view id; taps on ids not listed here do nothing.
	 */
	public void onClick(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_DETAILS_BACK_CLICK.name());
			finish();
			break;
		case R.id.btn_buy_now:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_DETAILS_DIRECT_PAY_CLICK.name());
			// Read again at tap time rather than relying on the value from onCreate.
			token = preferencesOperate.readString("token");
			// An empty token means no login, and the login screen opens without the product. Until
			// the product has loaded, the tap does nothing.
			if (token.equals("")) {
				openActivity(LoginActivity.class, bundle);
			} else if (product != null) {
				bundle.putSerializable("product", product);
				// The product type picks the purchase screen; a type matching neither constant
				// opens nothing.
				if (ProductType.TOURISM_PRODUCT.equals(product.getProductType())) {
					openActivity(BuyNowActivity.class, bundle);
				}
				if (ProductType.SPECIALTY_PRODUCT.equals(product.getProductType())) {
					openActivity(BuySomePoundsActivity.class, bundle);
				}
			}
			break;
		case R.id.share:
			share();
			break;
		case R.id.details_tab:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_DETAILS_DETAILS_CLICK.name());
			// Each tab tap logs its event, redraws the shared container from that tab's list and
			// leaves exactly one tab selected. Before the product loads the list is null, and
			// initDetails catches the resulting exception, so the container ends up empty.
			initDetails(details_tab_list);
			findViewById(R.id.details_tab).setSelected(true);
			findViewById(R.id.cost_tab).setSelected(false);
			findViewById(R.id.notice_tab).setSelected(false);
			
			break;
		case R.id.cost_tab:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_DETAILS_FREE_CLICK.name());
			initDetails(cost_tab_list);
			findViewById(R.id.details_tab).setSelected(false);
			findViewById(R.id.cost_tab).setSelected(true);
			findViewById(R.id.notice_tab).setSelected(false);
			break;
		case R.id.notice_tab:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_DETAILS_NOTICE_CLICK.name());
			initDetails(notice_tab_list);
			findViewById(R.id.details_tab).setSelected(false);
			findViewById(R.id.cost_tab).setSelected(false);
			findViewById(R.id.notice_tab).setSelected(true);
			break;
		case R.id.text_zx:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_DETAILS_CUSTOMER_SERVICE_CLICK.name());
			// ACTION_CALL starts the call directly rather than opening the dialer, which needs the
			// call-phone permission granted.
			Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));  
	        startActivity(callIntent);
			break;
			default:
				break;
		}
	}
	/**
	 * 分享
	 */
	private void share() {
		MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_SHARE_CLICK.name());
		// A new fragment is created on every call, so isAdded is false at this check and the
		// dialog is shown; its arguments ask it to share a product by productId.
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		if (!shareDialogFragment.isAdded()) {
			Bundle bundle = new Bundle();
			bundle.putString("target", ShareTargetType.PRODUCT.name());
			bundle.putInt("targetId", productId);
			shareDialogFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");
		}

	}
	/**
	 * 设置内容
	 */
	private void initDetails(ArrayList<TravelsItem> listproductDetails) {
		try {
			int width = SystemUtils.getScreenWidth(this);
			// A local loader, built without the placeholder image, hides the field of the same
			// name inside this method.
			ImageLoader imgLoader = new ImageLoader(this);
			linearLayout_details_list.removeAllViews();
			String itemType;
			for (int i = 0; i < listproductDetails.size(); i++) {
				itemType = listproductDetails.get(i).getType().name();	
				if("NOTE".equals(itemType)){
					TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_note_text2, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Notes get 15 dp margins on both sides; titles have none, and photos span the
					// full screen width.
					layoutParams.setMargins(SystemUtils.dip2px(this, 15), 0, SystemUtils.dip2px(this, 15), 0);
					textView.setLayoutParams(layoutParams);
					textView.setText(listproductDetails.get(i).getContent());
					linearLayout_details_list.addView(textView);
				}
				if("PHOTO".equals(itemType)){
					ImageView imageView = new ImageView(this);
					int pictureWidth = listproductDetails.get(i).getInfo().getWidth();
					int pictureHeight = listproductDetails.get(i).getInfo().getHeight();
	
					LinearLayout.LayoutParams para;
					if(pictureWidth>0 && pictureHeight>0){
						// The image is scaled to screen width and keeps its aspect ratio: width
						// 1080 and a 800 x 600 picture give 1080 * 600 / 800 = 810 px. The
						// multiplication happens before the integer division.
						int currentHeight = width*pictureHeight/pictureWidth;
						para = new LinearLayout.LayoutParams(width, currentHeight);
					}
					else
					{
						// A missing or zero size falls back to wrapping the loaded image's height.
						para = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
					}
					para.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(para);
					String imagespath = listproductDetails.get(i).getContent();
					// Content that does not start with http loads nothing, but the empty image
					// view is still added with its layout params.
					if (imagespath.startsWith("http")) {
						imgLoader.loadImage(imagespath,imageView,false,false,false);
					}
					linearLayout_details_list.addView(imageView);
				}
				if("TITLE".equals(itemType)){
					TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_title_text, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, SystemUtils.dip2px(this, 10), 0, SystemUtils.dip2px(this, 10));
					textView.setLayoutParams(layoutParams);
					textView.setTextColor(getResources().getColor(R.color.gray));
					textView.setText(listproductDetails.get(i).getContent());
					Drawable left =  getResources().getDrawable(R.drawable.productrectangle);   
					// setCompoundDrawables draws with the bounds as given, so the bounds are set
					// to the drawable's own size first.
					left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
					textView.setCompoundDrawables(left, null, null, null);
					textView.setCompoundDrawablePadding(SystemUtils.dip2px(this, 15));
					linearLayout_details_list.addView(textView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
