/*
 * Shows the detail screen for one exhibitor, filling its text fields, product list and embedded
 * web page from a detail JSON response. onActivityCreated sets up the image loaders and views,
 * then starts the request through the base fragment's initWith. The response comes back in
 * callBackSuccess, or on failure callBackFailed reads a stored copy from external storage; both
 * set the shared mExhibitorData and mExhibitorArray fields, then call initData and adapterUpdate.
 * The click handlers read that same data to open the map, toggle a saved favorite in a local
 * database, or open the exhibitor's contact person. Because the product adapter reads
 * mExhibitorArray directly, that field must be set before the adapter is attached.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.AddWebViewActivity;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.common.MyListView;
import com.privetia.meetme.database.MyExhibitorData;
import com.privetia.meetme.entity.MyExhibitorModel;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorDetailFragment extends BaseFragment implements View.OnClickListener{


	/**
	 * Holds the "exhibitor_info" object once a response or stored copy is loaded; while it is null
	 * the map, collect and person buttons do nothing or show a prompt.
	 */
	private JSONObject mExhibitorData = null;

	private ImageView mExhibitor_logo;

	private TextView mExhibitor_name;

	private TextView mExhibitor_phone;

	private TextView mExhibitor_addr;

	private TextView mExhibitor_email;

	private TextView mExhibitor_website;

	private TextView mExhibitor_num;

	private WebView mWebView;

	private LinearLayout mMapButton;
	private LinearLayout mCollectButton;
	private TextView exhibitor_collect_view;
	private LinearLayout mPersonButton;

	private TextView mTitle;
	private Button mBackButton;
	private String isLogin;
	private MyExhibitorData mDao;
	/**
	 * Directory where map files are stored; downloads are staged in its "/temp/" subfolder before
	 * being copied here.
	 */
	private String mapFile = FileUtils.getMapDirPath();

	private String mExhibitorId = "";
	private String mExhibitorLogo = "";
	private String mExhibitorName = "";
	private String mExhibitorNum = "";
	private String mExhibitorContent = "";
	private String mExhibitorPhone = "";
	private String mExhibitorAddr = "";
	private String mExhibitorEmail = "";
	private String mExhibitorWebsite = "";
	private String mExhibitorMapFile = "";
	List<MyExhibitorModel> mExhibitor = null;
	
	private MyListView lv_products;
	private LinearLayout tv_exhibitor_products;
	private ExhibitorProductsAdapter mProductsAdapter = null;
	/**
	 * Product entries from "exhibitor_es_info", read by position in both the list adapter and the
	 * item click listener.
	 */
	private JSONArray mExhibitorArray = null;
	Bitmap bmp = null;
	private AsyncImageLoader imageLoader;
	String mMid;
	private ImageCache imageCache;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		mTitle = getmTitle();
		mBackButton = getmLeftButton();
		// The login flag is read only here, so the collect button keeps using this value for the
		// fragment's lifetime.
		isLogin = StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS");
		mDao = new MyExhibitorData(getActivity());
		if (getActivity() != null) {
			ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
			imageLoader = new AsyncImageLoader(getActivity(),
					cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
			imageCache = ImageCache.getInstance(getActivity());
		}
		// Views must be bound before the request starts, because the callbacks write into them and
		// the list listener below needs lv_products.
		initViews();
		getExhibitorDataDetail();
		lv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					if(mExhibitorArray != null){
						// Each product's "esurl" is opened in a separate web view activity; an
						// empty URL makes the tap do nothing.
						String mNewUrl = ((JSONObject) mExhibitorArray.get(position)).get("esurl").toString();
						Bundle linkBundle = new Bundle();
						linkBundle.putString("link", mNewUrl);
						if (mNewUrl != null && !mNewUrl.equals("")) {
							Intent intent = new Intent(getActivity(),
									AddWebViewActivity.class);
							intent.putExtra("link",linkBundle);
							startActivity(intent);
							return;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the exhibitor identity from the fragment arguments and requests its detail, keyed by
	 * event id ("mid") and exhibitor id ("eid").
	 */
	private void getExhibitorDataDetail(){

		Bundle mBundle = getArguments();
		if (getArguments() != null) {
			mMid = mBundle.getString("mid");
			mExhibitorId = mBundle.getString("exhibitorId");
			mExhibitorName = mBundle.getString("exhibitorName");
			mExhibitorNum = mBundle.getString("exhibitorNum");
			mExhibitorContent = mBundle.getString("exhibitorContent");
			mExhibitorLogo = mBundle.getString("exhibitorLogo");
		}
		// With no "mid" argument, the event id saved in shared preferences is used instead.
		if(mMid != null) {
			mMid = mBundle.getString("mid");
		} else {
			mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		}
		String mURL = "http://api.example/api/exhibitor/get_exhibitor_detail?"+StringUtils.strConfig()+"&mid=" +mMid+"&eid="+ mExhibitorId;

		// The cache name includes the exhibitor id, so each exhibitor's detail is stored
		// separately.
		initWith(mURL,mExhibitorId+"exhibitordetail.txt",true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.exhibitor_detail_layout, container, false);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		// Analytics page tracking is paired: the page is started in onResume and ended here.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The title and left button are supplied by the base fragment, so their text, icon and
		// listener are set again on every resume.
		mTitle.setText(getString(R.string.detail_title));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if (getActivity() != null) 
				{
					hideKeyBoard();
					((MainActivity) getActivity()).back();
				}
			}
		});
	}

	private void initViews() {

		// Views are looked up through the activity; this works because onActivityCreated runs
		// after onCreateView has added the inflated layout.
		lv_products  = (MyListView) getActivity().findViewById(R.id.current_lv_products);
		tv_exhibitor_products = (LinearLayout) getActivity().findViewById(R.id.exhibitor_ProductsTitle_Linear);
		mExhibitor_logo = (ImageView) getActivity().findViewById(
				R.id.exhibitorDetail_logo);
		mExhibitor_name = (TextView) getActivity().findViewById(
				R.id.exhibitorDetail_name);
		mExhibitor_phone = (TextView) getActivity().findViewById(
				R.id.exhibitorDetail_phone);
		mExhibitor_addr = (TextView) getActivity().findViewById(
				R.id.exhibitorDetail_addr);
		mExhibitor_email = (TextView) getActivity().findViewById(
				R.id.exhibitorDetail_email);
		mExhibitor_website = (TextView) getActivity().findViewById(
				R.id.exhibitorDetail_website);
		mExhibitor_num = (TextView) getActivity().findViewById(
				R.id.exhibitorDetail_num);
		mWebView = (WebView)getActivity().findViewById(R.id.exhibitorDetailWeb);

		exhibitor_collect_view = (TextView)getActivity().findViewById(R.id.exhibitorDetail_collect_view);
		mMapButton = (LinearLayout) getActivity().findViewById(
				R.id.exhibitorDetail_map);
		mCollectButton = (LinearLayout) getActivity().findViewById(
				R.id.exhibitorDetail_collect);

		mPersonButton = (LinearLayout) getActivity().findViewById(
				R.id.exhibitorDetail_person);

		mMapButton.setOnClickListener(this);
		mCollectButton.setOnClickListener(this);
		mPersonButton.setOnClickListener(this);
	}
	/**
	 * Copies the loaded JSON into the string fields, shows them, then marks the collect icon if
	 * this exhibitor is already saved for the current event.
	 */
	private void initData() 
	{
		if (getActivity() != null && mExhibitorData != null) {
			try {
				// getString throws on any missing key, which skips the remaining fields and
				// setContent; for example a response without "mapFile" leaves the screen unfilled.
				mExhibitorId = mExhibitorData.getString("eid");
				mExhibitorLogo = mExhibitorData.getString("logo");
				mExhibitorName = mExhibitorData.getString("name");
				mExhibitorNum = mExhibitorData.getString("eNum");
				mExhibitorContent = mExhibitorData.getString("content");
				mExhibitorPhone = mExhibitorData.getString("phone");
				mExhibitorAddr = mExhibitorData.getString("address");
				mExhibitorEmail = mExhibitorData.getString("email");
				mExhibitorWebsite = mExhibitorData.getString("eWebsite");
				mExhibitorMapFile = mExhibitorData.getString("mapFile");
				setContent();

				MyExhibitorModel mModel = mDao.exhibitorCollectExisted(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"),mExhibitorId);
				if(mModel!=null){
					exhibitor_collect_view.setBackgroundResource(R.drawable.meetme_schedule_collect_s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Written both by the map click handler and by the download task, which sets it to the bare
	 * file name.
	 */
	String fileName = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.exhibitorDetail_map:
			// The literal "null" is rejected as well, since getString turns a JSON null into that
			// text.
			if(mExhibitorData != null&&mExhibitorMapFile != null&&!mExhibitorMapFile.equals("null")&&mExhibitorMapFile.length() > 0)
			{
				try {
					String mapName = FileUtils.getNameFromUrl(mExhibitorMapFile);
					// The name taken from the URL must resolve to a file directly inside the map
					// directory; otherwise no map is shown.
					if (!isFileInFolder(mapFile, mapName)) {
						StringUtils.showToast(getActivity(),R.string.no_map,Toast.LENGTH_SHORT);
						break;
					}
					fileName = mapFile + mapName;
					File file = new File(fileName);
					// A map already on disk opens at once; otherwise it is downloaded, but only
					// when a network is available.
					if (file.exists()) {
						Bundle mBundle = new Bundle();
						mBundle.putString("file", fileName);
						mBundle.putString("mMapName",getString(R.string.map));
						mBundle.putString("addr", "");
						hideKeyBoard();
						((MainActivity) getActivity()).switchFragment("detail.MapDetailFragment", 2,
								"MapDetailFragment", mBundle);
					} else {
						if(NetUtils.checkNetworkInfo(getActivity())){
							// wait until the downloaded map has been copied into place; open nothing if the download failed
							if (new downLoadDocTask().execute(mExhibitorMapFile).get() == null) {
								break;
							}
							Bundle mBundle = new Bundle();
							mBundle.putString("file", mapFile + fileName);
							hideKeyBoard();
							((MainActivity) getActivity()).switchFragment("detail.MapDetailFragment", 2,
									"MapDetailFragment", mBundle);
						} else {
							StringUtils.showToast(getActivity(),R.string.no_net,Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				StringUtils.showToast(getActivity(),R.string.no_map,Toast.LENGTH_SHORT);
			}
			break;

		case R.id.exhibitorDetail_collect:
			// A user who is not logged in is sent to the login screen tagged "sche_collect", and
			// the toggle does not run.
			if(!isLogin.equals("true")){
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "sche_collect");
				hideKeyBoard();
				((MainActivity) getActivity()).switchFragment("LoginFragment", 2,
						"LoginFragment",mBundleLogin);
				return;
			}
			if(mExhibitorData != null) {
				MyExhibitorModel mModel = mDao.exhibitorCollectExisted(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"),mExhibitorId);
				// The collect button toggles: an existing saved record for this event and
				// exhibitor is deleted, otherwise a new one is built from the JSON and inserted.
				if(mModel!=null) {
					mDao.deleteExhibitorCollectRecorde(mModel);
					exhibitor_collect_view.setBackgroundResource(R.drawable.meetme_schedule_collect_n);
					StringUtils.showToast(getActivity(),getString(R.string.cancel_collection),Toast.LENGTH_SHORT);
				} else {
					MyExhibitorModel newModel;
					try {
						newModel = new MyExhibitorModel();
						newModel.setmMid(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
						newModel.setmExhibitorEID(mExhibitorData.getString("eid"));
						newModel.setmExhibitorNum(mExhibitorData.getString("eNum"));
						newModel.setmExhibitorName(mExhibitorData.getString("name"));
						newModel.setmExhibitorContent(mExhibitorData.getString("content"));
						newModel.setmExhibitorLogo(mExhibitorData.getString("logo"));
						mDao.insertExhibitorCollect(newModel);
						exhibitor_collect_view.setBackgroundResource(R.drawable.meetme_schedule_collect_s);
						StringUtils.showToast(getActivity(),getString(R.string.do_collection),Toast.LENGTH_SHORT);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else {
				StringUtils.showToast(getActivity(),R.string.prompt_collect,Toast.LENGTH_SHORT);
			}
			break;

		case R.id.exhibitorDetail_person:
			if(mExhibitorData != null) {
				try {
					// A contact exists only when "pid" is non-empty and not "0"; its id is passed
					// to the speaker detail screen.
					if(mExhibitorData.getString("pid") != null && !mExhibitorData.getString("pid").equals("") && !mExhibitorData.getString("pid").equals("0")) {
						Bundle mBundle = new Bundle();
						mBundle.putString("speakerId", mExhibitorData.getString("pid"));
						mBundle.putString("from", "fromExhibitorDetail");
						((MainActivity) getActivity()).switchFragment("detail.SpeakersDetailFragment", 2,
								"SpeakersDetailFragment", mBundle);
					} else {
						StringUtils.showToast(getActivity(),R.string.is_contactor,Toast.LENGTH_SHORT);
					}

				} catch(JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when name resolves to a direct child of folder after canonicalizing both,
	 * for example folder "/sd/maps" with "a.png" gives true, while "../a.png" or "sub/a.png" give
	 * false, as does an empty name or an I/O error.
	 */
	private static boolean isFileInFolder(String folder, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * update the ui displayed
	 */
	private void adapterUpdate() {
		// The products heading and list appear only with at least one entry; a new adapter is
		// attached on each update so the list re-reads mExhibitorArray.
		if(mExhibitorArray != null && mExhibitorArray.length() >= 1) {
			tv_exhibitor_products.setVisibility(View.VISIBLE);
			mProductsAdapter = new ExhibitorProductsAdapter(getActivity());
			lv_products.setAdapter(mProductsAdapter);
		} else {
			tv_exhibitor_products.setVisibility(View.GONE);
		}
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result,cache_dir);
		try {
			// "exhibitor_es_info" is read first, so a response without it throws before
			// mExhibitorData is set, and nothing is shown.
			mExhibitorArray = result.getJSONArray("exhibitor_es_info");
			mExhibitorData = (JSONObject) result.get("exhibitor_info");
			initData();
			adapterUpdate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// The stored copy is looked up at a fixed external-storage path built from the event id
		// and exhibitor id.
		if(FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+mMid+"-"+mExhibitorId+"exhibitordetail.txt")){
			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+mMid+"-"+mExhibitorId+"exhibitordetail.txt");
			// an unreadable cache reads as one without its keys
			JSONObject cachedJson = new JSONObject();
			try {
				cachedJson = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both fields are cleared first, so a stored copy missing "exhibitor_info" leaves the
			// screen empty rather than showing older data.
			mExhibitorData = null;
			mExhibitorArray= null;
			try {
				mExhibitorData = (JSONObject) cachedJson.get("exhibitor_info");
				// If "exhibitor_info" is present but the product array is not, the detail still
				// shows and adapterUpdate hides the product section.
				mExhibitorArray = cachedJson.getJSONArray("exhibitor_es_info");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(mExhibitorData != null){
				initData();
				adapterUpdate();
			}
		}
	}


	private void setContent() 
	{
		// The logo is loaded only when it is non-empty and not the text "null"; otherwise the view
		// keeps its current image.
		if(mExhibitorLogo !=null && !mExhibitorLogo.equals("") && !mExhibitorLogo.equals("null")){
			imageCache.displayImage(mExhibitor_logo, mExhibitorLogo, R.color.transparent, true);
		}
		if (mExhibitorName != null) 
		{
			// Each field is shown with its localized label prefixed, for example the label from
			// str_ExhibitorName followed by the name.
			mExhibitor_name.setText(getResources().getString(
					R.string.str_ExhibitorName)
					+ mExhibitorName);
		}
		if (mExhibitorNum != null) 
		{
			mExhibitor_num.setText(getResources().getString(
					R.string.str_ExhibitorNum)
					+ mExhibitorNum);
		}
		if (mExhibitorPhone != null) 
		{
			mExhibitor_phone.setText(getResources().getString(
					R.string.str_ExhibitorPhone)
					+ mExhibitorPhone);
		}
		if (mExhibitorAddr != null) 
		{
			mExhibitor_addr.setText(getResources().getString(
					R.string.str_ExhibitorAddr)
					+ mExhibitorAddr);
		}
		if (mExhibitorEmail != null) 
		{
			mExhibitor_email.setText(getResources().getString(
					R.string.str_ExhibitorEmail)
					+ mExhibitorEmail);
		}
		if (mExhibitorWebsite != null) 
		{
			mExhibitor_website.setText(getResources().getString(
					R.string.str_ExhibitorWebsite)
					+ mExhibitorWebsite);
		}
		if (mExhibitorContent != null) 
		{
			initWebView();
			mWebView.setWebViewClient(new WebPageViewClient(getActivity()));
			mWebView.setWebChromeClient(new WebPageChromeClient(getActivity()));	
			// The "content" value is loaded into the web view as a URL rather than displayed as
			// text.
			mWebView.loadUrl(mExhibitorContent);
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Online, pages load normally; offline, cached copies are used first and the network is
		// tried only when no cached copy exists.
		if(NetUtils.checkNetworkInfo(getActivity()))
		{
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Web storage and the app cache share a "webcache" folder under the app's private files
		// directory.
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+"/webcache";
		mWebView.getSettings().setDatabasePath(cacheDirPath); 
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);  
	}

	class WebPageChromeClient extends WebChromeClient
	{
		Context context;

		public WebPageChromeClient(Context context)
		{
			this.context = context;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
		}
	}

	class WebPageViewClient extends WebViewClient
	{
		Context context;
		public WebPageViewClient(Context context)
		{
			this.context = context;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Links load inside this same web view, and returning true stops the system from
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) 
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// On a load error the web view is hidden, leaving the rest of the detail screen
			// visible.
			mWebView.setVisibility(View.INVISIBLE);
		}

		private void loadDataWithBaseURL(Object baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	/**
	 * Feeds the product list straight from mExhibitorArray; it is attached only when that array is
	 * non-null and non-empty, which getCount relies on.
	 */
	public class ExhibitorProductsAdapter extends BaseAdapter {
		Context context;
		public ExhibitorProductsAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return mExhibitorArray.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so child views are looked up
			// only when a row is first inflated.
			ViewHolder holder = new ViewHolder();
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.exhibitor_details_products_item, null);
				holder.iv_products_logo = (ImageView) convertView.findViewById(R.id.exhibitor_product_logo);
				holder.tv_products_description = (TextView) convertView.findViewById(R.id.exhibitor_product_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String mLogoUrl = null;
			String mDescription = null;
			try {
				// A product missing "espic" or "esinfo" leaves the URL or text null, and the row
				// is shown with whatever was read before the exception.
				mLogoUrl = ((JSONObject) mExhibitorArray.get(position)).get("espic").toString();
				mDescription = ((JSONObject) mExhibitorArray.get(position)).get("esinfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The image view is tagged with this row's logo URL before the load request is made.
			holder.iv_products_logo.setTag(mLogoUrl);
			bmp = imageLoader.loadBitmap(holder.iv_products_logo, mLogoUrl, true, 0);
			// A bitmap returned at once is shown directly; if setting it runs out of memory, the
			// row keeps its previous image.
			if (bmp != null) {
				try{
					holder.iv_products_logo.setImageBitmap(bmp);
				}catch(java.lang.OutOfMemoryError e){

				}
			}
			holder.tv_products_description.setText(mDescription);
			return convertView;
		}
		/**
		 * Caches a row's logo and description views so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView iv_products_logo = null;
			TextView tv_products_description= null;
		}
	}

	/**
	 * Downloads a map from the given URL into the temp folder, copies it into the map directory,
	 * and returns the final path, or null if the name fails the folder check or any step fails.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			HttpURLConnection conn;
			FileOutputStream fileOut = null;
			boolean done = false;
			fileName = FileUtils.getNameFromUrl(params[0]);
			if (!isFileInFolder(mapFile, fileName)) {
				return null;
			}
			try 
			{
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				long total = 0;
				int fileLength = conn.getContentLength();
				// download into a temp folder first, copied into the map folder afterwards
				File mFileFolder = new File(mapFile+"/temp/");  
				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();  
				}  
				fileOut = new FileOutputStream(new File(mFileFolder, FileUtils.getNameFromUrl(params[0])));
				InputStream input = conn.getInputStream();
				byte[] data = new byte[1024];
				int count;
				while ((count = input.read(data)) > 0) 
				{
					total += count;
					fileOut.write(data, 0, count);
					// Progress is a percentage of the reported length, for example 1024 of 2048
					// bytes gives 50.
					publishProgress((int)(total * 100 /fileLength));
				}
				done = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}finally
			{
				try {
					fileOut.flush();
					fileOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The copy runs only after the whole stream was read without an exception.
				if (done) {
					FileUtils.CopySdcardFile(mapFile+"/temp/"+FileUtils.getNameFromUrl(params[0]), mapFile+FileUtils.getNameFromUrl(params[0]));
				}
			}
			return done ? mapFile+FileUtils.getNameFromUrl(params[0]) : null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			new Thread(){
				@Override
				public void run() {
					super.run();
				}
			}.start();
		}
	}
}
