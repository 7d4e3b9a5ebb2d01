/*
 * A settings screen with an about page, a manual update check and logout, logging a Umeng
 * analytics event for each tap. onCreate hides the logout row when no token is stored and asks the
 * server for the version status, which sets the update dot and the version label. Logout is a
 * chain of steps. The dialog's confirm button first cancels room finding on the server. On success
 * it calls the logout API, and whether that call succeeds or fails, logout() clears the stored
 * user data, stops FoundRoomService and returns to MainActivity's first tab.
 */
package com.garnolor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.service.FoundRoomService;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CustomDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView hasUpdate;
	private ImageView point;
	private RelativeLayout exit;

	private PreferencesOperate preferencesOperate;
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		hasUpdate = (TextView) findViewById(R.id.has_update);
		point = (ImageView) findViewById(R.id.point);
		exit = (RelativeLayout) findViewById(R.id.login_out_view);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		preferencesOperate = new PreferencesOperate(this);

		String token = preferencesOperate.readString("token");
		// Logout only applies to a signed-in user, so an empty stored token hides its row.
		if (token.equals("") || token == null) {
			exit.setVisibility(View.GONE);
		}

		// 从服务器获取版本信息
		getVersionToUpdate();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.BTN_BACK_SETTING_CLICK.name());
			finish();
			break;

		case R.id.about_our:
			MobclickAgent.onEvent(this, YoumengEvents.BTN_ABOUT_SETTING_CLICK.name());
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://mp.example/about");
			intent.putExtra("title", "关于我们");
			intent.putExtra("hasAppVersion", true);
			startActivity(intent);
			break;
		case R.id.update_layout:
			MobclickAgent.onEvent(this, YoumengEvents.BTN_VERSION_SETTING_CLICK.name());

			// Auto popup is turned on before forceUpdate so the manual check shows Umeng's own
			// update dialog.
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.forceUpdate(this);

			break;

		case R.id.login_out_view:
			MobclickAgent.onEvent(this, YoumengEvents.BTN_EXIT_SETTING_CLICK.name());
			// The dialog's title, text and both buttons are looked up inside the dialog after it
			// is created. Both buttons share onClickListener, which switches on the confirm and
			// cancle ids.
			customDialog = CustomDialog.createLocationDialog(this, DialogFlag.CONFIRM_DIALOG.name());
			TextView titletv = (TextView) customDialog.findViewById(R.id.title);
			TextView contenttv = (TextView) customDialog.findViewById(R.id.content);
			TextView cancletv = (TextView) customDialog.findViewById(R.id.cancle);
			TextView confirmtv = (TextView) customDialog.findViewById(R.id.confirm);
			titletv.setText("提示");
			contenttv.setText("确定要退出?");
			cancletv.setOnClickListener(onClickListener);
			confirmtv.setOnClickListener(onClickListener);
			customDialog.show();

			break;

		default:
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				RequestDataApi requestDataApi = new RequestDataApiImpl(SettingActivity.this);
				// Logout goes on only after the cancel-room request succeeds. If it fails, the
				// dialog stays open and nothing is cleared.
				requestDataApi.cancelFoundRoom(new ApiCallBack() {

					@Override
					public void completed(String result) {
						customDialog.cancel();
						performLogout();
					}

					@Override
					public void failed(int code, String message) {
					}
				});
				break;
			case R.id.cancle:
				customDialog.cancel();
				break;
			}
		}
	};

	private void performLogout() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// Both callbacks call logout, so the local sign-out happens even when the server logout
		// request fails.
		requestDataApi.logout(new ApiCallBack() {

			@Override
			public void completed(String result) {
				logout();
			}

			@Override
			public void failed(int code, String message) {
				logout();
			}
		});
	}

	private void logout() {
		Bundle bundle = new Bundle();
		// Tab 0 travels in the extras. With FLAG_ACTIVITY_CLEAR_TOP, any activities above an
		// existing MainActivity in the task are removed.
		bundle.putInt("tab", 0);

		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, MainActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// 清空本地用户登录信息
		preferencesOperate.writeSharedPreferences("regTel", "");
		// Keys are set to empty strings rather than removed, which matches the empty-token check
		// in onCreate.
		preferencesOperate.writeSharedPreferences("token", "");
		preferencesOperate.writeSharedPreferences("username", "");

		// 取消找房清空数据
		SystemUtils.cancleFoundRoomClearData(SettingActivity.this);

		// The background service is stopped after the stored room-finding data is cleared, and
		// then this screen closes.
		stopService(new Intent(this, FoundRoomService.class));
		finish();

	}

	private void getVersionToUpdate() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(SettingActivity.this);
		requestDataApi.getVersion(new ApiCallBack() {

			@Override
			public void completed(String result) {
				// The dot is shown first and hidden only in the up-to-date branch, so both update
				// results leave it visible.
				point.setVisibility(View.VISIBLE);
				// The result is compared as a plain string; any value other than the two update
				// markers counts as already up to date.
				if (result.equals("OPTIONAL_UPDATE")) {// 提示更新
					UmengUpdateAgent.update(SettingActivity.this);
				} else if (result.equals("MUST_UPDATE")) {// 必须更新
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle("重要更新");
					builder.setMessage("不更新可能导致重要功能无法使用");
					builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							UmengUpdateAgent.update(SettingActivity.this);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Turning down a mandatory update also closes the settings screen.
							finish();
						}
					});
					builder.create().show();
				} else {// 已是最新
					point.setVisibility(View.GONE);
					hasUpdate.setText("V" + SystemUtils.getVersionName(SettingActivity.this) + "(已是最新版本)");
				}
			}

			@Override
			public void failed(int code, String message) {
			}
		});
	}
}
