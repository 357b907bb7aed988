/*
 * Shows one sponsor's detail page from the server in a WebView, under a title bar with the
 * sponsor's name and a back button. onCreateView inflates the layout, then onActivityCreated reads
 * the "sposorName" and "sposorId" arguments, sets up the WebView and loads the page. onResume
 * fills in the title bar each time the page comes back, and onPause/onResume bracket the page for
 * umeng analytics.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.config.UrlConfig;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 赞助商详情（SponsorFragment 列表行，"sposorId"、"sposorName"）：服务器的详情页显示在 WebView 里。
 */
public class SponsorDetailFragment extends BaseFragment {

	private WebView mSponsorWebview = null;
	private Button mBackButton = null;
	private TextView mTitle = null;
	private String mSponsorUrl = "";
	private String mSponsorName = "";
	private String sponsorId = null;

	/* 初始化数据 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		// mBundle is inherited from BaseFragment; getArguments() must be set, or the next line
		// fails.
		mBundle = getArguments();
		mSponsorName = mBundle.getString("sposorName");
		sponsorId = mBundle.getString("sposorId");
		// The WebView is looked up through the activity's view tree, which works only because
		// onCreateView's layout is already attached by the time onActivityCreated runs.
		mSponsorWebview = (WebView) getActivity().findViewById(R.id.webview);
		mSponsorWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mSponsorWebview.getSettings().setSupportZoom(true);
		mSponsorWebview.getSettings().setBuiltInZoomControls(true);
		mSponsorWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mSponsorWebview.getSettings().setJavaScriptEnabled(true);
		mSponsorWebview.setWebViewClient(new WebViewClient());
		// 没有网络时先用缓存
		if (!NetUtils.checkNetworkInfo(getActivity())) {
			mSponsorWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// Built as the detail base url + strConfig() + "&mid=" + the stored EVENT_ID +
		// "&sponsorId=" + the id, so for EVENT_ID 7 and id 3 the url ends in "&mid=7&sponsorId=3".
		mSponsorUrl = UrlConfig.mSponsorDetail_url + StringUtils.strConfig() + "&mid="
				+ StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&sponsorId=" + sponsorId;
		mSponsorWebview.loadUrl(mSponsorUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webview, container, false);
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
		// A 15-character name becomes its first 12 characters plus "...", which is 15 again; a
		// later resume cuts it to the same string, so repeating the cut is harmless.
		if (mSponsorName.length() > 12) {
			mSponsorName = mSponsorName.substring(0, 12) + "...";
		}
		mTitle.setText(mSponsorName);
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).back();
			}
		});
	}

}
