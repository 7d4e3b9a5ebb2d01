package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.utils.HostJsBridge;
import com.garnolor.app.utils.SystemUtils;

/**
 * Web page screen. Extras: "url" (may be null or "", then nothing loads), "title" (without it the
 * page's own title is shown) and "hasAppVersion" (true shows the app version above the page, for
 * the about page). The page's script reaches HostJsScope through HostJsBridge.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private TextView titleText;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleText = (TextView) findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.web_view);

		String url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if (title != null) {
			titleText.setText(title);
		}
		if (getIntent().getBooleanExtra("hasAppVersion", false)) {
			TextView version = (TextView) findViewById(R.id.app_version);
			version.setText("当前版本：V" + SystemUtils.getVersionName(this));
			version.setVisibility(View.VISIBLE);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new HostJsBridge(webView), HostJsBridge.NAME);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (title == null) {
					titleText.setText(pageTitle);
				}
			}
		});
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
