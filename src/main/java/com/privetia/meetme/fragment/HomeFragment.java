/*
 * Builds an event's home screen: a paging ad banner with dot indicators, lists of current and
 * upcoming schedules, up to two surveys, and a host image. onActivityCreated loads data from the
 * fragment arguments, or from a cached home file on external storage when the arguments lack
 * "adds_list". It then starts a refresh through initWith, whose outcomes come back to
 * callBackSuccess and callBackFailed, keyed by cache name. The JSON array fields are shared state
 * that initAdapter and getAdds read each time they run. getAdds builds the banner pages into
 * mImageViewList, hands them to MyAdapter and starts a ScrollTask on a single-thread scheduler,
 * which posts to handler to advance the pager. Images missing on disk are fetched by
 * downLoadDocTask, and getAdds and getHost block on its result before drawing.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.AddWebViewActivity;
import com.privetia.meetme.adapter.HomeComingEventAdapter;
import com.privetia.meetme.adapter.HomeCurrentEventAdapter;
import com.privetia.meetme.adapter.HomeSurveyEventAdapter;
import com.privetia.meetme.common.CustomViewPager;
import com.privetia.meetme.common.MyListView;
import com.privetia.meetme.common.ViewPagerSpeedScroller;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.entity.SurveyEntity;
import com.privetia.meetme.utils.BitmapUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseFragment for the title bar views, initWith and the callBack methods, which it
 * overrides after calling super.
 */
@SuppressLint("NewApi") public class HomeFragment extends BaseFragment {
	/**
	 * Set to true in getAdds when the ad JSON throws while pages are being built.
	 */
	boolean mAdsParseFailed = false;
	private RelativeLayout currentHeader;
	private RelativeLayout comingHeader;
	private RelativeLayout surveyHeader;
	private View currentTop;
	private View currentBottom;
	private View comingTop;
	private View comingBottom;
	private View surveyTop;
	private View surveyBottom;
	private TextView mTitle;
	private Button mBackButton;
	private ImageView mRightButton;
	private MyListView current_listview;
	private MyListView coming_listview;
	private MyListView survey_listview;
	private HomeCurrentEventAdapter currentAdapter;
	private HomeComingEventAdapter comingAdapter;
	private HomeSurveyEventAdapter surveyAdapter;
	private TextView home_textView_current;
	private TextView home_textView_coming;
	private TextView home_textView_survey;
	/**
	 * Folder for downloaded images, taken from FileUtils.getAddPath; downLoadDocTask writes under
	 * it and getAdds and getHost look for files there.
	 */
	private String mAddFolder;
	private String hostPath;
	private String themePath;
	private ImageView imageView1_bottom;
	Bundle mdata;
	/**
	 * Surveys shown on the home screen; initAdapter adds the first two entries of mSurveysEvents,
	 * and onResume replaces it with an empty list.
	 */
	List<SurveyEntity> listSurveyArray;
	private CustomViewPager viewPager;
	/**
	 * Index of the banner page to show next; ScrollTask advances it on the scheduler thread and
	 * handler applies it on the main thread.
	 */
	private int currentItem = 0;
	/**
	 * Drives banner auto-scroll; each place that starts one first shuts down the previous one, and
	 * onPause and onDestroy shut it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * A value of 1, from the arguments or the cache, hides both schedule section headers in
	 * onActivityCreated.
	 */
	private int noSchedules = 0;
	/**
	 * A value of 1 hides the survey section header in onActivityCreated.
	 */
	private int noSurvey = 0;
	/**
	 * Banner pages, one per parsed ad or a single placeholder for an empty list; created in
	 * onCreate and set to null in onDestroy.
	 */
	private List<ImageView> mImageViewList;
	/**
	 * Runs after the layout is inflated, so initView can find the views. mMid is read first
	 * because the cache path and the refresh request both use it, and initView must precede
	 * bindEvent, getAdds and the list setup that use its views.
	 */
	@Override
	@SuppressLint("NewApi") 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The stored event id selects which event's cache file is read and which home data is
		// requested.
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		mTitle = getmTitle();
		mBackButton = getmLeftButton();
		mRightButton = getmRightButton();
        mAddFolder = FileUtils.getAddPath();
        listSurveyArray = new ArrayList<SurveyEntity>();
		initView();
		bindEvent();
		((MainActivity) getActivity()).switchMenu(new EventMenuFragment());
		mdata = getArguments();
		// 首页数据处理
		try {
			// Only the presence of "adds_list" chooses the arguments over the cache; note that the
			// cache file names the same array "ads_list".
			if (mdata != null && mdata.getString("adds_list") != null) {
				mAdsEvents = new JSONArray(mdata.getString("adds_list"));
				mCurrentEvents = new JSONArray(mdata.getString("current_schedules"));
				mComingEvents = new JSONArray(mdata.getString("upcoming_schedules"));
				mSurveysEvents = new JSONArray(mdata.getString("survey_list"));
				hostPath = mdata.getString("meet_host");
				themePath = mdata.getString("theme_path");
				noSchedules = mdata.getInt("noSchedules");
				noSurvey = mdata.getInt("noSurvey");
			} else { // 如果传入的参数没有任何数据，缓存调入
				// For an event id of 42 this reads ".../meetme/cache/data/0/42-home.txt" under the
				// external storage root.
				String file = Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-home.txt";
				if (FileUtils.isFile(file)) {
					String jsonData = FileUtils.readSDFile(file);
					// A missing key throws JSONException, which stops reading the cache here but
					// not the refresh request and the THEME_PATH save below.
					try {
						if (jsonData != null) {
							// Each field re-parses the whole cache text into a new JSONObject.
							hostPath = new JSONObject(jsonData).getString("meet_host");
							mAdsEvents = new JSONObject(jsonData).getJSONArray("ads_list");
							mCurrentEvents = new JSONObject(jsonData).getJSONArray("current_schedules");
							mComingEvents = new JSONObject(jsonData).getJSONArray("upcoming_schedules");
							mSurveysEvents = new JSONObject(jsonData).getJSONArray("survey_list");
							themePath = new JSONObject(jsonData).getString("theme_path");
							noSchedules = new JSONObject(jsonData).getInt("noSchedules");
							noSurvey = new JSONObject(jsonData).getInt("noSurvey");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Refresh request built from the configured query string, the event id and the stored
			// UID; the name "home.txt" is what callBackSuccess and callBackFailed receive back for
			// it.
			mEventDetailUrl = "http://meetings.example/api/meet/get_meet_home?" + StringUtils.strConfig() + "&mid=" + mMid
					+ "&uid=" + StringUtils.getSharedpreferenceData(getActivity(), "UID");
			initWith(mEventDetailUrl, "home.txt", true);
			// Stores whatever themePath holds now, which stays null when neither the arguments nor
			// the cache supplied it.
			StringUtils.setSharedpreferenceData(getActivity(), "THEME_PATH", themePath);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Skipped for a null or empty path; otherwise getHost may block this call until a download
		// finishes.
		if (hostPath != null && hostPath.length() > 0) {
			getHost(hostPath);
		} 
		// Dots are made only on API 14 and later with at least two ads: one 15x15 view per ad with
		// 8-pixel side margins, the first one focused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (mAdsEvents != null && mAdsEvents.length() >= 2)) {
			imageViews = new ImageView[mAdsEvents.length()];
			for (int i = 0; i < mAdsEvents.length(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				 params.setMargins(8, 0, 8, 0);
				 imageView=new ImageView(getActivity());
                 imageView.setLayoutParams(params);
				 imageViews[i] = imageView;
                 if (i == 0) {
                	imageViews[i].setBackgroundResource(R.drawable.dot_focused);
				 }else {
					imageViews[i].setBackgroundResource(R.drawable.dot_normal);
				 }
                 group.addView(imageViews[i]);
            }
		}
		// Type "0" is the only value getAdds acts on, and no fallback ImageView is passed here.
		getAdds(mAdsEvents,null,"0");
		// The lists get their adapters before the click listeners below index into the same
		// arrays.
		initAdapter();
		// The row position indexes mComingEvents directly, so the list rows must keep the array's
		// order. A missing key is caught and the partly filled bundle is still sent.
		coming_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle mdata = new Bundle();
				mdata.putString("mid", StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
				try {
					mdata.putString("scheduleId", ((JSONObject) mComingEvents.get(arg2)).getString("id").toString());
					mdata.putString("date", ((JSONObject) mComingEvents.get(arg2)).getString("calendar").toString());
					mdata.putString("mapName", ((JSONObject) mComingEvents.get(arg2)).getString("map_name").toString());
					mdata.putString("typeName", ((JSONObject) mComingEvents.get(arg2)).getString("typeName").toString());
					mdata.putString("type", ((JSONObject) mComingEvents.get(arg2)).getString("type").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
				((MainActivity) getActivity()).switchFragment("detail.ScheduleDetailFragment", 2, "ScheduleDetailFragment", mdata);
			}
		});
		// Same as the coming list, but reading mCurrentEvents.
		current_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle mdata = new Bundle();
				mdata.putString("mid", StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
				try {
					mdata.putString("scheduleId", ((JSONObject) mCurrentEvents.get(arg2)).getString("id").toString());
					mdata.putString("date", ((JSONObject) mCurrentEvents.get(arg2)).getString("calendar").toString());
					mdata.putString("mapName", ((JSONObject) mCurrentEvents.get(arg2)).getString("map_name").toString());
					mdata.putString("typeName", ((JSONObject) mCurrentEvents.get(arg2)).getString("typeName").toString());
					mdata.putString("type", ((JSONObject) mCurrentEvents.get(arg2)).getString("type").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				((MainActivity) getActivity()).switchFragment("detail.ScheduleDetailFragment", 2, "ScheduleDetailFragment", mdata);
			}
		});
		// Hides the headers and divider lines of both schedule sections; the list views themselves
		// keep their visibility.
		if (noSchedules == 1) {
			currentTop.setVisibility(View.GONE);
			currentBottom.setVisibility(View.GONE);
			currentHeader.setVisibility(View.GONE);
			comingTop.setVisibility(View.GONE);
			comingBottom.setVisibility(View.GONE);
			comingHeader.setVisibility(View.GONE);
		}
		// Hides the survey header and its divider lines; the survey list keeps its visibility.
		if (noSurvey == 1) {
			surveyTop.setVisibility(View.GONE);
			surveyBottom.setVisibility(View.GONE);
			surveyHeader.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageViewList = new ArrayList<ImageView>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_layout, container, false);
	}
	@Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen"); 
        if (scheduledExecutorService != null && (scheduledExecutorService.isShutdown() == false)) {
        	scheduledExecutorService.shutdown();
        }
        // backFlag is true only between onResume and onPause of this screen.
        MainActivity.backFlag = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		getmTitleLayout().setBackgroundColor(FileUtils.getBackgroundColor(Global.HomeNavigationBar,getActivity()));
		listSurveyArray = new ArrayList<SurveyEntity>();
		MainActivity.backFlag = true;
		mTitle.setText(getString(R.string.home_title));
		mTitle.setVisibility(View.VISIBLE);
		// True only after a scheduler was started, which needs two or more ads, and then stopped
		// by onPause.
		if (scheduledExecutorService != null && (scheduledExecutorService.isShutdown() == true)) {
			getAdds(mAdsEvents,null,"0");
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Waits 200 ms before toggling the side menu.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((MainActivity) getActivity()).toggle();
					}
				}, 200);
			}
		});
		mRightButton.setVisibility(View.VISIBLE);
		// Only the stored string "true" shows the logout icon; any other value shows the login
		// icon.
		if(StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")){
			mRightButton.setBackgroundResource(R.drawable.icon_logout);
		}else {
			mRightButton.setBackgroundResource(R.drawable.icon_login);
		}
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The status is read again at click time because it can change after onResume.
				if(StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")){
					logout();
				}else {
					Bundle mBundleLogin=new Bundle();
					mBundleLogin.putString("from", "home");
					((MainActivity)getActivity()).switchFragment("LoginFragment",2, "LoginFragment", mBundleLogin);
					mRightButton.setBackgroundResource(R.drawable.icon_login);
				}
			}
		});
	}
	
	/**
	 * Only the positive button clears LOGIN_STATUS to "false" and switches the icon back; the
	 * negative button does nothing.
	 */
	private void logout() {
		new AlertDialog(getActivity()).builder().setTitle(getString(R.string.logout_current_count))
				.setMsg(getString(R.string.are_you_sure))
				.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringUtils.setSharedpreferenceData(getActivity(), "LOGIN_STATUS","false");
						mRightButton.setBackgroundResource(R.drawable.icon_login);
					}
				}).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
	
	
	/**
	 * The "kk" pattern gives hours 1 to 24, so 00:07:09 on March 5 formats as "03-05 24:07:09".
	 */
	@SuppressLint("SimpleDateFormat") public String createTimeStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}
	/**
	 * Views are looked up through the activity rather than the fragment root, so these ids must be
	 * unique in the activity's whole view tree.
	 */
	private void initView() {
		home_textView_current = (TextView) getActivity().findViewById(R.id.home_textView_current);
		home_textView_coming  = (TextView) getActivity().findViewById(R.id.home_textView_coming);
		home_textView_survey  = (TextView) getActivity().findViewById(R.id.home_textView_survey);
		imageView1_bottom     =  (ImageView) getActivity().findViewById(R.id.imageView1_bottom);
		current_listview = (MyListView) getActivity().findViewById(R.id.current_listview);
		coming_listview = (MyListView) getActivity().findViewById(R.id.coming_listview);
		survey_listview = (MyListView) getActivity().findViewById(R.id.survey_listview);
		
		currentHeader   = (RelativeLayout) getActivity().findViewById(R.id.home_current_event);
		comingHeader    = (RelativeLayout) getActivity().findViewById(R.id.coming_event);
		surveyHeader    = (RelativeLayout) getActivity().findViewById(R.id.survey_event);

		currentTop      =  getActivity().findViewById(R.id.home_current_event_topline);
		currentBottom   =  getActivity().findViewById(R.id.home_current_event_bottomline);
		comingTop       =  getActivity().findViewById(R.id.coming_event_topline);
		comingBottom    =  getActivity().findViewById(R.id.coming_event_bottomline);
		surveyTop       =  getActivity().findViewById(R.id.survey_event_topline);
		surveyBottom    =  getActivity().findViewById(R.id.survey_event_bottomline);
		viewPager       =  (CustomViewPager) getActivity().findViewById(R.id.vp);
		group           =  (ViewGroup) getActivity().findViewById(R.id.viewGroup);
	}
	
	/**
	 * Both schedule headers open SchedulesFragment; the survey header opens SurveyFragment only
	 * when logged in and otherwise opens login, marked as coming from "home".
	 */
	private void bindEvent() {
		home_textView_current.setText(getString(R.string.current_events));
		home_textView_current.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).switchFragment("SchedulesFragment", 1, "SchedulesFragment", null);
			}
		});
		home_textView_coming.setText(getString(R.string.coming_events));
		home_textView_coming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).switchFragment("SchedulesFragment", 1, "SchedulesFragment", null);
			}
		});
		home_textView_survey.setText(getString(R.string.surveys));
		home_textView_survey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")){
					((MainActivity)getActivity()).switchFragment("SurveyFragment",1, "SurveyFragment", null);
				}else {
					Bundle mBundleLogin=new Bundle();
					mBundleLogin.putString("from", "home");
					((MainActivity)getActivity()).switchFragment("LoginFragment",1, "LoginFragment", mBundleLogin);
				}
			}
		});
	}
    /**
     * Rebuilds every adapter from the shared fields, so it is rerun whenever those fields change.
     */
    private void initAdapter() {
    	if (mSurveysEvents != null && mSurveysEvents.length()>0) {
    		int mSurveyCount = 0;
			// An entry with a missing key is still added, with only the fields read before the
			// exception.
			for (int i = 0; i < mSurveysEvents.length(); i++) {
				SurveyEntity surveyEntity = new SurveyEntity();
				try {
					surveyEntity.setId(((JSONObject)mSurveysEvents.get(i)).getString("id"));
					surveyEntity.setIs_voted(((JSONObject)mSurveysEvents.get(i)).getString("is_voted"));
					surveyEntity.setName(((JSONObject)mSurveysEvents.get(i)).getString("name"));
					surveyEntity.setsPrivacy(((JSONObject)mSurveysEvents.get(i)).getInt("sPrivacy"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The counter covers all entries, so with five surveys only indices 0 and 1 are
				// kept while the count ends at 5.
				if (mSurveyCount < 2) {
					listSurveyArray.add(surveyEntity);
				}
				mSurveyCount++;
			}
    	} 
    	if (mCurrentEvents != null) {
    		currentAdapter = new HomeCurrentEventAdapter(getActivity(),mCurrentEvents);
        	current_listview.setAdapter(currentAdapter);	
		}
    	if (mComingEvents != null) {
    		comingAdapter = new HomeComingEventAdapter(getActivity(), mComingEvents);
    		coming_listview.setAdapter(comingAdapter);
		}
    	// The survey adapter receives the activity as two separate arguments.
    	if (listSurveyArray != null) {
    		surveyAdapter = new HomeSurveyEventAdapter(getActivity(), listSurveyArray,getActivity());
    		survey_listview.setAdapter(surveyAdapter);
		}
    }
    @Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		try {
			initAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cache_dir.equals("ads.txt")) {
			// A fresh ads result restarts auto-scroll with a 3-second period, but only with at
			// least two ads.
			if (mAdsEvents != null && mAdsEvents.length() >= 2) {
				if (scheduledExecutorService != null) {
					scheduledExecutorService.shutdown();
				}
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),1,3,TimeUnit.SECONDS);
			}
		} else if (cache_dir.equals("zhubanfang")) {
			
		}else if (cache_dir.equals("survey.txt")) {
			try {
				// The new survey list replaces the field and the adapters are rebuilt a second
				// time to show it.
				mSurveysEvents = result.getJSONArray("survey_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initAdapter();
		}else if (cache_dir.equals("home.txt")) {

		    
		}
	}
    @Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		if (cache_dir.equals("home.txt")) {
			String file = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("meetme/cache/data").append("/").append("0").append("/").append(mMid).append("-").append("home.txt").toString();
			if (FileUtils.isFile(file)) {
				String jsonData = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-home.txt" );
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
				} catch (JSONException e1) {
				}
			}
		}else if (cache_dir.equals("ads.txt")){
			// Restarts auto-scroll only when the ads cache file exists and mAdsEvents already
			// holds two or more ads; the cached file itself is not read.
			if (FileUtils.isFile(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("meetme/cache/data").append("/").append("0").append("/").append(mMid).append("-").append("ads.txt").toString()) && (mAdsEvents != null && mAdsEvents.length() >= 2)) {
				if (scheduledExecutorService != null) {
					scheduledExecutorService.shutdown();
				}
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),1,3,TimeUnit.SECONDS);
			}
		} else if (cache_dir.equals("survey.txt")) {
			String file = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("meetme/cache/data").append("/").append("0").append("/").append(mMid).append("-").append("survey.txt").toString();
			if (FileUtils.isFile(file)) {
				// A cached survey list replaces mSurveysEvents and the adapters are rebuilt; a
				// parse failure leaves both unchanged.
				String jsonData = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-survey.txt" );
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					if (jsonObject != null) {
						mSurveysEvents = jsonObject.getJSONArray("survey_list");
					}
					
					initAdapter();
				} catch (JSONException e1) {
				}
			}
		}else {
			String file = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("meetme/cache/data").append("/").append("0").append("/").append(mMid).append("-").append("home.txt").toString();
			if (FileUtils.isFile(file)) {
				String jsonData = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-home.txt" );
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
				} catch (JSONException e1) {
				}
			}
		}
    }
    /**
     * For each ad, "across_image" gives the image URL and "link" the click target. A missing key
     * throws out of the loop, so the pages built before that entry are kept and the pager is still
     * set up below.
     */
    @SuppressLint("ClickableViewAccessibility") public void getAdds(JSONArray mAdsEvents,ImageView imgView,String type) {
		try {
			if("0".equals(type)){
				if (mAdsEvents != null) {
					for(int i=0;i<mAdsEvents.length();i++){
						String mAdsUrl = ((JSONObject) (mAdsEvents.get(i))).getString("across_image");
						final String link = ((JSONObject) (mAdsEvents.get(i))).getString("link");
						// The local file name comes from getNameFromUrl, the same name
						// downLoadDocTask copies to, so a downloaded image is found on later
						// calls.
						File f = new File(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mAdsUrl));
						ImageView im= new ImageView(getActivity());
						if(f.exists() == true){
							im.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
							im.setScaleType(ImageView.ScaleType.FIT_XY);
							// Two decoding passes: the first reads only the bounds, then
							// BitmapUtil computes a sample size limited by 1024*1024 on screens at
							// least 512 px wide and 512*512 otherwise.
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mAdsUrl),opts);
							if (Global.mWidthPixels >= 512) {
								opts.inSampleSize = BitmapUtil.computeSampleSize(opts, -1, 1024*1024);
							}else {
								opts.inSampleSize = BitmapUtil.computeSampleSize(opts, -1, 512*512);
							}
							opts.inJustDecodeBounds = false;
							try {
								Bitmap bmp = BitmapFactory.decodeFile(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mAdsUrl),opts);
								im.setImageBitmap(bmp);
							} catch (OutOfMemoryError e) {}
						}else {
							String path = null;
							try {
								// waits until the download ends; a failed one gives null and no file
								path = new downLoadDocTask().execute(mAdsUrl).get();
							} catch (Exception e) {
								e.printStackTrace();
							}
							im.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
							im.setScaleType(ImageView.ScaleType.FIT_XY);
							// A failed download leaves this page without an image.
							if (path != null) {
								im.setImageBitmap(BitmapUtil.ImageShrink(path, getActivity()));
							}
						}
						// Opens AddWebViewActivity only for a non-empty link, passed as a Bundle
						// under the extra "link".
						im.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					            if (link!= null) {
					            	Bundle linkBundle = new Bundle();
					                linkBundle.putString("link", link);
					               if (link != null && !link.equals("")) {
									   Intent intent = new Intent(getActivity(), AddWebViewActivity.class);
									   intent.putExtra("link", linkBundle);
									   startActivity(intent);
								   }
								}
							}
						});
						mImageViewList.add(im);
					}
					// An empty ad list gets one placeholder banner page, which matches the count
					// of 1 in MyAdapter.
					if (mAdsEvents.length() == 0) {
						ImageView im = new ImageView(getActivity());
						im.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						im.setBackgroundResource(R.drawable.banner);
						mImageViewList.add(im);
					}
				}
			}
		} catch (JSONException e) {
			if (imgView != null) {
				imgView.setBackgroundResource(R.drawable.banner);
			}
			mAdsParseFailed = true;
			e.printStackTrace();
		} 
		// Set even after a parse failure, so the pages built so far are shown.
		viewPager.setAdapter(new MyAdapter());
		// Uses the same condition as the dot creation in onActivityCreated, so dots and listener
		// exist together.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (mAdsEvents != null && mAdsEvents.length() >= 2)) {
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		}
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pause auto-scrolling while the user is touching the pager
				switch (event.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_MOVE:
		                isContinue = false;
		                break;
		            case MotionEvent.ACTION_UP:
		                isContinue = true;
		                break;
		            default:
		                isContinue = true;
		                break;
		        }
				// Returning false leaves swipe handling to the pager.
				return false;
			}
			
		});
		// Auto-scroll runs every 4 s, starting after 1 s, and only with two or more ads.
		// callBackSuccess and callBackFailed replace it with a 3 s schedule for "ads.txt".
		if (mAdsEvents != null && mAdsEvents.length() >= 2) {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),1,4,TimeUnit.SECONDS);
			// Reflection swaps the pager's private mScroller for a ViewPagerSpeedScroller so
			// handler can set its duration; if this throws, the exception is only printed.
			try {
				Field mField;
				mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
				mScroller = new ViewPagerSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
				mField.set(viewPager, mScroller); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Installed into the pager by getAdds; handler sets its duration to 500 on every step.
     */
    ViewPagerSpeedScroller mScroller = null;
    /**
     * Written by the touch listener on the main thread and read by ScrollTask on the scheduler
     * thread; while false, the banner does not advance.
     */
    private boolean isContinue = true;
    /**
     * Dot indicators, index i matching banner page i.
     */
    private ImageView[] imageViews = null;
    private ImageView imageView = null;
	ViewGroup group = null;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the pager is moved on
     * that thread rather than the scheduler's.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		viewPager.setCurrentItem(currentItem);
    		mScroller.setmDuration(500);
    	}
    };
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		handler.removeCallbacksAndMessages(null);
		mImageViewList = null;
	}
	JSONArray mCurrentEvents = null;
	JSONArray mComingEvents = null;
	JSONArray mSurveysEvents = null;
	JSONArray mAdsEvents = null;
	String mEventDetailUrl = "";
	/**
	 * Event id read from EVENT_ID; it is part of every cache path and of the refresh request.
	 */
	private String mMid = "";
	/**
	 * Draws the host image from its local copy, downloading it first when missing; both the check
	 * and the read use the same name from getNameFromUrl.
	 */
	private void getHost (String mHostUrl){
    	File f = new File(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mHostUrl));
		if(f.exists() == true){
			Bitmap bm = BitmapUtil.ImageShrink(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mHostUrl), getActivity());
			if(bm!=null){
				imageView1_bottom.setImageBitmap(bm);
			}
			
		}else{
			try {
				// waits until the download ends; a failed one leaves no file, so bm is null
				new downLoadDocTask().execute(mHostUrl).get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapUtil.ImageShrink(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mHostUrl), getActivity());
			if(bm!=null){
				imageView1_bottom.setImageBitmap(bm);
			}
		}
    }
	/**
	 * Wraps around the ad count: with 3 ads and currentItem 2, (2+1)%3 gives 0, the first page.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				if (isContinue) {
					currentItem = (currentItem+1)%mAdsEvents.length();
					handler.obtainMessage().sendToTarget();
				}
			}
		}

	}
	/**
	 * onPageSelected marks the selected page's dot as focused and every other dot as normal.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) { }
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { }
		@Override
		public void onPageSelected(int position) {
			if (imageViews != null && imageViews.length >= 2) {
				 for (int i = 0; i < imageViews.length; i++) {
					 imageViews[position].setBackgroundResource(R.drawable.dot_focused);
					 if (position !=i) {
						 imageViews[i].setBackgroundResource(R.drawable.dot_normal);
					 }
				 }
			}
		}
	}
	/**
	 * Pages are the fixed views in mImageViewList, and position indexes that list directly.
	 * getCount returns 1 when there are no ads, to match the single banner page, and never more
	 * than the pages built, which are fewer than the ads when an ad entry failed to parse.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ((mAdsEvents != null && mAdsEvents.length() != 0) ? Math.min(mAdsEvents.length(), mImageViewList.size()): 1);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (mImageViewList.get(position).getParent() == null) {
					((ViewPager) container).addView(mImageViewList.get(position));
				}else{
					((ViewPager) container).removeView(mImageViewList.get(position));
					if(mImageViewList != null && mImageViewList.get(position) != null){
						((ViewPager) container).addView(mImageViewList.get(position));
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mImageViewList.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			((ViewPager) container).removeView(mImageViewList.get(position));
		}
		@Override
		public void finishUpdate(View arg0) {}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {}
	}
	/**
	 * Downloads into mAddFolder/temp/<name>, then copies the file to mAddFolder/<name>, which is
	 * the path getAdds and getHost check. It returns that final path, or null when the download
	 * failed, in which case nothing is copied.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new Thread() {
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
		@Override
		protected String doInBackground(String... params) {
			FileOutputStream mFOS = null;
			boolean done = false;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				// Taken from the response's content length.
				int lenghtOfFile = connection.getContentLength();
				File mFileFolder = new File(mAddFolder + "/temp/");
				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();
				}
				mFOS = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(params[0])));
				InputStream mIS=connection.getInputStream();
				byte data[]=new byte[1024];
				long total=0;
				int count=0;
				while((count=mIS.read(data))>0){
					total+=count;
					mFOS.write(data, 0, count);
					int progressNum = (int) (total * 100 / lenghtOfFile);
					publishProgress(progressNum);
				}
				done = true;
			} catch (MalformedURLException e){
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			try {
				mFOS.flush();
				mFOS.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// the download goes to a temp folder first and is copied into place once complete
			if (!done) {
				return null;
			}
			// Copies the finished temp file to the final path the callers check.
			FileUtils.CopySdcardFile(mAddFolder + "/temp/"+FileUtils.getNameFromUrl(params[0]), mAddFolder+FileUtils.getNameFromUrl(params[0]));
			return mAddFolder + FileUtils.getNameFromUrl(params[0]);
		}
	}
}
