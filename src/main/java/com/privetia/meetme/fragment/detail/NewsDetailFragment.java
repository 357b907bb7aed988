/*
 * Shows a single news item as a server-rendered page in a WebView. onActivityCreated reads the
 * item's title and id from the fragment arguments and configures zoom, single-column layout and
 * JavaScript. When no network is reported, it also prefers cached content. It then builds the
 * detail URL from the config string, the stored "EVENT_ID" preference and the news id, and loads
 * it. onResume loads the same URL again and sets a shortened title and a back button.
 */
package com.privetia.meetme.fragment.detail;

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
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class NewsDetailFragment extends BaseFragment {

	private WebView mNewsWebview = null;
	private Button mBackButton = null;
	private TextView mTitle = null;
	private int position = 0;
	private String mNewsUrl = "";
	private String mNewsTitle = "";
	/**
	 * Taken from the "newsId" argument and appended to the URL as it stands.
	 */
	private String newsId = null;

	/* 初始化数据 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		// mBundle is inherited from BaseFragment and must carry the "position", "newsTitle" and
		// "newsId" keys.
		mBundle = getArguments();
		position = mBundle.getInt("position");
		mNewsTitle = mBundle.getString("newsTitle");
		newsId = mBundle.getString("newsId");
		position--;
		mNewsWebview = (WebView) getActivity()
				.findViewById(R.id.newWebview);
		mNewsWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mNewsWebview.getSettings().setSupportZoom(true);
		mNewsWebview.getSettings().setBuiltInZoomControls(true);

		mNewsWebview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The WebView prefers a cached copy only when checkNetworkInfo reports no connection;
		// otherwise it keeps the default cache mode.
		if (!NetUtils.checkNetworkInfo(getActivity())) {
			mNewsWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mNewsWebview.getSettings().setJavaScriptEnabled(true);
		mNewsWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mNewsWebview
				.setWebViewClient(new WebPageViewClient(getActivity()));
		mNewsWebview.setWebChromeClient(new WebPageChromeClient(
				getActivity()));
		mNewsWebview.setLongClickable(true);

		mNewsUrl = "http://events-api.example/api/news/get_news_detail?" + StringUtils.strConfig() + "&"
				+ "mid=" + StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&newsId=" + newsId;
		// onResume loads this same URL, so the page reloads every time the screen comes back to
		// the front.
		mNewsWebview.loadUrl(mNewsUrl);

	}

	/**
	 * Each override only calls super, so page loading behaves exactly as with the default
	 * WebViewClient.
	 */
	class WebPageViewClient extends WebViewClient {
		Context context;

		public WebPageViewClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Progress updates pass straight to the default WebChromeClient handling.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_webview, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mNewsWebview.loadUrl(mNewsUrl);
		// Titles longer than 12 characters are cut to the first 12 plus "...". A 20-character
		// title becomes 15 characters, and because the field is overwritten, a later resume cuts
		// that result back to the same 15-character string.
		if (mNewsTitle.length() > 12) {
			mNewsTitle = mNewsTitle.substring(0, 12) + "...";
		}
		mTitle.setText(mNewsTitle);
		// Reset on every resume so that the shared back button returns through MainActivity.back
		// from this screen.
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity())
						.back();
			}
		});
	}

}
