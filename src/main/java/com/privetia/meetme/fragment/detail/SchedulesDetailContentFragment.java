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
 * 日程内容（ScheduleDetailFragment 右上按钮，"schedulesId"）：服务器的日程详情页显示在 WebView 里。
 */
public class SchedulesDetailContentFragment extends BaseFragment {

	private WebView mContentWebview = null;
	private Button mBackButton = null;
	private TextView mTitle = null;
	private String mContentUrl = "";
	private String schedulesId = null;

	/* 初始化数据 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		mBundle = getArguments();
		schedulesId = mBundle.getString("schedulesId");
		mContentWebview = (WebView) getActivity().findViewById(R.id.webview);
		mContentWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mContentWebview.getSettings().setSupportZoom(true);
		mContentWebview.getSettings().setBuiltInZoomControls(true);
		mContentWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mContentWebview.getSettings().setJavaScriptEnabled(true);
		mContentWebview.setWebViewClient(new WebViewClient());
		// 没有网络时先用缓存
		if (!NetUtils.checkNetworkInfo(getActivity())) {
			mContentWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		mContentUrl = UrlConfig.mSchedule_detail + StringUtils.strConfig() + "&mid="
				+ StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&scheduleId=" + schedulesId;
		mContentWebview.loadUrl(mContentUrl);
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
		mTitle.setText(getString(R.string.detail_title));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).back();
			}
		});
	}

}
