/*
 * Builds the app's side menu: a list of entries, plus a header that shows the signed-in user's
 * avatar and name or is hidden when nobody is signed in. After the activity is created, the
 * fragment requests the menu from the server with a URL that depends on the saved LOGIN_STATUS. On
 * success it uses the returned menu_list; on failure it uses a cached copy on external storage.
 * When neither exists, it falls back to bundled titles and icons. Both adapters read the shared
 * mJsonArray and mMenuLeth fields. Clicks either dispatch on the server entry's action code or map
 * the row position to a fixed screen.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.entity.MenuEntity;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.PackageUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {
	/**
	 * Holds the server's menu_list. It stays null until a success callback or a readable cache
	 * file fills it, and every code path checks it to choose server data or the bundled arrays.
	 */
	JSONArray  mJsonArray;
	ListView mListView;
	/**
	 * Both adapters are created up front; updateData attaches the one matching the login state,
	 * and the click listener updates only that one's selection.
	 */
	MenuLoginAdapter mLoginAdapter = new MenuLoginAdapter();
	MenuLoughtAdapter mLoughtAdapter = new MenuLoughtAdapter();
	String url = "";
	/**
	 * Prefix of the cache file name: the language from StringUtils.getLang() plus "1-" when signed
	 * in or "0-" when not. For example, a language of "en" while signed in gives en1-menu.txt.
	 */
	private String strIsLogin = "";
	private String[] mLogoutMenuTitles;
	private String[] mLoginMenuTitles;
	private int[] mLogoutMenuIcons_n;
	private int[] mLoginMenuIcons_n;
	private int[] mLoginMenuIcons_s;
	private int[] mLogoutMenuIcons_s;
	/**
	 * Row count returned by both adapters' getCount. It is 0 until updateData runs, so the list
	 * shows nothing before a callback arrives.
	 */
	private int mMenuLeth = 0;
	private String menuID = "";
	Bitmap bmp=null;
	private String TAG = "MenuFragment";
	private String username;
	private AsyncImageLoader imageLoader;
	/**
	 * Parsed copy of mJsonArray built by handData; menuAction indexes it by row position.
	 */
	List<MenuEntity> menus;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();

		// The saved LOGIN_STATUS is read again on every click, so the adapter whose selection is
		// updated follows the current state rather than the state at creation.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
					if (position >= 0) {
						mLoginAdapter.setSelectedPosition(position);
					} else {
						mLoginAdapter.setSelectedPosition(-1);
					}
					// Invalidating redraws every row so that getView moves the selected colours
					// and icon to the new position.
					mLoginAdapter.notifyDataSetInvalidated();

				} else {
					if (position >= 0) {
						mLoughtAdapter.setSelectedPosition(position);
					} else {
						mLoughtAdapter.setSelectedPosition(-1);
					}
					mLoughtAdapter.notifyDataSetInvalidated();

				}
				try {
					// Server entries are used only when both the raw array and the parsed list
					// exist; otherwise the row position alone picks the screen.
					if (menus!=null && mJsonArray!=null) {
						JSONObject jsonObject=(JSONObject) mJsonArray.get(position);
						menuAction(jsonObject,1,position);
					}
					else if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
						// Without server data, a logged-in user's positions follow the six-entry list
						// (icons i1, i2, i3, i5, i6, i7): the screens of action codes 1, 2, 3, 5, 6 and 7.
						String[] mLoginPages = { "PersonalEventFragment", "EventsFragment", "MessagesFragment",
								"CurrentUserFragment", "SuggestionFragment", "AboutFragment" };
						((MainActivity) getActivity()).switchFragment(
								mLoginPages[position], 1,
								"HomeFragment", null);
					}
					else{
						// Logged-out fallback for four rows, in the order of the icons i2, i4, i6
						// and i7. Unlike the other rows, row 0 passes "EventsFragment" as the
						// third argument.
						switch (position) {
							case 0:
								((MainActivity) getActivity()).switchFragment(
										"EventsFragment", 1,
										"EventsFragment", null);
								break;
							// Row 1 opens the login screen with from=event, the same bundle that
							// menuAction builds for action code 4.
							case 1:
								Bundle mBundleLogin = new Bundle();
								mBundleLogin.putString("from", "event");
								((MainActivity) getActivity()).switchFragment(
										"LoginFragment", 1,
										"HomeFragment", mBundleLogin);
								break;
							case 2:
								((MainActivity) getActivity()).switchFragment(
										"SuggestionFragment", 1,
										"HomeFragment", null);
								break;
							case 3:
								((MainActivity) getActivity()).switchFragment(
										"AboutFragment", 1,
										"HomeFragment", null);
								break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// A signed-in user's UID goes into the request; a guest is sent uid=0. The cache prefix is
		// set here too, so callBackFailed reads the file matching the same state.
		if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
			url = "http://ems.menu-service.example/api/app/menu?"+StringUtils.strConfig()+"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID");
			strIsLogin = StringUtils.getLang() + "1-";

		} else {
			url = "http://ems.menu-service.example/api/app/menu?"+StringUtils.strConfig()+"&uid=0";
			strIsLogin = StringUtils.getLang() + "0-";
		}

		// initWith comes from BaseFragment; the results come back through callBackSuccess or
		// callBackFailed below.
		initWith(url, strIsLogin + "menu.txt", true);

		// Fills the fallback title and icon arrays. updateData and both getView methods index into
		// them.
		initData();
		// The header is prepared only while attached to an activity: the signed-in view loads the
		// avatar and name, the guest view hides both.
		if (getActivity() != null) {
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				LoginlistHeader();
			} else {

				LogoutlistHeader();
			}
		}

		if (getActivity() != null) {
			if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
				((MainActivity) getActivity()).meunLoginColor();
			} else {
				((MainActivity) getActivity()).meunLogoutColor();
			}
		}

	}

	/**
	 * Looks up the menu list in the activity's view tree rather than in this fragment's own
	 * inflated view. It also creates the image loader used by both header methods.
	 */
	private void initViews() {
		mListView = (ListView) getActivity().findViewById(R.id.listView);
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(), cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_layout, container, false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	/**
	 * Replaces mJsonArray with the response's menu_list and rebuilds the list. If menu_list is
	 * missing, the exception is printed and the list is left as it was.
	 */
	@Override
	public void callBackSuccess(JSONObject jsonObject, String cache_dir) {
	  try {
		mJsonArray = jsonObject.getJSONArray("menu_list");
		updateData();
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}

	/**
	 * Does nothing once detached. With server data, the row count is the number of parsed entries;
	 * without it, the count is the length of the bundled title array for the current login state
	 * (the array from menu_login_name or menu_logout_name).
	 */
	private void updateData(){
		if (this.getActivity()!=null) {
			if (mJsonArray!=null) {
				// Rebuilds menus before mMenuLeth is read, because the count comes from the parsed
				// list rather than the raw array.
				handData(mJsonArray);
				mMenuLeth = menus.size();
				if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
					mListView.setAdapter(mLoginAdapter);
				} else {
					mListView.setAdapter(mLoughtAdapter);
				}

			}else{
				if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
					mMenuLeth = mLoginMenuTitles.length;
					mListView.setAdapter(mLoginAdapter);

				} else {
					mMenuLeth = mLogoutMenuTitles.length;
					mListView.setAdapter(mLoughtAdapter);
				}
			}
		}
	}

	/**
	 * Called when the request fails. It looks for the cached response at <external
	 * storage>/meetme/cache/data/0/<prefix>menu.txt, the same prefix built in onActivityCreated.
	 */
	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		StringUtils.log_e(TAG, "-------callBackFailed------------");
		if (FileUtils.isFile(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+"meetme/cache/data"+"/"+"0"+"/"+ strIsLogin+"menu.txt")) {
			String readString = FileUtils.readSDFile(Environment
					.getExternalStorageDirectory()
					+ "/"+"meetme/cache/data"+"/" + "0"+"/"+ strIsLogin+"menu.txt");
			// If the cached text does not parse, the exception is swallowed and updateData is not
			// reached on this path, so no adapter is set.
			try {
				JSONObject jsonObject = new JSONObject(readString);
				if (jsonObject!=null) {
					mJsonArray = jsonObject.getJSONArray("menu_list");
				}
				updateData();


			} catch (JSONException e) {
			}

		}else{
			// With no cache file, mJsonArray keeps whatever value it had, which is null on a first
			// load, so updateData shows the bundled menu.
			updateData();
		}
	}

	/**
	 * 获取菜单的数据,存在menus集合里
	 */
	private void handData(JSONArray array){
		StringUtils.log_e(TAG, "-------handData------------");
		menus = new ArrayList<MenuEntity>();
		// An element missing any of the four read keys is skipped after its exception is printed,
		// so menus can end up shorter than the array.
		if (!StringUtils.isEmpty(array.toString())) {
			int j = array.length();
			for (int i = 0; i < j; i++) {
				try {
					JSONObject mJsonObject = (JSONObject) array.get(i);
					MenuEntity menu = new MenuEntity();
					menu.setMenuId(mJsonObject.getString("menu_id"));
					menu.setAction(mJsonObject.getString("action"));
					menu.setIcon(mJsonObject.getString("icon"));
					menu.setMenuName(mJsonObject.getString("menu_name"));
					menu.setRelationId("relation_id");
					menus.add(menu);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Opens the screen for the tapped entry. The title is read from the raw JSON item under the
	 * key named by R.string.key_menuItem, and the action code comes from the parsed entry at the
	 * same position.
	 */
	private void menuAction(JSONObject mItem, int menuId, int position) {
		StringUtils.log_e(TAG, "-------menuAction------------");
		String titleName = null;
		if (mItem != null) {
			try {
				// If the title key is absent, titleName stays null; each case below then passes a
				// null bundle instead of an empty one.
				titleName = mItem.getString(getString(R.string.key_menuItem));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		MenuEntity menu = menus.get(position);
		String action = menu.getAction();
		// Action codes map to screens: 1 personal events, 2 events, 3 messages, 4 login, 5 current
		// user, 6 suggestions, 7 about. Any other number falls to default and does nothing.
		switch (Integer.parseInt(action)) {
		case 6:
			Bundle mBundleSuggestion = new Bundle();
			if (titleName != null) {
				mBundleSuggestion.putString("titleName", titleName);
			}else{
				mBundleSuggestion = null;
			}
			((MainActivity) getActivity()).switchFragment(
					"SuggestionFragment", 1,
					"HomeFragment", mBundleSuggestion);
			break;
		// When there is no title, the whole bundle is nulled, so the from=event extra is dropped
		// as well.
		case 4:
			Bundle mBundleLogin = new Bundle();
			mBundleLogin.putString("from", "event");
			if (titleName != null) {
				mBundleLogin.putString("titleName", titleName);
			}else{
				mBundleLogin = null;
			}
			((MainActivity) getActivity()).switchFragment(
					"LoginFragment", 1,
					"HomeFragment", mBundleLogin);
			break;
		case 7:
			Bundle mBundleAbout = new Bundle();
			if (titleName != null) {
				mBundleAbout.putString("titleName", titleName);
			}else{
				mBundleAbout = null;
			}
			((MainActivity) getActivity()).switchFragment(
					"AboutFragment", 1,
					"HomeFragment", mBundleAbout);
			break;
		case 5:
			Bundle mBundleCurrent = new Bundle();
			if (titleName != null) {
				mBundleCurrent.putString("titleName", titleName);
			}else{
				mBundleCurrent = null;
			}
			((MainActivity) getActivity()).switchFragment("CurrentUserFragment",
					1, "HomeFragment",
					mBundleCurrent);
			break;
		case 2:
			Bundle mBundleEvent = new Bundle();
			if (titleName != null) {
				mBundleEvent.putString("titleName", titleName);
			}else{
				mBundleEvent = null;
			}
			((MainActivity) getActivity()).switchFragment("EventsFragment",
					1, "HomeFragment", mBundleEvent);
			break;

		case 1:
			Bundle mBundleMyEvent = new Bundle();
			if (titleName != null) {
				mBundleMyEvent.putString("titleName", titleName);
			}else{
				mBundleMyEvent = null;
			}
			((MainActivity) getActivity()).switchFragment("PersonalEventFragment",
					1, "HomeFragment", mBundleMyEvent);
			break;
		case 3:
			Bundle mBundlemMessage = new Bundle();
			if (titleName != null) {
				mBundlemMessage.putString("titleName", titleName);
			}else{
				mBundlemMessage = null;
			}
			((MainActivity) getActivity()).switchFragment("MessagesFragment",
					1, "HomeFragment", mBundlemMessage);
			break;
		default:
			break;
		}

	}

	/**
	 * Adapter for the signed-in menu; unlike the guest adapter, it can show an unread-message
	 * badge.
	 */
	public class MenuLoginAdapter extends BaseAdapter {
		/**
		 * Starts at row 1, so before any click the second row is drawn as selected.
		 */
		private int selectedPosition = 1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return mMenuLeth;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({"ViewHolder", "InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Standard holder reuse: views are looked up once per inflated row and kept in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mainmenu_item_layout, null);
				
				holder.menuName = (TextView) convertView
						.findViewById(R.id.main_meun_name);
				holder.menuIcon = (ImageView) convertView
						.findViewById(R.id.main_meun_icon);
				holder.bottom = (TextView) convertView
						.findViewById(R.id.mainmenu_bottom_lines);
				holder.unReadCount = (TextView) convertView
						.findViewById(R.id.main_unreadNum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			StringUtils.log_e(TAG, "-------MenuLoginAdapter------------");
			JSONObject mItem = null;
			// Server data, when present, supplies each row's title, badge and downloadable icon.
			// Without it, the title comes from the bundled array by position.
			if (mJsonArray != null) {
				try {
					mItem = (JSONObject) mJsonArray.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
			        menuID = mItem.getString("menu_id");
			        // The badge appears only on the entry whose menu_id is "3" and only while
			        // MainActivity reports unread messages. Counts above 99 show as "99+"; for
			        // example, 150 shows "99+" and 12 shows "12".
			        if(menuID.equals("3")&&MainActivity.unReadMessageCount>0){
			        	 holder.unReadCount.setVisibility(View.VISIBLE);
			        	 if(MainActivity.unReadMessageCount>99){
			        		 holder.unReadCount.setText("99+");
			        	 }else{
			        		 holder.unReadCount.setText(MainActivity.unReadMessageCount+"");
			        	 }
			        	
			         }
			     
				 } catch (JSONException e1) {
					 e1.printStackTrace();
				 }
				try {
					if (mItem.getString(getString(R.string.key_menuItem)) != null) {
						holder.menuName.setText(mItem
								.getString(getString(R.string.key_menuItem)));
					} else {
						if (getActivity()!=null && StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS")
								.equals("true")) {
							holder.menuName
									.setText(mLoginMenuTitles[position]);
						} else {
							holder.menuName
									.setText(mLogoutMenuTitles[position]);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				if (getActivity()!=null && StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS")
						.equals("true")) {
					holder.menuName.setText(mLoginMenuTitles[position]);
				} else {
					holder.menuName.setText(mLogoutMenuTitles[position]);
				}
			}

			holder.bottom.setBackgroundColor(Color.rgb(77, 79, 84));
			// Downloaded skin icons are used only when the skin file i1_1.png exists and a server
			// item is present. Variant "0" is the normal image and "1" the selected one, and both
			// must load before the selector is applied.
			if(new File("data/data/"+PackageUtils.currentPackageName(getActivity())+"/cache/standskin/main/i1_1.png").exists() && mItem!=null){				
				try {
					BitmapDrawable mBd_n = FileUtils.getMainIcon(PackageUtils.currentPackageName(getActivity()), mItem.getString("icon"),"0");
					BitmapDrawable mBd_s = FileUtils.getMainIcon(PackageUtils.currentPackageName(getActivity()), mItem.getString("icon"),"1");
					if (mBd_n!=null && mBd_s!=null) {
						holder.menuIcon.setBackgroundDrawable(FileUtils.newSelectorByDrawable(getActivity(),	mBd_n, mBd_s));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				// Bundled icons are picked by matching array length to the row count: the guest
				// set has 4 entries and the signed-in set 6. Because the guest set is checked
				// first, a 4-row menu always gets guest icons; any other count leaves the icon
				// unchanged.
				if(mLogoutMenuIcons_n.length == mMenuLeth){
					holder.menuIcon.setBackgroundDrawable(FileUtils.newSelector(
							getActivity(), mLogoutMenuIcons_n[position], mLogoutMenuIcons_s[position]));
				}else if(mLoginMenuIcons_n.length == mMenuLeth){
					holder.menuIcon.setBackgroundDrawable(FileUtils.newSelector(
							getActivity(), mLoginMenuIcons_n[position], mLoginMenuIcons_s[position]));
				}
			}

			// The selected row gets the darker background rgb(48, 50, 56) and the others rgb(62,
			// 64, 70). Selected and pressed states are set too, so a selector drawable shows its
			// selected image.
			if (position >= 0) {
				// 根据selectedPosition的值来判断是哪一个选项被选中
				if (selectedPosition == position) {
					convertView.setSelected(true);
					convertView.setPressed(true);
					// For bundled icons, the selected row is given the "_1" image directly, using
					// the same length test as above.
					if (mLogoutMenuIcons_n.length == mMenuLeth) {
						convertView.findViewById(R.id.main_meun_icon)
								.setBackgroundDrawable(
										getResources().getDrawable(
												mLogoutMenuIcons_s[position]));
					} else if (mLoginMenuIcons_n.length == mMenuLeth) {
						convertView.findViewById(R.id.main_meun_icon)
								.setBackgroundDrawable(
										getResources().getDrawable(
												mLoginMenuIcons_s[position]));
					}
					convertView.setBackgroundColor(Color.rgb(48, 50, 56));
				} else {
					convertView.setSelected(false);
					convertView.setPressed(false);
					convertView.setBackgroundColor(Color.rgb(62, 64, 70));
				}
			}

			return convertView;
		}

		class Holder {
			ImageView menuIcon;
			TextView menuName;
			TextView bottom;
			TextView unReadCount;
		}
	}

	/**
	 * Adapter for the guest menu. It matches the signed-in adapter except that it has no unread
	 * badge and its selected-icon swap checks only the guest icon set.
	 */
	public class MenuLoughtAdapter extends BaseAdapter {
		/**
		 * Starts at row 0, so the first guest entry is highlighted initially.
		 */
		private int selectedPosition = 0;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return mMenuLeth;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mainmenu_item_layout, null);
				
				holder.menuName = (TextView) convertView
						.findViewById(R.id.main_meun_name);
				holder.menuIcon = (ImageView) convertView
						.findViewById(R.id.main_meun_icon);
				holder.bottom = (TextView) convertView
						.findViewById(R.id.mainmenu_bottom_lines);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			StringUtils.log_e(TAG, "-------MenuLoughtAdapter------------");
			JSONObject mItem = null;
			// As in the signed-in adapter, titles come from the server item when present,
			// otherwise from the bundled arrays by position.
			if (mJsonArray != null) {
				try {
					mItem = (JSONObject) mJsonArray.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (mItem.getString(getString(R.string.key_menuItem)) != null) {
						holder.menuName.setText(mItem
								.getString(getString(R.string.key_menuItem)));
					} else {
						if (getActivity()!=null && StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS")
								.equals("true")) {
							holder.menuName
									.setText(mLoginMenuTitles[position]);
						} else {
							holder.menuName
									.setText(mLogoutMenuTitles[position]);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				if (getActivity()!=null && StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS")
						.equals("true")) {
					holder.menuName.setText(mLoginMenuTitles[position]);
				} else {
					holder.menuName.setText(mLogoutMenuTitles[position]);
				}
			}

			holder.bottom.setBackgroundColor(Color.rgb(77, 79, 84));
			if(new File("data/data/"+PackageUtils.currentPackageName(getActivity())+"/cache/standskin/main/i1_1.png").exists() && mItem!=null){
				try {
					BitmapDrawable mBd_n = FileUtils.getMainIcon(PackageUtils.currentPackageName(getActivity()), mItem.getString("icon"),"0");
					BitmapDrawable mBd_s = FileUtils.getMainIcon(PackageUtils.currentPackageName(getActivity()), mItem.getString("icon"),"1");
					if (mBd_n!=null && mBd_s!=null) {
						holder.menuIcon.setBackgroundDrawable(FileUtils.newSelectorByDrawable(getActivity(),
								mBd_n, mBd_s));
					}
				
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				// Same length-based choice of bundled icons as the signed-in adapter: 4 rows use
				// the guest set, 6 the signed-in set.
				if(mLogoutMenuIcons_n.length == mMenuLeth){
					holder.menuIcon.setBackgroundDrawable(FileUtils.newSelector(
							getActivity(), mLogoutMenuIcons_n[position], mLogoutMenuIcons_s[position]));
				}else if(mLoginMenuIcons_n.length == mMenuLeth){
					holder.menuIcon.setBackgroundDrawable(FileUtils.newSelector(
							getActivity(), mLoginMenuIcons_n[position], mLoginMenuIcons_s[position]));
				}
			}
			if (position >= 0) {
				// 根据selectedPosition的值来判断是哪一个选项被选中
				if (selectedPosition == position) {
					convertView.setSelected(true);
					convertView.setPressed(true);
					if (mLogoutMenuIcons_n.length == mMenuLeth) {
						convertView.findViewById(R.id.main_meun_icon)
								.setBackgroundDrawable(
										getResources().getDrawable(
												mLogoutMenuIcons_s[position]));
					}
					convertView.setBackgroundColor(Color.rgb(48, 50, 56));
				} else {
					convertView.setSelected(false);
					convertView.setPressed(false);
					convertView.setBackgroundColor(Color.rgb(62, 64, 70));
				}
			}
			return convertView;
		}

		class Holder {
			ImageView menuIcon;
			TextView menuName;
			TextView bottom;
		}
	}

	/**
	 * Hides the avatar, the name and the top divider line; it reads them through getActivity(),
	 * even when called from refresh.
	 */
	public void LogoutlistHeader() {
		StringUtils.log_e(TAG, "-------LogoutlistHeader------------");
		ImageView mImageView = (ImageView) getActivity().findViewById(R.id.menu_user_head);
		TextView mMenuName = (TextView) getActivity().findViewById(R.id.menu_user_name);
		TextView mlogoutLine = (TextView) getActivity().findViewById(R.id.loginmenu_top_lines);

		mImageView.setVisibility(View.GONE);
		mMenuName.setVisibility(View.GONE);
		mlogoutLine.setVisibility(View.GONE);
	}

	/**
	 * Fills the header for a signed-in user and returns early once detached from the activity.
	 */
	private void LoginlistHeader() {
		if(getActivity() == null){
			return;
		}
		ImageView mImageView =  (ImageView) getActivity().findViewById(R.id.menu_user_head);
		TextView mMenuName = (TextView) getActivity().findViewById(R.id.menu_user_name);

		String mUserAvtar = StringUtils.getSharedpreferenceData(getActivity(), "AVATAR_PATH");

		if (mUserAvtar!=null) {		
			if(!mUserAvtar.equals("")){
				mUserAvtar.split("/")[mUserAvtar.split("/").length-1].replace(".", "").replace("?", "");
			}
		}
		// The avatar path is stored as the view's tag before loading, then passed to the loader
		// with the value 300.
		mImageView.setTag(mUserAvtar);

		// Only a non-null bitmap returned here is applied. An OutOfMemoryError while setting it is
		// swallowed, leaving the view's previous image.
		bmp=imageLoader.loadBitmap(mImageView, mUserAvtar, true,300);

		if (bmp!=null) {
			try {
				mImageView.setImageBitmap(bmp);		

			} catch (OutOfMemoryError e) {

			}
		}

		// The display name is NAME, or USER_NAME when NAME is blank after trimming.
		username = StringUtils.getSharedpreferenceData(getActivity(), "NAME");
		if (username.trim().length()<1) {
			username = StringUtils.getSharedpreferenceData(getActivity(), "USER_NAME");
		}
		mMenuName.setText(username);
	}
	/**
	 * Same header fill as LoginlistHeader, but it uses the activity passed in instead of
	 * getActivity().
	 */
	private void LoginlistHeaderOne(Activity activity) {
		ImageView mImageView = (ImageView)activity.findViewById(R.id.menu_user_head);
		TextView mMenuName = (TextView)activity.findViewById(R.id.menu_user_name);

		String mUserAvtar = StringUtils.getSharedpreferenceData(activity, "AVATAR_PATH");
		mImageView.setTag(mUserAvtar);
		bmp=imageLoader.loadBitmap(mImageView, mUserAvtar, true,300);
		if (bmp!=null) {
			try {
				mImageView.setImageBitmap(bmp);		

			} catch (OutOfMemoryError e) {

			}
		}
        username = StringUtils.getSharedpreferenceData(activity, "NAME");
		if (username.trim().length()<1) {
			username = StringUtils.getSharedpreferenceData(activity, "USER_NAME");
		}
		mMenuName.setText(username);
	}

	/**
	 * The icon arrays line up by index with the title arrays from resources. Each bundled title
	 * array must match its icon array's length (4 for guests, 6 when signed in), or the bundled
	 * icons are never chosen.
	 */
	private void initData() {
		StringUtils.log_e(TAG, "-------initData------------");
		
		mLogoutMenuIcons_n = new int[] { R.drawable.i2_0,
				R.drawable.i4_0, R.drawable.i6_0, R.drawable.i7_0 };

		mLogoutMenuIcons_s = new int[] { R.drawable.i2_1,
				R.drawable.i4_1, R.drawable.i6_1, R.drawable.i7_1 };

		mLogoutMenuTitles = getResources().getStringArray(
				R.array.menu_logout_name);
		mLoginMenuTitles = getResources().getStringArray(R.array.menu_login_name);

		// Signed-in icons i1, i2, i3, i5, i6, i7 correspond to action codes 1, 2, 3, 5, 6 and 7;
		// the guest set i2, i4, i6, i7 matches codes 2, 4, 6 and 7.
		mLoginMenuIcons_n = new int[] { R.drawable.i1_0,
				R.drawable.i2_0, R.drawable.i3_0, R.drawable.i5_0,
				R.drawable.i6_0, R.drawable.i7_0 };

		mLoginMenuIcons_s = new int[] { R.drawable.i1_1,
				R.drawable.i2_1, R.drawable.i3_1, R.drawable.i5_1,
				R.drawable.i6_1, R.drawable.i7_1 };
	}

	/**
	 * Updates only the header for the current login state; the seleted argument is not read, and
	 * the list and its adapter stay as they were.
	 */
	public void refresh(int seleted, Activity context) {
		if(context == null) {
			return;
		}
		if (StringUtils.getSharedpreferenceData(context, "LOGIN_STATUS").equals(
				"true")) {
			LoginlistHeaderOne(context);
		} else {
			LogoutlistHeader();
		}

	}
}
