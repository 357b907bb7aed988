/*
 * Shows the feedback web page in a WebView under the app's header bar. onActivityCreated takes the
 * header views and the optional title argument, configures zoom, layout, caching, storage and
 * JavaScript, and then loads a URL built from StringUtils.strConfig(). onResume sets the header
 * colour and title and makes the left button hide the keyboard before toggling the side menu. The
 * two nested clients keep link navigation inside the WebView and hide it when a load fails.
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
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SuggestionFragment extends BaseFragment {

	private Button mBackButton;
	private ImageView mRightButton;
	private TextView mTitle;
	private Bundle linkData;

	private WebView mWebview = null;

	private String titleSuggestion = null;

	int count = 0;

	@SuppressLint("SetJavaScriptEnabled")
	String mSuggestionURL;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews must come first: the WebView and header views are null until it runs.
		initViews();

		Bundle mBundleSuggestion = this.getArguments();
		if (mBundleSuggestion != null) {

			titleSuggestion = mBundleSuggestion.getString("titleName");
			
		}

		mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 比例缩放
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		// Single-column layout, together with the wide viewport and overview mode, fits the page
		// to the screen width.
		mWebview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);

		// Cached resources are used even if expired, and the network is used only when no cached
		// copy exists.
		mWebview.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebview.setWebViewClient(new WebPageViewClient(getActivity()));
		mWebview.setWebChromeClient(new WebPageChromeClient(getActivity()));
		
        mWebview.setLongClickable(true);
        mWebview.getSettings().setAppCacheEnabled(true);
        
        // getDir returns a directory private to the app, creating it when absent, and the
        // application cache is kept there.
        String cache_dir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebview.getSettings().setAppCachePath(cache_dir);
        mWebview.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 is 8,388,608 bytes, an 8 MB cap for that cache.
        mWebview.getSettings().setAppCacheMaxSize(1024*1024*8);
        mWebview.getSettings().setAllowFileAccess(false);

		mSuggestionURL = "https://ems.eventhost.example/api/feedback/send_feedback?" + StringUtils.strConfig()
				+ "&model=" + "&model=";

		linkData = this.getArguments();

		// JavaScript is on, and scripts may open windows without a user gesture.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		mWebview.loadUrl(mSuggestionURL);
	}

	private void initViews() {
		mBackButton = getmLeftButton();
		mRightButton = getmRightButton();
		mTitle = getmTitle();
		mWebview = (WebView) getActivity().findViewById(R.id.webview);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webview, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 保持与 onPageStart 中的参数相同
	}

	public File getCacheDir(){
		
		return getActivity().getApplicationContext().getCacheDir();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");

		getmTitleLayout().setBackgroundColor(
				FileUtils.getBackgroundColor(11, getActivity()));

		// A title from the arguments takes precedence over the default string resource.
		if (titleSuggestion != null) {

			mTitle.setText(titleSuggestion);

		} else {

			mTitle.setText(getString(R.string.suggestion_title));
		}

		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				((MainActivity) getActivity()).toggle();

			}
		});
	}

	/**
	 * Keeps navigation inside this WebView: shouldOverrideUrlLoading loads each clicked URL itself
	 * and returns true, so no other app handles it. On a load error the WebView is made invisible,
	 * and this class never makes it visible again.
	 */
	class WebPageViewClient extends WebViewClient {

		Context context;

		public WebPageViewClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				view.loadUrl(url);
	            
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
			mWebview.setVisibility(View.INVISIBLE);
		}

		// Does nothing; the page is only hidden on error
		private void loadDataWithBaseURL(Object baseUrl, String data,
				String mimeType, String encoding, Object historyUrl) {
		}
	}

	/**
	 * Adds nothing to the default progress handling beyond calling the superclass.
	 */
	class WebPageChromeClient extends WebChromeClient {
		Context context;

		public WebPageChromeClient(Context context) {
			this.context = context;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

		}
	}
}
