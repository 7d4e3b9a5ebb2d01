/*
 * Drives the settings screen: it checks the server for an app version status, reflects login state
 * and cache size each time the screen resumes, toggles push delivery, clears the cache, opens
 * feedback and about pages, and handles logout. The token read in onResume is shared state: an
 * empty token means logged out, and showCancelDialog uses it to choose between a logout
 * confirmation and the login screen. Confirming logout calls the server and then always runs the
 * local logout, which clears stored credentials, stops the found-room service and returns to the
 * main screen's first tab.
 */
package com.garnolor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.service.FoundRoomService;
import com.garnolor.app.utils.DataCleanManager;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CustomDialog;

public class SetActivity extends BaseActivity implements OnClickListener {

	private PreferencesOperate preferencesOperate;
	private TextView currentCache;
	private TextView userName;
	/**
	 * Refreshed on every onResume so returning from the login screen updates the view; an empty
	 * string means no user is logged in.
	 */
	private String token;
	private CheckBox pushSwitch;
	private TextView version;
	private String versionString;
	private TextView text_btn_cancel;

	private CustomDialog customDialog;//退出登录确认框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		preferencesOperate = new PreferencesOperate(SetActivity.this);
		userName = (TextView) findViewById(R.id.username);
		currentCache = (TextView) findViewById(R.id.current_cash);
		pushSwitch = (CheckBox) findViewById(R.id.push_switch);
		version = (TextView) findViewById(R.id.has_new_version);
		text_btn_cancel = (TextView) findViewById(R.id.text_btn_cancel);
		versionString = SystemUtils.getVersionName(this);
		// Turns off Umeng's own update check setting before the server-driven check below decides
		// whether to prompt.
		UmengUpdateAgent.setUpdateCheckConfig(false);
		getVersionToUpdate();
		
	}

	private void getVersionToUpdate(){

		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getVersion(new ApiCallBack() {
			
			@Override
			public void failed(int responseCode, String responseDesc) {
				
			}
			
			@Override
			public void completed(String result) {

				// The server answers with a status string: an optional update goes straight to the
				// Umeng update flow, a mandatory one asks first, and any other value is shown as
				// already up to date.
				if(result.equals("OPTIONAL_UPDATE")){
					UmengUpdateAgent.update(SetActivity.this);
				}else if(result.equals("MUST_UPDATE")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SetActivity.this);
					builder.setTitle("重要更新");
					builder.setMessage("不更新可能导致重要功能无法使用");
					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
									UmengUpdateAgent.update(SetActivity.this);
								}
							});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									// Declining a mandatory update also closes the settings
									// screen.
									finish();
								}
							});
					builder.create().show();
				}else{
					version.setText("(当前"+versionString+"版本,已是最新版本)");
					version.setTextColor(getResources().getColor(R.color.grey_999999));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取Token
		token = preferencesOperate.readString("token");
		if(!"".equals(token)){
			findViewById(R.id.login_text).setVisibility(View.GONE);
			userName.setVisibility(View.VISIBLE);
			
			String regTel = preferencesOperate.readString("regTel");
			// Masks the middle of the stored phone number, for example 13812345678 becomes
			// 138****5678; this assumes the stored value has at least 7 characters.
			String regName = regTel.substring(0, 3)+"****"+regTel.substring(7, regTel.length());
			userName.setText(regName);
			
			text_btn_cancel.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.login_text).setVisibility(View.VISIBLE);
			userName.setVisibility(View.GONE);
			
			text_btn_cancel.setVisibility(View.GONE);
		}
		try {
			String cacheSize = DataCleanManager.getTotalCacheSize(SetActivity.this);
			currentCache.setText("(当前缓存共有" + cacheSize + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is attached again on each resume, replacing the previous one; it only
		// reacts to user toggles and does not set the box's initial checked state.
		pushSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							JPushInterface.resumePush(getApplicationContext());
						} else {
							JPushInterface.stopPush(getApplicationContext());
						}
					}
				});
		
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.update_layout:
			// Turns on the automatic popup so a manual check always shows its result dialog.
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.forceUpdate(SetActivity.this);
			break;
		case R.id.account_layout:
			showCancelDialog();
			break;
		case R.id.btn_clear_cash:
			// The size is recomputed after clearing so the label shows what remains.
			DataCleanManager.clearAllCache(SetActivity.this);
			try {
				String cacheSize = DataCleanManager
						.getTotalCacheSize(SetActivity.this);
				currentCache.setText("(当前缓存共有" + cacheSize + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_to_suggestion:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.btn_to_about:
			intent = new Intent(SetActivity.this,WebActivity.class);
			intent.putExtra("url", Constant.API_ENDPOINT+"/about");
			intent.putExtra("title", "关于我们");
			intent.putExtra("hasAppVersion", true);
			startActivity(intent);
			break;
		case R.id.text_btn_cancel:
			showCancelDialog();
			break;

		default:
			break;
		}
	}
	private void showCancelDialog(){
		// Both the account row and the cancel button route here, so a logged-out user is sent to
		// login instead of seeing the dialog.
		if (!"".equals(token)) {
			customDialog = CustomDialog.createLocationDialog(SetActivity.this,DialogFlag.CONFIRM_DIALOG.name());
			TextView titletv = (TextView) customDialog.findViewById(R.id.title);
			TextView contenttv = (TextView) customDialog.findViewById(R.id.content);
			TextView cancletv = (TextView) customDialog.findViewById(R.id.cancle);
			TextView confirmtv = (TextView) customDialog.findViewById(R.id.confirm);
			
			titletv.setText("提示");
			contenttv.setText("确定要退出?");
			cancletv.setOnClickListener(onClickListener);
			confirmtv.setOnClickListener(onClickListener);
			customDialog.show();
		} else {
			openActivity(LoginActivity.class);
		}
	}
	
	private View.OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.confirm:
				// The dialog is not dismissed here; logout finishes the activity instead.
				performLogout();
				break;
			case R.id.cancle:
				customDialog.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Local logout runs whether the server call succeeds or fails, so the user is never left
	 * logged in on the device.
	 */
	private void performLogout(){
		
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.logout(new ApiCallBack() {
			
			@Override
			public void failed(int responseCode, String responseDesc) {

				logout();
			}
			
			@Override
			public void completed(String result) {

				logout();
			}
		});
	}

	private void logout() {
		Bundle bundle = new Bundle();
		bundle.putInt("tab", 0);
		Intent intent = new Intent();
		intent.setClass(SetActivity.this, MainActivity.class);
		intent.putExtras(bundle);
		// CLEAR_TOP drops the activities above an existing MainActivity, and tab 0 selects its
		// first tab.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		//清空偏好设置
		preferencesOperate.writeSharedPreferences("regTel","");
		preferencesOperate.writeSharedPreferences("token","");
		preferencesOperate.writeSharedPreferences("username","");
		
		//取消奇遇房
		SystemUtils.cancleFoundRoomClearData(SetActivity.this);
		Intent serIntent = new Intent(SetActivity.this,FoundRoomService.class);
		stopService(serIntent);
		finish();
	}
}
