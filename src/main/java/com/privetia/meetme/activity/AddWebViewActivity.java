/*
 * Shows a web page inside the app. onCreate wires the title and back button, turns on JavaScript
 * and zoom, and loads the address from the intent's "link" bundle. onResume then colours the title
 * bar.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.utils.FileUtils;

/**
 * 链接网页（首页广告、展商产品）：extra "link" 是一个 Bundle，其中 "link" 为网址；左上按钮返回。
 */
public class AddWebViewActivity extends Activity {

	private WebView mWebView;
	private Button mBackButton;
	private TextView mTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_webview_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mBackButton = (Button) findViewById(R.id.left_button);
		mWebView = (WebView) findViewById(R.id.webview);

		mTitle.setText(getString(R.string.detail_title));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 页面里的链接也在这里打开
		mWebView.setWebViewClient(new WebViewClient());
		// The intent must carry a "link" Bundle extra. Without one, getBundleExtra returns null
		// and this line throws.
		mWebView.loadUrl(getIntent().getBundleExtra("link").getString("link"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The colour is set in onResume rather than onCreate, so the bar takes whatever FileUtils
		// reports each time the screen comes back to the front.
		findViewById(R.id.titleParent).setBackgroundColor(FileUtils.getBackgroundColor(Global.HomeNavigationBar, this));
	}
}
