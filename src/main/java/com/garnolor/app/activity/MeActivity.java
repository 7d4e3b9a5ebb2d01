/*
 * Shows the personal-center screen and switches between a logged-in view and a login prompt based
 * on the stored token. On every resume it reads the saved username and token. With a non-empty
 * token it shows the nickname, fills three order badges and loads the avatar; with an empty token
 * it shows the login view instead. Protected entries check the token on each tap and, when it is
 * empty, open LoginActivity for a result under REQUEST. A RESULT_OK reply to that request makes
 * onActivityResult show the stored username. Creating the screen also asks for version status and
 * reveals an indicator when an update is reported.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jauker.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.context.VerifyLogin;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class MeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code shared by login() and onActivityResult; only a reply carrying this code
	 * together with RESULT_OK switches the header to the nickname.
	 */
	private final static int REQUEST = 2;
	private ImageView mLogin;
	private PreferencesOperate mPreferencesOperate;

	private CircleImageView circleImageView;
	private TextView mNickName;

	/**
	 * Badges attached in initView to the three order-shortcut text views; getOrderNumbers writes
	 * their counts, so initView has to run before any count response can be applied.
	 */
	private BadgeView unPaidBadgeView;
	private BadgeView unCommentBadgeView;
	private BadgeView unCheckinBadgeView;
	/**
	 * Last counts read from the order-numbers response; optInt gives 0 for a missing key, so an
	 * absent count clears its badge rather than keeping the old one.
	 */
	private int unpaid;
	private int uncommented;
	private int uncheckin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_me);

		// Runs before any request: it creates mPreferencesOperate and the badges that onResume and
		// the network callbacks rely on.
		initView();
		// 获取是否更新
		getVersionToUpdate();
	}

	/**
	 * Fetches order counts and pushes each into its badge; a failed request leaves the badges
	 * unchanged. For a reply {"unpaid":2,"uncheckin":1} the badges show 2, 0 and 1, since the
	 * missing uncommented key reads as 0.
	 */
	private void getOrderNumbers() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(
				MeActivity.this);
		requestDataApi.getOrderNumbers(new ApiCallBack() {

			@Override
			public void failed(int statusCode, String responseMsg) {
			}

			@Override
			public void completed(String responseInfo) {

				JSONObject jsonObject;
				try {
					// A body that is not a JSON object throws here, before any field or badge is
					// changed.
					jsonObject = new JSONObject(responseInfo);
					unpaid = jsonObject.optInt("unpaid");
					uncommented = jsonObject.optInt("uncommented");
					uncheckin = jsonObject.optInt("uncheckin");
					unPaidBadgeView.setBadgeCount(unpaid);
					unCommentBadgeView.setBadgeCount(uncommented);
					unCheckinBadgeView.setBadgeCount(uncheckin);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Looks up the header and shortcut views and attaches one BadgeView to each shortcut text;
	 * mLogin and mNickName are later shown or hidden by onResume and onActivityResult.
	 */
	private void initView() {

		mLogin = (ImageView) findViewById(R.id.tv_login);
		circleImageView = (CircleImageView) findViewById(R.id.iv_me_photo);
		mNickName = (TextView) findViewById(R.id.tv_nickName);
		TextView unPaidTv = (TextView) findViewById(R.id.to_un_pay);
		TextView unCommentTv = (TextView) findViewById(R.id.to_un_comment);
		TextView unCheckInTv = (TextView) findViewById(R.id.to_un_check_in);

		mPreferencesOperate = new PreferencesOperate(this);

		unPaidBadgeView = new BadgeView(this);
		unCommentBadgeView = new BadgeView(this);
		unCheckinBadgeView = new BadgeView(this);

		unPaidBadgeView.setTargetView(unPaidTv);
		unCommentBadgeView.setTargetView(unCommentTv);
		unCheckinBadgeView.setTargetView(unCheckInTv);
	}

	
	/*
	 * 获取头像
	 */
	private void setPhoto() {
		// Requests the profile and, only when it carries a non-empty userAvatar, resizes the round
		// image view and loads that avatar into it; otherwise the view keeps its current image.
		RequestDataApi requestDataApi = new RequestDataApiImpl(MeActivity.this);
		requestDataApi.getPersonalData(new ApiCallBack() {

			@Override
			public void failed(int statusCode, String responseMsg) {

			}

			@Override
			public void completed(String responseInfo) {

				Gson gson = new Gson();

				// Gson maps the JSON fields onto Custome by field name; a null result is covered
				// by the check below.
				Custome custome = gson.fromJson(responseInfo, Custome.class);

				if (custome != null && custome.userAvatar != null
						&& custome.userAvatar.length() > 0) {
					// The add_comment_pic drawable is decoded only for its width, which becomes
					// both sides of the avatar view so it stays square, e.g. a 120-pixel-wide
					// bitmap sizes the view to 120 by 120.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.add_comment_pic);
					int side = bitmap.getWidth();
					ViewGroup.LayoutParams para;
					para = circleImageView.getLayoutParams();
					para.height = side;
					para.width = side;
					circleImageView.setLayoutParams(para);

					ImageLoader imgLoader = new ImageLoader(MeActivity.this,
							R.drawable.me_login_icon);
					// Exceptions from loadImage are caught and printed so a bad avatar value does
					// not end the callback.
					try {
						imgLoader.loadImage(custome.userAvatar, circleImageView,
								true, false, true);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
	
	/*
	 * 获取版本信息
	 */
	private void getVersionToUpdate() {
		// Asks for version status; only the exact replies OPTIONAL_UPDATE or MUST_UPDATE reveal
		// the img_oval indicator, and nothing in this class hides it again.
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getVersion(new ApiCallBack() {
			@Override
			public void failed(int statusCode, String responseMsg) {
			}

			@Override
			public void completed(String responseInfo) {
				if (responseInfo.equals("OPTIONAL_UPDATE") || responseInfo.equals("MUST_UPDATE")) {
					findViewById(R.id.img_oval).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The token is read fresh on each click; when it is empty, every order, coupon,
		// discount-code and photo entry opens login instead of its own screen.
		String token = mPreferencesOperate.readString("token");
		Bundle bundle;
		switch (v.getId()) {

		case R.id.iv_me_photo:// 个人资料
		  
			  if ("".equals(token)) {
			  
			  login(); break; }
			  
			  openActivity(PersonalDataActivity.class);
			 
			break;

		case R.id.tv_login: // 登录个人中心
			MobclickAgent.onEvent(this, YoumengEvents.ME_HEAD_CLICK.name());
			login();
			break;
		// The three shortcuts open MyOrdersActivity with a tabIndex extra: 1 for unpaid, 4 for
		// uncommented and 3 for pending check-in, while the all-orders entry passes no index.
		case R.id.to_un_pay: // 待支付
			MobclickAgent.onEvent(this, YoumengEvents.ME_UNPAY_CLICK.name());
			if ("".equals(token)) {
				login();
				break;
			}
		
			bundle = new Bundle();
			bundle.putInt("tabIndex", 1);
			openActivity(MyOrdersActivity.class, bundle);
			break;
		case R.id.to_un_comment: // 待点评
			MobclickAgent.onEvent(this, YoumengEvents.ME_UNCOMMENT_CLICK.name());
			if ("".equals(token)) {
				login();
				break;
			}
		
			bundle = new Bundle();
			bundle.putInt("tabIndex", 4);
			openActivity(MyOrdersActivity.class, bundle);
			break;
		case R.id.to_un_check_in: // 待入住
			MobclickAgent.onEvent(this, YoumengEvents.ME_UN_CHECKIN_CLICK.name());
			if ("".equals(token)) {
				login();
				break;
			}
		
			bundle = new Bundle();
			bundle.putInt("tabIndex", 3);
			openActivity(MyOrdersActivity.class, bundle);
			break;
		
		case R.id.rl_order_list:// 全部订单
			MobclickAgent.onEvent(this, YoumengEvents.ME_ALL_ORDERS_CLICK.name());
			if ("".equals(token)) {
				login();
				break;
			}
			openActivity(MyOrdersActivity.class);
			break;

		case R.id.rl_me_coupons:// 优惠券
			MobclickAgent.onEvent(this, YoumengEvents.ME_COUPONS_CLIKC.name());
			if ("".equals(token)) {
				login();
				break;
			}
			openActivity(CouponsListActivity.class);
			break;
			
		case R.id.discount_code:// 优惠码
			MobclickAgent.onEvent(this, YoumengEvents.ME_DISCOUNT_CODE_CLIKC.name());
			if ("".equals(token)) {
				login();
				break;
			}
			openActivity(DiscountCodeActivity.class);
			break;

		// Settings and the phone entry open without any token check.
		case R.id.btn_to_setting:// 设置
			MobclickAgent.onEvent(this, YoumengEvents.ME_SET_CLICK.name());
			openActivity(SetActivity.class);
			break;
		case R.id.to_call:// 拨打客服电话
			MobclickAgent.onEvent(this, YoumengEvents.ME_CUSTOMER_SERVICE_CLICK.name());
			// ACTION_CALL places the call directly rather than showing the dialer, which on
			// Android requires the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "4000000000"));
			startActivity(intent); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result is ignored here, leaving the header as set by onResume.
		if (requestCode == REQUEST && resultCode == RESULT_OK) {
			mNickName.setVisibility(View.VISIBLE);
			mLogin.setVisibility(View.GONE);
			String username = mPreferencesOperate.readString("username");
			mNickName.setText(username);
		}

	}

	/**
	 * Runs on every return to the screen, so counts and avatar are fetched again each time while
	 * logged in; the nickname text is set even with an empty token but then hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String username = mPreferencesOperate.readString("username");
		mNickName.setText(username);
		String token = mPreferencesOperate.readString("token");

		if (token.equals("")) {
			mNickName.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
		} else {
			mNickName.setVisibility(View.VISIBLE);
			mLogin.setVisibility(View.GONE);
			getOrderNumbers();
			setPhoto();
		}

	}

	/**
	 * Opens LoginActivity for a result with the PERSONAL flag, so the reply comes back to
	 * onActivityResult under REQUEST.
	 */
	private void login() {
		Bundle bundle = new Bundle();
		bundle.putString("flag",VerifyLogin.PERSONAL.name());
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST);
	}

	/**
	 * Gson target for the profile response; of its fields only userAvatar is read in this class.
	 */
	class Custome {
		String customerName;
		String userAvatar;
		String birthday;
		int sex;
	}
}
