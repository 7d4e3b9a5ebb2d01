/*
 * Builds the app's five-tab home screen and sends launch extras on to other screens. onCreate
 * warns when offline and reads flag and tab from the launch extras. It then checks for an
 * interrupted room search, builds the tabs in setupIntent and selects the start tab. After that it
 * opens a screen named by a hotelId extra or a JPush notification payload, and last asks the
 * server for a version check. Checking a bottom radio button calls onCheckedChanged, which
 * switches mHost to the matching index, so the bar and the tab host stay in step.
 */
package com.garnolor.app.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garnolor.app.R;
import com.garnolor.app.beam.ThemeDesc;
import com.garnolor.app.context.CheckStatus;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.NotifyType;
import com.garnolor.app.context.OrderState;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tabs and listens to its own radio buttons; the room-search dialogs share one click
 * listener and the customDialog field.
 */
public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private PreferencesOperate preferencesOperate;
	private RadioButton radioButton0;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	/**
	 * Index of the tab shown first, 0 to 4 for the five tabs; it comes from the "tab" extra and is
	 * 0 when that is absent.
	 */
	private int tab = 0;
	
	/**
	 * Holds the most recently created room-search dialog, so the shared click listener can close
	 * it.
	 */
	private CustomDialog customDialog;
	private TabHost mHost;
	/**
	 * After setupIntent this still holds the "me" tab intent.
	 */
	private Intent intent;
	/**
	 * Value of the "flag" extra, handed to the "me" tab's intent; null when the activity starts
	 * without extras.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Only a warning: onCreate carries on while offline, so the tabs are still built and the
		// requests below are still sent.
		boolean isConnect = SystemUtils.isNetworkConnected(this);

		if (!isConnect) {
			new AlertDialog.Builder(this)
					.setMessage("网络连接不可用，请检查您的网络设置")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
								}
							}).show();
		}
		preferencesOperate = new PreferencesOperate(this);
		// Written each time this activity is created, not only on the first launch.
		preferencesOperate.writeSharedPreferences("first_time", false);
		radioButton0 = (RadioButton) findViewById(R.id.radio_button0);
		radioButton0.setOnCheckedChangeListener(this);
		radioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		radioButton2.setOnCheckedChangeListener(this);
		radioButton3 = (RadioButton) findViewById(R.id.radio_button3);
		radioButton3.setOnCheckedChangeListener(this);
		radioButton4 = (RadioButton) findViewById(R.id.radio_button4);
		radioButton4.setOnCheckedChangeListener(this);

		// flag must be read before setupIntent, because the "me" tab intent copies it when it is
		// built.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
			tab = bundle.getInt("tab", 0);
		}
		/*
		 * 是否已找房(针对用户在查找房间期间退出了app的处理) 如果存在正在找房的订单,提示客户是否恢复
		 */
		hasFoundRoom();
		// hasFoundRoom only starts the request; its dialog buttons switch tabs through mHost,
		// which setupIntent creates here before any click can happen.
		setupIntent();
		// A tab outside 0 to 4 falls to the default case below, so no radio button is checked.
		mHost.setCurrentTab(tab);
		// Checking a button fires onCheckedChanged, which sets the same tab again, so for tabs 0,
		// 1 and 4 the click analytics event is also logged here.
		switch (tab) {
		case 0:
			radioButton0.setChecked(true);
			break;
		case 1:
			radioButton1.setChecked(true);
			break;
		case 2:
			radioButton2.setChecked(true);
			break;
		case 3:
			radioButton3.setChecked(true);
			break;
		case 4:
			radioButton4.setChecked(true);
			break;
		default:
			break;
		}

		if (getIntent().getExtras() != null) {
			String targetId = getIntent().getExtras().getString("hotelId");
		
			// A hotelId extra opens the hotel details on top of the tabs, and an empty string
			// opens nothing; for "42" the detail screen gets the int 42.
			if (targetId != null) {
				Intent it = new Intent(this, HotelDetailsActivity.class);
				Bundle bundle1 = new Bundle();
				if ((targetId != null) && (!targetId.equals(""))) {
					bundle1.putInt("hotelId", Integer.parseInt(targetId));
					it.putExtras(bundle1);
					startActivity(it);
				}
			}

			try {
				String extra = getIntent().getExtras().getString(
						JPushInterface.EXTRA_EXTRA);
				// The push extra is a JSON string; each notifyType test below is a separate if,
				// but a value can equal at most one enum name, so at most one branch runs.
				if (extra != null) {
					JSONObject extraObject = new JSONObject(extra);
					// optString returns "" when the key is missing, and "" matches no NotifyType
					// name, so nothing opens.
					String notifyType = extraObject.optString("notifyType");
					if (notifyType != null) {
						if (NotifyType.CouponSoonToExpire.name().equals(
								notifyType)) {
							Intent intent = new Intent();
							PreferencesOperate mPreferencesOperate = new PreferencesOperate(
									this);
							String token = mPreferencesOperate
									.readString("token");
							// Only an empty token counts as logged out; that user is sent to log
							// in instead of the coupon list.
							if ("".equals(token)) {
								intent.setClass(this, LoginActivity.class);
							} else {
								intent.setClass(this, CouponsListActivity.class);
							}
							startActivity(intent);
						}
						if (NotifyType.orderStatusChanged.name().equals(
								notifyType)) {

							// optInt gives 0 when OrderId is missing, so the details screen then
							// gets order 0.
							int orderId = extraObject.optInt("OrderId");
							String orderStatus = extraObject
									.optString("OrderStatus");

							Intent intent = new Intent(this,
									BookOrderDetailsActivity.class);
							// This reuses the launch extras bundle, so flag, tab and the push
							// extra are passed along with the order. A missing or unknown
							// OrderStatus becomes "" or an unmatched name; the order still opens,
							// without the state.
							try {
								bundle.putSerializable("orderState",
										OrderState.valueOf(orderStatus));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							bundle.putInt("OrderId", orderId);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						if (NotifyType.bookResponse.name()
								.equals(notifyType)) {
							// Checking the button switches the tab, so the bottom bar follows it.
							radioButton2.setChecked(true);
						}
						// The payload carries only the subject id, so the subject's type is
						// fetched first; the failed callback is empty, so on failure nothing
						// opens.
						if (NotifyType.showSubjectDetail.name()
								.equals(notifyType)) {
							final int subjectId = extraObject
									.optInt("subjectId");
							// subjectId travels as a string to the request and to each theme
							// screen; a missing key sends "0".
							RequestDataApi requestDataApi = new RequestDataApiImpl(
									this);
							requestDataApi.getThemeDesc(
									String.valueOf(subjectId),
									new ApiCallBack() {

										@Override
										public void completed(String result) {
											Intent intent = new Intent();
											Gson gson = new Gson();
											ThemeDesc theme = gson.fromJson(
													result, ThemeDesc.class);
											String subjectType = theme
													.getSubjectType();
											final String subjectLink = theme
													.getLinkUrl();
											Bundle bundle1 = new Bundle();
											if (ThemeType.SCENIC.name().equals(
													subjectType)) {
												// An unknown subjectType opens nothing, and so does a
												// LINK with an empty url.
												intent.setClass(
														MainActivity.this,
														ThemeScenicDetailsActivity.class);
												bundle1.putString("subjectId",
														String.valueOf(subjectId));
												intent.putExtras(bundle1);
												startActivity(intent);
											}
											if (ThemeType.HOTEL.name().equals(
													subjectType)) {
												intent.setClass(
														MainActivity.this,
														ThemeDescActivity.class);
												bundle1.putString("subjectId",
														String.valueOf(subjectId));
												intent.putExtras(bundle1);
												startActivity(intent);
											}
											if (ThemeType.PRODUCT.name().equals(
													subjectType)) {
												intent.setClass(
														MainActivity.this,
														ThemeProductActivity.class);
												bundle1.putString("subjectId",
														String.valueOf(subjectId));
												intent.putExtras(bundle1);
												startActivity(intent);
											}
											if (ThemeType.LINK.name().equals(
													subjectType)) {
												if ((subjectLink != null)
														&& (!subjectLink
																.equals(""))) {
													intent.setClass(
															MainActivity.this,
															WebActivity.class);
													intent.putExtra("url",
															subjectLink);
													startActivity(intent);
												}
											}
											if (ThemeType.MIXTURE.name().equals(
													subjectType)) {
												intent.setClass(
														MainActivity.this,
														ThemeMixActivity.class);
												bundle1.putString("subjectId",
														String.valueOf(subjectId));
												intent.putExtras(bundle1);
												startActivity(intent);
											}

										}

										@Override
										public void failed(int code,
												String message) {

										}

									});

						}
						if (NotifyType.showProductDetail.name()
								.equals(notifyType)) {
							int productId = extraObject.optInt("productId");
							// This branch and the next assign the intent field rather than a
							// local, replacing the "me" tab intent that the field held after
							// setupIntent.
							intent = new Intent(this,
									ProductDetailsActivity.class);
							intent.putExtra("productId", productId);
							startActivity(intent);
						}
						if (NotifyType.showBannerDetail.name().equals(
								notifyType)) {
							// contentPicture is used as the page url; a missing key gives "".
							String contentPicture = extraObject.optString("contentPicture");
							intent = new Intent(this, WebActivity.class);
							intent.putExtra("url", contentPicture);
							startActivity(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 友盟更新
		 */
		UmengUpdateAgent.setUpdateCheckConfig(false);
		getVersionToUpdate();

	}

	/* 是否已找房 */
	private void hasFoundRoom() {
		// Only a stored true flag triggers the server check; otherwise there is no request and no
		// dialog.
		boolean isFoundRoom = preferencesOperate.readBooleanDefaultFalse("isFoundRoom");
		if (isFoundRoom) {
			RequestDataApi requestDataApi = new RequestDataApiImpl(this);
			requestDataApi.isFoundRoom(new ApiCallBack() {

				@Override
				public void completed(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// FINDING_HOTEL offers to resume in the confirm dialog, NOT_FOUND offers
						// the coupon dialog, and any other status, including a missing one, shows
						// nothing.
						String checkStatus = jo.optString("checkStatus");
						if (CheckStatus.FINDING_HOTEL.name().equals(
								checkStatus)) {
							// The dialog flag chooses the layout, so the ids looked up here belong
							// to it; the coupon branch below looks up a different set of ids.
							customDialog = CustomDialog.createLocationDialog(MainActivity.this, DialogFlag.CONFIRM_DIALOG.name());
							TextView titletv = (TextView) customDialog.findViewById(R.id.title);
							TextView contenttv = (TextView) customDialog.findViewById(R.id.content);
							TextView cancletv = (TextView) customDialog.findViewById(R.id.cancle);
							TextView confirmtv = (TextView) customDialog.findViewById(R.id.confirm);
							titletv.setText("恢复订单");
							contenttv.setText("提示：有一个正在进行的订单，是否恢复？");
							cancletv.setOnClickListener(onClickListener);
							confirmtv.setOnClickListener(onClickListener);
							customDialog.show();
						}
						if (CheckStatus.NOT_FOUND.name().equals(checkStatus)) {
							customDialog = CustomDialog.createLocationDialog(MainActivity.this, DialogFlag.COUPON_FOUND_ROOM.name());
							TextView contenttv = (TextView) customDialog.findViewById(R.id.content2);
							TextView look = (TextView) customDialog.findViewById(R.id.look);
							TextView confirmtv = (TextView) customDialog.findViewById(R.id.re_fondRoom);
							// The span range 2 to 6 is end-exclusive, so it covers characters 2,
							// 3, 4 and 5, the four digits; they get 24 dip text (the true flag)
							// and an opaque color.
							SpannableString spannable = new SpannableString("立享1000元预订红包");
							spannable.setSpan(new AbsoluteSizeSpan(24, true), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ForegroundColorSpan span = new ForegroundColorSpan(0xFFFFB400);
							spannable.setSpan(span, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
							contenttv.setText(spannable);
							look.setOnClickListener(onClickListener);
							confirmtv.setOnClickListener(onClickListener);
							customDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failed(int code, String message) {

				}
			});
		}
	}

	/**
	 * Shared by both dialogs: confirm and cancle come from the resume dialog, look and re_fondRoom
	 * from the coupon dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm :
				// Setting both keeps the bar and the host in step; the checked change then sets
				// tab 2 again, which changes nothing.
				mHost.setCurrentTab(2);
				radioButton2.setChecked(true);
				break;
			case R.id.cancle:
				// Local search data is cleared before the server cancel is sent; both callbacks
				// are empty, so a failed cancel still leaves the local data cleared.
				SystemUtils.cancleFoundRoomClearData(MainActivity.this);
				RequestDataApi requestDataApi = new RequestDataApiImpl(MainActivity.this);
				requestDataApi.cancelFoundRoom(new ApiCallBack() {
							@Override
							public void completed(String result) {
								
							}

							@Override
							public void failed(int code, String message) {
								
							}
						});
				break;
			case R.id.look:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,CouponsListActivity.class);
				startActivity(intent);
				break;
			case R.id.re_fondRoom: 
				// Clears the old search before sending the user to the search tab at index 2 to
				// start a new one.
				SystemUtils.cancleFoundRoomClearData(MainActivity.this);
				mHost.setCurrentTab(2);
				radioButton2.setChecked(true);
				break;
			}
			// Runs after every branch and for any other id, closing whichever dialog customDialog
			// last held.
			customDialog.cancel();
		}
	};

	private void getVersionToUpdate() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getVersion(new ApiCallBack() {

			@Override
			public void completed(String result) {
				/* 可选更新时使用,更新前会提示 */
				if (result.equals("OPTIONAL_UPDATE")) {
					UmengUpdateAgent.update(MainActivity.this);
				}
				/* 强制更新使用.取消会关闭应用 */
				if (result.equals("MUST_UPDATE")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setTitle("重要更新");
					builder.setMessage("不更新可能导致重要功能无法使用");

					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									UmengUpdateAgent.update(MainActivity.this);
								}

							});
					// With setCancelable(false) the dialog can't be dismissed by back or by
					// touching outside it, so the only ways out are updating or finishing this
					// activity.
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									finish();
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	/**
	 * The order of addTab fixes the indexes 0 to 4 that setCurrentTab, the tab extra and
	 * onCheckedChanged use; FoundRoomActivity at index 2 is the tab the room-search dialogs switch
	 * to.
	 */
	private void setupIntent() {
		// The field is reassigned for each tab, and each spec takes the intent passed to
		// setContent at that moment, so the last value left behind is the "me" tab intent.
		intent = new Intent();
		mHost = this.getTabHost();
		/* 首页 */
		intent = new Intent(this, HomeNewActivity.class);
		TabHost.TabSpec tabSpec0 = mHost.newTabSpec("home");
		tabSpec0.setIndicator(getString(R.string.first_tab), getResources().getDrawable(R.drawable.ic_launcher));
		tabSpec0.setContent(intent);
		mHost.addTab(tabSpec0);

		/* 目的地 */
		intent = new Intent(this, SurroundingNewActivity.class);
		TabHost.TabSpec tabSpec1 = mHost.newTabSpec("search");
		tabSpec1.setIndicator(getString(R.string.second_tab), getResources().getDrawable(R.drawable.ic_launcher));
		tabSpec1.setContent(intent);
		mHost.addTab(tabSpec1);

		/* 找房 */
		intent = new Intent(this, FoundRoomActivity.class);
		TabHost.TabSpec tabSpec2 = mHost.newTabSpec("search_hotel");
		tabSpec2.setIndicator(getString(R.string.third_tab), getResources().getDrawable(R.drawable.ic_launcher));
		tabSpec2.setContent(intent);
		mHost.addTab(tabSpec2);

		/* 发现 */
		intent = new Intent(this, FindMoreActivity.class);
		TabHost.TabSpec tabSpec3 = mHost.newTabSpec("scenicSpot");
		tabSpec3.setIndicator(getString(R.string.forth_tab), getResources().getDrawable(R.drawable.ic_launcher));
		tabSpec3.setContent(intent);
		mHost.addTab(tabSpec3);

		/* 我的 */
		intent = new Intent(this, MeActivity.class);
		intent.putExtra("flag", flag);
		TabHost.TabSpec tabSpec4 = mHost.newTabSpec("myown");
		tabSpec4.setIndicator(getString(R.string.fifth_tab), getResources().getDrawable(R.drawable.ic_launcher));
		tabSpec4.setContent(intent);
		mHost.addTab(tabSpec4);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A button turning off also calls this, with isChecked false; only the newly checked
		// button selects a tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0: 
				mHost.setCurrentTab(0);
				 MobclickAgent.onEvent(this,
						 YoumengEvents.MAIN_TAB_HOME_CLICK.name());
				break;
			case R.id.radio_button1: 
				mHost.setCurrentTab(1);
				MobclickAgent.onEvent(this, YoumengEvents.MAIN_TAB_DESTINTION_CLICK.name());
				break;
			// Tabs 2 and 3 switch without logging an analytics event.
			case R.id.radio_button2:
				mHost.setCurrentTab(2);
				break;
			case R.id.radio_button3:
				mHost.setCurrentTab(3);
				break;
			case R.id.radio_button4: 
				MobclickAgent.onEvent(this, YoumengEvents.MAIN_TAB_ME_CLICK.name()); 
				mHost.setCurrentTab(4); 
				break;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track each time the screen
		// is shown.
		MobclickAgent.onResume(this);
	}

	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
}
