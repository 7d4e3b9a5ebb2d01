package com.garnolor.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.context.YoumengEvents;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * QR scanner. The camera is opened in onResume and released in onPause; every NV21 preview frame
 * is decoded with ZXing until a code is read. A hotel link (…?target=HOTEL&targetId=N, the form
 * StartActivity takes) opens HotelDetailsActivity, any other http(s) text opens WebActivity; other
 * text is only shown, and scanning goes on.
 */
public class QRcodeCaptureActivity extends BaseActivity implements View.OnClickListener,
		Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private MultiFormatReader reader;
	private boolean handled;
	private String lastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);

		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handled = false;
		try {
			camera = Camera.open();
			if (camera == null) {
				Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
				return;
			}
			camera.setDisplayOrientation(90);
			if (hasSurface) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		if (handled || data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame starts with the width x height luminance plane, which is all ZXing reads.
		if (size == null || data.length < size.width * size.height) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			handleText(result.getText());
		} catch (ReaderException e) {
			// No code in this frame; the next one is tried.
		} finally {
			reader.reset();
		}
	}

	private void handleText(String text) {
		if (text == null) {
			return;
		}
		text = text.trim();
		Uri uri = Uri.parse(text);
		// The same deep-link test as StartActivity: target=HOTEL with its targetId.
		if (uri.isHierarchical() && "HOTEL".equals(uri.getQueryParameter("target"))) {
			String targetId = uri.getQueryParameter("targetId");
			try {
				int hotelId = Integer.parseInt(targetId);
				handled = true;
				Bundle bundle = new Bundle();
				bundle.putInt("hotelId", hotelId);
				openActivity(HotelDetailsActivity.class, bundle);
				finish();
				return;
			} catch (NumberFormatException e) {
				// Not a usable hotel id: treated as any other link below.
			}
		}
		if (text.startsWith("http://") || text.startsWith("https://")) {
			handled = true;
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
			finish();
			return;
		}
		// Other text opens nothing; each new text is shown once while scanning goes on.
		if (!text.equals(lastText)) {
			lastText = text;
			Toast.makeText(this, "二维码内容：" + text, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.QR_BACK_CLICK.name());
			finish();
			break;
		default:
			break;
		}
	}
}
