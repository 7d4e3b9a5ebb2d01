/*
 * Runs phone-number login by verification code, with a countdown on the send-code button and
 * push-alias registration after a successful login. A send-code click checks the number, calls
 * getCode, and disables the button; a successful or code-200 reply starts MyCount, which relabels
 * the button each second for 60 seconds. A login click checks both inputs and calls login; on
 * success the customer is saved to preferences, a coupon dialog may be shown first, and
 * loginIntent sets the result from the "flag" extra and finishes. setAlias hands the customer id
 * to JPush through mHandler, and mTagsCallback re-posts it after a minute on code 6002.
 */
package com.garnolor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.beam.User;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.VerifyLogin;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CustomDialog;

import java.math.BigDecimal;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Message "what" for alias registration, used both for the first send and for the delayed
     * retry posted by mTagsCallback.
     */
    private static final int MSG_SET_ALIAS = 1002;
    private EditText phoneNum;
    private EditText codeEditText;
    private TextView sendCode;
    /**
     * Written by onClick before getCode runs, because getCode reads this field rather than taking
     * a parameter.
     */
    private String mobile;
    private String code;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        phoneNum = (EditText) findViewById(R.id.phone_num);
        codeEditText = (EditText) findViewById(R.id.code);
       
        sendCode = (TextView) findViewById(R.id.send_code);
        
    }
    
    @Override
    public void onClick(View view) {
        // Only the text length is checked for the phone (11) and the code (4), so any characters
        // of the right count are sent to the server.
        switch (view.getId()) {
            case R.id.back://返回
                MobclickAgent.onEvent(this,YoumengEvents.LOGIN_BACK_CLICK.name());
                finish();
                break;
            case R.id.send_code://发送验证码            
                MobclickAgent.onEvent(this,YoumengEvents.LOGIN_GET_CODE_CLICK.name());
                mobile = phoneNum.getText().toString();
                // The button is disabled straight after the request is issued, so a second tap
                // cannot start another request until a reply arrives.
                if (mobile.length() == 11) {
                    getCode();
                    sendCode.setEnabled(false);
                } else {
                    Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                }
                
                break;
            case R.id.login://登录
                MobclickAgent.onEvent(this,YoumengEvents.LOGIN_LOGIN_CLICK.name());
                code = codeEditText.getText().toString();
              
                mobile = phoneNum.getText().toString();
                // The code is checked before the phone, so if both are wrong only the code message
                // is shown.
                if (code.length() == 4) {
                    if (mobile.length() == 11) {
                        login(mobile, code);
                    } else {
                        Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入4位数字验证码", Toast.LENGTH_SHORT).show();
                }
                
                break;
            case R.id.agreement2:
                MobclickAgent.onEvent(this,YoumengEvents.LOGIN_ARGEMMENT_CLICK.name());
                Intent intent = new Intent(this, WebActivity.class);
                // WebActivity receives the page address and its title through the "url" and
                // "title" extras.
                intent.putExtra("url", Constant.API_ENDPOINT + "/agreement");
                intent.putExtra("title", "住两天服务条款");
                startActivity(intent);
            
            default:
                break;
        }
    }
    
    /**
     * 获取验证码
     * 
     */
    private void getCode() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getVerifyCode(mobile, new ApiCallBack() {
            
            @Override
            public void completed(String data) {
                // Starts a 60-second countdown ticking once a second. The button is re-enabled on
                // the next line, but each tick disables it again until onFinish.
                new MyCount(60000, 1000).start();
                sendCode.setEnabled(true);
                
            }
            
            @Override
            public void failed(int code, String msg) {
                // The button is re-enabled before the code is examined, so every failure lets the
                // user ask again at once.
                sendCode.setEnabled(true);
                switch (code) {
                    // A failure callback carrying code 200 is treated like success and starts the
                    // countdown; 411 and 511 get their own messages, and any other code gets the
                    // timeout message.
                    case 200:
                        new MyCount(60000, 1000).start();
                        break;
                    case 411:
                        Toast.makeText(LoginActivity.this,
                                "亲，手机号填写错误啦",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 511://验证码发送失败，请重试                        
                        Toast.makeText(LoginActivity.this,
                                "验证码发送失败，请重试",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        Toast.makeText(LoginActivity.this,
                                "网络超时请重试",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
                
            }
        });
        
    }
    
    /**
     * 执行登录逻辑
     * 
     */
    private void login(String mobile, String code) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.operateLogin(mobile, code, new ApiCallBack() {
            public void completed(String data) {
                Gson gson = new Gson();
                // The response body is parsed straight into User; nothing is stored unless the
                // result is non-null.
                User user = gson.fromJson(data, User.class);
                if (user != null) {
                    PreferencesOperate preferencesOperate = new PreferencesOperate(LoginActivity.this);
                    // Mobile, token and name are saved before any navigation, so the next screen
                    // can already read the logged-in state.
                    preferencesOperate.writeSharedPreferences("regTel", user.getCustomer().getMobile());
                    preferencesOperate.writeSharedPreferences("token", user.getCustomer().getToken());
                    preferencesOperate.writeSharedPreferences("username", user.getCustomer().getName());
                    if (user.getCoupons() != null && user.getCoupons().size() > 0) {
                        // Only the first coupon in the list is shown, even when the server returns
                        // several.
                        final BigDecimal value = user.getCoupons().get(0)
                                .getValue();
                        final CustomDialog customDialog = CustomDialog.createLocationDialog(
                                LoginActivity.this,
                                DialogFlag.COUPONS.name());
                        TextView couponsValue = (TextView) customDialog.findViewById(R.id.coupons_value);
                        SpannableString ss = new SpannableString("恭喜您获得一张"
                                + value + "元的代金券");
                        // The prefix before the amount is 7 characters, so the span starts at
                        // index 7 and ends at 8 + the amount's length, which covers the amount
                        // plus the following unit character. For example, a value of 50 spans
                        // indices 7 to 9, the text "50元", shown at 20dp.
                        ss.setSpan(new AbsoluteSizeSpan(20, true), 7,
                                8 + value.toString().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponsValue.setText(ss);
                        final TextView confirm = (TextView) customDialog.findViewById(R.id.confirm);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View view) {
                                customDialog.cancel();
                                // Navigation waits for the confirm tap when a coupon is shown;
                                // otherwise loginIntent runs at once in the else branch.
                                loginIntent();
                            }
                        });
                        customDialog.show();
                    } else {
                        loginIntent();
                    }
                    
                    // Runs right after the dialog is shown or after loginIntent, so alias
                    // registration does not wait for the user to close the coupon dialog.
                    setAlias(user.getCustomer().getCustomerId());
                    
                }
            }
            
            public void failed(int code, String msg) {
                switch (code) {
                    // Code 200 arriving as a failure is ignored silently; 411 and 412 name the
                    // wrong field, and any other code gets the timeout message.
                    case 200:
                        break;
                    case 411:
                        Toast.makeText(LoginActivity.this,
                                "亲，手机号填写错误啦",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 412:
                        Toast.makeText(LoginActivity.this,
                                "亲，验证码填写错误啦",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        Toast.makeText(LoginActivity.this,
                                "网络超时请重试",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            };
        });
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent is reached only for touches no view consumed, so tapping empty
        // space on touch-down hides the soft keyboard from the focused view.
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Code 0 needs no action. For 6002, the same alias is re-posted to mHandler after 60 seconds,
     * but only while the network is connected. Other codes only build a message string.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    if (SystemUtils.isNetworkConnected(getApplicationContext())) {
                        // The alias returned in the callback is reused as the message object, so
                        // the retry sends exactly the alias that was attempted.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    break;
            }
        }
        
    };
    
    private void setAlias(String alias) {
        // An empty or null customer id shows a toast and registers nothing.
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(this, R.string.error_tag_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    
    /**
     * Calls the JPush SDK from the thread the handler runs on, for both immediate and delayed
     * sends. Tags are passed as null, so only the alias is set.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(LoginActivity.this, (String) msg.obj, null, mTagsCallback);
                    
                    break;
                
                default:
            }
        }
    };
    
    /**
     * 验证码倒计时
     * 
     */
    class MyCount extends CountDownTimer {
        
        /**
         * Callers pass 60000 ms in total with a 1000 ms interval.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {
            sendCode.setText("验证");
            sendCode.setEnabled(true);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, 9500 ms left gives 9, padded to "09", and
            // the button reads 09". Two-digit values such as 59 stay as they are.
            int seconds = (int) (millisUntilFinished / 1000);
            String second = String.valueOf(seconds);
            if (second.length() == 1) {
                second = "0" + second;
            }
            sendCode.setText(second + "\"");
            // Re-disabling on every tick undoes the setEnabled(true) that follows start() in
            // getCode, keeping the button locked for the whole countdown.
            sendCode.setEnabled(false);
        }
    }
    
    /** 跳转指定Activity **/
    private void loginIntent() {
        // Without extras the flag stays null, no branch matches, and the activity simply finishes
        // with its default result.
        String flag = null;
        int position = -1;
        if (getIntent().getExtras() != null) {
            flag = getIntent().getExtras().getString("flag");
            position = getIntent().getExtras().getInt("position", -1);
        }
        // A hotel-details caller gets RESULT_OK with the original "position" extra echoed back, or
        // -1 if none was given.
        if (VerifyLogin.HOTELDETAILS.name().equals(flag)) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
        }
        if (VerifyLogin.PERSONAL.name().equals(flag) || VerifyLogin.FOUND_ROOM.name().equals(flag)) {
            setResult(RESULT_OK);
        }
        if (VerifyLogin.DIRECT_PAY.name().equals(flag)) {
            Bundle bundle = getIntent().getExtras();
            // The direct-pay case forwards all original extras to CheckInputActivity before this
            // screen finishes.
            openActivity(CheckInputActivity.class, bundle);
        }
        // Each path ends here, so the login screen always closes once login has succeeded.
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
