/*
 * Fetches one hotel's name and HTML introduction by id, then lets the user dial the shopkeeper or
 * close the screen. onCreate reads the id and binds both text views before getIntroduction starts
 * the request, so the callback has views to fill. The callback also stores the mobile number that
 * onClick dials later. Until a reply arrives, or when it fails or is not JSON, the number stays
 * empty and the call button does nothing.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒店详情：the hotel's introduction for the "hotelId" extra, opened from the found-room order
 * page, with a button that calls the shopkeeper and one that closes the page.
 * Reads {"name", "introduction" (HTML), "shopKeeperMobile"} from getIntroduction.
 */
public class IntroductionActivity extends BaseActivity {

	private int hotelId;
	private TextView hotelName;
	private TextView introduction;
	/**
	 * Starts empty so onClick can tell whether a reply has come. optString gives "" for a missing
	 * key, so a reply without the number also leaves the call button inert.
	 */
	private String shopKeeperMobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		// A missing extra gives 0, which is still sent to getIntroduction.
		hotelId = getIntent().getIntExtra("hotelId", 0);
		hotelName = (TextView) findViewById(R.id.hotel_name);
		introduction = (TextView) findViewById(R.id.introduction);
		getIntroduction();
	}

	private void getIntroduction() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getIntroduction(hotelId, new ApiCallBack() {

			@Override
			public void completed(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					hotelName.setText(jsonObject.optString("name"));
					// A missing introduction comes back from optString as "", which Html.fromHtml
					// turns into empty text.
					introduction.setText(Html.fromHtml(jsonObject.optString("introduction")));
					shopKeeperMobile = jsonObject.optString("shopKeeperMobile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, String message) {
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_CONFIRM_MORE_DETAILS_CALL_CLICK.name());
			// Nothing to dial until the introduction has brought the shopkeeper's number.
			if (!"".equals(shopKeeperMobile)) {
				// ACTION_CALL starts the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopKeeperMobile));
				startActivity(intent);
			}
			break;
		case R.id.close:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_CONFIRM_MORE_DETAILS_CLOSE_CLICK.name());
			finish();
			break;
		}
	}
}
