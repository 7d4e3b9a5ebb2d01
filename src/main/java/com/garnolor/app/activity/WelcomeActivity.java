/*
 * Decides on launch whether to show the three-page welcome pager or go straight to the main
 * screen, using the "first_time" flag in preferences. On a first run it also stores a default
 * location city id and name. Reaching the last pager page opens the main screen with the original
 * intent extras and closes this one.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.WelcomePagerAdapter;
import com.garnolor.app.utils.PreferencesOperate;

public class WelcomeActivity extends BaseActivity {

	private ViewPager welViewPager;
	private PreferencesOperate preferencesOperate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		preferencesOperate = new PreferencesOperate(WelcomeActivity.this);
		//判断是否首次使用
		boolean firstTime = preferencesOperate.readBoolean("first_time");
		// finish() does not return early, so the pager below is still built on this path.
		if(!firstTime){
			openActivity(MainActivity.class, getIntent().getExtras());
			finish();
		}else{
			// First run seeds the location preferences with a fixed city id and its matching name.
			preferencesOperate.writeSharedPreferences("locationCityId", 330100);
			preferencesOperate.writeSharedPreferences("locationCityName", "杭州");
		}
		
		welViewPager = (ViewPager) findViewById(R.id.welcome_pager);
		WelcomePagerAdapter welcomePagerAdapter = new WelcomePagerAdapter(new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3}, WelcomeActivity.this);
		welViewPager.setAdapter(welcomePagerAdapter);
		welViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int index) {
				
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//进入应用
				if(position == 2){
					openActivity(MainActivity.class, getIntent().getExtras());
					finish();
				}
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

}
