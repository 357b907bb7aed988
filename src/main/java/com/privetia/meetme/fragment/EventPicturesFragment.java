/*
 * Shows an event's photo wall in a WebView, with the event id, user id and title read from shared
 * preferences. onActivityCreated finds the views, sets WebView options, attaches the clients and
 * the JavaScript bridge, and then loads the page. Page scripts pass a photo link to the bridge,
 * which stores it in imageUrl and posts message 1 to mH, so the image pager opens on the main
 * thread. Each page start arms a Timer that posts message 3 after timeout, and mH then removes the
 * activity's progress view if loading is still under 100 percent.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.privetia.meetme.seebigpic.ImagePagerActivity;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class EventPicturesFragment extends BaseFragment{
	
	private Button mMenuButton;
	private ImageView mRightButton;
	private WebView picturesWeb;
	private TextView mTitle;
	private Timer timer;
	/**
	 * Milliseconds a page may load before message 3 is posted; 10000 is ten seconds.
	 */
	private long timeout = 10000;
	private String strTitle = null;
	/**
	 * Written on the bridge's thread in HtmlAppPhotoView and read on the main thread by mH case 1.
	 */
	private String imageUrl = null;
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		strTitle=StringUtils.getSharedpreferenceData(getActivity(), "pic_title");
		// init must run before initWebView and the client setup below, because it is what assigns
		// picturesWeb.
		init();
		initWebView();
		String url = "https://photos.example/api/photo/wall?"+StringUtils.strConfig()+"&mid="+StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID")+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
		picturesWeb.setWebViewClient(new WebPageViewClient(getActivity()));
		picturesWeb.setWebChromeClient(new WebPageChromeClient(getActivity()));
		// Page scripts must call the bridge by exactly the name AndroidWebAppInterface.
		picturesWeb.addJavascriptInterface(new WebAppInterface(getActivity()),"AndroidWebAppInterface");
		picturesWeb.loadUrl(url);
		
	}
	
	private void init() {
		mMenuButton = getmLeftButton();
		mRightButton = getmRightButton();
		mRightButton.setVisibility(View.VISIBLE);
		mTitle=getmTitle();
		// Searches the activity's view tree rather than the fragment's own root view.
		picturesWeb = (WebView) getActivity().findViewById(R.id.pictures_webview);
		int currentapiVersion = Build.VERSION.SDK_INT;
		// Below KitKat, images start blocked and onPageFinished turns them on, so text renders
		// first; from KitKat they load at once.
		if (currentapiVersion >= Build.VERSION_CODES.KITKAT){
		    picturesWeb.getSettings().setLoadsImagesAutomatically(true);
		}else{
		    picturesWeb.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_pictures_layout, null);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// timer stays null until the first onPageStarted, so it may never have been created.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MianScreen");
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MianScreen");
		// Falls back to the picture_wall string when the saved title is null or empty.
		if(strTitle!=null && !strTitle.equals("")){
			mTitle.setText(strTitle);
		}else{
			mTitle.setText(getString(R.string.picture_wall));
		}
		mMenuButton.setBackgroundResource(R.drawable.icon_meun);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
		mRightButton.setBackgroundResource(R.drawable.zhaop);
		mRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// Needs a network. Only a LOGIN_STATUS of exactly "true" goes to picture("2");
					// anything else opens LoginFragment with "from" set to "pictures".
					if(NetUtils.checkNetworkInfo(getActivity())){
						if(StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")){
							((MainActivity) getActivity()).picture("2");
						}else{
							Bundle mBundleLogin=new Bundle();
							mBundleLogin.putString("from", "pictures");
							((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "LoginFragment", mBundleLogin);
						}
						
					}else{
						StringUtils.showToast(getActivity(), getString(R.string.no_net), 0);
					}
				
			}
		});

	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {	
		
		picturesWeb.getSettings().setJavaScriptEnabled(true);
		picturesWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		picturesWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		
		// The cache mode is chosen once, when the fragment is set up. When offline, a cached copy
		// is used first and the network only if there is none.
		if(NetUtils.checkNetworkInfo(getActivity())){
			// 根据cache-control获取数据。
			picturesWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			// 没网，则优先从本地缓存获取
			picturesWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		//开启 DOM storage 和 database storage API 功能
		picturesWeb.getSettings().setDomStorageEnabled(true);
		picturesWeb.getSettings().setDatabaseEnabled(true);
		// The database and the app cache both use the app's files directory plus "/webcache".
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+APP_CACHE_DIRNAME;  
        String path = getActivity().getApplicationContext().getPackageResourcePath();  
        Log.e(TAG, "cacheDirPath="+cacheDirPath+"-------path="+path);  
        //db缓存目录  
		picturesWeb.getSettings().setDatabasePath(cacheDirPath);
		//缓存路径
		picturesWeb.getSettings().setAppCachePath(cacheDirPath);
		//开启缓存功能
		picturesWeb.getSettings().setAppCacheEnabled(true);
	}
	
	
	
	
	
	
	 class WebPageViewClient extends WebViewClient {
		Context context;
		public WebPageViewClient(Context context) {
			this.context = context;
		}

		// 这里要非常小心,一定要覆写这个方法,不要打开系统的默认程序去处理访问的浏览器了.
		// Only the photo wall's own https pages load here, where the app's interface is; other
		// addresses go to the system's browser.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri target = Uri.parse(url);
			// Both host and scheme must match. For example, plain http to the same host goes to
			// the system's browser instead. Returning true means the WebView never follows any
			// link on its own.
			if ("photos.example".equalsIgnoreCase(target.getHost()) && "https".equalsIgnoreCase(target.getScheme())) {
				view.loadUrl(url);
			} else {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		// 当页面加载完后被调用.
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Undoes init's pre-KitKat image block once the page is done.
			if(!picturesWeb.getSettings().getLoadsImagesAutomatically()){
				picturesWeb.getSettings().setLoadsImagesAutomatically(true);
			}
			timer.cancel();
			timer.purge();
		}

		// 页面开始加载时调用.
		public void onPageStarted(WebView view, String url,Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cancels the previous page's timer, so only the latest page start can post message 3.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					// Runs once: the task cancels its own timer right after posting, so the 1 ms
					// period never repeats.
					mH.sendEmptyMessage(3);
					timer.cancel();
					timer.purge();
				}
			};
			// 超时后检查加载进度，未完成则移除进度视图
			timer.schedule(tt, timeout, 1);
		}

		// 加载出错时隐藏网页
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
			// Hides the WebView after an error; nothing in this class makes it visible again.
			picturesWeb.setVisibility(View.INVISIBLE);
		}

		private void loadDataWithBaseURL(Object object, String string,String string2, String string3, Object object2) {

		}
	}

	class WebPageChromeClient extends WebChromeClient {
		Context context;

		public WebPageChromeClient(Context context) {
			this.context = context;
		}

		// 进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        // 页面里的照片链接调用它 (API 17 起须有此注解)
        @JavascriptInterface
        public void HtmlAppPhotoView(String surl) {
            // Taps inside the FileUtils double-click window are dropped without effect.
            if (FileUtils.isFastDoubleClick()){
        		 
            }else{
            	imageUrl = surl;
            	// The bridge is not called on the main thread, so the activity start is handed to
            	// mH.
            	EventPicturesFragment.this.mH.sendEmptyMessage(1);
            }
        }
    }

	
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The pager gets a one-element array and opens at index 0.
				String[] urls = new String[] {imageUrl};
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
				break;
			case 3:
				// The timer can fire after the fragment is detached; getActivity is then null, and
				// the message is dropped.
				if (getActivity() == null) {
					return;
				}
				if (picturesWeb.getProgress() < 100) {
					((MainActivity) getActivity()).removeProgressView();
				}
				break;
			default:
				break;
			}
		}
	};
	 
	private String TAG = "SpeakersDetailFragment";
	private String APP_CACHE_DIRNAME = "/webcache"; // web缓存目录
}
