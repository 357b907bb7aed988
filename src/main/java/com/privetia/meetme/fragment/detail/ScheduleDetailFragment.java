/*
 * Shows the detail page for one conference schedule entry and lets the user act on it. Arguments
 * and shared preferences give the schedule and event ids. A Volley request fetches the schedule
 * JSON, and initData then fills the header views, the speaker list and the WebView page. The
 * bottom buttons open or download the map file, toggle a local favourite record, open the note
 * editor, or add or remove a device calendar event. Comments are posted by attemptToSend on a
 * worker thread, which reports back through mH by message code. onActivityCreated must bind the
 * views and create mDao and mBd before getSchedulesDataDetail runs.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.common.MyListView;
import com.privetia.meetme.database.MyDataDao;
import com.privetia.meetme.entity.MyScheduleCollectModel;
import com.privetia.meetme.entity.MyScheduleNoteModel;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailFragment extends BaseFragment implements OnClickListener {
    /**
     * Message code that handler treats as a request to load the detail page into mScheduleWebView.
     */
    private static final int WEBVIEW = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case WEBVIEW:
				// With no network the WebView is left unloaded; no message is shown.
				if(NetUtils.checkNetworkInfo(getActivity())) {
					// The page URL takes its event id from the EVENT_ID preference, not from mMid,
					// plus the current mSchedulesId.
					final String schedule_url = "http://api.conference.example/api/schedule/get_schedule_detail?" + StringUtils.strConfig()+ "&mid="+StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID")+"&scheduleId="+mSchedulesId ;
					mScheduleWebView.loadUrl(schedule_url);
				}  
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/** 顶部标题 */
	private TextView mTitle;
	/** 顶部标题前面的按钮 */
	private Button mBackButton;

	/** 底部按钮组 */
	private LinearLayout mMapButton, mCollectButton, mNoteButton,
			mWriteButton;

	/** 详细视图左侧section */
	@SuppressWarnings("unused")
	private TextView mTimeTextView, mContentTextView, schedult_detail_note_view,
			mMapTextView, schedult_collect_view, schedult_calendar_view;

	/**
	 * Holds the server-rendered detail page loaded by handler; the time, title and map text views
	 * are filled separately from the JSON.
	 */
	private WebView mScheduleWebView;
	/** 详细视图列表 */
	private MyListView mListView;

	/** 发言人列表适配器 */
	private ScheduleDetailAdapter mAdapter = null;

	/** 当前日程所有发言人的信息数组 */
	private JSONArray mSpeakerArray = null;

	/** 日程的数据信息数组 */
	private JSONObject mScheduleData = null;
	
	
	/** mapFile路径 */
	private String mapFile = FileUtils.getMapDirPath();
	
	/** 日程主键ID */
	String mSchedulesId = "";
	
	/** 日程所属的地图名称 */
	String mMapName = "";
	
	/**
	 * Copied from the "mapNameEn" argument.
	 */
	String mMapNameEn = "";

	/** 日程所属的地图PDF文件 */
	String mMapFile = "";

	/** 传递参数 Bundle */
	private Bundle mBd;

	/** 传递过来的时间 */
	private String date;

	/** 日志表操作类 */
	private MyDataDao mDao;

	/** 标记是否登录 */
	private String isLogin;

	/**
	 * Copied from the "typeName" argument and stored in the favourite record built by the collect
	 * button.
	 */
	private String typeName = "";

	private LinearLayout sView;

	// 发表回复图标
	private ImageView mRightButton;

	/**
	 * Copied from the "type" argument; like typeName, it ends up in the favourite record.
	 */
	private String stype = "";

	
	/**
	 * Filled by initData from the schedule JSON. Together with date, these form the key the
	 * calendar button uses to find, write or delete the device event.
	 */
	String title = null;
	/**
	 * initData sets this to the schedule title as well, so the calendar event description repeats
	 * the title.
	 */
	String description;
	String start_time;
	String end_time;
	String time;

	/** 异步加载图片 */
	private AsyncImageLoader imageLoader;
	/**
	 * Event id for the info request. It comes from the "mid" argument when present, otherwise from
	 * the EVENT_ID preference.
	 */
	String mMid;
	/** 下载文件名称 */
	String fileName = "";
	
	TextView txt_speakers;
	
	View view_three;
	View view_four;
	
	/** 日程发表回复数据*/
	private EditText mContentEditText;
	private Button mSendButton;
	/**
	 * Invisible view that takes focus so the comment box can drop it.
	 */
	TextView config_hidden = null;
    
    /** 日程评论列表数据 */
    List<MyScheduleNoteModel> mScheduleList = null;

	/**
	 * 根据传递过来的日程ID从本地缓存中取值<br>
	 * @Method: getSchedulesDataDetail
	 */
	private void getSchedulesDataDetail() {
		// 获取传递数据
		Bundle mBundle = getArguments();
		// With no arguments every field keeps its default, so mSchedulesId stays "" and the
		// request goes out with an empty scheduleId.
		if (getArguments() != null) {
			mSchedulesId = mBundle.getString("scheduleId");
			mMapName = mBundle.getString("mapName");
			mMapNameEn = mBundle.getString("mapNameEn");
			date = mBundle.getString("date");
			mMid = mBundle.getString("mid");
			typeName = mBundle.getString("typeName");
			stype = mBundle.getString("type");
		}
		
		
		// 判断从哪个url过来的
		if(mMid != null) {
			// Reads the same argument again, so the value does not change here.
			mMid = mBundle.getString("mid");
		} else {
			mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		}
		
		// Unlike the WebView URL, this one uses mMid and appends the logged-in UID.
		String mURL = "http://api.conference.example/api/schedule/get_schedule_info?"+StringUtils.strConfig()+"&model=gen&mid="+mMid+"&scheduleId="+mSchedulesId+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
		
		// Passes the URL to BaseFragment's initWith with a cache name of the schedule id plus
		// "scheduledetail.txt". callBackFailed below reads a file named from mMid, a hyphen, the
		// schedule id and that same suffix.
		initWith(mURL, mSchedulesId+"scheduledetail.txt", true);
		// A note saved in the database takes priority over a "content" argument. mBd must already
		// be set, which onActivityCreated ensures. Text of only spaces counts as empty, so "  "
		// shows the unselected icon.
		if(mSchedulesId != null){
			MyScheduleNoteModel savedNote = mDao.scheduleNoteExisted(
					StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"), mSchedulesId);
			String content = null;
			if (savedNote != null) {
				content = savedNote.getmScheduleNote();
			}else if (mBd.getString("content") != null) {
				content = mBd.getString("content");
			}
			
			if(content != null && content.trim().length() > 0){
				schedult_detail_note_view.setBackgroundResource(R.drawable.meetme_schedule_note_s);
			}else{
				schedult_detail_note_view.setBackgroundResource(R.drawable.meetme_schedule_note_n);
			}
		}
		//解析json数组
		RequestQueue queue = Volley.newRequestQueue(getActivity()); 
		// Volley delivers both listeners on the main thread, so initData can update views directly
		// from onResponse.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mURL, null, new Response.Listener<JSONObject>() { 
		@Override 
			public void onResponse(JSONObject response) { 
				try {

					// Both fields are cleared first. If "schedule_info" is missing, both stay
					// null; if only "personList" is missing, mScheduleData is set but
					// mSpeakerArray is null. Either way initData is skipped.
					mSpeakerArray = null;
					mScheduleData = null;
					mScheduleData = (JSONObject) response.get("schedule_info");
					

					mSpeakerArray = ((JSONObject)response.get("schedule_info")).getJSONArray("personList");
					if(mScheduleData != null && mSpeakerArray != null)
						initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}, new Response.ErrorListener() { 
		// A failed request is ignored; the views keep whatever they showed before.
		@Override 
			public void onErrorResponse(VolleyError error) { 
			} 
		}); 
		jsonObjectRequest.getCacheEntry();
		
		queue.add(jsonObjectRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.schedule_detail_new_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// imageLoader is only created when an activity exists, and the speaker adapter relies on
		// it for avatars.
		if (getActivity() != null) {
			// 初始化异步加载图片
			ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
			imageLoader = new AsyncImageLoader(getActivity(),
					cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		}

		// The title bar controls come from BaseFragment getters; onResume sets their text, icons
		// and click actions.
		mTitle = getmTitle();
		mBackButton = getmLeftButton();
		
		mRightButton = getmRightButton();

		// Read once here, so logging in elsewhere only takes effect when this fragment is
		// recreated. Every check compares against the string "true".
		isLogin = StringUtils.getSharedpreferenceData(getActivity(),
				"LOGIN_STATUS");

		mDao = new MyDataDao(getActivity());

		// Must run before getSchedulesDataDetail, which sets the note icon on
		// schedult_detail_note_view.
		initView();

		// Views are looked up through the activity, so the whole activity hierarchy is searched,
		// not only this fragment's layout.
		view_three = getActivity().findViewById(R.id.line_three);
		view_four = getActivity().findViewById(R.id.line_four);
		
		txt_speakers	= (TextView) getActivity().findViewById(R.id.details_speakerTitles);
		
		
		/** 详细秀都添加发言数据 begin*/
		mContentEditText =(EditText) getActivity().findViewById(R.id.content);
		config_hidden =(TextView) getActivity().findViewById(R.id.config_hidden);
		mSendButton = (Button) getActivity().findViewById(R.id.send);
		/***监听输入框内容 控制 发布按钮和切换皮肤*/
		mContentEditText.addTextChangedListener(new TextWatcher(){
			 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            	
            	
                 
            }
 
            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a space, enables sending, which is why the send handler
                // checks again with trim().
                if(s.toString().length()>0)
                {
                    //点亮按钮
                	mSendButton.setBackgroundResource(R.drawable.send_s);
                    mSendButton.setEnabled(true);
                }
                else
                {
                    //关闭按钮
                	mSendButton.setBackgroundResource(R.drawable.send_n);
                    mSendButton.setEnabled(false);
                }
                
            }
        });
		sView =(LinearLayout) getActivity().findViewById(R.id.schedule_detail_linear);
		// Tapping the content area moves focus to config_hidden and hides the keyboard.
		sView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContentEditText.clearFocus();
				config_hidden.requestFocus();
				
				hideKeyBoard();
				
			}
		});

		/**登陆后发布日程*/
		mSendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Logged-in users send; others go to LoginFragment with from=schedule.
				 if (isLogin.equals("true")) {
					 
					 // Blank text posts code 2 and no network posts code 3. Otherwise the blocking
					 // HTTP call in attemptToSend runs on a new thread, and its result comes back
					 // through mH.
					 if (TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
						 mH.sendEmptyMessage(2);
					 }else if(!NetUtils.checkNetworkInfo(getActivity())){
						 mH.sendEmptyMessage(3);
					 }else {
						Thread thread = new Thread() {
							@Override
							public void run() {
								attemptToSend();
							}
						};
						 
						thread.start();
					 }
					 hideKeyBoard();
				 }else {
					 Bundle mfrom = new Bundle();
					 mfrom.putString("from", "schedule");
					 hideKeyBoard();
					 ((MainActivity) getActivity()).switchFragment("LoginFragment", 2,"LoginFragment", mfrom);
				 }
				
			}
		});
		
		// Must be assigned before getSchedulesDataDetail, which reads the "content" argument
		// through mBd.
		mBd = getArguments();
		
		
		getSchedulesDataDetail();	
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("MainScreen");
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); //统计页面

		// The title bar is set up again on every resume, so its back and right buttons always act
		// on this fragment.
		mTitle.setText(getString(R.string.detail_title));
		mContentEditText.clearFocus();
		config_hidden.requestFocus();

		mBackButton.setBackgroundResource(R.drawable.back);

		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getActivity() != null) {
					hideKeyBoard();
					((MainActivity) getActivity()).back();

				}
			}
		});

		// Opens SchedulesDetailContentFragment under the key "schedulesId", not the "scheduleId"
		// key this fragment receives.
		mRightButton.setVisibility(View.VISIBLE);

		mRightButton.setBackgroundResource(R.drawable.meetme_schedule_head_icon);

		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle mBundleData = new Bundle();
				mBundleData.putString("schedulesId", mSchedulesId);
				hideKeyBoard();
				((MainActivity) getActivity()).switchFragment(
						"detail.SchedulesDetailContentFragment", 2,
						"SchedulesDetailContentFragment", mBundleData);
			}
		});

	}

	@SuppressWarnings("deprecation")
	/**
	 * 登录后Fragment操作<br>
	 * 提交数据到网络<br>
	 * 
	 * 
	 */
	private void attemptToSend() {
		// Runs on the worker thread started by the send button. It posts result codes to mH
		// instead of touching views, except for reading the text here.
		String mContentData = mContentEditText.getText().toString();

		if (mContentData != null && mContentData.length() > 0) {

			String res;
			BufferedReader reader = null;
			String mURL = "http://api.conference.example/api/comment/comment_commit?"+StringUtils.strConfig()+"&model=gen";
			String uid = StringUtils.getSharedpreferenceData(getActivity(),
					"UID");

			try {
				// Request and response bodies use UTF-8, and both the connect and read timeouts
				// are 8000 ms.
				HttpParams mHttpParams = new BasicHttpParams();
				mHttpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
	        	
	        	HttpConnectionParams.setConnectionTimeout(mHttpParams, 8000);
	        	HttpConnectionParams.setSoTimeout(mHttpParams, 8000);
	        	
	        	HttpClient client = new DefaultHttpClient(mHttpParams);
	        	
				HttpPost mHttpPost = new HttpPost();
				mHttpPost.setURI(new URI(mURL));

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The comment is tied to the user and schedule. parentId and commentType are sent
				// as fixed values.
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("scheduleId", mSchedulesId));
				params.add(new BasicNameValuePair("parentId", "0"));
				params.add(new BasicNameValuePair("commentType", "1"));
				params.add(new BasicNameValuePair("comment", mContentData));

				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);

				// HTTP请求
				mHttpPost.setEntity(ent);
				HttpResponse responsePOST = client.execute(mHttpPost);
				reader = new BufferedReader(new InputStreamReader(responsePOST
						.getEntity().getContent()));

				StringBuffer strBuffer = new StringBuffer("");
				String line = null;

				// Lines are joined without separators, which still gives valid JSON.
				while ((line = reader.readLine()) != null) {
					strBuffer.append(line);

				}
				res = strBuffer.toString();

				// JSON数据
				JSONObject mObject = new JSONObject(res);

				// Success needs both ems_code "200" and ems_msg "OK" and posts code 0; any other
				// pair posts code 1. A timeout or unparsable body ends in the catch block, which
				// posts no message, so no toast appears.
				String mResCode = mObject.getString("ems_code");

				// 服务器返回是否成功
				if (mResCode.equals("200")) {

					String mResType = mObject.getString("ems_msg");

					if (mResType.equals("OK")) {
						// 响应成功
											
						mH.sendEmptyMessage(0);
						
					} else {

						mH.sendEmptyMessage(1);
					}
				} else {
					// 返回值出错
					mH.sendEmptyMessage(1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// The reader is closed in finally so the response stream is released whether
				// parsing succeeded or not.
				if (reader != null) {
					 try {
						reader.close();
					 } catch (IOException e) {
						e.printStackTrace();
					 }
				}
			}
		} else {
			// Reached only if the text was cleared after the click handler's check.
			mH.sendEmptyMessage(2);
		}
	}

	/**
	 * 初始化控件<br>
	 * @Method: initView<br>
	 */
	private void initView() {
		mTimeTextView = (TextView) getActivity().findViewById(R.id.s_time);

		mContentTextView = (TextView) getActivity().findViewById(R.id.s_title);

		mMapTextView = (TextView) getActivity().findViewById(R.id.s_map);

		mMapButton = (LinearLayout) getActivity().findViewById(R.id.map);

		mCollectButton = (LinearLayout) getActivity().findViewById(
				R.id.collect);

		schedult_collect_view = (TextView) getActivity().findViewById(
				R.id.schedult_collect_view);

		mNoteButton = (LinearLayout) getActivity().findViewById(
				R.id.note);

		mWriteButton = (LinearLayout) getActivity().findViewById(R.id.write);

		schedult_calendar_view = (TextView) getActivity().findViewById(
				R.id.schedult_calendar_view);

		schedult_detail_note_view = (TextView) getActivity().findViewById(
				R.id.schedult_detail_note_view);

		mScheduleWebView = (WebView) getActivity().findViewById(
				R.id.scheduleWebview);

		mListView = (MyListView) getActivity().findViewById(R.id.scheduleDetailListView);
		
		// The divider height is in pixels: one pixel between speaker rows.
		mListView.setDividerHeight(1);
		
		mMapButton.setOnClickListener(this);
		mCollectButton.setOnClickListener(this);
		mNoteButton.setOnClickListener(this);
		mWriteButton.setOnClickListener(this);

		// When this fragment was opened from speaker detail, taps do nothing. Otherwise the tapped
		// row's pid and uid open SpeakersDetailFragment. Any exception, such as missing arguments
		// or a missing key, is swallowed.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到发表人详情页面
				try {
					if(getArguments().getString("fromFragment") == null 
							|| !getArguments().getString("fromFragment").equals("speakerDetail")) {
						Bundle mBundle = new Bundle();

						mBundle.putString("speakerId",
								((JSONObject) mSpeakerArray.get(position)).get("pid")
										.toString());
						mBundle.putString("from", "fromSpeaker");
						mBundle.putString("speakerUID",
								((JSONObject) mSpeakerArray.get(position)).get("uid")
										.toString());
						mBundle.putString("fromFragment", "scheduleDetailFragment");
						hideKeyBoard();
						((MainActivity) getActivity()).switchFragment(
								"detail.SpeakersDetailFragment", 2,
								"SpeakersDetailFragment", mBundle);
					}
				} catch(Exception e) {
					
				}
			}
		});

	}

	/**
	 * 给控件赋值<br>
	 * 设置ListView的ListViewAdapter
	 * @Method: initData<br>
	 */
	private void initData() {
		if (getActivity() != null) {

			try {
				// For example, start_time "09:00" and end_time "10:30" give "09:00-10:30"; the
				// collect and note buttons build the same format.
				String mTime = mScheduleData.getString("start_time") + "-"
						+ mScheduleData.getString("end_time");

				String mapName;

				// Kept for the map button, which needs a non-empty value that is not "null".
				mMapFile = mScheduleData.getString("map_file");

				mTimeTextView.setText(mTime);

				mContentTextView.setText(mScheduleData.getString("title"));
				title = mScheduleData.getString("title");
				description = mScheduleData.getString("title");
				start_time = mScheduleData.getString("start_time");
				end_time = mScheduleData.getString("end_time");
				mapName = mScheduleData.getString("map_name");

				// org.json returns "null" from getString for a JSON null, so that string is
				// rejected along with empty text.
				if (mapName != null && !mapName.equals("")
						&& !mapName.equals("null")) {
					mMapTextView.setText(mapName);
				}
				
				// The calendar icon is only switched on for API 14 and above. The lookup key is
				// the title plus date and start_time separated by a space.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (DateUtil.isWritedEvent(getActivity(), title, date +" "+ start_time)) {
						schedult_calendar_view.setBackgroundResource(R.drawable.meetme_schedule_calendar_s);
					}
				}

				// 获取当前日程的收藏状态
				MyScheduleCollectModel mModel = mDao.scheduleCollectExisted(
						StringUtils.getSharedpreferenceData(getActivity(),
								"EVENT_ID"), mSchedulesId);

				// Only the selected state is set here; the default icon comes from the layout.
				if (mModel != null)
					schedult_collect_view
							.setBackgroundResource(R.drawable.meetme_schedule_collect_s);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The thread only posts WEBVIEW; the actual load runs in handler.
			new Thread() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = WEBVIEW;
					handler.sendMessage(message);
					super.run();
				}
			}.start();
			

			// A fresh adapter is set on each call, so the list always reflects the current
			// mSpeakerArray.
			mAdapter = new ScheduleDetailAdapter();

			mListView.setAdapter(mAdapter);
			
			// With no speakers, the speaker heading and its two divider lines are hidden.
			if(mSpeakerArray == null || mSpeakerArray.length() < 1) {
				view_three.setVisibility(View.GONE);
				view_four.setVisibility(View.GONE);
				txt_speakers.setVisibility(View.GONE);
			}
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map:
			if (mMapFile != null && !mMapFile.equals("null")
					&& mMapFile.length() > 0) {
				// For example, a map_file ending in "/maps/hall.pdf" gives fileName = mapFile +
				// "hall.pdf", the path downLoadDocTask writes its final copy to.
				try {
					
					// 获取mapFile
					fileName = mapFile
							+ getMapNameFromUrl(mMapFile);

					File tempFile = new File(fileName);
					// A previously downloaded map is opened straight away with its path, map_name
					// and map_addr.
					if (tempFile.exists()) {
						Bundle mBundle = new Bundle();
						mBundle.putString("file",
								fileName);
						mBundle.putString("mMapName", mScheduleData.getString("map_name"));
						mBundle.putString("addr", mScheduleData.getString("map_addr"));
						hideKeyBoard();
						((MainActivity) getActivity()).switchFragment(
								"detail.MapDetailFragment", 2,
								"MapDetailFragment", mBundle);
					} else {
						if(NetUtils.checkNetworkInfo(getActivity())) {
							// wait for the download (and its copy into place); open nothing if it failed
							if (new downLoadDocTask().execute(mMapFile).get() == null) {
								break;
							}
							
							Bundle mBundle = new Bundle();
							// doInBackground has replaced fileName with the bare name, "hall.pdf"
							// in the example above, so mapFile + fileName rebuilds the same full
							// path the task returned.
							mBundle.putString("file", mapFile+fileName);
							mBundle.putString("mMapName", mScheduleData.getString("map_name"));
							mBundle.putString("addr", mScheduleData.getString("map_addr"));
							hideKeyBoard();
							((MainActivity) getActivity()).switchFragment(
									"detail.MapDetailFragment", 2,
									"MapDetailFragment", mBundle);
						}else {
							StringUtils.showToast(getActivity(), R.string.no_net, Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					// JSON errors and failures from get() are only logged; no map opens.
					e.printStackTrace();
				}
			} else {
				StringUtils.showToast(getActivity(), R.string.no_map,
						Toast.LENGTH_SHORT);
			}

			break;

		case R.id.collect:

			// 登录后操作
			if (!isLogin.equals("true")) {

				// Guests are sent to LoginFragment with from=sche_collect.
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "sche_collect");
				hideKeyBoard();
				((MainActivity) getActivity()).switchFragment(
						"LoginFragment", 2,
						"LoginFragment", mBundleLogin);
				break;

			}

			// 收藏日程
			if (mScheduleData != null) {
				// Acts as a toggle. An existing record for this event and schedule is deleted;
				// otherwise a new one is built from the loaded JSON.
				MyScheduleCollectModel mModel = mDao.scheduleCollectExisted(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"),
									mSchedulesId);

				if (mModel != null) {

					mDao.deleteCollectRecorde(mModel);
					schedult_collect_view.setBackgroundResource(R.drawable.meetme_schedule_collect_n);
					StringUtils.showToast(getActivity(), getString(R.string.cancel_collection), Toast.LENGTH_SHORT);

				} else {
					try {
						MyScheduleCollectModel newModel = new MyScheduleCollectModel();
						newModel.setmMId(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
						newModel.setmScheduleId(mSchedulesId);
						newModel.setmScheduleTime(mScheduleData.getString("start_time")+ "-"+ mScheduleData.getString("end_time"));
						newModel.setmScheduleTitle(mScheduleData.getString("title"));
						newModel.setmScheduleMap(mScheduleData.getString("map_name"));
						newModel.setmScheduleAddr(mScheduleData.getString("map_addr"));
						newModel.setmScheduleMapFile(mScheduleData.getString("map_file"));
						// date holds the argument value, or its hyphen-free form once the calendar
						// button has run, since that button rewrites the field.
						newModel.setScheduleCalendar(date);
						newModel.setTypeName(typeName);
						newModel.setType(stype);

						mDao.insertScheduleCollect(newModel);
						schedult_collect_view.setBackgroundResource(R.drawable.meetme_schedule_collect_s);
						StringUtils.showToast(getActivity(), getString(R.string.do_collection),Toast.LENGTH_SHORT);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			} else {
				StringUtils.showToast(getActivity(), getString(R.string.prompt_collect),Toast.LENGTH_SHORT);
			}

			break;

		case R.id.note:

			// 登录后操作
			if (!isLogin.equals("true")) {

				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "sche_note");
				hideKeyBoard();
				((MainActivity) getActivity()).switchFragment(
						"LoginFragment", 2,
						"LoginFragment", mBundleLogin);
				break;

			}

			// The note editor always opens with empty content, even if a note already exists.
			if (mScheduleData != null) {
				try {
					Bundle mBundleData = new Bundle();
					mBundleData.putString("mid", StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
					mBundleData.putString("schedulesId", mSchedulesId);
					mBundleData.putString("time", mScheduleData.getString("start_time")+ "-"+ mScheduleData.getString("end_time"));
					mBundleData.putString("scheduleTitle",mScheduleData.getString("title"));
					mBundleData.putString("scheduleMap", mScheduleData.getString("map_name"));
					mBundleData.putString("scheduleAddr", mScheduleData.getString("map_addr"));
					mBundleData.putString("mapFile", mMapFile);
					mBundleData.putString("content",  "");
					mBundleData.putString("date", date);
					hideKeyBoard();
					((MainActivity) getActivity()).switchFragment("detail.AddNoteFragment", 2,"AddNoteFragment", mBundleData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				StringUtils.showToast(getActivity(), R.string.prompt_note,Toast.LENGTH_SHORT);
			}
			break;

		case R.id.write:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (date != null && !date.equals("")) {
					if (mScheduleData != null) {
						
						// Every hyphen is removed from the date field itself, so the change lasts
						// for later clicks and for the favourite record. The stripped date, a
						// space and start_time make up the event key.
						if (date.contains("-")) {
							date = date.replaceAll("-", "");
						}

						// An event already in the calendar leads to a delete prompt; otherwise the
						// user is asked to add one.
						if(DateUtil.isWritedEvent(getActivity(), title, date +" "+ start_time)){
							new AlertDialog(getActivity())
							.builder()
							.setTitle(getString(R.string.delete_schedule))
							.setMsg(getString(R.string.sure_delete_schedule))
							.setPositiveButton(getString(R.string.ok),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											schedult_calendar_view
													.setBackgroundResource(R.drawable.meetme_schedule_calendar_n);
											// Clears the icon before deleting, using the same
											// title and date key as the lookup.
											DateUtil.deleteEvent(getActivity(), title, date + " "+start_time);
											StringUtils.showToast(
													getActivity(),
													R.string.delete_success,
													Toast.LENGTH_SHORT);
										}
									}).setNegativeButton(getString(R.string.no), new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show(); 
							}else{
								if (date.contains("-")) {
									date = date.replaceAll("-", "");
								}
								new AlertDialog(getActivity())
								.builder()
								.setTitle(getString(R.string.do_write))
								.setMsg(getString(R.string.sure_do_write))
								.setPositiveButton(getString(R.string.ok),
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Writes title, description (also the title), the
												// stripped date and both times through DateUtil.
												DateUtil.write2Calender(
														getActivity(), title, description, date, start_time, end_time);
												schedult_calendar_view
														.setBackgroundResource(R.drawable.meetme_schedule_calendar_s);
												StringUtils.showToast(
														getActivity(),
														R.string.add_sche_success,
														Toast.LENGTH_SHORT);
											}
										}).setNegativeButton(getString(R.string.no), new OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										}).show();
								} 
					} else {
						StringUtils.showToast(getActivity(),
								R.string.add_sche_success, Toast.LENGTH_SHORT);
					}
				} else {
					StringUtils.showToast(getActivity(),
							R.string.add_sche_success, Toast.LENGTH_SHORT);
				}
			} else {
				StringUtils.showToast(getActivity(), R.string.add_sche_success,
						Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * 发言人信息列表适配器 ScheduleDetailAdapter<br>
	 * @Description: ScheduleDetailAdapter
	 * 
	 */
	private class ScheduleDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The row count follows mSpeakerArray, which getSchedulesDataDetail or callBackFailed
			// sets before initData creates the adapter.
			return mSpeakerArray != null ? mSpeakerArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {

			// The list's click handler reads mSpeakerArray by position, so no item object is
			// needed.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView mHolderView = null;

			// The first inflation stores a HolderView in the tag; recycled rows reuse it to skip
			// findViewById.
			if (convertView == null) {
				mHolderView = new HolderView();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.speaker_item_layout, null);

				mHolderView.mName = (TextView) convertView
						.findViewById(R.id.speakername);
				mHolderView.mTitle = (TextView) convertView
						.findViewById(R.id.speakertitle);
				mHolderView.mCompany = (TextView) convertView
						.findViewById(R.id.speakercomplay);

				mHolderView.mAvatar = (ImageView) convertView
						.findViewById(R.id.speakerimage);

				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}

			// Rows get a white background when the fragment was opened from speaker detail, the
			// case in which row taps are ignored.
			if(getArguments().getString("fromFragment") != null &&
					getArguments().getString("fromFragment").equals("speakerDetail")) {
				convertView.setBackgroundResource(R.color.white);
			}

			try {

				// The JSON keys for name, title, company and avatar are read from string
				// resources.
				mHolderView.mName.setText(((JSONObject) mSpeakerArray
						.get(position)).get(
						getString(R.string.key_speakerName)).toString());

				mHolderView.mTitle.setText(((JSONObject) mSpeakerArray
						.get(position)).get(getString(R.string.key_speakerTitle))
						.toString());

				mHolderView.mCompany.setText(((JSONObject) mSpeakerArray
						.get(position)).get(
						getString(R.string.key_speakerCompany)).toString());

				String mPath = ((JSONObject) mSpeakerArray.get(position)).get(
						getString(R.string.key_speakerAvatar)).toString();

				// The view's tag is set to the path before loading. A null bitmap from loadBitmap
				// shows the avatar_large placeholder.
				if (mPath != null && !mPath.equals("null")) {

					mHolderView.mAvatar.setTag(mPath);
					bmp = imageLoader.loadBitmap(mHolderView.mAvatar, mPath, true, 0);

					if (bmp == null) {
						mHolderView.mAvatar
								.setImageResource(R.drawable.avatar_large);
					} else {
						mHolderView.mAvatar.setImageBitmap(bmp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class HolderView {
			TextView mName = null, mTitle = null, mCompany = null;
			ImageView mAvatar = null;
		}
	}
	/**
	 * Holds the bitmap from the most recent getView call only.
	 */
	Bitmap bmp = null;

	/**
	 * Returns the part after the last slash; for example "a/b/c.pdf" gives "c.pdf". split drops
	 * trailing empty strings, so "a/b/" gives "b".
	 */
	private String getFileNameFromUrl(String url) {
		String[] split = url.split("/");
		return split[split.length - 1];
	}

	// 复制文件到另一个目录，同时删除源文件
	public int CopySdcardFile(String fromFile, String toFile) {
		// Copies in 1024-byte chunks and deletes the source before closing the streams. It returns
		// 0 on success, or -1 on any exception, and then may leave the destination incomplete.
		try {
			InputStream fosfrom = new FileInputStream(fromFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			File file = new File(fromFile);
			file.delete();

			fosfrom.close();
			fosto.close();

			return 0;

		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Downloads a URL into mapFile/temp/, then copies it to mapFile plus the bare file name. It
	 * returns that final path, or null if the download did not finish.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... mURL) {
			int count;
			// Overwrites the shared fileName with the bare name; the map click reads it after
			// get() returns.
			fileName = getFileNameFromUrl(mURL[0]);

			FileOutputStream mFOS = null;
			boolean done = false;
			try {
				URL mUrl = new URL(mURL[0]);
				HttpURLConnection c = (HttpURLConnection) mUrl.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				
				// The progress percentage divides by the server's Content-Length.
				int lenghtOfFile = c.getContentLength();

				InputStream input = null;

				File mFileFolder = new File(mapFile + "/temp/");
				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();
				}

				File mFile = new File(mFileFolder,
						getFileNameFromUrl(mURL[0]));

				mFOS = new FileOutputStream(mFile);
				input = c.getInputStream();
				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) > 0) {
					total += count;
					mFOS.write(data, 0, count);
					publishProgress((int) (total * 100 / lenghtOfFile));
				}
				// Set only after the whole body has been read, so a failed transfer returns null
				// and the temp file is not copied.
				done = true;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// If the connection failed before the stream opened, mFOS is null, and the
					// resulting exception is caught here.
					mFOS.flush();
					mFOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (done) {
					// The copy result is not checked; the returned path assumes the copy worked.
					CopySdcardFile(mapFile + "/temp/"+ getFileNameFromUrl(mURL[0]), mapFile+getFileNameFromUrl(mURL[0]));
				}
			
			}
			return done ? mapFile+ getFileNameFromUrl(mURL[0]) : null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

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
	}

	/**
	 * Same rule as getFileNameFromUrl, so the path checked for an existing map matches the name
	 * the download writes.
	 */
	private String getMapNameFromUrl(String url) {
		String[] split = url.split("/");
		return split[split.length - 1];
	}
	
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// Messages can arrive after the fragment is detached, and getString would then throw,
			// so they are dropped.
			if (!isAdded()) {
				return;
			}

			switch (msg.what) {
			case 0:
				
				StringUtils.showToast(getActivity(), getString(R.string.commit_success), Toast.LENGTH_SHORT);
				mContentEditText.setText("");
			
				break;
			case 1:
				
				StringUtils.showToast(getActivity(), getString(R.string.commit_fail), Toast.LENGTH_SHORT);
				break;
			case 2:
				StringUtils.showToast(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
				break;
			case 3:
				StringUtils.showToast(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * 文件缓存 复写父类<br>
	 * 
	 * callBackSuccess
	 * 
	 */
	
	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		// Adds nothing to the BaseFragment behaviour.
		super.callBackSuccess(result, cache_dir);
	}


	@Override
	public void callBackFailed(String cache_dir) {
		// When the network call fails, the cached copy is parsed like a live response. The views
		// are filled only if both the schedule object and its personList are present.
		super.callBackFailed(cache_dir);

		if(FileUtils.isFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid+"-"+mSchedulesId+"scheduledetail.txt")) {
			
			 String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid+"-"+mSchedulesId+"scheduledetail.txt");
			 // an unreadable cache reads as one without its keys
			 JSONObject scheduleJson = new JSONObject();
			try {
				scheduleJson = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			
			// Only mScheduleData is reset; mSpeakerArray keeps any earlier value if personList is
			// missing from the cache.
			mScheduleData = null;
			try {
				mScheduleData = (JSONObject) scheduleJson.get("schedule_info");
				mSpeakerArray = ((JSONObject)scheduleJson.get("schedule_info")).getJSONArray("personList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(mScheduleData != null && mSpeakerArray != null) {
				initData();
			}
		}
	}
}
