/*
 * Shows a paged, searchable list of meetings and opens the chosen meeting's home screen once its
 * data and skin are ready. List pages are requested through initWith. callBackSuccess and
 * callBackFailed tell the responses apart by cache name and append to or replace the raw JSON in
 * mEventArray, using cached files under external storage when a request fails. updateUI then
 * rebuilds Event objects and an EventAdapter from that JSON. A click stores the meeting's details
 * in shared preferences, may check permission first, then fetches the meeting home data;
 * background tasks download and unzip its theme zip, and handler message 0 hands the collected
 * lists to HomeFragment through MainActivity. page, total_page and the list fields are shared by
 * the pull callbacks, the search watcher and the adapter, and each of them changes or reads page.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.privetia.meetme.activity.SignUpActivity;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.entity.Event;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.PackageUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.privetia.meetme.widget.CustomeChooseDialog;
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

/**
 * @description 会议列表界面
 */
public class EventsFragment extends BaseFragment {
    private XListView mEventListView;
    private EventAdapter mAdapter;
    private ProgressBar bar;
    private Button mMenuButton;
    private ImageView mRefreshButton;
    private TextView mTitle;
    /**
     * These fields hold the JSON text of the meeting's ads, schedules and surveys, plus its host,
     * counts and theme path. A meeting home response or its cached copy fills them, and the bundle
     * of handler message 0 passes them on.
     */
    private String addList = "";
    private String currentList;
    private String comingList;
    private String surveyList;
    private String meetHost;
    private int noSchedules;
    private int noSurvey;
    /**
     * Index into mAllEventList of the meeting waiting for a permission answer; it stays -1 until a
     * logged-in user clicks a private meeting.
     */
    private int pos = -1;
    /**
     * page is the last list page loaded, and its number goes into both the request URL and the
     * cache name, such as "2-event.txt". total_page comes from each list response and sets the
     * upper bound for page.
     */
    private int page = 1;
    private int total_page = 1;
    private EditText mSearchEvent;
    private TextView clear_event_list;
    /**
     * Raw meeting objects of every page loaded so far; a page 1 response replaces it and later
     * pages are joined onto its end.
     */
    JSONArray mEventArray = null;
    String permission = "";
    /**
     * Events the adapter currently shows. This list shrinks to the matches while search text is
     * entered. mSearchEventList holds the matches and is null until the first updateUI, and the
     * search watcher filters only once it is set.
     */
    List<Event> mAllEventList = null;
    List<Event> mSearchEventList;
    /**
     * Meeting home URL of the last click; the permission response reuses it.
     */
    String mEventDetailUrl;

	private String themeUrl = "";

	/**
	 * Base list request with the page number appended, so page 3 requests url + 3.
	 */
	private String url = "http://events-host.example/api/meet/get_public_meet_list?"+StringUtils.strConfig()+"&model=gen&page=";
    /**
     * mid of the last clicked meeting, placed into the meeting home URL.
     */
    String mMid = "";
    /**
     * Row to scroll to on the next updateUI. getView sets it to a collapsed duplicate row, and
     * updateUI resets it to 0 after using it.
     */
    private int todayInt = 0;
    /**
     * Time of the previous load; onLoad shows it as the list's refresh time and then replaces it
     * with the current time.
     */
    private String mPreUpdateTime = "";
    JSONArray mAdsEvents = null;
    private String title_event = null;
    /**
     * Built in onActivityCreated and used by every getView call to fetch logos.
     */
    private AsyncImageLoader imageLoader;
    Bitmap bmp = null;
    /**
     * Full list from the last updateUI; the search watcher restarts from it on every edit.
     */
    List<Event> mTmpEventList;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so work
     * posted from callbacks and from AsyncTask.onPostExecute runs on that thread.
     */
    @SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 opens the meeting home once skin data is in place. Message 1 retries the
            // skin step after one second. Message 8 reports that a later page brought no meetings
            // and turns load-more back on so the user can pull again.
            switch (msg.what) {
                case 0:
                    if (getActivity() != null) {
                        hideKeyBoard();
                        // INSIDE_EVENT is set to "true" here and back to "false" in onResume, so
                        // it stays "true" from the moment the home opens until this list resumes.
                        StringUtils.setSharedpreferenceData(getActivity(),"INSIDE_EVENT","true");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("adds_list", addList);
                        mBundle.putString("current_schedules", currentList);
                        mBundle.putString("upcoming_schedules", comingList);
                        mBundle.putString("survey_list", surveyList);
                        mBundle.putString("meet_host", meetHost);
                        mBundle.putString("theme_path", themeUrl);
                        mBundle.putInt("noSchedules", noSchedules);
                        mBundle.putInt("noSurvey", noSurvey);
                        ((MainActivity) getActivity()).switchFragment("HomeFragment",2,"HomeFragment",mBundle);
                        ((MainActivity) getActivity()).switchMenu(new EventMenuFragment());
                    }
                    break;
                case 1:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be gone when the delay ends, and downSkinZip needs
                            // it for network checks and toasts.
                            if (getActivity() != null){
                                downSkinZip(themeUrl);
                            }
                        }
                    },1000);
                    break;
                case 8:
                    Toast.makeText(getActivity(),R.string.no_more,Toast.LENGTH_SHORT).show();
                    mEventListView.setPullLoadEnable(true);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns a new list holding only the events whose lang is "1", in their original order. The
     * input list is left unchanged, and an empty input gives an empty list.
     */
    public List initData(List<Event> mEventList) {
        List<Event> mEvents = new ArrayList<Event>();
        for (int i = 0; i < mEventList.size(); i++) {
            if ("1".equals(mEventList.get(i).getLang())) {
                mEvents.add(mEventList.get(i));
            }
        }
        return mEvents;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StringUtils.setSharedpreferenceData(getActivity(),"THEME_PATH","");
        // An optional "titleName" argument replaces the default title in onResume.
        Bundle mBundle = getArguments();
        if (mBundle != null){
            title_event = mBundle.getString("titleName");
        }
        // Sets the time that the first onLoad shows as the last refresh.
        mPreUpdateTime = DateUtil.getDateFormat(new Date());

        if (getActivity() != null) {
            // Logos go through a memory cache and a file cache, and the adapter's getView reaches
            // both through imageLoader.
            ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
            imageLoader = new AsyncImageLoader(getActivity(),
                    cacheMgr.getMemoryCache(), cacheMgr
                    .getPlacardFileCache());
        }
        String event_url = url+page;
        // Page 1 is requested in both branches. If that request fails, callBackFailed uses the
        // cached "1-event.txt" instead.
        if (!NetUtils.checkNetworkInfo(getActivity())) {
            initWith(event_url, page + "-" + "event.txt", true);
            Toast.makeText(getActivity(),R.string.no_net,Toast.LENGTH_SHORT).show();
        }else{
            ((MainActivity)getActivity()).addProgressView();
            // The default skin is downloaded only when its marker image is missing from the app's
            // cache directory. downloadSkin also skips the download when the skin folder already
            // has files.
            if (!new File("data/data/"+ PackageUtils.currentPackageName(getActivity())+"/cache/standskin/main/i1_1.png").exists()){
                downloadSkin();
            }
            initWith(event_url, page + "-" + "event.txt", true);
        }

        mMenuButton = getmLeftButton();
        mRefreshButton = getmRightButton();
        mTitle = getmTitle();
        mSearchEvent = (EditText) getActivity().findViewById(R.id.search_event);
        clear_event_list = (TextView) getActivity().findViewById(R.id.clear_event_list);
        mEventListView = (XListView) getActivity().findViewById(R.id.eventListView);
        // Load-more stays off until getView finds that more pages remain and no search text is
        // entered.
        mEventListView.setPullLoadEnable(false);
        mEventListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // After one second, an online refresh restarts at page 1. Offline, it steps back
                // one page (page 3 becomes 2) and reloads that page, so callBackFailed can serve
                // it from the cache.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!NetUtils.checkNetworkInfo(getActivity())) {
                            Toast.makeText(getActivity(),R.string.no_net,Toast.LENGTH_SHORT).show();
                            if (page > 1){
                                page -= 1;
                            }
                            String event_url = url+page;
                            initWith(event_url, page + "-" + "event.txt", true);
                        } else {
                            page = 1;
                            String event_url = url+page;
                            initWith(event_url, page + "-" + "event.txt", true);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    public void run() {

                        // Being offline only adds a toast here; the next page is still requested,
                        // and callBackFailed handles the failure.
                        if (!NetUtils.checkNetworkInfo(getActivity())) {
                            Toast.makeText(getActivity(),R.string.no_net,Toast.LENGTH_SHORT).show();
                        }
                        // page is raised before the check and lowered again past the end. With
                        // page 2 and total_page 2 it becomes 3, fails the check and returns to 2,
                        // and onLoad stops the footer spinner.
                        page += 1;
                        if (page <= total_page){
                            String event_url = url+page;
                            initWith(event_url, page + "-" + "event.txt", true);
                            Log.e("EventsFragment event_url", "" + event_url);
                        }else{
                            page -= 1;
                            onLoad();
                        }
                    }
                }, 2000);

            }
        });
        mEventListView.setDividerHeight(0);
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity)getActivity()).removeProgressView();
                ((MainActivity)getActivity()).addProgressView();
                // Positions are shifted by one, so position 1 reads index 0 of both mAllEventList
                // and mEventArray. Any exception here is printed and the click goes no further.
                try {
                    boolean isPrivacy = mAllEventList.get(position - 1).isPrivacy();
                    String mIsPrivacy = ((JSONObject) mEventArray.get(position - 1)).get("privacy").toString();
                    try {
                        // These preferences must be written before the permission URL below,
                        // because that URL reads EVENT_ID back from them. The meeting's name,
                        // logo, time text and address are stored alongside it.
                        mMid = mAllEventList.get(position - 1).getMid();
                        String mMD5Mid = ((JSONObject) mEventArray.get(position - 1)).getString("mid").toString();
                        StringUtils.setSharedpreferenceData(getActivity(),"EVENT_ID",mMid);
                        StringUtils.setSharedpreferenceData(getActivity(),"EVENT_NAME",mAllEventList.get(position - 1).getName());
                        StringUtils.setSharedpreferenceData(getActivity(),"LOGO_URL",mAllEventList.get(position - 1).getLogo());
                        StringUtils.setSharedpreferenceData(getActivity(),"EVENT_TIME",mAllEventList.get(position - 1).getEventTimeStr(mAllEventList.get(position - 1).getStartTime(),mAllEventList.get(position - 1).getEndTime()));
                        StringUtils.setSharedpreferenceData(getActivity(),"EVENT_ADDRESS",mAllEventList.get(position - 1).getAddr()+" "+mAllEventList.get(position - 1).getHotel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Built before the branch because both the public path and the permission
                    // answer in callBackSuccess load this URL.
                    mEventDetailUrl = "http://events-host.example/api/meet/get_meet_home?"+StringUtils.strConfig()+"&mid=" + mMid + "&uid="+ StringUtils.getSharedpreferenceData(getActivity(),"UID");
                    // Private meetings require login; a logged-out user is sent to LoginFragment
                    // with "from" set to "event".
                    if (isPrivacy) {
                        if (!StringUtils.getSharedpreferenceData(getActivity(),"LOGIN_STATUS").equals("true")) {
                            ((MainActivity)getActivity()).removeProgressView();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("from", "event");
                            hideKeyBoard();
                            ((MainActivity) getActivity()).switchFragment("LoginFragment",1,"LoginFragment",mBundle);
                        } else {
                            // For a logged-in user, pos remembers the row so the permission answer
                            // in callBackSuccess can open the same meeting.
                            String mUrl = "http://events-host.example/api/meet/get_meet_permission?"+StringUtils.strConfig()+"&model=gen&mid="+StringUtils.getSharedpreferenceData(getActivity(),"EVENT_ID")+"&uid="+StringUtils.getSharedpreferenceData(getActivity(),"UID");
                            pos = position - 1;
                            initWith(mUrl, "ispermission.txt", false);
                        }
                    } else {
                        // Public meetings go straight to the home request, cached under
                        // "<mid>-home.txt".
                        initWith(mEventDetailUrl, mAllEventList.get(position - 1).getMid()+"-"+"home.txt", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        clear_event_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the search watcher, which restores the full list and the
                // pull controls.
                mSearchEvent.setText("");
                hideKeyBoard();
            }
        });
    }


    /**
     * Reads the whole stream into memory in 1 KB chunks and decodes it with the platform's default
     * charset, closing both streams on success. On an IOException it logs and returns null.
     */
    public String readInStream(FileInputStream inStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return outStream.toString();
        } catch (IOException e) {
            Log.i("FileTest", e.getMessage());
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching to the container; onActivityCreated later looks up the views
        // through the activity.
        return inflater.inflate(R.layout.event_layout, container,false);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Analytics page timing ends here and starts in onResume, so the two calls must stay
        // paired under the same page name.
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onResume(){
        super.onResume();
        com.umeng.socialize.utils.Log.LOG = true;
        MobclickAgent.onPageStart("MainScreen");
        // When the side menu is closed, its content is reset to MenuFragment, replacing the
        // EventMenuFragment that message 0 installs.
        if (!((MainActivity)getActivity()).getSlidingMenu().isMenuShowing()){
            ((MainActivity) (getActivity())).switchMenu(new MenuFragment());
        }

        // A title passed in the arguments wins; a null or empty one falls back to the default
        // string.
        if (title_event != null && !title_event.equals("")){
            mTitle.setText(title_event);
        }else{
            mTitle.setText(getString(R.string.events_title));
        }

        MainActivity.backFlag = false;
        // Marks that the meeting list is in front again; message 0 sets this back to "true".
        StringUtils.setSharedpreferenceData(getActivity(),"INSIDE_EVENT","false");
        mMenuButton.setBackgroundResource(R.drawable.icon_meun);
        getmTitleLayout().setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuSectionTextColor,getActivity()));
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyBoard();
                        ((MainActivity) getActivity()).toggle();
                    }
                },50);

            }

        });
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.setBackgroundResource(R.drawable.icon_refresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, and without an activity
                // there is nothing to refresh.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).addProgressView();
                // Clearing the search first, through the watcher, restores the full list and the
                // pull controls before the reload.
                if (mSearchEvent.getText().toString().trim().length() > 0) {
                    mSearchEvent.setText("");
                    hideKeyBoard();
                }
                // Page 1 is reloaded as the new first page, which replaces mEventArray in
                // callBackSuccess. The offline toast does not stop the request, and if it fails
                // the cached page is used.
                mAllEventList = new ArrayList<Event>();
                page = 1;
                String event_url = url+page;
                initWith(event_url, page + "-" + "event.txt", true);
                if (!NetUtils.checkNetworkInfo(getActivity())){
                    Toast.makeText(getActivity(),R.string.no_net,Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSearchEvent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @SuppressLint("DefaultLocale")
            public void afterTextChanged(Editable arg0) {
                // Each edit filters the full snapshot, not the previous result, so typing "ab" and
                // then deleting "b" matches every name containing "a" again.
                mAllEventList = mTmpEventList;
                String mTxt = arg0.toString().toLowerCase(
                        Locale.getDefault());
                // While text is present, pull-to-refresh and load-more are off and the adapter is
                // dropped until the new results are set.
                if (mTxt.trim().length() > 0){
                    clear_event_list.setVisibility(View.VISIBLE);
                    mEventListView.setPullLoadEnable(false);
                    mEventListView.setPullRefreshEnable(false);
                    mEventListView.setAdapter(null);
                }else{
                    mEventListView.setPullLoadEnable(true);
                    mEventListView.setPullRefreshEnable(true);
                    clear_event_list.setVisibility(View.GONE);

                }
                // A name matches when its lower-case form contains the text, or when
                // FileUtils.getFirstLetter of it contains the text in lower or upper case. For
                // "bj", both "bj" and "BJ" are tried.
                if (mSearchEventList != null) {
                    mSearchEventList = new ArrayList<Event>();
                    if (mAllEventList != null && mAllEventList.size() > 0){
                        for (int i = 0; i < mAllEventList.size(); i++) {
                            String mName = mAllEventList.get(i).getName().toLowerCase(Locale.getDefault());
                            if (mName.contains(mTxt)
                                    || FileUtils
                                    .getFirstLetter(mName)
                                    .contains(
                                            mTxt.toLowerCase())
                                    || FileUtils
                                    .getFirstLetter(mName)
                                    .contains(
                                            mTxt.toUpperCase())) {
                                mSearchEventList.add(mAllEventList.get(i));
                            }
                        }
                    }
                }
                // Empty text restores every event. An empty result leaves the list with no adapter
                // at all, not an empty one.
                if (mTxt.equals("")) {
                    mSearchEventList = mAllEventList;
                }
                if (mSearchEventList != null
                        && mSearchEventList.size() > 0) {
                    mAllEventList = mSearchEventList;
                    mAdapter = new EventAdapter(mAllEventList);
                    mEventListView.setAdapter(mAdapter);
                } else {
                    mEventListView.setAdapter(null);
                }
            }
        });

    }
    /**
     * Rebuilds both lists from mEventArray, and the two lists share the same fresh Event objects.
     * An item missing any of privacy, start_time, end_time, lang, mid, logo, name, addr or hotel
     * throws before it is added, so it is left out while the others still show. privacy "0" or "2"
     * counts as public and every other value as private. An empty logo leaves the Event's own
     * default in place.
     */
    private void updateUI(){
        mAllEventList = new ArrayList<Event>();
        mSearchEventList = new ArrayList<Event>();

        if (mEventArray != null) {
            for (int i = 0; i < mEventArray.length(); i++) {
                Event mEvent = null;
                try {
                    mEvent = new Event();
                    String mPrivacy = ((JSONObject) mEventArray.get(i)).get("privacy").toString();
                    String startTime = ((JSONObject) mEventArray.get(i)).get("start_time").toString();
                    String endTime = ((JSONObject) mEventArray.get(i)).get("end_time").toString();
                    if ("0".equals(mPrivacy) || "2".equals(mPrivacy)){
                        mEvent.setPrivacy(false);
                    }else{
                        mEvent.setPrivacy(true);
                    }
                    String mEventLang = ((JSONObject) mEventArray.get(i)).get("lang").toString();
                    mEvent.setLang(mEventLang);
                    mEvent.setMid(((JSONObject) mEventArray.get(i)).get("mid").toString());
                    mEvent.setStartTime(startTime);
                    mEvent.setEndTime(endTime);
                    String mLogoUrl = ((JSONObject) mEventArray.get(i)).get("logo").toString();
                    if (mLogoUrl != null && !mLogoUrl.equals("")) {
                        mEvent.setLogo(mLogoUrl);
                    }
                    mEvent.setName(((JSONObject) mEventArray.get(i)).get("name").toString());
                    mEvent.setAddr(((JSONObject) mEventArray.get(i)).get("addr").toString());
                    mEvent.setHotel(((JSONObject) mEventArray.get(i)).get("hotel").toString());
                    mAllEventList.add(mEvent);
                    mSearchEventList.add(mEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // 重新生成列表，刷新ui
        mAdapter = new EventAdapter(mAllEventList);
        mEventListView.setAdapter(mAdapter);
        // Scrolls to the row getView last collapsed and clears it. On later pages it then jumps to
        // row (page - 1) * 20 + 1, which is 41 on page 3.
        mEventListView.setSelection(todayInt);
        todayInt = 0;
        if (page > 1){
            mEventListView.setSelection((page - 1) * 20 + 1);
        }
        if (bar != null){
            bar.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            ((MainActivity)getActivity()).removeProgressView();
        }
        // Keeps the snapshot for the search watcher; onLoad then stops the pull animations.
        mTmpEventList = mAllEventList;
        onLoad();
    }

    /**
     * @description 主要解析数据的地方
     * @param result 返回值
     * @param cache_dir 缓存文件名
     *
     */
    @Override
    public void callBackSuccess(JSONObject result, String cache_dir) {
        super.callBackSuccess(result, cache_dir);
        // List responses are recognised by the current page's cache name, so page must not change
        // between a request and its response. Every other name except "ispermission.txt" is
        // handled as a meeting home response.
        if (cache_dir.equals(page+"-"+"event.txt")) {

            try {

                // Any ems_code other than "200" stops the spinners and leaves the list as it was.
                if (!"200".equals(result.getString("ems_code"))){
                    onLoad();
                    return;
                }else {
                    total_page = Integer.parseInt(new JSONObject(result.toString()).getString("total_page"));
                }

                // A page beyond the server's total is deleted from the cache and page is pulled
                // back, so page 4 with total_page 3 becomes 3.
                if (page > total_page){
                    if (FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+page+"-"+"event.txt")){
                        new File(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+page+"-"+"event.txt").delete();
                    }
                    page = total_page;
                }
                if (page > 1) {
                    JSONArray tmp = result.getJSONArray("meet_list");
                    // For any language setting other than "0", a later page where no item carries
                    // lang sends message 8 and returns before anything is appended.
                    if (!StringUtils.getLang().equals("0")) {
                        int count = initEngData(tmp);
                        if (count <= 0) {
                            mH.sendEmptyMessage(8);
                            return;
                        }
                    }
                    // Later pages are appended and page 1 replaces. After a JSON error, updateUI
                    // still rebuilds from whatever mEventArray holds.
                    mEventArray = StringUtils.joinJSONArray(mEventArray,tmp);
                } else {
                    mEventArray = result.getJSONArray("meet_list");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateUI();
        } else if (cache_dir.equals("ispermission.txt")) {
            String ems_code = null;
            String ems_msg = null;
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
            	ems_code = jsonObject.getString("ems_code");
                ems_msg = jsonObject.getString("ems_msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only "200" grants access and loads the row saved in pos. "402" shows the server's
            // message, and any other code or a parse failure leads to tips().
            if (ems_code != null && ems_code.equals("200")) {
                initWith(mEventDetailUrl, mAllEventList.get(pos).getMid()+"-"+"home.txt", true);
            } else {
                onLoad();
                if("402".equals(ems_code)){
                    new AlertDialog(getActivity()).builder()
                            .setTitle(getString(R.string.dialog_prompt)).setMsg(""+ems_msg)
                            .setNegativeButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }else{
                   tips();
                }
            }
        } else {

            try {
                // The home response is cached under its name, replacing any earlier file, so
                // callBackFailed can replay it offline.
                String filePath = Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+cache_dir;
                if (FileUtils.isFile(filePath)){
                    new File(filePath).delete();
                    FileUtils.saveMeetmeCacheData(cache_dir, result.toString().getBytes());
                }else{
                    FileUtils.saveMeetmeCacheData(cache_dir, result.toString().getBytes());
                }
                // These fields feed the bundle of handler message 0. If any key is missing, the
                // JSONException skips the remaining steps, including the skin step.
                addList = result.getJSONArray("ads_list").toString();
                currentList = result.getJSONArray("current_schedules").toString();
                comingList = result.getJSONArray("upcoming_schedules").toString();
                surveyList = result.getJSONArray("survey_list").toString();
                meetHost = result.getString("meet_host");
                themeUrl = result.getString("theme_path");
                noSchedules = result.getInt("noSchedules");
                noSurvey = result.getInt("noSurvey");

                // A theme path leads on to downSkinZip, which ends with message 0. Without one,
                // the progress view is removed and a failure toast is shown.
                if (themeUrl != null && !themeUrl.equals("")){
                    downSkinZip(themeUrl);
                }else{
                    ((MainActivity)getActivity()).removeProgressView();
                    StringUtils.showToast(getActivity(), R.string.download_fialed,Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @description 请求数据失败的回调，这里主要是来处理缓存的。
     * @param cache_dir 缓存文件名
     */
    @Override
    public void callBackFailed(String cache_dir) {
        super.callBackFailed(cache_dir);
        // A failed page request reads its cached copy, such as "2-event.txt", and goes through the
        // same append-or-replace steps as a live response, then turns load-more off.
        if (cache_dir.equals(page + "-" + "event.txt")) {
            boolean isFile = FileUtils.isFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "meetme/cache/data" + "/" + "0" + "/" + page + "-" + "event.txt");
            if (isFile){
                String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+page+"-"+ "event.txt");
                JSONObject result = null;
                try {
                    result = new JSONObject(readString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    total_page = Integer.parseInt(new JSONObject(readString).getString("total_page"));
                    if (page > 1) {
                        JSONArray tmp = result.getJSONArray("meet_list");
                        if (!StringUtils.getLang().equals("0")){
                            int count = initEngData(tmp);
                            if (count <= 0){
                                mH.sendEmptyMessage(8);
                                return;
                            }
                        }
                        mEventArray = StringUtils.joinJSONArray(mEventArray,tmp);
                    } else {
                        mEventArray = result.getJSONArray("meet_list");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mEventListView.setPullLoadEnable(false);
                updateUI();
            }else{
                // With no cached copy, page is first clamped to total_page: page 5 with total_page
                // 3 becomes 3 here, then 2 below.
                if (page > total_page){
                    page = total_page;
                }
                // a page that could not be loaded is not counted, as in onLoadMore past the last page
                if (page > 1){
                    page -= 1;
                }
                onLoad();
            }
        }else if(cache_dir.equals("skin.txt")){
            // 皮肤请求失败时不做处理
        }else{
            // A failed meeting home request replays the cached "<mid>-home.txt" if it exists,
            // filling the same fields as callBackSuccess. Any error on this path is swallowed, and
            // onLoad still runs.
            try {
                String filePath = Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+cache_dir;
                if (FileUtils.isFile(filePath)){
                    String str = FileUtils.readSDFile(filePath);
                    JSONObject result = new JSONObject(str);
                    addList = result.getJSONArray("ads_list").toString();
                    currentList = result.getJSONArray("current_schedules").toString();
                    comingList = result.getJSONArray("upcoming_schedules").toString();
                    surveyList = result.getJSONArray("survey_list").toString();
                    meetHost = result.getString("meet_host");
                    themeUrl = result.getString("theme_path");
                    noSchedules = result.getInt("noSchedules");
                    noSurvey = result.getInt("noSurvey");
                    if (themeUrl != null && !themeUrl.equals("")){
                        downSkinZip(themeUrl);
                    }else{
                        StringUtils.showToast(getActivity(), R.string.download_fialed, Toast.LENGTH_SHORT);
                    }
                }else{
                    if (!NetUtils.checkNetworkInfo(getActivity())) {
                        Toast.makeText(getActivity(),R.string.no_net,Toast.LENGTH_SHORT).show();
                    }else{
                        StringUtils.showToast(getActivity(), R.string.download_fialed, Toast.LENGTH_SHORT);
                    }
                    ((MainActivity)getActivity()).removeProgressView();
                }
            } catch (Exception e) {
            }
            onLoad();
        }
        // Every path except the early return for an empty later page ends with the progress view
        // removed.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).removeProgressView();
        }
    }


    /**
     * Ad images are fetched first, before the skin check. The skin folder name is the URL's file
     * name without ".zip", so a name of "blue.zip" gives the folder "blue" under
     * Global.mSkinDataPath.
     */
    private void downSkinZip(String url){
        if (addList != null && NetUtils.checkNetworkInfo(getActivity())){
            downloadCarouselImage();
        }
        try {
            if (url == null || "".equals(url)){
                return;
            }
            Global.mSkinPackageName = FileUtils.getNameFromUrl(url).replace(".zip", "");
            File mCacheFileFolder = new File(Global.mSkinDataPath + Global.mSkinPackageName);
            // A non-empty folder counts as already unzipped: its config file is loaded into
            // Global.mSkinConfig_JSONObject and message 0 opens the home at once. An empty or
            // missing folder starts downLoadDocTask, whose onPostExecute sends message 0 when it
            // ends.
            if (mCacheFileFolder.exists() && mCacheFileFolder.isDirectory()) {
                if (mCacheFileFolder.list().length > 0) {
                    try {
                        FileInputStream inStream = new FileInputStream(new File(Global.mSkinDataPath + Global.mSkinPackageName + Global.mSkinConfig));
                        try {
                            Global.mSkinConfig_JSONObject = new JSONObject(readInStream(inStream));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mH.sendEmptyMessage(0);
                } else {
                    if (NetUtils.checkNetworkInfo(getActivity())) {
                        new downLoadDocTask().execute(url);
                    } else {
                        StringUtils.showToast(getActivity(),
                                getResources()
                                        .getString(
                                                R.string.no_net),Toast.LENGTH_SHORT);
                    }
                }
            } else {
                if (NetUtils.checkNetworkInfo(getActivity())) {
                    new downLoadDocTask().execute(url);
                } else {
                    StringUtils.showToast(getActivity(),
                            getResources().getString(
                                    R.string.no_net),Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Performs a blocking GET with the Apache client and reads the body line by line into a local
     * buffer, dropping line breaks. The text is not returned and errors are only printed. On
     * Android, blocking network calls must stay off the main thread.
     */
    public void getPermission(String url) {
        HttpGet request = new HttpGet(url);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(request);
            HttpEntity entity = response.getEntity();
            StringBuffer buffer = new StringBuffer();
            if (entity != null) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(entity.getContent()));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends a load cycle by removing the progress view and stopping both pull animations. It then
     * shows the previous load time and records the current one, so the header always shows the
     * time of the load before.
     */
    private void onLoad() {
        if (getActivity() != null) {
            ((MainActivity)getActivity()).removeProgressView();
        }
        mEventListView.stopRefresh();
        mEventListView.stopLoadMore();
        // 设置日期
        mEventListView.setRefreshTime(mPreUpdateTime);
        mPreUpdateTime = DateUtil.getDateFormat(new Date());
    }

    /**
     * Returns how many items are JSON objects with a lang key. Items that fail are printed and
     * skipped, and an empty array gives 0, which callers treat as no more meetings.
     */
    public int initEngData(JSONArray jsonarr) {
        int count = 0;
        for (int i = 0; i < jsonarr.length(); i++) {
            try {
                // 每条带有 lang 字段的会议都会被计数
                ((JSONObject) jsonarr.get(i)).get("lang").toString();
                count ++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /*下载默认皮肤压缩包*/
    @SuppressLint("SdCardPath")
	private void downloadSkin() {
        String skinURL = "http://events-host.example/public/uploads/theme/ios/standskin.zip";
        final FileInputStream inStream;
        Global.mMainMenuSkineName = FileUtils.getNameFromUrl(skinURL.replace(".zip", ""));
        File mCacheFileFolder = new File(Global.mSkinDataPath + Global.mMainMenuSkineName);
        if (mCacheFileFolder.exists() && mCacheFileFolder.isDirectory()) {
            if (mCacheFileFolder.list().length > 0) {
                try {
                    inStream = new FileInputStream(new File(Global.mSkinDataPath + Global.mMainMenuSkineName+ Global.mSkinConfig));
                    try {
                        Global.mSkinConfig_JSONObject = new JSONObject(readInStream(inStream));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (NetUtils.checkNetworkInfo(getActivity())) {
                    new downLoadSkinTask().execute(skinURL);
                } else {
                    StringUtils.showToast(getActivity(),
                            getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
                }
            }
        } else {
            if (NetUtils.checkNetworkInfo(getActivity())) {
                new downLoadSkinTask().execute(skinURL);
            } else {
                StringUtils.showToast(getActivity(),
                        getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            }
        }
    }
    /*主要用来下载轮播广告图*/
    private void downloadCarouselImage(){
        // addList is parsed into mAdsEvents. For each ad whose across_image file is not yet under
        // FileUtils.getAddPath(), a download runs and this method waits on it, so ads are fetched
        // one after another before downSkinZip goes on to the skin.
        try {
            mAdsEvents = new JSONArray(addList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String mAdsUrl = "";
        if (mAdsEvents != null) {
            for (int i = 0; i < mAdsEvents.length(); i++) {
                try {
                    mAdsUrl = ((JSONObject) mAdsEvents.get(i)).getString("across_image");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                File adImage = new File(FileUtils.getAddPath() + FileUtils.getNameFromUrl(mAdsUrl));
                if (!adImage.exists()) {
                    try {
                        // waits until the download ends; a failed one puts no file in place
                        new downLoadImageDocTask().execute(mAdsUrl).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /*用户无权限进入非公开会议时，弹出提示框提示用户报名*/
    private void tips(){
        // Labels follow the device language: any language code ending in "zh" gets Chinese text
        // and all others get English. The first button opens SignUpActivity with a slide animation
        // and dismisses the dialog; the third button only dismisses it.
        final String cancel,confirm,message;
        Locale locale =  getResources().getConfiguration().locale;
        if (locale.getLanguage().endsWith("zh")){
            cancel = "参加报名";
            confirm = "确认";
            message = "您暂无权限参加此次会议";
        }else {
            cancel =  "Regist";
            confirm = "OK";
            message = "You don't have permission to access this meeting";
        }



        final CustomeChooseDialog ad = new CustomeChooseDialog(getActivity());
        ad.setTitle("");
        ad.setMessage(message);
        ad.setButton1(cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),SignUpActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                ad.dismiss();
            }
        });
        ad.setButton3(confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Binds Event rows from the list it is given, keeping that reference rather than a copy. It
     * reads page, total_page and mSearchEvent from the fragment while binding.
     */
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
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is built each time but replaced by the one tagged on a recycled view,
            // so only newly inflated views call findViewById.
            ViewHolder mViewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.event_item_layout, null);
                mViewHolder.mettingmark = (ImageView) convertView.findViewById(R.id.metting_mark);
                mViewHolder.mEventName = (TextView) convertView.findViewById(R.id.eventTitle);
                mViewHolder.mEventTime = (TextView) convertView.findViewById(R.id.eventTime);
                mViewHolder.mEventAddress = (TextView) convertView.findViewById(R.id.address);
                mViewHolder.isprivacy = (ImageView) convertView.findViewById(R.id.isprivacy);
                mViewHolder.mEventLogo = (ImageView) convertView.findViewById(R.id.eventImage);
                mViewHolder.event_line = (TextView) convertView.findViewById(R.id.event_line);
                mViewHolder.right_line =  (TextView) convertView.findViewById(R.id.right_line);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            if (StringUtils
                    .getSharedpreferenceData(getActivity(), "AppInfo")
                    .equals("2")) {
            	Log.e("EventsDebug", "StringsConfig.AppInfo===" + StringUtils.getSharedpreferenceData(getActivity(), "AppInfo"));
                mViewHolder.mettingmark.setVisibility(View.VISIBLE);
            }

            // From page 2 onward, a row whose name equals the previous row's is collapsed: details
            // are hidden, the time is cleared and clicks are removed. Its position is kept in
            // todayInt for updateUI to scroll to, so if rows 4 and 5 are both named "Expo", row 5
            // collapses.
            if (position > 0 && (page > 1)  && ((listEventEntities.get(position).getName()).equals(listEventEntities.get(position-1).getName()))){
                todayInt = position;
                mViewHolder.mEventName.setVisibility(View.GONE);
                mViewHolder.mEventAddress.setVisibility(View.GONE);
                mViewHolder.isprivacy.setVisibility(View.GONE);
                mViewHolder.mEventLogo.setVisibility(View.GONE);
                mViewHolder.event_line.setBackgroundResource(R.drawable.round_shape_current);
                mViewHolder.event_line.setVisibility(View.GONE);
                mViewHolder.right_line.setVisibility(View.GONE);
                mViewHolder.mEventTime.setTextColor(Color.rgb(124, 123, 113));
                mViewHolder.mEventTime.setText("");
                convertView.findViewById(R.id.eventDetail).setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }else {
                convertView.findViewById(R.id.eventDetail).setVisibility(View.VISIBLE);
                mViewHolder.mEventTime.setTextColor(Color.GRAY);
                mViewHolder.event_line.setBackgroundResource(R.drawable.round_shape);
                mViewHolder.mEventName.setVisibility(View.VISIBLE);
                mViewHolder.mEventAddress.setVisibility(View.VISIBLE);
                mViewHolder.isprivacy.setVisibility(View.VISIBLE);
                mViewHolder.mEventLogo.setVisibility(View.VISIBLE);
                // The right line is hidden only under the last row once the last page is loaded.
                // Load-more turns off on the last page or while search text is entered, and on
                // otherwise.
                if (page == total_page && (position == listEventEntities.size()-1)){
                    mViewHolder.right_line.setVisibility(View.INVISIBLE);
                }else{
                    mViewHolder.right_line.setVisibility(View.VISIBLE);
                }
                if (page == total_page){
                    mEventListView.setPullLoadEnable(false);
                }else{
                    if (mSearchEvent.getText().toString().trim().length() > 0) {
                        mEventListView.setPullLoadEnable(false);
                    }else{
                        mEventListView.setPullLoadEnable(true);
                    }
                }
                if (listEventEntities.get(position).isPrivacy()) {
                    mViewHolder.isprivacy.setVisibility(View.VISIBLE);
                    mViewHolder.isprivacy.setBackgroundResource(R.drawable.meetme_event_lock_icon);
                } else {
                    mViewHolder.isprivacy.setVisibility(View.GONE);
                }
                mViewHolder.mEventTime.setText(listEventEntities.get(position).getEventTimeStr(listEventEntities.get(position).getStartTime(),listEventEntities.get(position).getEndTime()));
                // The URL is set as the view's tag before loadBitmap is called. A null result
                // shows the default logo, and an out-of-memory error while setting the bitmap is
                // ignored.
                String mLogoUrl = listEventEntities.get(position).getLogo();
                mViewHolder.mEventLogo.setTag(mLogoUrl);
                bmp = imageLoader.loadBitmap(mViewHolder.mEventLogo, mLogoUrl, true, 0);
                if (bmp == null) {
                    mViewHolder.mEventLogo.setImageResource(R.drawable.event_logo_default);
                } else {
                	try {
                		mViewHolder.mEventLogo.setImageBitmap(bmp);
                	} catch (OutOfMemoryError e) {
					}
                }
                mViewHolder.mEventName.setText(listEventEntities.get(position).getName());
                mViewHolder.mEventAddress.setText(listEventEntities.get(position).getAddr()+" "+listEventEntities.get(position).getHotel());
                // A row is styled as current when the first Date from DateUtil.getDates for the
                // start time is not after today's and the one for the end time is not before it; a
                // start equal to today counts as current.
                Date[] mEventStartDate = DateUtil.getDates(listEventEntities.get(position).getStartTime());
                Date[] mEventEndDate = DateUtil.getDates(listEventEntities.get(position).getEndTime());
                Date[] current_day = DateUtil.getDates(DateUtil.getCurrentDate());
                if (mEventStartDate[0].getTime() <= current_day[0].getTime() && mEventEndDate[0].getTime() >= current_day[0].getTime()) {
                    mViewHolder.event_line.setBackgroundResource(R.drawable.round_shape_current);
                    mViewHolder.mEventName.setTextColor(Color.BLACK);
                    mViewHolder.mEventTime.setTextColor(Color.GRAY);

                } else {
                    mViewHolder.event_line.setBackgroundResource(R.drawable.round_shape);
                    mViewHolder.mEventName.setTextColor(Color.GRAY);
                    mViewHolder.mEventTime.setTextColor(Color.GRAY);
                }

            }
            return convertView;
        }

        /**
         * Holds the child views of one row, found once per inflated view and kept as its tag.
         */
        class ViewHolder {
            TextView mEventName = null;
            ImageView isprivacy = null;
            TextView mEventTime = null;
            TextView mEventAddress = null;// 会议地址
            TextView event_line = null;
            TextView right_line = null;
            ImageView mEventLogo = null;// 图标
            ImageView mettingmark = null;

        }
    }
    /**
     * Downloads a theme zip into FileUtils.getThemePath(), unzips it into mDir.getCachePath(),
     * deletes the zip and loads the skin config from the app cache's skin folder. onPostExecute
     * sends message 0 whether or not these steps worked, so the home screen opens either way.
     */
    private class downLoadDocTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mH.sendEmptyMessage(0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        @SuppressLint("SdCardPath")
		protected String doInBackground(String... param) {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(param[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Progress is a percentage of the reported length, so 512 of 2048 bytes gives 25.
                // It is published, but onProgressUpdate adds nothing.
                int length = conn.getContentLength();
                File mFileFolder = new File(FileUtils.getThemePath());
                if (!mFileFolder.exists()) {
                    mFileFolder.mkdirs();
                }
                fos = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(param[0])));
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                long curLen = 0;
                while ((len = is.read(buffer)) > 0) {
                    curLen += len;
                    fos.write(buffer, 0, len);
                    publishProgress((int) (100L * curLen / length));
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (ProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (mDir.getCachePath() != null){
                    FileUtils.upZipFile(FileUtils.getThemePath() + FileUtils.getNameFromUrl(param[0]),mDir.getCachePath());
                }
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The zip is deleted after unzipping, so a later downSkinZip decides by the folder
            // contents alone.
            File mZipFile = new File(FileUtils.getThemePath() + FileUtils.getNameFromUrl(param[0]));
            mZipFile.delete();
            try {
                if (getActivity() != null){
                    // The config path uses Global.mSkinPackageName, which downSkinZip set before
                    // starting this task.
                    String mFilePath = getActivity().getCacheDir()+"/skin/"+Global.mSkinPackageName+Global.mSkinConfig;
                    File file = new File(mFilePath);
                    final FileInputStream inStream = new FileInputStream(file);
                    try {
                        Global.mSkinConfig_JSONObject = new JSONObject(readInStream(inStream));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Downloads one ad image into a temp folder under FileUtils.getAddPath(). Only after the whole
     * body has been read does it copy the file to the final path and return that path; otherwise
     * it returns null.
     */
    private class downLoadImageDocTask extends
            AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... param) {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            String filepath = FileUtils.getAddPath();
            // done becomes true only when the read loop ends without an exception.
            boolean done = false;
            try {
                URL url = new URL(param[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                int length = conn.getContentLength();
                File mFileFolder = new File(filepath+"/temp/");
                if (!mFileFolder.exists()) {
                    mFileFolder.mkdirs();
                }
                fos = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(param[0])));
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                long curLen = 0;
                while ((len = is.read(buffer)) > 0) {
                    curLen += len;
                    fos.write(buffer, 0, len);
                    publishProgress((int) (100L * curLen / length));
                }
                done = true;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (ProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (Throwable e4) {
                // other failures likewise copy nothing
            }finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!done) {
                return null;
            }
            // Copying from the temp folder keeps a half-written file away from the path that
            // downloadCarouselImage checks.
            FileUtils.CopySdcardFile(filepath+"/temp/"+FileUtils.getNameFromUrl(param[0]), filepath+FileUtils.getNameFromUrl(param[0]));
            return filepath+FileUtils.getNameFromUrl(param[0]);
        }
    }

    //皮肤下载与解压
    private class downLoadSkinTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @SuppressLint("SdCardPath")
		@Override
        protected String doInBackground(String... param) {
            // Uses the same download and unzip steps as downLoadDocTask, for the default skin. No
            // config is read and no handler message is sent, so onActivityCreated goes on without
            // waiting.
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(param[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                int length = conn.getContentLength();
                File mFileFolder = new File(FileUtils.getThemePath());
                if (!mFileFolder.exists()) {
                    mFileFolder.mkdirs();
                }
                fos = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(param[0])));
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                long curLen = 0;
                while ((len = is.read(buffer)) > 0) {
                    curLen += len;
                    fos.write(buffer, 0, len);
                    publishProgress((int) (100L * curLen / length));
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (ProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (mDir.getCachePath() != null){
                    FileUtils.upZipFile(FileUtils.getThemePath() + FileUtils.getNameFromUrl(param[0]),mDir.getCachePath());
                }
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Deleting the zip leaves only the unzipped folder, which downloadSkin checks the next
            // time it runs.
            File mZipFile = new File(FileUtils.getThemePath() + FileUtils.getNameFromUrl(param[0]));
            mZipFile.delete();
            return null;
        }
    }
}
