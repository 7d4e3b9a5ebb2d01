/*
 * Shows one of two list screens under a shared title bar, chosen by the "FRAGMENT_FLAG" string in
 * the launching intent's extras. onCreate reads that flag and an optional serializable theme list,
 * sets the title text, and adds the matching fragment to the fragment_content container in a
 * single transaction. Any click the activity receives closes it.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.beam.ThemeData;
import com.garnolor.app.fragment.FindMoreThemeFragment;
import com.garnolor.app.fragment.FindMoreTravelsFragment;

import java.util.ArrayList;

public class TravelsAndThemeListActivity extends BaseFragmentActivity implements View.OnClickListener{

	private FragmentManager fragmentManager;
	private TextView titleText;
	/**
	 * fragment的静态标记
	 */
	private String fragmentFlag = "";
	/**
	 * Theme list passed in by the caller; it is read only to decide whether the theme fragment
	 * gets the intent extras as its arguments.
	 */
	private ArrayList<ThemeData> tempThemes;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_content);
		titleText = (TextView) findViewById(R.id.text_title);
		fragmentFlag = getIntent().getExtras().getString("FRAGMENT_FLAG");
		tempThemes = (ArrayList<ThemeData>) getIntent().getExtras().getSerializable("tempThemes");

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The two checks are independent; a flag matching neither adds nothing, so an empty
		// transaction is committed and the title keeps its layout text.
		if("FindMoreTravelsFragment".equals(fragmentFlag)){
			titleText.setText("精彩游记");
			FindMoreTravelsFragment findMoreTravelsFragment = new FindMoreTravelsFragment();
			ft.add(R.id.fragment_content, findMoreTravelsFragment);
		}
		if("FindMoreThemeFragment".equals(fragmentFlag)){
			titleText.setText("精选专题");
			FindMoreThemeFragment findMoreThemeFragment = new FindMoreThemeFragment();
			// The whole extras bundle, tempThemes included, is forwarded only when the list has at
			// least one entry; otherwise the fragment gets no arguments at all.
			if(tempThemes != null && tempThemes.size() > 0){
				findMoreThemeFragment.setArguments(getIntent().getExtras());
			}
			ft.add(R.id.fragment_content, findMoreThemeFragment);
		}
		ft.commit();
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
}
