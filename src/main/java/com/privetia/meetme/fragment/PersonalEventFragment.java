/*
 * Lists the signed-in user's meetings page by page in a pull-to-refresh list, filters them as the
 * user types, and opens a meeting's home screen when one is tapped. Each request goes through the
 * inherited initWith, and its result comes back in callBackSuccess or callBackFailed, told apart
 * by cache file name: "<page>-myevent.txt" for list pages, "ispermission.txt" for the
 * private-meeting check, and any other name except "skin.txt" for a meeting home. List pages are
 * gathered into mEventArray and rebuilt into Event rows by updateUI. A home response stores its
 * fields, and downSkinZip then loads or downloads the theme package before handler mH switches to
 * the home fragment. When a request fails, JSON cached on external storage stands in for it.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.entity.Event;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalEventFragment extends BaseFragment{
	
	/**
	 * Title taken from the "titleName" argument; onResume shows it in place of the default "my
	 * events" string when it is non-null.
	 */
	private String title_PersonalEvent;
	
	private TextView mTitle;
	
	/**
	 * JSON text of the home response's survey_list, passed on to HomeFragment under "survey_list".
	 */
	private String surveyList;
	private Button mMenuButton;
	private ImageView mRefreshButton;
	
	private EditText mSearchEvent;
	private View clear_event_list;
	private ProgressBar bar;

	private XListView mEventListView;
	private EventAdapter mAdapter;
	List<Event> mSearchEventList;
	private AsyncImageLoader imageLoader;
	/**
	 * Index into mAllEventList of the private meeting whose permission check is pending;
	 * callBackSuccess reads it when "ispermission.txt" returns.
	 */
	private int pos = -1;
	
	/**
	 * Highest list page requested so far, starting at 1; load-more raises it and refresh resets
	 * it.
	 */
	private int page=1;
	/**
	 * Page count from the last list response; load-more stops when page would pass it, and
	 * EventAdapter uses page == total_page to turn off pull-loading.
	 */
	private int total_page = 1;
	/**
	 * Filled only by getPermission; read by mH message 2.
	 */
	private JSONObject mPermision = null;;
	/**
	 * All meet_list entries from page 1 up to page, joined in order; updateUI rebuilds the whole
	 * list from it each time.
	 */
	JSONArray mEventArray = null;
	/**
	 * Home URL of the last tapped meeting, kept so the permission callback can load the home after
	 * access is granted.
	 */
	String mEventDetailUrl;
	String permission="" ;
	/**
	 * List behind the adapter and item clicks; a search swaps in the filtered list, so a tapped
	 * position indexes whatever is shown.
	 */
	List<Event> mAllEventList = null;
	/**
	 * Unfiltered list saved at the end of updateUI; every search starts again from it.
	 */
	List<Event> mTmpEventList;
	private String event_url = null;
	/**
	 * mid of the last tapped meeting; callBackFailed also uses it to name the cached
	 * "<mid>-skin.txt" file.
	 */
	String mMid = "";
	/**
	 * Time string shown as the list's refresh time at the next onLoad, then replaced with the
	 * current time.
	 */
	private String mPreUpdateTime = "";
	private String themePath = null;
	JSONArray mAdsEvents = null;
	/**
	 * addList through noSurvey, with surveyList and themePath, hold the fields of the last
	 * meeting-home response (arrays kept as JSON text); mH copies them into the HomeFragment
	 * bundle.
	 */
	private String addList;
	private String currentList;
	private String comingList;
	private String meetHost;
	private int noSchedules;
	private int noSurvey;
	
	/**
	 * Last bitmap returned by the image loader in EventAdapter.getView.
	 */
	Bitmap bmp = null;
	/**
	 * Folder for ad images; set in onActivityCreated and used by downLoadImageDocTask.
	 */
	private String mAddFolder;
	
	
	/**
	 * Main-thread handler; message 0 opens the meeting home once its theme config is ready, and
	 * message 2 shows the permission message. Message 1, sent by updateUI, falls to default and
	 * does nothing.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				// The message can arrive after the fragment is detached, and getActivity() is then
				// null, so the handler returns before it touches the activity.
				if(getActivity()!=null){
					((MainActivity)getActivity()).removeProgressView();
					hideKeyBoard();
				}else{
					return;
				}
				// Marks in shared preferences that the user is now inside a meeting.
				StringUtils.setSharedpreferenceData(getActivity(), "INSIDE_EVENT", "true");
				// Bundle keys are the ones HomeFragment reads; values come from the last home
				// response stored by callBackSuccess or callBackFailed.
				Bundle mBundle = new Bundle();
				mBundle.putString("adds_list", addList);
				mBundle.putString("current_schedules", currentList);
				mBundle.putString("upcoming_schedules", comingList);
				mBundle.putString("survey_list", surveyList);
				mBundle.putString("meet_host", meetHost);
				mBundle.putString("theme_path", themePath);
				mBundle.putInt("noSchedules", noSchedules);
				mBundle.putInt("noSurvey", noSurvey);
				((MainActivity)getActivity()).switchFragment("HomeFragment", 2, "HomeFragment", mBundle);
				((MainActivity)getActivity()).switchMenu(new EventMenuFragment()); 
				break;
			// Message 2 expects getPermission to have filled mPermision with an object holding
			// "ems_msg".
			case 2:
				try {
					Toast.makeText(getActivity(), mPermision.getString("ems_msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}// end switch
		}
	}; 
	
	/**
	 * Returns a new ArrayList holding the same Event objects in the same order and logs the input
	 * size; updateUI calls it when the language setting is not "0".
	 */
	public List initData(List<Event> list){
		List<Event> results = new ArrayList<Event>();
		Log.v("listSize",String.valueOf(list.size()));
		for (int i=0;i<list.size();i++) {
			results.add(list.get(i));
		}
		return results;
	}
	
	/**
	 * Reads the title argument, builds the image loader, starts loading list page 1 if the network
	 * is up, and wires the clear button, the pull-to-refresh and load-more listeners, and item
	 * clicks.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle mBundle = getArguments();
		if(mBundle!=null){
			title_PersonalEvent = mBundle.getString("titleName");
		}
		mAddFolder = FileUtils.getAddPath();
		// Seeds the refresh time so that the first onLoad shows when the fragment was created.
		mPreUpdateTime = createTimeStr(new Date());
		
		bar=(ProgressBar) getActivity().findViewById(R.id.progress);
		
		// init image loader
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	
		// List URL: shared config params from StringUtils.strConfig(), the page number and the
		// stored UID; the cache name "<page>-myevent.txt" is what the callbacks match on.
		event_url = "http://api.server.example/api/meet/get_my_meet?" + StringUtils.strConfig()+"&page="+page+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");

		if(isCheckNetwork()&&event_url!=null){
			initWith(event_url, page+"-myevent.txt", true);
		}else{
			Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
		}
		
		mMenuButton = getmLeftButton();
		mRefreshButton = getmRightButton();
		mTitle = getmTitle();
		
		mSearchEvent = (EditText) getActivity().findViewById(R.id.search_event);
		clear_event_list =  getActivity().findViewById(R.id.clear_event_list);

		clear_event_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEvent.setText("");
			}
		});
		
		mEventListView = (XListView) getActivity().findViewById(R.id.eventListView);
		mEventListView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				// Refresh always goes back to page 1, whose response replaces mEventArray instead
				// of appending to it.
				if (page>1) {
					page = 1;
				}
				event_url = "http://api.server.example/api/meet/get_my_meet?" + StringUtils.strConfig()+"&page="+page+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
				
				initWith(event_url, page+"-myevent.txt", true);
			}

			@Override
			public void onLoadMore() {
				// When offline this only shows a toast; the request below still goes out, and its
				// failure is handled in callBackFailed.
				if(!NetUtils.checkNetworkInfo(getActivity())){
					Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				}
				// The page is raised before checking; for example with page 3 of total_page 3 it
				// becomes 4, fails the check, drops back to 3, and onLoad just stops the footer
				// spinner.
				page = page+1;
				if (page<=total_page) {
					event_url = "http://api.server.example/api/meet/get_my_meet?" + StringUtils.strConfig()+"&page="+page+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
					initWith(event_url, page+"-myevent.txt", true);
				}else {
					page = page - 1;
					onLoad();
				}
			}
			
		});
		mEventListView.setDividerHeight(0);
		mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				((MainActivity)getActivity()).addProgressView();
				try{
					// the list view has a header row, so positions are shifted by one
					int i = position-1;
					boolean isPrivacy = mAllEventList.get(i).isPrivacy();
					try{
						mMid = mAllEventList.get(i).getMid();
						StringUtils.setSharedpreferenceData(getActivity(), "EVENT_ID", mMid);
						StringUtils.setSharedpreferenceData(getActivity(), "EVENT_NAME", mAllEventList.get(i).getName());
						
						String mLogoUrl = mAllEventList.get(i).getLogo();
						String logoName = "";
						// Stores the logo's file name without extension as LOGO_URL, e.g.
						// ".../img/abc.png" becomes "abc"; with no logo it stores "default". A
						// name with no dot makes substring throw, the inner catch takes it, and
						// the rest of the click still runs.
						if(mLogoUrl==null||mLogoUrl.equals("")){
							logoName = "default";
						}else{
							logoName = mLogoUrl.split("/")[mLogoUrl.split("/").length-1];
							logoName = logoName.substring(0, logoName.indexOf("."));
						}
						StringUtils.setSharedpreferenceData(getActivity(), "LOGO_URL", logoName);
					}catch(Exception e){
						e.printStackTrace();
					}
					mEventDetailUrl = "http://api.server.example/api/meet/get_meet_home?" + StringUtils.strConfig()+"&mid="+mMid+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
					
					// A private meeting needs a logged-in user; without one the login screen opens
					// with from=event. Otherwise a permission request goes out, and its callback
					// opens the home only on ems_code "200". Public meetings open their home at
					// once.
					if(isPrivacy){
						//Login
						if(!StringUtils.getSharedpreferenceData(getActivity(),"LOGIN_STATUS").equals("true")){
							Bundle mBundleLogin = new Bundle();
							mBundleLogin.putString("from", "event");
							((MainActivity)getActivity()).switchFragment("LoginFragment", 1, "LoginFragment",mBundleLogin);
						}else{
							// The meeting id comes from the EVENT_ID preference written just
							// above.
							String mUrl =  "http://api.server.example/api/meet/get_meet_permission?" + StringUtils.strConfig()+"&model=gen&mid="+StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID")+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
							pos = i;
							initWith(mUrl, "ispermission.txt", false);
						}
					}else{
						initWith(mEventDetailUrl, mAllEventList.get(i).getMid()+"-home.txt", true);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	public String readInStream(FileInputStream inStream) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}

			outStream.close();
			inStream.close();
			return outStream.toString();
		} catch (IOException e) {
			Log.i("FileTest", e.getMessage());
		}
		return null;
	}
	
	/**
	 * create time
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		// kk gives hours 1-24, so 00:07:09 on 5 March formats as "03-05 24:07:09".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_layout, container, false);
	}
	
	/**
	 * Ends the analytics page timing that onResume starts.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MainScreen");
	}
	/**
	 * Rebuilds the title bar and its button handlers and attaches the search watcher every time
	 * the fragment comes back.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("MainScreen"); 

		// Title bar color comes from the global menu text color setting.
		getmTitleLayout().setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuSectionTextColor, getActivity()));
		// Clears THEME_PATH, since the list is outside any meeting.
		StringUtils.setSharedpreferenceData(getActivity(), "THEME_PATH", "");
		if(title_PersonalEvent!=null){
			mTitle.setText(title_PersonalEvent);
		}else{
			mTitle.setText(getString(R.string.my_events_list));
		}
		
		mMenuButton.setBackgroundResource(R.drawable.icon_meun);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				((MainActivity) getActivity()).toggle();
			}
		});
		mRefreshButton.setVisibility(View.VISIBLE);
		mRefreshButton.setBackgroundResource(R.drawable.icon_refresh);
		// Refresh button: drops the current list, goes back to page 1 and reloads while the
		// progress overlay shows.
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).addProgressView();
				mAllEventList = null;
				page = 1;
				event_url = "http://api.server.example/api/meet/get_my_meet?" + StringUtils.strConfig()+"&page="+page+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
				initWith(event_url, page+"-myevent.txt", true);
			}
		});
		//Search Event
		mSearchEvent.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
           
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
           
            @SuppressLint("DefaultLocale")
			@Override
            public void afterTextChanged(Editable s) {
            	
            	// Each edit starts from the full list saved by updateUI, so deleting characters
            	// widens the results again.
            	mAllEventList = mTmpEventList;
            	
            	String mTxt = s.toString().toLowerCase(Locale.getDefault());
            	
            	// Pull-loading is turned off while a filter is active, so no new page is appended
            	// into a filtered view.
            	if(mTxt.length()>0){
            		clear_event_list.setVisibility(View.VISIBLE);
            		mEventListView.setPullLoadEnable(false);
            	}else{
            		clear_event_list.setVisibility(View.GONE);
            		if(mAllEventList!=null&&mAllEventList.size()>0){
            			mEventListView.setPullLoadEnable(true);
            		}
            	}
            	
            	// Filtering runs only once updateUI has created mSearchEventList.
            	if(mSearchEventList!=null){
            		mSearchEventList = new ArrayList<Event>();
            		if(mAllEventList!=null&&mAllEventList.size()>0){
            			for(int i=0;i<mAllEventList.size();i++){
            				String mName = mAllEventList.get(i).getName().toLowerCase(Locale.getDefault());
            				Log.v("mName", mName);
            				// A row matches if its lower-cased name contains the text, or if
            				// FileUtils.getFirstLetter of the name contains the text in lower or
            				// upper case.
            				if(mName.contains(mTxt) || FileUtils.getFirstLetter(mName).contains(mTxt.toLowerCase()) || FileUtils.getFirstLetter(mName).contains(mTxt.toUpperCase())){
            					mSearchEventList.add(mAllEventList.get(i));
            				}
            			}
            		}
            		
            	}
            	
            	// Empty text shows the full list again.
            	if(mTxt.equals("")){
            		mSearchEventList = mAllEventList;
            	}
            	
            	// Matches become mAllEventList so taps index the visible rows. For example, with
            	// "Alpha Summit" and "Beta Forum", typing "sum" leaves one row, and tapping it
            	// (position 1, after the header) picks index 0. With no matches the adapter is
            	// cleared and mAllEventList keeps the full list.
            	if(mSearchEventList!= null&&mSearchEventList.size()>0){
            		mAllEventList = mSearchEventList;
            		
            		mAdapter = new EventAdapter(mSearchEventList);
					mEventListView.setAdapter(mAdapter);
            	}else{
            		mEventListView.setAdapter(null);
            	}
            }
        });
	}
	
	/**
	 * Rebuilds both lists from every entry in mEventArray, sets a new adapter, and saves the
	 * result in mTmpEventList for search.
	 */
	private void updateUI(){
		
		mH.sendEmptyMessage(1);
		mAllEventList = new ArrayList<Event>();
		mSearchEventList = new ArrayList<Event>();
		// An entry missing any key read below throws JSONException and is left out; the other
		// entries still load.
		for (int position = 0; position < mEventArray.length(); position++) {
			try{
				Event eventEntity = new Event();
				
				String mStartTime = ((JSONObject) mEventArray.get(position))
						.get("start_time").toString();
				String mEndTime = ((JSONObject) mEventArray.get(position))
						.get("end_time").toString();
				String mPrivacy = ((JSONObject) mEventArray.get(position))
						.get("privacy").toString();
				
				String mTimeStr = DateUtil.dateStrFormat(mStartTime, false) +" - "+ DateUtil.dateStrFormat(mEndTime, false);
				// Privacy "0" or "2" means open to all; any other value makes the meeting private
				// and needs the login and permission checks on tap.
				if ("0".equals(mPrivacy)
						|| "2".equals(mPrivacy)) {
					eventEntity.setPrivacy(false);
				} else {
					eventEntity.setPrivacy(true);
				} 
				String mEventLang = ((JSONObject) mEventArray.get(position)).get("lang").toString();
				eventEntity.setMid(((JSONObject) mEventArray.get(position)).get("mid").toString());
				eventEntity.setLang(mEventLang);
				eventEntity.setStartTime(mTimeStr);
				String mLogoUrl =((JSONObject) mEventArray.get(position)).get("logo").toString();
				Log.i("test", mLogoUrl);
				// The logo is set only when the string is non-empty.
				if(!(mLogoUrl== null)&&!mLogoUrl.equals("")){
					eventEntity.setLogo(mLogoUrl);
				}
				eventEntity.setName(((JSONObject) mEventArray.get(position))
						.get("name").toString());
				eventEntity.setAddr(((JSONObject) mEventArray.get(position))
						.get("addr").toString());
				eventEntity.setHotel(((JSONObject) mEventArray.get(position))
						.get("hotel").toString());
				mAllEventList.add(eventEntity);
				mSearchEventList.add(eventEntity);//for search temporay store
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The language code "0" keeps the built lists; any other code replaces both with copies
		// from initData.
		if (!StringUtils.getLang().equals("0")) {
			mAllEventList = initData(mAllEventList);
			mSearchEventList = initData(mSearchEventList);
		}

		mAdapter = new EventAdapter(mAllEventList);
		mEventListView.setAdapter(mAdapter);
		if(mAllEventList.size()<=0){
			mEventListView.setPullLoadEnable(false);
		}
		// Scrolls to the first row of the newest page, assuming 20 rows per page plus the header
		// row: page 3 gives (3-1)*20+1 = 41.
		if (page>1) {
			mEventListView.setSelection((page-1)*20 +1);
		}
		if(bar!=null){
			bar.setVisibility(View.GONE);
		}
		mTmpEventList = mAllEventList;
	}

	/**
	 * Sends each result by cache name: list pages update paging and rows, the permission reply
	 * opens the home or shows its message, and any other name except "skin.txt" is taken as a
	 * meeting home. onLoad runs at the end in every case.
	 */
	@Override
	public void callBackSuccess(JSONObject result , String cache_dir) {
		super.callBackSuccess(result,cache_dir);
		
		if (cache_dir.equals(page+"-myevent.txt")) {
			
			try {
				// total_page comes as a string and is parsed to an int; a non-number throws
				// NumberFormatException, which this catch does not take.
				total_page = Integer.parseInt(new JSONObject(result.toString()).getString("total_page"));
				// Asking beyond the last page deletes that page's cache file and clamps page to
				// total_page.
				if(page>total_page){
					if(FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+page+"-myevent.txt")){
					File mCacheFile = new File(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+page+"-myevent.txt");
					mCacheFile.delete();
					}
					page = total_page;
				}
				// Later pages are appended to the entries already held; page 1 replaces them.
				if(page>1){
					JSONArray tmp;
					tmp = result.getJSONArray("meet_list");
					mEventArray = StringUtils.joinJSONArray(mEventArray, tmp);
				}else{
					mEventArray = result.getJSONArray("meet_list");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mEventArray!=null){
				updateUI();
			}
		}else if(cache_dir.equals("ispermission.txt")){
			String ems_code = null;
			String ems_msg = null;
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				ems_code = jsonObject.getString("ems_code");
				ems_msg = jsonObject.getString("ems_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// ems_code "200" grants access, and the home of the meeting at pos is loaded; any
			// other code, or one missing, shows ems_msg.
			if(ems_code!=null && ems_code.equals("200")){
				initWith(mEventDetailUrl, mAllEventList.get(pos).getMid()+"-home.txt", true);
			}else{
				Toast.makeText(getActivity(), ems_msg, Toast.LENGTH_SHORT).show();
			}
		}else if(!cache_dir.equals("skin.txt")){
			
			// Rewrites the cached copy of the home response, so a later failure can fall back to
			// it.
			try{
				String filePath = Environment
						.getExternalStorageDirectory() + "/meetme/cache/data/0/"+cache_dir;
				if(FileUtils.isFile(filePath)){
					File mCacheFile = new File(filePath);
					mCacheFile.delete();
					FileUtils.saveMeetmeCacheData(cache_dir, result.toString().getBytes());
				}else{
					FileUtils.saveMeetmeCacheData(cache_dir, result.toString().getBytes());
				}
				// A missing field throws JSONException and skips downSkinZip, so the home screen
				// is not opened.
				themePath = result.getString("theme_path");
				addList = result.getJSONArray("ads_list").toString();
				currentList = result.getJSONArray("current_schedules").toString();
				comingList = result.getJSONArray("upcoming_schedules").toString();
				surveyList = result.getJSONArray("survey_list").toString();
				meetHost = result.getString("meet_host");
				noSchedules = result.getInt("noSchedules");
				noSurvey = result.getInt("noSurvey");
				downSkinZip(themePath);
			}catch(JSONException e){
					e.printStackTrace();
			}
		}
		onLoad();
		
	}
	
	/**
	 * On failure, reverts or clamps paging, or falls back to cached JSON for list pages, the skin
	 * file or a meeting home.
	 */
	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
				
		// Offline while loading a later page: step back one page, stop the spinners, and let
		// handle re-enable pull-loading and show the no-network toast.
		if(page>1 && cache_dir.equals(page+"-myevent.txt") && !NetUtils.checkNetworkInfo(getActivity())){
			page = page - 1;
			onLoad();
			handle.sendEmptyMessage(0);
		}else if(cache_dir.equals(page+"-myevent.txt")){
			
				// Fallback for a list page: the cached "<page>-myevent.txt" on external storage.
				if(FileUtils.isFile(new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/").append("meetme/cache/data").append("/").append("0")
						.append("/").append(page).append("-").append("myevent.txt").toString())){
					String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+page+"-myevent.txt");
					JSONObject mCacheObject = null;
					try {
						mCacheObject = new JSONObject(readString);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					JSONArray mMeetArray = null;
					try {
						total_page = Integer.parseInt(new JSONObject(readString).getString("total_page"));
						mMeetArray = mCacheObject.getJSONArray("meet_list");
						// A cached page with no entries steps page back by one.
						if(mMeetArray.length()<=0){
							page--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The cached page's entries replace mEventArray, not append to it.
					mEventArray = mMeetArray;
					if(mEventArray!=null){
						updateUI();
					}
				}else{
					// With no cache file, page is only clamped to total_page.
					if(page>total_page){
						page = total_page;
					}
				}
		}else if(cache_dir.equals("skin.txt")){
			
				// Skin failure: reads the cached "<mMid>-skin.txt" and passes it to
				// downSkinZip(JSONObject); parse errors are ignored.
				if(FileUtils.isFile(new StringBuilder(Environment
							.getExternalStorageDirectory().getAbsolutePath())
							.append("/").append("meetme/cache/data")
							.append("/").append("0").append("/").append(mMid).append("-")
							.append("skin.txt")
							.toString())) {
					String readString = FileUtils
							.readSDFile(Environment
									.getExternalStorageDirectory()
								+ "/meetme/cache/data/0/"
									+ mMid + "-skin.txt");
					JSONObject mCacheObject;
					try {
						mCacheObject = new JSONObject(readString);
						downSkinZip(mCacheObject);
					} catch (JSONException e1) {
					}
				}
		}else{
			// Home failure: reads the cached copy written by callBackSuccess and sets the same
			// fields before downSkinZip; any exception is swallowed.
			try{
				String filePath = Environment
				.getExternalStorageDirectory() + "/meetme/cache/data/0/"+cache_dir;
				if(FileUtils.isFile(filePath)){
					String str = FileUtils.readSDFile(filePath);
					JSONObject result = new JSONObject(str);
					themePath = result.getString("theme_path");
					addList = result.getJSONArray("ads_list").toString();
					currentList = result.getJSONArray("current_schedules").toString();
					comingList = result.getJSONArray("upcoming_schedules").toString();
					surveyList = result.getJSONArray("survey_list").toString();
					meetHost = result.getString("meet_host");
					noSchedules = result.getInt("noSchedules");
					noSurvey = result.getInt("noSurvey");
					downSkinZip(themePath);
				}else{
					// With no cached home the user only sees the no-network toast.
					Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				
			}
			onLoad();
		}
	}
	
	/**
	 * Used only by callBackFailed; message 0 turns pull-loading back on and shows the no-network
	 * toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mEventListView.setPullLoadEnable(true);
				Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Takes the skin package name from meet.theme_path's file name without ".zip". If that folder
	 * already exists under Global.mSkinDataPath, it loads the config into
	 * Global.mSkinConfig_JSONObject and opens the home via mH. Otherwise it downloads the package,
	 * whose task sends the same message when it ends.
	 */
	private void downSkinZip(JSONObject result){
		try{
			Global.mSkinPackageName = FileUtils.getNameFromUrl(result.getJSONObject("meet").getString("theme_path")).replace(".zip", "");
			
			File mCacheFileFolder = new File(Global.mSkinDataPath+Global.mSkinPackageName);
			
			if(mCacheFileFolder.exists()){

				String mFilePath = Global.mSkinDataPath+Global.mSkinPackageName+Global.mSkinConfig;
				File file = new File(mFilePath);  
				FileInputStream inStream;
				try {
					inStream = new FileInputStream(file);
					try {
						Global.mSkinConfig_JSONObject =  new JSONObject(readInStream(inStream));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mH.sendEmptyMessage(0);
			}else{
				new downLoadDocTask().execute(new String[]{result.getJSONObject("meet").getString("theme_path")});
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocking HTTP GET that parses the body into mPermision; Android forbids network calls on the
	 * main thread, so this must run elsewhere. Body lines are joined without line breaks, and any
	 * failure leaves mPermision null.
	 */
	public void getPermission(String url){
		JSONObject jObject = null;
		   HttpGet get = new HttpGet(url);
		   HttpClient client = new DefaultHttpClient();
		   try {
		    HttpResponse response = client.execute(get);
		    HttpEntity entity = response.getEntity();
		    StringBuffer sb = new StringBuffer();
		          if(entity!= null){
		     BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		     String line = null;
		     while((line=br.readLine())!=null){
		      sb.append(line);
		     }
		    }
		    if(sb!=null){
		     jObject = new JSONObject(sb.toString());
		    }
		   } catch (ClientProtocolException e) {
		    e.printStackTrace();
		   } catch (IOException e) {
		    e.printStackTrace();
		   } catch (JSONException e) {
		    e.printStackTrace();
		   }
		   mPermision = jObject;
	}
	
	/**
	 * Removes the progress overlay if still attached, stops both list indicators, and shows the
	 * previous completion time before it records the current one.
	 */
	private void onLoad() {

		if(getActivity()!=null)((MainActivity)getActivity()).removeProgressView();
		mEventListView.stopRefresh();
		mEventListView.stopLoadMore();
		mEventListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = createTimeStr(new Date());
	}
	
	/**
	 * Adapter over the given list as passed; filtering in onResume makes a new adapter rather than
	 * changing this list.
	 */
	@SuppressLint("InflateParams")
	public class EventAdapter extends BaseAdapter {

		private List<Event> listEventEntities;

		private EventAdapter(List<Event> listEventEntities) {
			this.listEventEntities = listEventEntities;
		}

		@Override
		public int getCount() {
			return listEventEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return listEventEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row's ViewHolder from its tag; only new rows are inflated and looked
		 * up.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.event_item_layout , null);
				holder.mettingmark = (ImageView) view.findViewById(R.id.metting_mark);
				holder.mEventName = (TextView) view.findViewById(R.id.eventTitle);
				holder.mEventTime = (TextView) view.findViewById(R.id.eventTime);
				holder.mEventAddress = (TextView) view.findViewById(R.id.address);
				holder.isprivacy = (ImageView) view.findViewById(R.id.isprivacy);
				holder.mEventLogo = (ImageView) view.findViewById(R.id.eventImage);
				holder.event_line = (TextView) view.findViewById(R.id.event_line);
				holder.right_line = (TextView) view.findViewById(R.id.right_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The meeting mark is shown only when the AppInfo preference is "2".
			if (StringUtils.getSharedpreferenceData(getActivity(),"AppInfo").equals("2")) {
				
				Log.e("EventAdapter", "StringsConfig.AppInfo==="+StringUtils.getSharedpreferenceData(getActivity(),"AppInfo"));
				holder.mettingmark.setVisibility(View.VISIBLE);
			}
			// Drawing rows also sets pull-loading: it is off on the last page, where the final row
			// hides its right line, and on for any earlier page.
			if (page == total_page) {
				if(position == (listEventEntities.size()-1)){
					holder.right_line.setVisibility(View.INVISIBLE);
				}else{
					holder.right_line.setVisibility(View.VISIBLE);
				}
				mEventListView.setPullLoadEnable(false);
			}else{
				holder.right_line.setVisibility(View.VISIBLE);
				mEventListView.setPullLoadEnable(true);
			}
			if(listEventEntities.get(position).isPrivacy()){
				holder.isprivacy.setVisibility(View.GONE);
			}else{
				holder.isprivacy.setVisibility(View.GONE);
			}
			holder.mEventTime.setText(listEventEntities.get(position).getStartTime());
			
			String mLogoUrl = listEventEntities.get(position).getLogo();
			// Tagging the image view with its URL lets the async loader match a late bitmap to the
			// row still showing that URL.
			holder.mEventLogo.setTag(mLogoUrl);
			// A null result (image not yet loaded) shows the default logo; an OutOfMemoryError
			// while setting the bitmap is ignored.
			bmp = imageLoader.loadBitmap(holder.mEventLogo, mLogoUrl, true , 96);
			if (bmp == null) {
				holder.mEventLogo.setImageResource(R.drawable.event_logo_default);
			} else {
				try{
					holder.mEventLogo.setImageBitmap(bmp);
				}catch(OutOfMemoryError e){
				}
			}
			holder.mEventName.setText(listEventEntities.get(position).getName());
			holder.mEventAddress
					.setText(listEventEntities.get(position).getAddr()+" "+listEventEntities.get(position).getHotel());
			
			// getDates splits the "start - end" string built in updateUI into two dates; current
			// day uses only its first date.
			Date[] mEventDateArray = DateUtil.getDates(listEventEntities.get(position).getStartTime());
			Date[] current_day = DateUtil.getDates(DateUtil.getCurrentDate());
			
			// Highlighted when today's start falls within the meeting: a meeting on 1-3 March seen
			// on 2 March is current and shows a black name.
			boolean mIsCurrent = mEventDateArray[0].getTime()<=current_day[0].getTime() & mEventDateArray[1].getTime()>=current_day[0].getTime();
			if(mIsCurrent){
				holder.event_line.setBackgroundResource(R.drawable.round_shape_current);
				holder.mEventName.setTextColor(Color.BLACK);
				holder.mEventTime.setTextColor(Color.GRAY);
			}else{
				holder.event_line.setBackgroundResource(R.drawable.round_shape);
				holder.mEventName.setTextColor(Color.GRAY);
				holder.mEventTime.setTextColor(Color.GRAY);
			}
			return view;
		}

		/**
		 * Holds one row's views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			TextView mEventName = null;
			ImageView isprivacy = null;
			TextView mEventTime = null;
			TextView mEventAddress = null;
			TextView event_line = null;
			TextView right_line = null;
			ImageView mEventLogo = null;
			ImageView mettingmark = null;
		}

	}
	
	/**
	 * Downloads a skin zip in the background, unpacks it, deletes the zip and loads the skin
	 * config; onPostExecute then opens the home via mH.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {

		@Override

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Sends message 0 however the download ended.
			mH.sendEmptyMessage(0);
		}

		@Override

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * params[0] is the zip URL; the file is saved under FileUtils.getThemePath() with the
		 * URL's last name segment.
		 */
		@Override
		protected String doInBackground(String... params) {
			FileOutputStream mFOS = null;
			try {
				URL u = new URL(params[0]);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				int lenghtOfFile = c.getContentLength();
				File mFileFolder = new File(FileUtils.getThemePath());
				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();
				}
				mFOS = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(params[0])));

				InputStream mIS = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				long total = 0;

				while ((len1 = mIS.read(buffer)) > 0) {
					total += len1; // total = total + len1
					mFOS.write(buffer, 0, len1);
					// Progress is percent of the reported length: 512 of 2048 bytes gives 25.
					publishProgress((int) ((total * 100) / lenghtOfFile));
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
					try {
						mFOS.flush();
						mFOS.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			

			try {
				// Unzips into the cache path only when getCachePath() is non-null.
				if(mDir.getCachePath() != null){
					FileUtils.upZipFile(FileUtils.getThemePath() +   FileUtils.getNameFromUrl(params[0]), mDir.getCachePath());
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			
			
			// delete zip
			File mZipFile = new File(FileUtils.getThemePath() + FileUtils.getNameFromUrl(params[0]));
			// The zip is removed after extraction, so a later call finds only the unpacked folder.
			mZipFile.delete();

			
			// Reads the unpacked config so the home screen starts with the new skin.
			String mFilePath = Global.mSkinDataPath+Global.mSkinPackageName+Global.mSkinConfig;
			File file = new File(mFilePath);  
			FileInputStream inStream;
			try {
				inStream = new FileInputStream(file);
				try {
					Global.mSkinConfig_JSONObject =  new JSONObject(readInStream(inStream));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
			return null;
		}
	}
	
	/**
	 * First fetches missing ad images (when there is an ad list and a network), then uses the skin
	 * package for url. An existing package folder opens the home right away; otherwise a download
	 * task does so when it ends.
	 */
	private void downSkinZip(String url){
		// downloadCarouselImage waits for each download, so this call does not return until all
		// missing ads are fetched.
		if(addList!=null){
			if(NetUtils.checkNetworkInfo(getActivity())){
				 downloadCarouselImage();
			}
		}
		
		try{
			// A null or empty url keeps the previous Global.mSkinPackageName.
			if(url!=null && !"".equals(url)){
				Global.mSkinPackageName = FileUtils.getNameFromUrl(url).replace(".zip", "");
			}
			
			File mCacheFileFolder = new File(Global.mSkinDataPath+Global.mSkinPackageName);
			
			if(mCacheFileFolder.exists()){

				String mFilePath = Global.mSkinDataPath+Global.mSkinPackageName+Global.mSkinConfig;
				File file = new File(mFilePath);  
				FileInputStream inStream;
				try {
					inStream = new FileInputStream(file);
					try {
						Global.mSkinConfig_JSONObject =  new JSONObject(readInStream(inStream));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mH.sendEmptyMessage(0);
			}else{
				// Offline with no local package, nothing is sent to mH, and the list stays on
				// screen.
				if(NetUtils.checkNetworkInfo(getActivity())){
					new downLoadDocTask().execute(new String[]{url});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * downloade Carousel Image
	 */
	private void downloadCarouselImage(){
		// Parses the ads list stored from the home response; mAdsEvents keeps its old value if
		// parsing fails.
		try {
			mAdsEvents = new JSONArray(addList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mAdsUrl = "";
		if(mAdsEvents!=null){
			for(int i=0;i<mAdsEvents.length();i++){
				try {
					// An entry without across_image keeps the URL of the entry before it, starting
					// from "".
					mAdsUrl=((JSONObject)mAdsEvents.get(i)).getString("across_image");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An ad is looked for by the last name segment of its URL in the ads folder; only
				// missing files are downloaded.
				File f = new File(FileUtils.getAddPath()+FileUtils.getNameFromUrl(mAdsUrl));
				if(!f.exists()){//if not exsist download file async 
					try {
						// waits until the download ends; a failed one puts no file in place
						new downLoadImageDocTask().execute(new String[]{mAdsUrl}).get();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Downloads one ad image into "<mAddFolder>/temp/" and copies it to the ads folder only after
	 * the whole stream has been read.
	 */
	private class downLoadImageDocTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new Thread(){

				@Override
				public void run() {
					super.run();
					
				}
				
			}.start();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Returns the final file path after a full download, or null when any error stopped it.
		 */
		@Override
		protected String doInBackground(String... params) {
			FileOutputStream mFOS = null;
			boolean done = false;
			try {
				URL u = new URL(params[0]);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				int lenghtOfFile = c.getContentLength();
				File mFileFolder = new File(mAddFolder+"/temp/");
				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();
				}
				
				mFOS = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(params[0])));
				InputStream mIS = c.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0;
				long total = 0;
				
				while ((len1 = mIS.read(buffer)) > 0) {
					total += len1; // total = total + len1
					mFOS.write(buffer, 0, len1);
					publishProgress((int) ((total * 100) / lenghtOfFile));
				}
				// Set only after the read loop ends normally; any exception leaves it false.
				done = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			} finally {
				try {
					mFOS.flush();
					mFOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Without a complete download nothing is copied, so the existence check in
			// downloadCarouselImage retries the image next time.
			if (!done) {
				return null;
			}
			// The copy puts the file at the path that downloadCarouselImage checks.
			FileUtils.CopySdcardFile(mAddFolder+"/temp/"+FileUtils.getNameFromUrl(params[0]),mAddFolder + FileUtils.getNameFromUrl(params[0]));

			return mAddFolder + FileUtils.getNameFromUrl(params[0]);
		}
	}

	
}
