/*
 * Shows one user's profile as a web page in a WebView and links two page actions, adding a friend
 * and sending a message, to native code. onActivityCreated reads the arguments, builds the profile
 * URL and loads it. The page then calls HtmlAppAddFriend or HtmlAppSendMessage through the
 * JavaScript interface, and these start requests through initWith. Their replies arrive in
 * callBackSuccess under the name "addfriend.txt" or "isfrient.txt". Results and errors become
 * message codes on the handler mH, which shows dialogs or clears the progress view.
 * WebPageViewClient shows the progress view when a page starts and schedules a one-shot Timer that
 * asks mH to clear it if loading is still unfinished after timeout.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:好友详情页面
 *
 */
public class FriendDetailFragment extends BaseFragment{
	
	private Button mBackButton;
	private ImageView mSendMsg;
	private TextView mTitle;
	private String mFriendUrl = "";
	private WebView mWebview = null;
	/**
	 * Filled from the "username" field of the friendship-check reply and passed on as the
	 * recipient name of the message screen.
	 */
	String friendName = ""; 
	/**
	 * Delay in milliseconds (10,000, so 10 s) before the one-shot progress check scheduled in
	 * onPageStarted.
	 */
	private long timeout = 10 * 1000;
	/**
	 * Appended to the app's files directory to form the one path used for both the WebView
	 * database and the app cache.
	 */
	private String APP_CACHE_DIRNAME = "/webcache";
	private String mMid;
	private String mPid;
	private String mUid;
	/**
	 * Only the timer of the latest page start is kept: onPageStarted cancels the previous one and
	 * onDestroyView cancels the current one.
	 */
	private Timer timer;
	/**
	 * From the "type" argument; the value "friend" fills plid and uid and allows the send-message
	 * button. It must be non-null, since onActivityCreated and onResume call equals on it.
	 */
	private String type;
	private String name;
	private String uid;
	private String disscuss;
	/**
	 * For type "friend", holds the "friendUrl" argument, which the send button passes on as the
	 * target id.
	 */
	private String plid;
	/**
	 * From the "selfid" argument; sent in the profile and friendship-check URLs and compared with
	 * the target id to block adding oneself.
	 */
	private String selfid;
	/**
	 * Runs before onResume, which relies on type, name and disscuss being set here. The clients
	 * and the JavaScript interface are attached before loadUrl, so the first page load already
	 * reaches them.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 初始化控键
		mBackButton = getmLeftButton();
		mSendMsg = getmRightButton();
		mTitle = getmTitle();
		
		//初始化SharedPreferences数据
		initViews();
		
		mWebview = (WebView) getActivity().findViewById(R.id.friendWebview);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		
		Bundle bundle = getArguments();
		type=bundle.getString("type");
		name=bundle.getString("name");
		// Preference string; when it equals "true", onResume hides the send-message button.
		disscuss = StringUtils.getSharedpreferenceData(getActivity(),"disscuss");
		
		if(type.equals("friend")){
			plid=bundle.getString("friendUrl");
			uid=bundle.getString("uid");
		}
		// The friendUrl argument is sent as the uid of the profile to show. The host of this URL
		// is also what isFriendPageHost compares clicked links against.
		mFriendUrl = "https://backend.example/api/user/get_user_friend_info?"+StringUtils.strConfig()+"&model=gen&uid=" + bundle.getString("friendUrl")+"&selfid="+bundle.getString("selfid");
		selfid=bundle.getString("selfid");
		initWebView();
		mWebview.setWebViewClient(new WebPageViewClient(getActivity()));
		mWebview.setWebChromeClient(new WebPageChromeClient(getActivity()));
		// Exposes WebAppInterface to page scripts under the name AndroidWebAppInterface; only its
		// @JavascriptInterface methods can be called from the page.
		mWebview.addJavascriptInterface(new WebAppInterface(getActivity()), "AndroidWebAppInterface");
		Log.e("devtag","mFriendUrl=="+mFriendUrl);
		mWebview.loadUrl(mFriendUrl);
	}

	/**
	 * Inflates the layout holding friendWebview, which onActivityCreated later finds through the
	 * activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friend_detail, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a pending progress check so it cannot post code 5 to mH after the view is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Sets the title and the button handlers on every resume, using the state set up in
	 * onActivityCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		
		// 初始化标题
		mTitle.setText(name);
		// 返回按键事件触发
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).back();
				}
			}
		});
		if(type.equals("friend")){
			mSendMsg.setVisibility(View.VISIBLE);
		}
		// This decides the final visibility: the button shows only when type is "friend" and
		// disscuss is not "true". For example, type "friend" with disscuss "true" ends INVISIBLE,
		// overriding the VISIBLE set just above.
		if(disscuss.equals("true") || !type.equals("friend")){
			mSendMsg.setVisibility(View.INVISIBLE);
		}else{
			mSendMsg.setVisibility(View.VISIBLE);
		}
		mSendMsg.setBackgroundResource(R.drawable.meetme_discuss_banner_write);
		mSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle mBundle=new Bundle();
				mBundle.putString("name", name);
				// The uid argument goes under "plid", and the friendUrl argument held in plid goes
				// under "toUid".
				mBundle.putString("plid", uid);
				mBundle.putString("toUid", plid);//对方的ID
				mBundle.putString("type", "friend");
				((MainActivity) getActivity()).switchFragment("detail.SendMessageFragment", 2, "detail.SendMessageFragment", mBundle);			
			}
		});
	
	}
	
	/**
	 * Turns on JavaScript, DOM storage and database support, and points the database and app cache
	 * at one directory under the files dir. With a network the default cache mode is used; without
	 * one, LOAD_CACHE_ELSE_NETWORK lets a cached copy of the page show offline.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		if (NetUtils.checkNetworkInfo(getActivity())) {
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+ APP_CACHE_DIRNAME;
		mWebview.getSettings().setDatabasePath(cacheDirPath);
		mWebview.getSettings().setAppCachePath(cacheDirPath);
		mWebview.getSettings().setAppCacheEnabled(true);
	}

	/**
	 * Receives replies of requests started with initWith; cache_dir carries the name given to
	 * initWith and picks the branch. For "addfriend.txt", ems_code "200" with ems_msg "OK" gives
	 * handler code 0, and any other reply gives code 1 with the server's ems_msg. A JSON error in
	 * that branch is only logged.
	 */
	@Override
	public void callBackSuccess(JSONObject destString, String cache_dir) {
		
		super.callBackSuccess(destString, cache_dir);
		if(cache_dir.equals("addfriend.txt")){
			try {
				JSONObject mObject=new JSONObject(destString.toString());
				if(mObject.getString("ems_code").equals("200")){
					String mResType=mObject.getString("ems_msg");
					if(mResType.equals("OK")){
						goIntentEvent(mResType,0);
					}else{
						goIntentEvent(mResType,1);
					}
				}else{
					String mResType=mObject.getString("ems_msg");
					goIntentEvent(mResType,1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(cache_dir.equals("isfrient.txt")){
			String ems_code = null;
			try {
				JSONObject jsonObject=new JSONObject(destString.toString());
				ems_code=jsonObject.getString("ems_code");
				friendName = jsonObject.getString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// ems_code stays null if parsing failed, so a malformed reply is handled like a
			// non-200 one and shows the add-friend-first prompt (code 3).
			if(ems_code!=null&&ems_code.equals("200")){
				Bundle mBundle = getArguments();
				mPid = mBundle.getString("speakerId");
				String mUID=mBundle.getString("friendUrl");
				// The sender is the UID preference and the recipient is the friendUrl argument.
				String mURL = "http://backend.example/api/user/send_message?"+StringUtils.strConfig()+"&model=gen&msgfromid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+"&msgtoid="+mUID; //发送消息接口
				Bundle mBundleData = new Bundle();
				mBundleData.putString("type", "sendemail");
				mBundleData.putString("mURL", mURL);
				mBundleData.putString("parentId", mUID);
				mBundleData.putString("commentType", "0");
				StringUtils.log_e("HtmlAppSendMessage", "--------sendmessage---success to add friend to message" + mURL);
				mBundleData.putString("name", friendName);
				mBundleData.putString("plid", StringUtils.getSharedpreferenceData(getActivity(), "UID"));
				mBundleData.putString("toUid", mUID);
				// Replaces the "sendemail" value put above, so SendMessageFragment receives type
				// "message".
				mBundleData.putString("type", "message");
				((MainActivity) getActivity()).switchFragment(
						"detail.SendMessageFragment", 2,
						"SendMessageFragment", mBundleData);		
			}else{
				mH.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// The path combines the EVENT_ID preference and the speakerId argument, both read in
		// initViews.
		String mAddFriendCache = Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-" + mPid + "-frienddetail.txt";
		if(FileUtils.isFile(mAddFriendCache)){
			String mFriendData=FileUtils.readSDFile(mAddFriendCache);
			JSONObject cacheJson = null;
			try {
				cacheJson = new JSONObject(mFriendData);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				"200".equals(cacheJson.getString("ems_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Published to the page as AndroidWebAppInterface. WebView calls these methods on its own
	 * background thread, so they reach the user only by posting codes to mH or switching
	 * fragments.
	 */
	public class WebAppInterface {
		Context mContext;
		WebAppInterface(Context c) {
			mContext = c;
		}

		/*Android native code when js is called*/
		@JavascriptInterface
		public void HtmlAppAddFriend(String uid) {
			
			StringUtils.log_e("HtmlAppAddFriend", "--------" + uid);
			Log.e("devtag","HtmlAppAddFriend=="+mFriendUrl);
			// Nothing happens when FileUtils.isFastDoubleClick() returns true. A logged-out user
			// is sent to LoginFragment. Adding oneself posts code 4 and no network posts 6;
			// otherwise addFriend sends the request, whose reply returns to callBackSuccess as
			// "addfriend.txt".
			if (!FileUtils.isFastDoubleClick()) {
				String mLogState = StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS");
				if(mLogState.equals("true")){
					String mToUid = uid;
					  if(selfid.equals(mToUid)){
						  mH.sendEmptyMessage(4);
					  }else if (NetUtils.checkNetworkInfo(getActivity())) {
						   String mURL="http://backend.example/api/user/add_friend?"+StringUtils.strConfig()+"&model=gen&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+"&touid="+mToUid;
						   addFriend(mURL);
					  } else {                                                     
						 mH.sendEmptyMessage(6);
					  }
				}else{
					Bundle mBundleLogin = new Bundle();
					mBundleLogin.putString("from", "speakdetail");
					((MainActivity) getActivity()).switchFragment(
							"LoginFragment", 2,
							"LoginFragment", mBundleLogin);
				}
			} 
		}
		/*Android native code when js is called*/
		@JavascriptInterface
		public void HtmlAppSendMessage(String uid) {
			
			StringUtils.log_e("HtmlAppSendMessage", "--------" + uid);
			Log.e("devtag","HtmlAppSendMessage=="+mFriendUrl);
			// Has the same guard and login check as HtmlAppAddFriend, but it detects oneself
			// through the UID preference rather than selfid and then posts code 2. Otherwise it
			// asks the server whether the two users are friends, and the "isfrient.txt" branch of
			// callBackSuccess handles the reply.
			if (!FileUtils.isFastDoubleClick()) {	
				String mLogState = StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS");
			    if(mLogState.equals("true")){
			    	
			    	String mToUid = uid;
	                if (NetUtils.checkNetworkInfo(getActivity())) {
	                	
	                	String mUrl =  "http://backend.example/api/user/check_user_friendship?"+StringUtils.strConfig()+"&model=gen&selfid="+selfid+"&uid="+mToUid;
	                	Log.e("devtag","mUrl======"+mUrl);
						if(!(StringUtils.getSharedpreferenceData(getActivity(), "UID").equals(mToUid))){
	                		initWith(mUrl, "isfrient.txt", false);
	    				}else{
	    					mH.sendEmptyMessage(2);
	    				}
					} else {                                                     
							mH.sendEmptyMessage(6);
					}
			    	
			    }else{
			    	Bundle mBundleLogin = new Bundle();
					mBundleLogin.putString("from", "speakdetail");
					((MainActivity) getActivity()).switchFragment(
							"LoginFragment", 2,
							"LoginFragment", mBundleLogin);
			    }
			}
		
			
		}
	}
	
	/**
	 * Adds nothing to default progress handling; the progress view is driven by WebPageViewClient.
	 */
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

	class WebPageViewClient extends WebViewClient {
		Context context;
		public WebPageViewClient(Context context) {
			this.context = context;
		}

		/**
		 * Always returns true, so the WebView never follows a link on its own. mailto, geo and tel
		 * links, and links to other hosts, go to an outside app through ACTION_VIEW, and a missing
		 * handler is only logged. Links to the profile host are loaded in this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return true;
			}
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (isFriendPageHost(url)) {
				view.loadUrl(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		private boolean isFriendPageHost(String url) {
			Uri target = Uri.parse(url);
			Uri base = Uri.parse(mFriendUrl);
			String scheme = target.getScheme();
			return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
					&& "https".equalsIgnoreCase(scheme);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns automatic image loading back on if it is off, so the finished page's images
			// get fetched.
			if (!mWebview.getSettings().getLoadsImagesAutomatically()) {
				mWebview.getSettings().setLoadsImagesAutomatically(true);
			}
			if (getActivity() != null) {
				((MainActivity) getActivity()).removeProgressView();
			}
		}
       
		/**
		 * Shows the progress view and restarts the timeout. The previous timer is cancelled, so
		 * each new page gets one check, timeout ms after it started.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			((MainActivity) getActivity()).addProgressView();
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					// mH reads the progress on the main thread
					mH.sendEmptyMessage(5);
					// The task runs once; cancelling the timer from inside it ends the timer's
					// worker thread.
					timer.cancel();
					timer.purge();
				}
			};

			// 超时后只检查一次加载进度
			timer.schedule(tt, timeout);
		}

		/**
		 * On a load error the WebView is hidden.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadDataWithBaseURL(null, "","text/html", "utf-8", null);
			mWebview.setVisibility(View.INVISIBLE);
		}

		private void loadDataWithBaseURL(Object object, String string, String string2, String string3, Object object2) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	
	
	/**
	 * Reads the EVENT_ID and UID preferences and the speakerId argument; callBackFailed builds its
	 * cache path from mMid and mPid.
	 */
	private void initViews(){
		
		mMid= StringUtils.getSharedpreferenceData(getActivity(),"EVENT_ID");
		mUid = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		Bundle mBundle=getArguments();
		mPid=mBundle.getString("speakerId");
	}
	
	
	/**
	 * Runs send on a new thread; the reply comes back through callBackSuccess under
	 * "addfriend.txt".
	 */
	private void addFriend(final String path){
		StringUtils.log_e("delete path", path);
			new Thread(){
				public void run() {
					send(path);
				};
			}.start();
	}

	private void send(String url){
		initWith(url, "addfriend.txt", false);
	}
	
	/**
	 * 将结果发送给Handler显示
	 */
	private void goIntentEvent(String mResType, int what){
		// Code 0 marks success and 1 failure; the server text travels under "ems_msg" for mH to
		// show.
		Message msg=new Message();
		msg.what=what;
		Bundle mBundle=new Bundle();
		mBundle.putString("ems_msg", mResType);
		msg.setData(mBundle);
		mH.sendMessage(msg);
	}
	
	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so dialogs and view
	 * changes run there even when posted from the JavaScript or timer threads. The codes are: 0
	 * and 1 for the add-friend result, 2 for cannot message oneself, 3 for add friend first, 4 for
	 * cannot add oneself, 5 for the timeout progress check and 6 for no network.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				String mAddResType=msg.getData().getString("ems_msg");
				// Only the text "OK", after trimming, is replaced by the localized add_success
				// string; any other text is shown as the server sent it.
				if(mAddResType.trim().equals("OK")){
					mAddResType = getString(R.string.add_success);
				}
				new AlertDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.dialog_prompt))
				.setMsg(mAddResType)
				.setNegativeButton(getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				}).show();
				break;
			case 1:
				String mAddResTypeFail=msg.getData().getString("ems_msg");
				// Only the exact text "ok" is replaced by add_success; any other message is shown
				// as sent.
				if(mAddResTypeFail.equals("ok")){
					mAddResTypeFail = getString(R.string.add_success);
				}
				new AlertDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.dialog_prompt))
				.setMsg(mAddResTypeFail)
				.setNegativeButton(getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				}).show();
				break;
			case 2:
				new AlertDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.dialog_prompt))
				.setMsg(getString(R.string.not_send_self))
				.setNegativeButton(getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				}).show();
				break;
			case 3:
				new AlertDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.dialog_prompt))
				.setMsg(getString(R.string.addfriend_first))
				.setNegativeButton(getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				}).show();
				break;
			case 4:
				new AlertDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.dialog_prompt))
				.setMsg(getString(R.string.not_add_self))
				.setNegativeButton(getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				}).show();
			case 5:
				// At progress 100, onPageFinished has already removed the progress view; below
				// that, it is removed here so it does not stay up after the timeout.
				if (getActivity() != null && mWebview.getProgress() < 100) {
					((MainActivity) getActivity()).removeProgressView();
				}
				break;
			case 6:
				new AlertDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.dialog_prompt))
				.setMsg(getString(R.string.no_net))
				.setNegativeButton(getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v){
					}
				}).show();
				break;
			default:
				break;
			}
		}
	};
	
}
