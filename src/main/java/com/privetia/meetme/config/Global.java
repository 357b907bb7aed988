/*
 * Gathers the app's shared constants and a few mutable static fields. These cover numeric codes
 * for skinnable UI parts, ampersand-led query fragments for request URLs, local cache folder and
 * file names, and skin keys and paths. The fragments go after an endpoint address from UrlConfig
 * and the leading AppConfig.APPKEY fragment, so a request reads like
 * ...get_news_list?appkey=K&uid=7&page=2. The non-final fields (versions, screen size, download
 * folder, skin JSON objects and skin names) are plain statics with no synchronization, so a write
 * from any thread changes what every reader sees.
 */
package com.privetia.meetme.config;

import android.annotation.SuppressLint;

import org.json.JSONObject;

public class Global {

	/**
	 * Codes 0 to 11 are distinct and consecutive, so they can double as array or switch indexes;
	 * nothing here links them to the matching color key strings further down.
	 */
	public static final int MenuNavigationBar = 0;
	public static final int MenuSection = 1;
	public static final int MenuCell = 2;
	public static final int MenuCellSelected = 3;
	public static final int MenuCellDivider = 4;
	public static final int HomeNavigationBar = 5;
	public static final int HomeCellBackSelected = 6;
	public static final int OtherCell = 7;
	public static final int OtherCellBackSelected = 8;
	public static final int MenuCellTextColor = 9;
	public static final int MenuCellTextSelectedColor = 10;
	public static final int MenuSectionTextColor = 11;
	
	/**
	 * A compile-time constant, so any branch that tests it is fixed when the class using it is
	 * built.
	 */
	public static final boolean isLog = true;
	
	//是否有网络
	public static final String noNetwork = "noNetwork"; 
	//请求接口参数
	public static final String APIVERSION = "&apiversion=";	
	/**
	 * The value to append after APIVERSION, giving &apiversion=2 in a request.
	 */
	public static final String API_VALUE =  "2";
	/**
	 * Each fragment here starts with & and ends with =, so it must follow an earlier parameter,
	 * and its value is appended directly with no separator.
	 */
	public static final String VERSION = "&version=";
	public static final String FROM = "&from=";
	public static final String UID = "&uid=";
	public static final String ADTYPE = "&adtype=";
	public static final String MODEL = "&model=";
	/**
	 * Always sent as the value of MODEL, giving &model=gen.
	 */
	public static final String MODELCONST = "gen";//固定值
	public static final String RESOLUTION = "&resolution=";
	public static final String USERNAME = "&username=";
	public static final String PASSWORD = "&password=";
	public static final String CONFIRMPWD = "&confirmpwd=";
	public static final String NAME = "&name=";
	public static final String EID = "&eid=";
	public static final String TO = "&to=";
	public static final String MID = "&mid=";
	public static final String PLATFORM = "&platform=";//平台参数
	public static final String IS_CHECKED = "&isChecked=";
	public static final String PLID = "&plid=";
	public static final String PID = "&pid=";
	public static final String CATE_ID = "&cateId=";
	public static final String TOTAL_PAGE = "&total_page=";
	public static final String PAGE = "&page=";
	public static final String SCHEDULE_ID = "&scheduleId=";
	/**
	 * Holds the same text as SCHEDULE_ID, so either constant produces &scheduleId= in a URL.
	 */
	public static final String SCHEDULES_ID = "&scheduleId=";
	public static final String MSG_TO_ID = "&msgtoid=";
	public static final String TO_UID = "&touid=";
	public static final String SPONSOR_ID = "&sponsorId=";
	public static final String MSG_FROM_ID = "&msgfromid=";
	public static final String MSG_CONTENT = "&message=";
	public static final String CALENDAR_ID = "&calendarId=";
	public static final String COMMENT_TYPE = "&commentType=";
	public static final String PARENT_ID = "&parentId=";
	//本地缓存目录 
	public static final String MEETME_CACHE_DATA= "meetme/cache/data";
	
	//中心化配置JSON字符串
	public static final String MEETME_CACHE_EVENT_MENU="eventmenuconfig.txt";
	//中心化JSON字符串
	public static final String MEETME_CACHE_MENU="menu.txt";
	
	/**
	 * Each cache name below is a bare file name with no folder part, unlike MEETME_CACHE_DATA,
	 * which is a relative folder path with no trailing slash.
	 */
	public static final String MEETME_CACHE_EVENT="event.txt";
	
	public static final String MEETME_CACHE_HOME="home.txt";
	
	public static final String MEETME_CACHE_DISCUSS="discuss.txt";
	
	public static final String MEETME_CACHE_NEWS="news.txt";
	
	public static final String MEETME_CACHE_SCHEDULE="schedule.txt";
	
	public static final String MEETME_CACHE_SCHEDULEDETAIL="scheduledetail.txt";
	
	public static final String MEETME_CACHE_SPEAKERS="speakers.txt";
	
	public static final String MEETME_CACHE_PARTIVIPANTS="partivipants.txt";
	
	public static final String MEETME_CACHE_EXHIBITOR="exhibitor.txt";
	
	public static final String MEETME_CACHE_PDF="pdf.txt";
	
	public static final String MEETME_CACHE_SPONSORS="sponsors.txt";
	
	public static final String MEETME_CACHE_MAP="map.txt";
	
	public static final String MEETME_CACHE_FRIENDLIST="friendlist.txt";
	
	public static final String MEETME_CACHE_FRIENDDETAIL="frienddetail.txt";
	
	public static final String MEETME_CACHE_MESSAGELIST="messagelist.txt";
	
	public static final String MEETME_CACHE_ISPERMESSION="ispermission.txt";
	
	public static final String MEETME_CACHE_MYEVENT="myevent.txt";
	
	public static final String MEETME_CACHE_CHECK="isfrient.txt";
	
	public static final String MEETME_CACHE_CHATLIST="chatlist.txt";
	
	public static final String MEETME_CACHE_EXHIBITORDETAIL="exhibitordetail.txt";
	
	public static final String MEETME_CACHE_SURVEY="survey.txt";
	
	public static final String MEETME_CACHE_ADS="ads.txt";
	
	public static final String MEETME_CACHE_ADDFRIENT="addfriend.txt";
	
	public static final String MEETME_CACHE_FRIENDREQUEST="friendrequest.txt";
	
	public static final String MEETME_CACHE_SKIN="skin.txt";

	//当前本地版本号
	public static int localVersion = 0;
	//服务端版本号
	public static int serverVersion = 0;
	/**
	 * Screen size starts at 0 and stays 0 until some caller assigns it, so code that divides by or
	 * scales with it must not run before then.
	 */
	public static int mWidthPixels= 0;
	public static int mHeightPixels=0;
	//下载文件目录
	public static String downloadDir="app/download/";
	
	
	/**
	 * A marker string compared or returned in place of a response body when a request times out;
	 * it stays distinct from noNetwork so the two cases can be told apart.
	 */
	public static final String networkTimeOut = "NetworkTimeOut";
	
	
	/**
	 * Both skin objects start null and are shared by every reader, so any lookup on them needs a
	 * null check until they are loaded.
	 */
	public static JSONObject mSkinConfig_JSONObject = null;//用于表示资源下默认组件的JSONObject对象
	public static JSONObject mMainSkinConfig_JSONObject = null;//用于表示从服务器获得每一个组件的JSONObject对象
	/**
	 * The annotation only silences the lint warning about a hard-coded data folder; the path
	 * itself still names the package folder directly.
	 */
	@SuppressLint("SdCardPath")
	public static String mSkinDataPath="/data/data/com.privetia.meetme/cache/skin/";
	/**
	 * Mutable skin names; their text is used as given, and other code can reassign them at run
	 * time.
	 */
	public static String mSkinPackageName = "1-2";
	public static String mMainMenuSkineName = "0-1";
	/**
	 * Begins with a slash, so appending it to a folder name that has no trailing slash, such as
	 * mSkinPackageName, gives 1-2/SkinConfig.txt.
	 */
	public static String mSkinConfig = "/SkinConfig.txt";
	
	
	/**
	 * Each key string equals its constant name without the leading m, which makes it easy to find
	 * where a given key is read.
	 */
	public static final String mHomeNavigationBarBackgroundColor = "HomeNavigationBarBackgroundColor";//背景
	public static final String mHomeCellBackSelectedColor = "HomeCellBackSelectedColor";//背景选中图片
	public static final String mOtherCellBackgroundColor = "OtherCellBackgroundColor";//背景
	public static final String mOtherCellBackSelectedColor = "OtherCellBackSelectedColor";//背景选中图片

	public static final String mMenuNavigationBarBackgroundColor = "MenuNavigationBarBackgroundColor";//背景
	public static final String mMenuCellBackgroundColor = "MenuCellBackgroundColor";//背景
	public static final String mMenuSectionBackgroundColor = "MenuSectionBackgroundColor";//分组背景
	public static final String mMenuCellDividerBackgroundColor = "MenuCellDividerBackgroundColor";//虚线背景
	public static final String mMenuCellTextSelectedColor = "MenuCellTextSelectedColor";//当前主菜单文字背景色
	public static final String mMenuSectionTextColor = "MenuSectionTextColor";//分组字背景色
	
	public static final String mMenuCellTextColor = "MenuCellTextColor";//所有字散色
	
	/**
	 * Pairs with mMenuCellBackgroundColor as the selected-state color of the same cell, as the
	 * other Back/BackSelected pairs above do for their parts.
	 */
	public static final String mMenuCellBackSelectedColor = "MenuCellBackSelectedColor";//MenuCellBackgroundColor选中后的背景色

}
