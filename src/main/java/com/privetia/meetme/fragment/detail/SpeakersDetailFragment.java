/*
 * Shows one participant's detail page in a WebView, loaded from the events API with the event id
 * and user id from shared preferences and the "speakerId" argument. Script in the page calls back
 * through a JavaScript bridge to add a friend, send a message, open a schedule entry or open a
 * document. Network replies come back to callBackSuccess, keyed by the cache name given to
 * initWith. A Handler turns result codes into dialogs on the main thread. Documents are downloaded
 * into a temp folder, copied into the docs folder, then opened in the PDF viewer activity, and a
 * timer started at each page load hides the progress view after a timeout.
 */
package com.privetia.meetme.fragment.detail;

import static com.privetia.meetme.utils.StringUtils.getSharedpreferenceData;
import static com.privetia.meetme.utils.StringUtils.strConfig;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersDetailFragment extends BaseFragment {

	private Button mBackButton;
	private TextView mTitle;
	private WebView mWebView;

	/**
	 * URL of the detail page, set in onActivityCreated; its host decides in isAppPage which links
	 * stay inside the WebView.
	 */
	private String currentUrl;
	/**
	 * Username from the last friendship-check reply, handed to the message screen as "name".
	 */
	String friendName = "";

	/**
	 * Replaced at every page start; cancelled when the page finishes, when its own task fires, or
	 * when the view is destroyed.
	 */
	private Timer timer;
	/**
	 * Milliseconds: 10 * 1000 gives ten seconds before a still-loading page has its progress view
	 * removed.
	 */
	private long timeout = 10 * 1000;
	private String mMid;
	private String mPid;
	private String mUid;
	/**
	 * Filled in initViews; file names are appended to it directly, with no separator added here.
	 */
	private String mDocsFolder = "";
	/**
	 * Display name taken from the page's "docname", read later by gotoShowPDF as the "pdfName"
	 * extra.
	 */
	private String pdfName;
	// the uid the page asked to message (an exhibitor's contact has no "speakerUID")
	private String mMsgUid;
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the fragment. Codes:
	 * 0 add-friend "OK", 1 any other add-friend reply, 2 messaging oneself, 3 not yet friends, 4
	 * adding oneself, 5 load timeout, 6 no network.
	 */
	@SuppressLint("HandlerLeak")
	   Handler mH = new Handler(){
		   @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Bundle data = msg.getData();
					String str = data.getString("ems_msg");
					// The server's "OK" is swapped for the localized success text; any other text
					// is shown as received.
					if(str.trim().equals("OK")){
						str = getString(R.string.add_success);
					}
					new AlertDialog(getActivity()).builder()
							.setTitle(getString(R.string.dialog_prompt))
							.setMsg(str)
							.setNegativeButton(getString(R.string.ok), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				case 1:
					Bundle data1 = msg.getData();
					String str1 = data1.getString("ems_msg");
					// Only the exact lowercase "ok" becomes the success text; for example code 200
					// with message "ok" arrives here, because callBackSuccess sends only "OK" to
					// case 0.
					if(str1.equals("ok")){
						str1 = getString(R.string.add_success);
					}
					new AlertDialog(getActivity()).builder()
							.setTitle(getString(R.string.dialog_prompt))
							.setMsg(str1)
							.setNegativeButton(getString(R.string.ok), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				case 2:
					new AlertDialog(getActivity()).builder()
							.setTitle(getString(R.string.dialog_prompt))
							.setMsg(getString(R.string.not_send_self))
							.setNegativeButton(getString(R.string.ok), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				case 3:
					new AlertDialog(getActivity()).builder()
							.setTitle(getString(R.string.dialog_prompt))
							.setMsg(getString(R.string.addfriend_first))
							.setNegativeButton(getString(R.string.ok), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				case 4:
					new AlertDialog(getActivity()).builder()
							.setTitle(getString(R.string.dialog_prompt))
							.setMsg(getString(R.string.not_add_self))
							.setNegativeButton(getString(R.string.ok), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
				case 5:
					// Sent by the load timer; the progress view is removed only while the page is
					// still below 100 percent.
					if (mWebView.getProgress() < 100) {
						((MainActivity) getActivity()).removeProgressView();
					}
					break;
				case 6:
					new AlertDialog(getActivity()).builder()
							.setTitle(getString(R.string.dialog_prompt))
							.setMsg(getString(R.string.no_net))
							.setNegativeButton(getString(R.string.ok), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				default:
					break;
			}
		}

	   };

	private String TAG = "SpeakersDetailFragment";
	private String APP_CACHE_DIRNAME = "/webcache";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before initWebView, which configures the mWebView it looks up; initViews
		// supplies the ids used in the URL below.
		init();
		initViews();
		initWebView();
		mWebView.setWebViewClient(new WebPageViewClient(getActivity()));
		mWebView.setWebChromeClient(new WebPageChromeClient(getActivity()));
		// Registered before loadUrl, because an interface added later is only seen by pages loaded
		// afterwards.
		mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "AndroidWebAppInterface");
		currentUrl = "http://api.events.example/api/participants/getParticipantsInfo?" + strConfig()
				+ "&mid=" + mMid + "&pid=" + mPid + "&uid=" + mUid;
		mWebView.loadUrl(currentUrl);
	}

	private void init() {
		mBackButton = (Button) getActivity().findViewById(R.id.left_button);
		mTitle = (TextView) getActivity().findViewById(R.id.title);
		mWebView = (WebView) getActivity().findViewById(R.id.speakers_web);
		// From API 19 images load at once; on older versions they stay off until onPageFinished
		// turns them on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	private void initViews() {
		mMid = getSharedpreferenceData(getActivity(), "EVENT_ID");
		mUid = getSharedpreferenceData(getActivity(), "UID");
		Bundle mBundle = getArguments();
		// Requires arguments carrying "speakerId"; this value becomes the pid in the page URL.
		mPid = mBundle.getString("speakerId");
		mDocsFolder = FileUtils.getPdfDirPath();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.speakers_detail__layout, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer is null when no page load has started yet.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mTitle.setText(getResources().getString(R.string.detail_title));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).back();
			}
		});
	}

	private void goIntentEvent(String mResType, int what) {
		// Puts the server text under "ems_msg", the key that Handler cases 0 and 1 read.
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("ems_msg", mResType);
		msg.setData(bundle);
		mH.sendMessage(msg);
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);

		if (cache_dir.equals("addfriend.txt")) {
			JSONObject mObject;
			try {
				mObject = new JSONObject(result.toString());
				// Code "200" with message "OK" goes to case 0; any other message or code goes to
				// case 1 with the server's text, so code 500 with "exists" shows "exists".
				if (mObject.getString("ems_code").equals("200")) {
					String mResType = mObject.getString("ems_msg");
					if (mResType.equals("OK")) {
						goIntentEvent(mResType, 0);
					}else{
						goIntentEvent(mResType, 1);
					}
				} else {
					String mResType = mObject.getString("ems_msg");
					goIntentEvent(mResType, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(cache_dir.equals("isfrient.txt")){
			// Stays null when parsing fails, which counts as not being friends and shows message
			// 3.
			String ems_code = null;
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				ems_code = jsonObject.getString("ems_code");
				friendName = jsonObject.getString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (ems_code != null && ems_code.equals("200")) {
				Bundle mBunlde = getArguments();
				mPid = mBunlde.getString("speakerId");
				// Uses the uid saved by HtmlAppSendMessage, not the participant id, because the
				// contact tapped in the page may differ.
				String mUID = mMsgUid;
				String mURL = "http://api.events.example/api/user/send_message?"
						+ strConfig() + "&model=gen&msgfromid="
						+ getSharedpreferenceData(getActivity(), "UID")
						+ "&msgtoid=" + mUID;
				Bundle mBundleData = new Bundle();
				mBundleData.putString("type", "sendemail");
				mBundleData.putString("mURL", mURL);
				mBundleData.putString("parentId", mUID);
				mBundleData.putString("commentType", "0");
				StringUtils.log_e("HtmlAppSendMessage", "--------sendmessage---success to add friend to message" + mURL);
				mBundleData.putString("name", friendName);
				mBundleData.putString("plid", getSharedpreferenceData(getActivity(), "UID"));
				mBundleData.putString("toUid",mUID);
				// This second put of "type" replaces "sendemail", so the bundle carries "message".
				mBundleData.putString("type", "message");
				((MainActivity) getActivity()).switchFragment("detail.SendMessageFragment", 2, "SendMessageFragment", mBundleData);
			} else {
				mH.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// Looks for this participant's cached detail file, named from the event id and participant
		// id, under external storage.
		if (FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/" + mMid+"-"+mPid+"-frienddetail.txt")) {
			String readSD = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/" + mMid+"-"+mPid+"-frienddetail.txt");
			// an unreadable cache reads as one without its keys
			JSONObject resultData = new JSONObject();
			try {
				resultData = new JSONObject(readSD);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if ("200".equals(resultData.getString("ems_code"))) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the request on a new thread so initWith is called off the calling thread; the reply
	 * reaches callBackSuccess under "addfriend.txt".
	 */
	private void addFriend(String path) {
		StringUtils.log_e("delete path", path);
		new Thread() {
			@Override
			public void run() {
				send(path);
			}
		}.start();
	}

	private void send(String url) {
		initWith(url, "addfriend.txt", false);
	}

	public void gotoShowPDF(String filePath) {
		// Opens nothing unless the file exists and the fragment is still attached; the path goes
		// in as intent data and the display name as "pdfName".
		if (FileUtils.isFile(filePath)) {
			Uri mUri = Uri.parse(filePath);
			if (getActivity() != null) {
				((MainActivity) getActivity()).removeProgressView();
				Intent intent = new Intent(getActivity(), MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				Bundle mBundle = new Bundle();
				mBundle.putString("pdfName", pdfName);
				intent.putExtras(mBundle);
				intent.setData(mUri);
				startActivity(intent);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Online the normal cache rules apply; offline, cached pages are used before the network
		// is tried.
		if (NetUtils.checkNetworkInfo(getActivity())) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Database and application cache share one folder under the app's private files directory.
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);
	}

	/**
	 * Methods called by page script, which Android runs on a WebView thread rather than the main
	 * thread. Each one drops rapid repeat taps through isFastDoubleClick. Friend and message
	 * actions also need LOGIN_STATUS "true"; otherwise they open the login screen with "from" set
	 * to "speakdetail".
	 */
	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlAppAddFriend(final String uid) {

			StringUtils.log_e("HtmlAppAddFriend", "--------" + uid);
			if (FileUtils.isFastDoubleClick()) {
				return;
			}

			if (getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				final String mToUid = uid;
				// Compared with the uid read when the page was opened; a match shows message 4 and
				// sends no request.
				if (mUid.equals(mToUid)) {
					mH.sendEmptyMessage(4);
				} else {
					if (NetUtils.checkNetworkInfo(getActivity())) {
						String mURL = "http://api.events.example/api/user/add_friend?" + strConfig() + "&model=gen&uid=" + getSharedpreferenceData(getActivity(), "UID") + "&touid=" + mToUid;
						addFriend(mURL);
					}else{
						mH.sendEmptyMessage(6);
					}
				}
			}else{
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "speakdetail");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 2, "LoginFragment", mBundleLogin);
			}
		}

		@JavascriptInterface
		public void HtmlAppSendMessage(final String uid) {
			StringUtils.log_e("HtmlAppSendMessage", "--------" + uid);
			if (FileUtils.isFastDoubleClick()) {
				return;
			}
			if (getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				final String mToUid = uid;
				// Saved for callBackSuccess, which builds the message target from it once the
				// friendship check returns.
				mMsgUid = uid;
				if (NetUtils.checkNetworkInfo(getActivity())) {
					String mUrl = "http://api.events.example/api/user/check_user_friendship?" + strConfig() + "&model=gen&selfid=" + mUid + "&uid=" + mToUid;
					// Checked against the current UID preference; messaging oneself shows message
					// 2 without calling the server.
					if (!getSharedpreferenceData(getActivity(),"UID").equals(mToUid)) {
						initWith(mUrl, "isfrient.txt", false);
					} else {
						mH.sendEmptyMessage(2);
					}
				}else{
					mH.sendEmptyMessage(6);
				}
			}else{
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "speakdetail");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 2, "LoginFragment", mBundleLogin);
			}
		}

		@JavascriptInterface
		public void HtmlAppScheduleView(final String strJson) {
			StringUtils.log_e("HtmlAppScheduleView", "--------" + strJson);
			if (FileUtils.isFastDoubleClick()) {
				return;
			}
			try {
				// All of "id", "map_name", "calendar", "typeName" and "type" are required; a
				// missing key throws and nothing opens.
				JSONObject mObject = new JSONObject(strJson);
				String mId = mObject.getString("id");
				String mapName = mObject.getString("map_name");
				String mDate = mObject.getString("calendar");
				String typeName = mObject.getString("typeName");
				String type = mObject.getString("type");
				// Skips navigation when this page was opened from a schedule detail, so that
				// screen is not pushed again on top of it.
				if (getArguments().getString("fromFragment") == null || !getArguments().getString("fromFragment").equals("scheduleDetailFragment")) {
					Bundle mBundleData = new Bundle();
					mBundleData.putString("mid", getSharedpreferenceData(getActivity(), "EVENT_ID"));
					mBundleData.putString("scheduleId", mId);
					mBundleData.putString("mapName", mapName);
					mBundleData.putString("date", mDate);
					mBundleData.putString("fromFragment", "speakerDetail");
					mBundleData.putString("typeName", typeName);
					mBundleData.putString("type", type);
					((MainActivity) getActivity()).switchFragment("detail.ScheduleDetailFragment", 2, "ScheduleDetailFragment", mBundleData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void HtmlAppDocumentView(final String strJson) {
			StringUtils.log_e("HtmlAppDocumentView", "--------" + strJson);
			if (FileUtils.isFastDoubleClick()) {
				return;
			}
			JSONObject mObject;
			try {
				mObject = new JSONObject(strJson);
				// The local file name comes from the "docfile" URL; an existing file at docs
				// folder plus that name opens at once, otherwise a download starts behind a
				// progress view.
				final String mFileName = FileUtils.getNameFromUrl(mObject.getString("docfile"));
				pdfName = FileUtils.getNameFromUrl(mObject.getString("docname"));
				final String mDocsFilePath = mDocsFolder + mFileName;
				File file = new File(mDocsFilePath);
				if (file.exists()) {
					gotoShowPDF(mDocsFilePath);
				}else{
					((MainActivity) getActivity()).addProgressView();
					try {
						String mFileUrl = mObject.getString("docfile");
						new downLoadDocTask().execute(mFileUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Passes progress straight to the default handling; the page's load state is tracked in
	 * WebPageViewClient.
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

	class WebPageViewClient extends WebViewClient {
		Context context;

		public WebPageViewClient(Context context) {
			this.context = context;
		}

		/**
		 * Always returns true, so the WebView never follows a link by itself: same-host http or
		 * https links load here, and others go to an outside app, or are dropped when no app can
		 * take them.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isAppPage(url)) {
				view.loadUrl(url);
			} else {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		private boolean isAppPage(String url) {
			if (url == null || currentUrl == null) {
				return false;
			}
			Uri target = Uri.parse(url);
			String homeHost = Uri.parse(currentUrl).getHost();
			String scheme = target.getScheme();
			return homeHost != null && homeHost.equalsIgnoreCase(target.getHost())
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns image loading on after the first load on versions where init left it off.
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			((MainActivity) getActivity()).removeProgressView();
			timer.cancel();
			timer.purge();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			((MainActivity) getActivity()).addProgressView();
			// Any earlier timer is cancelled so that only one timeout runs at a time.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// hides the progress view if the page is still loading after the timeout (checked on the main thread)
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					mH.sendEmptyMessage(5);
					timer.cancel();
					timer.purge();
				}
			};
			// The first run comes after the timeout with a 1 ms period, but the task cancels the
			// timer on that first run, so it fires once.
			timer.schedule(tt, timeout, 1);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// The view is hidden; nothing in this class makes it visible again.
			mWebView.setVisibility(View.INVISIBLE);
		}

		// does nothing
		private void loadDataWithBaseURL(Object object, String string, String string2, String string3, Object object2) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Logs every resource the page requests.
			Log.i(TAG, "onLoadResource url=" + url);
			super.onLoadResource(view, url);
		}
	}

	/**
	 * Fetches a document URL and returns the final local path, or null when the download did not
	 * finish.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// download failed: end the progress view, open nothing
			if (result == null) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).removeProgressView();
				}
				return;
			}
			// The viewer is opened from a new thread, not from onPostExecute's main thread.
			new Thread(){
				public void run() {
					gotoShowPDF(result);
				};
			}.start();
		}
		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected String doInBackground(String... params) {
			FileOutputStream fos = null;
			boolean done = false;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				int lenghtOfFile = urlConnection.getContentLength();

				// Writes into a temp folder first, so a broken download never lands at the path
				// HtmlAppDocumentView checks for an existing file.
				File filePath = new File(mDocsFolder+"/temp/");
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				File TargetFile = new File(filePath, FileUtils.getNameFromUrl(params[0]));
				fos = new FileOutputStream(TargetFile);
				InputStream is = urlConnection.getInputStream();

				byte[] buffer = new byte[1024];
				long total = 0 ;
				int len = 0;
				while ((len = is.read(buffer)) > 0) {
					total += len;
					fos.write(buffer, 0, len);
					// Percent as total * 100 / length: 51200 of 102400 bytes gives 50;
					// onProgressUpdate does nothing with it.
					publishProgress((int) (total * 100 / lenghtOfFile));
				}
				done = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// move the downloaded file from the temp folder into the docs folder, once it is whole
				if (done) {
					// The copy runs only when the read loop ended without an exception.
					FileUtils.CopySdcardFile(mDocsFolder+"/temp/"+FileUtils.getNameFromUrl(params[0]),mDocsFolder+FileUtils.getNameFromUrl(params[0]));
				}
			}
			// The same docs-folder path that HtmlAppDocumentView checks, so a later tap on this
			// document finds it and opens it directly.
			return done ? mDocsFolder+FileUtils.getNameFromUrl(params[0]) : null;
		}
	}

}
