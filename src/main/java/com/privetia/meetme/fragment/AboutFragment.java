/*
 * Shows an about page in a WebView from the host activity's layout, using the activity's shared
 * title bar and left button found through BaseFragment's getters. onActivityCreated finds the
 * views, reads an optional "titleName" argument, sets up zoom, caching, DOM storage and
 * JavaScript, then builds the page URL from a config string and the app version and loads it. The
 * inner WebViewClient keeps every navigation in the same WebView and hides the view when a load
 * fails. onResume sets the title and the menu button, and it pairs with onPause for analytics page
 * start and end.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.PackageUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AboutFragment extends BaseFragment {
	private Button mBackButton;
	private ImageView mRightButton;
	private TextView mTitle;
	private WebView mWebview = null;
	private String titleAbout = null;
	@SuppressLint("SetJavaScriptEnabled")
	String mUrl;
	private Bundle linkData;
	int count = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before any settings call, because mWebview stays null until it is
		// found; it searches the activity rather than this fragment's own inflated view.
		initView();
		Bundle mBundleAbout = getArguments();
		if (mBundleAbout != null)
			titleAbout = mBundleAbout.getString("titleName");
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when stale and uses the network only
		// when nothing is cached.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebview.setWebViewClient(new WebPageViewClient(getActivity()));
		mWebview.setWebChromeClient(new WebPageChromeClient(getActivity()));
		mWebview.getSettings().setAppCacheEnabled(true);
		String cache_dir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebview.getSettings().setAppCachePath(cache_dir);  
		mWebview.getSettings().setDomStorageEnabled(true);
		// The cap is 8 * 1024 * 1024 = 8,388,608 bytes.
		mWebview.getSettings().setAppCacheMaxSize(8*1024*1024);
		mWebview.getSettings().setAllowFileAccess(false);
		mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The query string is the config string, then "&version=" and the current version, so the
		// server gets both in one GET.
		mUrl = "http://api.example/api/app/about?"+StringUtils.strConfig()+"&version=" + PackageUtils.currentVersion(getActivity());
		
		linkData = getArguments();
		
		mWebview.getSettings().setJavaScriptEnabled(true);  
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
		// Loading comes after JavaScript is enabled, so scripts on the first page run.
		mWebview.loadUrl(mUrl);
	}

	private void initView() {
		mBackButton = getmLeftButton();
		mRightButton = getmRightButton();
		mTitle = getmTitle();
		mWebview = (WebView) getActivity().findViewById(R.id.webview);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webview, container,false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	class WebPageViewClient extends WebViewClient {
		Context context;

		public WebPageViewClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps links inside this WebView instead of
			// handing them to another app, so its back history grows with each click.
			mWebview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// This fragment never sets the view back to VISIBLE, so after a failed load the page
			// area stays blank until the view is recreated.
			mWebview.setVisibility(View.INVISIBLE);
		}

		// Local no-op; does not touch the WebView
		private void loadDataWithBaseURL(Object baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
		}
	}
	
	class WebPageChromeClient extends WebChromeClient {
		Context context;

		public WebPageChromeClient(Context context) {
			this.context = context;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}
	/**
	 * Returns the application-wide cache directory, not the private "cache" directory given to the
	 * WebView above.
	 */
	public File getCacheDir() {
		return getActivity().getApplicationContext().getCacheDir();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		// Runs after super.onResume, so this color, looked up by index 11, replaces the one
		// BaseFragment just applied.
		getmTitleLayout().setBackgroundColor(FileUtils.getBackgroundColor(11, getActivity()));
		// A "titleName" argument wins; without one the default about title is shown.
		if(titleAbout !=null){
			mTitle.setText(titleAbout);
		} else {
			mTitle.setText(getString(R.string.about_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		// A new listener replaces the old one on every resume; the click hides the keyboard and
		// then toggles the menu, which needs the host to be MainActivity or the cast throws.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				((MainActivity) getActivity()).toggle();
			}
		});
	}
}
