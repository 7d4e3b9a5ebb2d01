/*
 * Shows a check that was paid, read from the "order" extra, with an optional gift image that links
 * to a web page, plus comment and share actions. The class extends BaseFragmentActivity because
 * sharing shows a dialog fragment through the support fragment manager. Comment opens
 * SubmitCommentActivity with the payment id and hotel id. Share passes the payment id as the
 * target id of an "ORDER" share.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.beam.CheckBeam;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.utils.ImageLoader;

public class ShowCheckPaySuccessActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView hotelName;
	private TextView scenicName;
	private TextView amount;
	private TextView discount;
	private TextView realPay;
	private TextView orderNo;
	private TextView orderTime;
	private ImageView gift;

	private CheckBeam order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pay_success);

		// The intent must carry extras holding "order"; initView and every click handler read from
		// it.
		order = (CheckBeam) getIntent().getExtras().getSerializable("order");

		initView();
	}

	private void initView() {
		hotelName = (TextView) findViewById(R.id.hotel_name);
		scenicName = (TextView) findViewById(R.id.scenic_name);
		amount = (TextView) findViewById(R.id.amount);
		discount = (TextView) findViewById(R.id.discount);
		realPay = (TextView) findViewById(R.id.real_pay);
		orderNo = (TextView) findViewById(R.id.order_no);
		orderTime = (TextView) findViewById(R.id.order_time);
		gift = (ImageView) findViewById(R.id.gift);

		hotelName.setText(order.getHotelName());
		scenicName.setText(order.getScenicName());
		if (order.getDiscount() != null) {
			discount.setText(order.getDiscount() + "元");
		} else {
			discount.setText("0 元");
		}

		amount.setText(order.getConsumption() + "元");
		realPay.setText(order.getCustomerPayFee() + "元");
		orderNo.setText(order.getDirectPayNumber());
		orderTime.setText(order.getConsumeTime());

		// The gift is shown only when the order has one. The icon's prefix picks the loader: http
		// addresses go through loadImage and content URIs through loadImageByUriStream. Any other
		// prefix leaves the image empty. Exceptions from loading, including a null icon path, are
		// caught and printed.
		if (order.getGift() != null) {
			gift.setVisibility(View.VISIBLE);
			ImageLoader imgLoader = new ImageLoader(this);
			String imagespath = order.getGift().getIcon();
			try {
				if (imagespath.startsWith("http")) {
					imgLoader.loadImage(imagespath, gift, true, false, true);
				} else if (imagespath.startsWith("content")) {
					imgLoader.loadImageByUriStream(imagespath, gift, false, true);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			// With a "flag" extra, back opens hotel details with CLEAR_TOP and does not call
			// finish here; without it, the screen simply closes.
			String flag = getIntent().getExtras().getString("flag");
			if (flag != null) {
				Intent intent = new Intent(this, HotelDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bundle.putInt("hotelId", order.getHotelId());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				finish();
			}
			break;
		case R.id.gift:
			Intent intent = new Intent(this, WebActivity.class);
			// The gift's link is handed to WebActivity as its url extra.
			intent.putExtra("url", order.getGift().getLink());
			startActivity(intent);
			break;
		case R.id.comment_layout:
			bundle.putInt("orderId", order.getDirectPayId());
			bundle.putInt("hotelId", order.getHotelId());
			openActivity(SubmitCommentActivity.class, bundle);
			break;
		case R.id.share_layout:
			ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
			// The fragment is built fresh on each tap, so each tap shows a new share dialog with
			// its own arguments.
			if (!shareDialogFragment.isAdded()) {
				// ShareDialogFragment reads "target" and "targetId".
				bundle.putString("target", "ORDER");
				bundle.putInt("targetId", order.getDirectPayId());
				// The hotel id goes under the key "holtelId", spelled as it stands.
				bundle.putInt("holtelId", order.getHotelId());

				String sharestr = "[乡居行]帮我订农家，房间舒适有红包，感觉棒棒哒！你也来[乡居行]吧";
				bundle.putString("sharestr", sharestr);

				shareDialogFragment.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				shareDialogFragment.show(ft, "shareDialogFragment");
			}
			break;
		}
	}
}
