/*
 * Shows the installed version name and checks with the server whether an update is needed, then
 * reacts to taps by view id. onCreate fills the version label and starts the server query at once,
 * so the update status shown later arrives through the callback. An optional update is handed to
 * the update library, and a mandatory one first shows a dialog that closes this screen if refused.
 * The remaining taps go back, force an update check, open the welcome screen, or open the about
 * page in a web view.
 */
package com.garnolor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.SystemUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView hasUpdate;
    private TextView versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        hasUpdate = (TextView) findViewById(R.id.has_new_version);
        versionName = (TextView) findViewById(R.id.version_name);
        // The label is the fixed prefix followed by the version name that SystemUtils reads for
        // this context.
        versionName.setText("版本号" + SystemUtils.getVersionName(this));
        UmengUpdateAgent.setUpdateCheckConfig(false);
        // Runs after the views are found, because the callback writes into hasUpdate.
        getVersionToUpdate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.update_layout:    //检查更新
                // Auto popup is switched on just before the forced check, so this manual check
                // uses the library's own prompt.
                UmengUpdateAgent.setUpdateAutoPopup(true);
                UmengUpdateAgent.forceUpdate(AboutActivity.this);
                break;
            case R.id.about_new_version:    //新版
                Bundle bundle = new Bundle();
                bundle.putString("flag", "newVersion");
                // The only data passed is a "flag" extra of "newVersion", sent through the base
                // class helper.
                openActivity(WelcomeActivity.class, bundle);
                break;
            case R.id.about_zlt_app:    //关于我们
                Intent intent = new Intent(this, WebActivity.class);
                // The page address is the API endpoint with "/about" appended, and the web screen
                // also gets a title and a hasAppVersion flag.
                intent.putExtra("url", Constant.API_ENDPOINT + "/about");
                intent.putExtra("title", "关于我们");
                intent.putExtra("hasAppVersion", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * The callback compares the result with two exact strings. "OPTIONAL_UPDATE" goes straight to
     * the library, "MUST_UPDATE" shows a blocking dialog, and any other result marks the app as
     * current.
     */
    private void getVersionToUpdate() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getVersion(new ApiCallBack() {
            @Override
            public void completed(String result) {

                if (result.equals("OPTIONAL_UPDATE")) {
                    UmengUpdateAgent.update(AboutActivity.this);
                } else if (result.equals("MUST_UPDATE")) {
                    // Both buttons cancel the dialog first, so it is gone before the update starts
                    // or the screen finishes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AboutActivity.this);
                    builder.setTitle("重要更新");
                    builder.setMessage("不更新可能导致重要功能无法使用");
                    builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            UmengUpdateAgent.update(AboutActivity.this);

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Refusing a mandatory update closes the about screen rather than
                            // leaving it open.
                            AboutActivity.this.finish();
                        }
                    });
                    builder.create().show();
                } else {
                    // The label is greyed along with the text change, so it reads as a settled
                    // state.
                    hasUpdate.setText("已是最新版本");
                    hasUpdate.setTextColor(getResources().getColor(R.color.grey_999999));
                }
            }

            // Failures are ignored, so hasUpdate keeps whatever text the layout gave it.
            @Override
            public void failed(int code, String message) {

            }
        });
    }
}
