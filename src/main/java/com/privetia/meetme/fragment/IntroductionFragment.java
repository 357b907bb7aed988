/*
 * Shows the current event's introduction page in a WebView and watches each page load with a
 * timeout. onActivityCreated looks up the views, sets the WebView's JavaScript, storage and cache
 * options, reads an optional title from the arguments, installs the two clients and then loads a
 * URL built from the stored event id. Each page start arms a one-shot timer. If that timer fires
 * before the page finishes, a message to mH on the main thread removes the activity's progress
 * view while loading is still under 100 percent.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class IntroductionFragment extends BaseFragment {

	JSONObject mIntroductionObject = null;
	private TextView mTitle;
	private Button mBackButton;
	private WebView mWebView;
	private String mEventDetailUrl;
	/**
	 * Title from the "titleName" argument; when it is null, onResume falls back to the
	 * introduction_title string.
	 */
	private String title_Introduction = null;
	private static final String APP_CACHE_DIRNAME = "/webcache";
	/**
	 * Delay in milliseconds before the load-timeout message is posted, so 10000 means 10 seconds.
	 */
	private long timeout = 10000;
	/**
	 * Replaced on each page start and shared between the WebView client callbacks and the timer
	 * thread's task, which cancels it after its single run.
	 */
	private Timer timer;

	/**
	 * what 3 is the load-timeout signal, posted from the timer thread and handled here on the
	 * thread that created the fragment.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// The fragment may be detached by the time the timeout arrives, and without an
				// activity there is no progress view to remove.
				if (getActivity() == null) {
					return;
				}
				// the timer only messages; the WebView is read here, on the main thread
				if (mWebView.getProgress() < 100) {
					((MainActivity) getActivity()).removeProgressView();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because initWebView and the client setup below both use mWebView,
		// which init looks up.
		init();
		initWebView();
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_Introduction = mBundle.getString("titleName");
		}

		mWebView.setWebViewClient(new WebPageViewClient(getActivity()));
		mWebView.setWebChromeClient(new WebPageChromeClient(getActivity()));
		// Loading starts only after the clients are set, so onPageStarted arms the timeout for
		// this first load too.
		getIntroductionData();
	}

	private void init() {
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		// Looked up through the activity, so the fragment's layout must already be attached, which
		// is true by onActivityCreated.
		mWebView = (WebView) getActivity().findViewById(R.id.introduction);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.introduction_layout, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a pending timeout so no message reaches mH after the view is gone; timer is still
		// null if no page ever started.
		if (timer != null) {
			timer.cancel();
		}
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
		if (title_Introduction != null) {
			mTitle.setText(title_Introduction);
		} else {
			mTitle.setText(getString(R.string.introduction_title));
		}

		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}

		});
	}

	private void getIntroductionData() {
		// Event id saved in shared preferences under "EVENT_ID"; it becomes the mid parameter,
		// after the common parameters from strConfig.
		String mMid = StringUtils.getSharedpreferenceData(getActivity(),
				"EVENT_ID");
		mEventDetailUrl = "http://events.example/api/meet/get_meet_content?"
				+ StringUtils.strConfig() + "&model=gen&mid=" + mMid;
		mWebView.loadUrl(mEventDetailUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Online, the WebView follows normal cache rules; offline, it serves cached copies even
		// when stale and uses the network only if nothing is cached.
		if (NetUtils.checkNetworkInfo(getActivity())) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Database and app cache share one folder, the app's files directory plus "/webcache", so
		// pages stored while online can be reused offline.
		String cacheDirPath = new StringBuilder(getActivity().getFilesDir()
				.getAbsolutePath()).append(APP_CACHE_DIRNAME).toString();
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);
	}

	class WebPageViewClient extends WebViewClient {
		Context context;

		public WebPageViewClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens inside this WebView, and returning true tells the WebView the
			// navigation was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			// The page finished before the timeout, so the pending task is dropped.
			timer.cancel();
			timer.purge();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A previous load's timer is cancelled so that only one timeout is pending at a time.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = 1;
					// Sends what 3, the value handleMessage checks.
					mH.sendEmptyMessage(3);
					timer.cancel();
					timer.purge();
				}
			};
			// First run comes after timeout milliseconds; the task cancels the timer during that
			// run, so the 1 ms period never repeats it.
			timer.schedule(tt, timeout, 1);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// Hides the WebView after a load error, so whatever it shows for the failed page is
			// not seen; nothing here makes it visible again.
			mWebView.setVisibility(View.INVISIBLE);
		}

		// Does nothing; the page is hidden instead.
		private void loadDataWithBaseURL(Object baseUrl, String data,
				String mimeType, String encoding, Object historyUrl) {
		}

	}

	/**
	 * Only passes progress on to the default handler; the timeout check reads progress straight
	 * from the WebView instead.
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
