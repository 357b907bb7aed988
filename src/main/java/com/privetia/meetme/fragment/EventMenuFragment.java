package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.MipcaActivityCapture;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.entity.MenuEntity;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu screen for one event: loads the menu sections from the server (or a cached copy) and shows
 * them as one flat list with an event header row and a header row for the second section.
 */
public class EventMenuFragment extends BaseFragment {

	JSONArray mJsonArray;
	private String mMid = "";
	private RelativeLayout eventBack;
	MenuAdapter mAdapter;
	ListView mListView;
	List<MenuEntity> menus;
	private TextView menuHeadName;
	private String menuID;
	/**
	 * Row layout depends on these two counts: row 0 is the event header, rows 1..mSectionOneLength
	 * are section 0, row mSectionOneLength+1 is the section 1 header, and later rows are section
	 * 1. With 4 and 3 items the list has 9 rows, row 5 is the header and row 6 is section 1 item
	 * 0.
	 */
	private int mSectionOneLength = 0;
	private int mSectionTwolength = 0;
	private ImageView backImgView;
	
	static Context context;
	private String mFilePath;

	/**
	 * The badges in getView read MainActivity's counters, not these two fields.
	 */
	public static int unReadMessageCount = 0;
	public static int umCheckFriendCount = 0;
	Bitmap bmp = null;
	private AsyncImageLoader imageLoader;

	// 设置头部返回图标（皮肤图标不存在时使用默认图标）
	@SuppressLint("HandlerLeak")
	private Handler mBackIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The message may arrive after the fragment has detached, so it does nothing
				// without an activity.
				if (getActivity() != null && getResources() != null) {
					try {
						// The back icon comes from the first item of section 2, so the menu JSON
						// needs at least three sections. If it has fewer, the exception is caught
						// and the icon stays as it was.
						JSONObject mItem = (JSONObject) mJsonArray.getJSONObject(2).getJSONArray("menu_list").get(0);
						BitmapDrawable mBd_n = FileUtils.getIcon(mFilePath, mItem.getString("icon"), "0");
						BitmapDrawable mBd_s = FileUtils.getIcon(mFilePath, mItem.getString("icon"), "1");
						// Skin icons come in pairs ("0" normal, "1" selected). Both must exist,
						// otherwise the bundled pair is used so the selector is never half built.
						if (mBd_n != null && mBd_s != null) {
							backImgView.setBackgroundDrawable(FileUtils.newSelectorByDrawable(getActivity(), mBd_n, mBd_s));
						} else {
							BitmapDrawable bd_n = (BitmapDrawable) getResources().getDrawable(R.drawable.i301_0);
							BitmapDrawable bd_s = (BitmapDrawable) getResources().getDrawable(R.drawable.i301_1);
							backImgView.setBackgroundDrawable(FileUtils.newSelectorByDrawable(getActivity(), bd_n, bd_s));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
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
		context = getActivity();
		// 读取当前活动ID
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		mFilePath = getActivity().getCacheDir() + "/skin/" + Global.mSkinPackageName;
		eventBack = (RelativeLayout) getActivity().findViewById(R.id.backEvent);
		eventBack.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuNavigationBar, getActivity()));
		eventBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header back row has no JSON item, so action 299 is sent with a null item and
				// position 0.
				menuAction(null,299,0);
			}
		});
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(), cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		menuHeadName = (TextView) getActivity().findViewById(R.id.meun_header_name);//列表上方头部活动名称
		backImgView= (ImageView) getActivity().findViewById(R.id.meun_header_icon);
		mListView = (ListView) getActivity().findViewById(R.id.menuListView);
		mListView.setDivider(new ColorDrawable(FileUtils.getBackgroundColor(Global.MenuCellDivider, getActivity())));
		mListView.setDividerHeight(1);
		mListView.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuCell, getActivity()));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the event header and clears the highlight (-1). The section 1 header
				// row still gets highlighted, but the branches below skip it, so it starts no
				// action.
				if (position != 0) {
					mAdapter.setSelectedPosition(position);
				} else {
					mAdapter.setSelectedPosition(-1);
				}
				// Invalidating rebuilds every row, so the old highlight is cleared and the new one
				// drawn.
				mAdapter.notifyDataSetInvalidated();
				if (position > 0 && position < mSectionOneLength + 1) {    // 如果是第一分组
					try {
						// Row 1 maps to section 0 index 0, so the index is position - 1.
						JSONObject mJsonItem = (JSONObject) mJsonArray.getJSONObject(0).getJSONArray("menu_list").get(position - 1);
						menuAction(mJsonItem, Integer.parseInt(mJsonItem.getString("action")), position);
						mListView.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuCell, getActivity()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (position > (mSectionOneLength + 1)) {          // 如果是第二分组
					try {
						// Section 1 rows are shifted by the event header and the section header:
						// with mSectionOneLength 4, row 6 gives index 0.
						JSONObject mJo = (JSONObject) mJsonArray.getJSONObject(1).getJSONArray("menu_list").get(position - mSectionOneLength - 2);
						menuAction(mJo, Integer.parseInt(mJo.getString("action")), position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		unRead_MessageNum();
		getMenuList();
	}

	// 获取标题名称
	private void headerName() {
		String myTitleName = null;
		if (mJsonArray != null) {
			try {
				JSONObject mItem = (JSONObject) mJsonArray.getJSONObject(2).getJSONArray("menu_list").get(0);
				myTitleName = mItem.getString(getString(R.string.key_menuItem));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			myTitleName = getString(R.string.back_event_list);
		}
		if (myTitleName != null && !"".equals(myTitleName)) {
			menuHeadName.setText(myTitleName);          // 获取标题名称
		}
	}

	/**
	 * Runs only when the network is up and LOGIN_STATUS is "true". It stores the unread count both
	 * in the static field and in preferences as a string. Request errors are ignored.
	 */
	private static void unRead_MessageNum() {
		if (NetUtils.checkNetworkInfo(context) && StringUtils.getSharedpreferenceData(context, "LOGIN_STATUS").equals("true")) {
			String mUnReadUrl = "http://events.example/api/user/get_unReadMsg_count?" + StringUtils.strConfig() + "&uid="+
								StringUtils.getSharedpreferenceData(context, "UID");
			Log.e("menudebug", "mUnReadUrl====" + mUnReadUrl);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mUnReadUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					try {
						MainActivity.unReadMessageCount = jsonObject.getInt("unReadMsgCount");
						StringUtils.setSharedpreferenceData(context, "unReadMessageCount", MainActivity.unReadMessageCount + "");
						Log.e("menudebug", "unReadMessageCount====" + MainActivity.unReadMessageCount);
						StringUtils.getSharedpreferenceData(context, "unReadMessageCount").equals("");
						MainActivity.umCheckFriendCount = jsonObject.getInt("unCheckFridCount");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			Volley.newRequestQueue(context).add(jsonObjectRequest);
		}
	}

	private void getMenuList() {
		// The menu is requested per event (mid). The cache name carries the language prefix, so
		// each language keeps its own copy.
		String mURL = "http://events.example/api/meet/get_meet_menu?" + StringUtils.strConfig() + "&model=gen" + "&mid=" + mMid + "&apiversion=2";
		this.initWith(mURL, StringUtils.getLang() + "eventmenuconfig.txt", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_menu_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page names must match the onPageStart call in onResume so the session is paired.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void callBackSuccess(JSONObject jsonObject, String cache_dir) {
		try {
			mJsonArray = jsonObject.getJSONArray("menu_section");
			// The icon update is posted before updateData. Both read mJsonArray, so it must be
			// assigned first.
			mBackIconHandler.sendEmptyMessage(0);
			updateData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateData() {
		try {
			// The counts must be set before the adapter is created, because getCount and every row
			// mapping depend on them. If section 0 or 1 is missing, the catch keeps the previous
			// counts.
			mSectionOneLength = mJsonArray.getJSONObject(0).getJSONArray("menu_list").length();
			mSectionTwolength	= mJsonArray.getJSONObject(1).getJSONArray("menu_list").length();
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		handData(mJsonArray);
		mAdapter = new MenuAdapter();
		mListView.setAdapter(mAdapter);
		if (getActivity() != null) {
			((MainActivity) getActivity()).removeProgressView();
		}
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// The cached-file fallback applies only to the menu request. It reads the copy kept for
		// this event and language under the external storage cache path.
		if (cache_dir.equals(StringUtils.getLang() + "eventmenuconfig.txt")) {
			boolean mFileBoolean = FileUtils.isFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
													"meetme/cache/data" + "/" + "0" + "/" + mMid + "-" + StringUtils.getLang() + "eventmenuconfig.txt");
			if (mFileBoolean) {
				String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data" + "/" + "0" + "/" + 
															mMid + "-" + StringUtils.getLang() + "eventmenuconfig.txt");
				try {
					JSONObject menuJson = new JSONObject(readString);
					if (menuJson != null) {
						mJsonArray = menuJson.getJSONArray("menu_section");
						mBackIconHandler.sendEmptyMessage(0);
					}
					// Parse errors are swallowed, so a corrupt cache file leaves the menu
					// unchanged with no message.
					updateData();
				} catch (JSONException e) {

				}
			}
		}
	}

	/**
	 * Rebuilds menus from scratch on each call, in section order. A bad item ends its own section,
	 * but later sections are still read.
	 */
	private void handData(final JSONArray jsonArray) {
		menus = new ArrayList<MenuEntity>();
		if (!StringUtils.isEmpty(jsonArray.toString())) {
			MenuEntity menu;
			int j = jsonArray.length();
			for (int i = 0; i < j; i++) {
				try {
					JSONArray jarr = ((JSONObject) jsonArray.get(i)).getJSONArray("menu_list");
					for (int k = 0; k < jarr.length(); k++) {
						JSONObject object = (JSONObject) jarr.get(k);
						menu = new MenuEntity();
						menu.setMenuId(object.getString("menu_id"));
						menu.setAction(object.getString("action"));
						menu.setIcon(object.getString("icon"));
						menu.setMenuName(object.getString("menu_name"));
						menu.setRelationId("relation_id");
						menus.add(menu);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatches on the item's numeric action code. Most screens get a Bundle with "titleName", or
	 * a null Bundle when the item has no title. Codes that need a login send the user to
	 * LoginFragment with "from"="menu" when LOGIN_STATUS is not "true".
	 */
	private void menuAction(JSONObject mItem, final int action, int position) {
		String titleName = null;
		if (mItem != null) {
			try {
				// The title field name is read from resources, so the key can differ per locale.
				titleName = mItem.getString(getString(R.string.key_menuItem));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		switch (action) {
		case 100:
			((MainActivity) getActivity()).switchFragment("HomeFragment", 2, "HomeFragment", null);
			break;
		case 101:
			Bundle mBundleDiscussion = new Bundle();
			if (titleName != null) {
				mBundleDiscussion.putString("titleName", titleName);
			} else {
				mBundleDiscussion = null;
			}
			((MainActivity) getActivity()).switchFragment("DiscussionFragment", 2, "DiscussionFragment", mBundleDiscussion);
			break;
		case 102:
			Bundle mBundleMessage = new Bundle();
			if (titleName != null) {
				mBundleMessage.putString("titleName", titleName);
			} else {
				// A null Bundle means the target screen gets no title at all, not an empty one.
				mBundleMessage = null;
			}
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			View mItemMessageLayout = mInflater.inflate(R.layout.menu_item_layout, null);
			TextView unReadCount = (TextView) mItemMessageLayout.findViewById(R.id.unread_num);
			unReadCount.setVisibility(View.INVISIBLE);
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				((MainActivity) getActivity()).switchFragment("MessagesFragment", 2, "MessagesFragment", mBundleMessage);
			} else {
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "menu");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "HomeFragment", mBundleLogin);
			}
			break;
		case 103:
			Bundle mBundleFriends = new Bundle();
			if (titleName != null) {
				mBundleFriends.putString("titleName", titleName);
			} else {
				mBundleFriends = null;
			}
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				((MainActivity) getActivity()).switchFragment("FriendsFragment", 2, "FriendsFragment", mBundleFriends);
			} else {
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "menu");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "HomeFragment", mBundleLogin);
			}
			break;
		case 104:
			Bundle mBundleSurvey = new Bundle();
			if (titleName != null) {
				mBundleSurvey.putString("titleName", titleName);
			} else {
				mBundleSurvey = null;
			}
			((MainActivity) getActivity()).switchFragment("SurveyFragment", 2, "SurveyFragment", mBundleSurvey);
			break;
		case 105:
			Bundle mBundleMySchedules = new Bundle();
			if (titleName != null) {
				mBundleMySchedules.putString("titleName", titleName);
			} else {
				mBundleMySchedules = null;
			}
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				((MainActivity) getActivity()).switchFragment("MySchedulesFragment", 2, "MySchedulesFragment", mBundleMySchedules);
			} else {
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "menu");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "HomeFragment", mBundleLogin);
			}
			break;
		case 106:
			Bundle mBundleMyNotes = new Bundle();
			if (titleName != null) {
				mBundleMyNotes.putString("titleName", titleName);
			} else {
				mBundleMyNotes = null;
			}
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				((MainActivity) getActivity()).switchFragment("NoteFragment", 2, "NoteFragment", mBundleMyNotes);
			} else {
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "menu");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "HomeFragment", mBundleLogin);
			}
			break;
		case 107:
			Bundle mBundleMyExhibitor = new Bundle();
			if (titleName != null) {
				mBundleMyExhibitor.putString("titleName", titleName);
			} else {
				mBundleMyExhibitor = null;
			}
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				((MainActivity) getActivity()).switchFragment("MyExhibitorFragment", 2, "MyExhibitorFragment", mBundleMyExhibitor);
			} else {
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "menu");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "HomeFragment", mBundleLogin);
			}
			break;
		case 201:
			((MainActivity) getActivity()).switchFragment("SchedulesFragment", 2, "SchedulesFragment", null);
			break;
		// 202 and 203 open the same screen. Only "isspeaker" differs ("0" vs "1"), and relation_id
		// is passed under "speakers". If relation_id is missing, an empty id is sent.
		case 202:
			Bundle mSpeakerBundleData = new Bundle();
			String mCateId = "";
			try {
				mCateId = mItem.getString("relation_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unlike most cases, this Bundle is always passed, even with no title, because the id
			// fields are always needed.
			if (titleName != null) {
				mSpeakerBundleData.putString("titleName", titleName);
			}
			mSpeakerBundleData.putString("speakers", mCateId);
			mSpeakerBundleData.putString("isspeaker", "0");
			((MainActivity) getActivity()).switchFragment("PartivipantsFragment", 2, "PartivipantsFragment", mSpeakerBundleData);
			break;
		case 203:
			Bundle mPartivipantsrBundleData = new Bundle();
			String mPartivipantsrCateId = "";
			try {
				mPartivipantsrCateId = mItem.getString("relation_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (titleName != null) {
				mPartivipantsrBundleData.putString("titleName", titleName);
			}
			mPartivipantsrBundleData.putString("speakers", mPartivipantsrCateId);
			mPartivipantsrBundleData.putString("isspeaker", "1");
			((MainActivity) getActivity()).switchFragment("PartivipantsFragment", 2, "PartivipantsFragment", mPartivipantsrBundleData);
			break;
		case 204:
			Bundle mBundleNews = new Bundle();
			if (titleName != null) {
				mBundleNews.putString("titleName", titleName);
			} else {
				mBundleNews = null;
			}
			((MainActivity) getActivity()).switchFragment("NewsFragment", 2, "NewsFragment", mBundleNews);
			break;
		case 205:
			Bundle mBundleSporsor = new Bundle();
			if (titleName != null) {
				mBundleSporsor.putString("titleName", titleName);
			} else {
				mBundleSporsor = null;
			}
			((MainActivity) getActivity()).switchFragment("SponsorFragment", 2, "SponsorFragment", mBundleSporsor);
			break;
		case 206:
			Bundle mBundleIntroduction = new Bundle();
			if (titleName != null) {
				mBundleIntroduction.putString("titleName", titleName);
			} else {
				mBundleIntroduction = null;
			}
			((MainActivity) getActivity()).switchFragment("IntroductionFragment", 2, "IntroductionFragment", mBundleIntroduction);
			break;
		case 207:
			Bundle mBundleMap = new Bundle();
			if (titleName != null) {
				mBundleMap.putString("titleName", titleName);
			} else {
				mBundleMap = null;
			}
			((MainActivity) getActivity()).switchFragment("MapFragment", 2, "MapFragment", mBundleMap);
			break;
		case 208:
			Bundle mBundlePdf = new Bundle();
			if (titleName != null) {
				mBundlePdf.putString("titleName", titleName);
			} else {
				mBundlePdf = null;
			}
			((MainActivity) getActivity()).switchFragment("PDFFragment", 2, "PDFFragment", mBundlePdf);
			break;
		case 209:
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("titleName", titleName);
				// 3069 is the request code the result for this scan screen comes back with.
				startActivityForResult(intent, 3069);
			} else {
				Bundle mBundleLogin = new Bundle();
				mBundleLogin.putString("from", "menu");
				((MainActivity) getActivity()).switchFragment("LoginFragment", 2, "HomeFragment", mBundleLogin);
			}
			break;
		case 210:
			Bundle mBundleExhibitor = new Bundle();
			if (titleName != null) {
				mBundleExhibitor.putString("titleName", titleName);
			}
			((MainActivity) getActivity()).switchFragment("ExhibitorFragment", 2, "ExhibitorFragment", mBundleExhibitor);
			break;
		case 211:
			// This screen takes its title from preferences, not a Bundle. It is reset to "" when
			// missing so a title from an earlier item is not reused.
			if (titleName != null) {
				StringUtils.setSharedpreferenceData(getActivity(), "pic_title", titleName);
			} else {
				StringUtils.setSharedpreferenceData(getActivity(), "pic_title", "");
			}
			((MainActivity) getActivity()).switchFragment("EventPicturesFragment", 2, "EventPicturesFragment", null);
			break;
		case 299: // 返回活动列表
			// The activity can be gone by the time the back row is tapped. Both the content and
			// the side menu are switched back to the events list.
			if (getActivity() != null) {
				((MainActivity) getActivity()).switchFragment("EventsFragment", 1, "EventsFragment", null);
				((MainActivity) getActivity()).switchMenu(new MenuFragment());
			}
			break;
		default:
			break;
		}
	}

	public class MenuAdapter extends BaseAdapter {
		/**
		 * Starts at 1, so the first item of section 0 is highlighted before any tap. -1 means
		 * nothing is highlighted.
		 */
		private int selectedPosition = 1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			// The 2 extra rows are the event header and the section 1 header.
			return mSectionOneLength + mSectionTwolength + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View mItemLayout;
			headerName();
			if (position == 0) {
				mItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.menu_event_name_layout, null);
				ImageView eventLogo = (ImageView) mItemLayout.findViewById(R.id.menu_event_logo);
				TextView eventName = (TextView) mItemLayout.findViewById(R.id.menu_event_name);
				eventName.setTextColor(Color.WHITE);
				String logoUrl = StringUtils.getSharedpreferenceData(getActivity(), "LOGO_URL");
				eventLogo.setTag(logoUrl);
				Bitmap bmp = imageLoader.loadBitmap(eventLogo, logoUrl, true, 96);
				if (bmp == null) {
					eventLogo.setImageResource(R.drawable.event_logo_default);
				} else {
					try {
						// Catching the error keeps the list rendering. The logo is then left
						// without this bitmap.
						eventLogo.setImageBitmap(bmp);   // 会出现内存溢出
					} catch (OutOfMemoryError e) {
					}
				}
				eventName.setText(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_NAME"));
				if (Global.mSkinConfig_JSONObject != null) {
					mItemLayout.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuSection, getActivity()));
				}
			} else if (position > 0 && position < mSectionOneLength + 1) {        // 第一个分组
				mItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item_layout, null);
				TextView mMenuItem = (TextView) mItemLayout.findViewById(R.id.menu_name);
				TextView unReadCount = (TextView) mItemLayout.findViewById(R.id.unread_num);
				ImageView mMenuIcon = (ImageView) mItemLayout.findViewById(R.id.menu_icon);
				try {
					JSONObject mItemUnread = (JSONObject) mJsonArray.getJSONObject(0).getJSONArray("menu_list").get(position - 1);
					menuID = mItemUnread.getString("menu_id");
					// Badges show only for menu_id "3" (messages) and "4" (friend checks), and
					// only for counts above 0. Counts over 99 show as "99+": 150 gives "99+", 99
					// gives "99".
					if (menuID.equals("3")) {      /*在Message处*/
						if(MainActivity.unReadMessageCount >0){
						unReadCount.setVisibility(View.VISIBLE);
						if (MainActivity.unReadMessageCount > 99) {
							unReadCount.setText("99+");
						} else {
							unReadCount.setText(MainActivity.unReadMessageCount + "");
							}
						}
					}
					if (menuID.equals("4")) {      /*在freids处*/
						if(MainActivity.umCheckFriendCount >0){
							unReadCount.setVisibility(View.VISIBLE);
							if (MainActivity.umCheckFriendCount > 99) {
								unReadCount.setText("99+");
							} else {
								unReadCount.setText(MainActivity.umCheckFriendCount + "");
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (Global.mSkinConfig_JSONObject != null) {
					mItemLayout.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuCell, getActivity()));
					mMenuItem.setTextColor(FileUtils.getBackgroundColor(Global.MenuCellTextColor, getActivity()));
				}
				try {
					JSONObject mItem = (JSONObject) mJsonArray.getJSONObject(0).getJSONArray("menu_list").get(position - 1);
					mMenuItem.setText(mItem.getString(getString(R.string.key_menuItem)));
					BitmapDrawable mBd_n = FileUtils.getIcon(mFilePath, mItem.getString("icon"), "0");
					BitmapDrawable mBd_s = FileUtils.getIcon(mFilePath, mItem.getString("icon"), "1");
					// The icon is set only when both the normal and the selected image exist.
					// Otherwise the layout's default icon is kept.
					if (mBd_n != null && mBd_s != null) {
						mMenuIcon.setBackgroundDrawable(FileUtils.newSelectorByDrawable(getActivity(), mBd_n, mBd_s));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (position == (mSectionOneLength + 1)) {
				mItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item_none_layout, null);
				TextView mMenuItem = (TextView) mItemLayout.findViewById(R.id.menu_none_name);
				mMenuItem.setTextColor(FileUtils.getBackgroundColor(Global.MenuSectionTextColor, getActivity()));
				if (Global.mSkinConfig_JSONObject != null) {
					mItemLayout.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuSection, getActivity()));
				}
				try {
					// The section 1 header text comes from the section object itself, not from one
					// of its items.
					JSONObject mItem = mJsonArray.getJSONObject(1);
					mMenuItem.setText(mItem.getString(getString(R.string.key_menuSection)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item_layout, null);
				TextView mMenuItem = (TextView) mItemLayout.findViewById(R.id.menu_name);
				ImageView mMenuIcon = (ImageView) mItemLayout.findViewById(R.id.menu_icon);
				if (Global.mSkinConfig_JSONObject != null) {
					mItemLayout.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuCell, getActivity()));
					mMenuItem.setTextColor(FileUtils.getBackgroundColor(Global.MenuCellTextColor, getActivity()));
				}
				try {
					JSONObject mItem = (JSONObject) mJsonArray.getJSONObject(1).getJSONArray("menu_list").get(position - mSectionOneLength - 2);
					mMenuItem.setText(mItem.getString(getString(R.string.key_menuItem)));
					BitmapDrawable mBd_n = FileUtils.getIcon(mFilePath, mItem.getString("icon"),
							"0");
					BitmapDrawable mBd_s = FileUtils.getIcon(mFilePath, mItem.getString("icon"),
							"1");
					if (mBd_n != null && mBd_s != null) {
						mMenuIcon.setBackgroundDrawable(FileUtils.newSelectorByDrawable(
								getActivity(), mBd_n, mBd_s));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Highlighting skips the event header and the section 1 header, because neither has an
			// icon or a menu_name view.
			if (position > 0 && position != mSectionOneLength + 1) {
				if (selectedPosition == position) {
					mItemLayout.setSelected(true);
					mItemLayout.setPressed(true);
					try {
						if (position > 0 && position < mSectionOneLength + 1) {
							JSONObject object = (JSONObject) mJsonArray.getJSONObject(0).getJSONArray("menu_list").get(position - 1);
							// The selector is replaced by the plain selected ("1") image, so the
							// highlighted row keeps that look until the rows are rebuilt.
							BitmapDrawable mBd_s = FileUtils.getIcon(mFilePath, object.getString("icon"), "1");
							mItemLayout.findViewById(R.id.menu_icon).setBackgroundDrawable(mBd_s);
						} else {
							JSONObject object = (JSONObject) mJsonArray.getJSONObject(1).getJSONArray("menu_list").get(position - mSectionOneLength - 2);
							BitmapDrawable mBd_s = FileUtils.getIcon(mFilePath, object.getString("icon"), "1");
							mItemLayout.findViewById(R.id.menu_icon).setBackgroundDrawable(mBd_s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((TextView) mItemLayout.findViewById(R.id.menu_name)).setTextColor(FileUtils.getBackgroundColor(Global.MenuCellTextSelectedColor, getActivity()));
					mItemLayout.setBackgroundColor(FileUtils.getBackgroundColor(Global.MenuCellSelected, getActivity()));
				} else {
					mItemLayout.setSelected(false);
					mItemLayout.setPressed(false);
				}
			}
			return mItemLayout;
		}
	}


}
