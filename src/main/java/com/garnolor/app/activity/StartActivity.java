/*
 * Splash screen that records deep-link data, marks the first launch of a new app version, and
 * opens WelcomeActivity after a fixed delay. While it waits, the server is asked for a startup
 * image sized to the screen, which replaces the default picture if it arrives in time.
 */
package com.garnolor.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	private ImageView startPic;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		startPic = (ImageView) findViewById(R.id.start_pic);

		bundle = new Bundle();

		Uri uri = getIntent().getData();
		// Only a deep link with target HOTEL is forwarded, as a string hotelId in the bundle that
		// is later passed to WelcomeActivity; other targets are ignored.
		if (uri != null) {
			String target = uri.getQueryParameter("target");
			String targetId = uri.getQueryParameter("targetId");
			if ("HOTEL".equals(target)) {
				bundle.putString("hotelId", targetId);
			}
		}

		int versionCode = SystemUtils.getVersionCode(this);
		PreferencesOperate preferencesOperate = new PreferencesOperate(this);
		int oldVersion = preferencesOperate.readInt("versionCode");
		// When the stored version code differs from the running one, including when nothing has
		// been stored yet, first_time is set to true and the new code is saved.
		if (versionCode != oldVersion) {
			preferencesOperate.writeSharedPreferences("first_time", true);
			preferencesOperate.writeSharedPreferences("versionCode", versionCode);
		}

		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				openActivity(WelcomeActivity.class, bundle);
				finish();
			}
		};
		// The welcome screen opens 3000 ms after creation, whether or not the startup image has
		// loaded.
		timer.schedule(task, 3000);
		
		getStartUpImage();
	}

	private void getStartUpImage(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// The screen size in pixels is sent so the server can choose a matching image.
		int height = getResources().getDisplayMetrics().heightPixels;
		int width = getResources().getDisplayMetrics().widthPixels;
		requestDataApi.getStartup(height, width, new ApiCallBack() {
			
			@Override
			public void failed(int responseCode, String responseDesc) {
				
			}
			
			@Override
			public void completed(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					String pictureUrl = jsonObject.optString("pictureUrl");
					jsonObject.optString("link");
					ImageLoader imgLoader = new ImageLoader(
							StartActivity.this, R.drawable.start);
					// http URLs and content URIs use different loaders; any other value leaves the
					// default drawable in place.
					if(pictureUrl.startsWith("http")){
						imgLoader.loadImage(pictureUrl, startPic, true, false, true);
					}else if(pictureUrl.startsWith("content")){
						imgLoader.loadImageByUriStream(pictureUrl, startPic, false, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
