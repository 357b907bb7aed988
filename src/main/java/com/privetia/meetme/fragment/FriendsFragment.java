/*
 * Shows two switchable lists, the user's friends and pending friend requests, using views looked
 * up through the host activity. Each list is fetched by building a query URL and handing it to
 * initWith with a cache name. callBackSuccess or callBackFailed then stores the parsed array and
 * posts a numbered message to mH, which installs or redraws an adapter and stops both
 * pull-to-refresh headers. Deleting a friend, accepting a request or rejecting one sends a URL on
 * a background thread with an empty cache name, so their replies reach the callbacks' final
 * branches. Both adapters read straight from the shared JSON arrays, so an array has to be
 * replaced before its message is posted.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友页面
 */
public class FriendsFragment extends BaseFragment implements OnClickListener {
	
	private Button mBackButton;
	private TextView mTitle;
	private XListView mFriendListView;        //列表view
	private XListView mFriendRequestListView; //好友请求列表view
	private AsyncImageLoader imageLoader;
	private ImageCache imageCache;
	private FriendsAdapter mAdapter=null;
	private FriendsRequestAdapter mRequestAdapter=null;
	/**
	 * Friend rows as parsed from the "friends_list" key; null until the first reply or cache read,
	 * and then the adapter reports zero rows.
	 */
	JSONArray   mFriendArray = null;
	/**
	 * Request rows from the same "friends_list" key of the request reply; null means the request
	 * adapter shows no rows.
	 */
	JSONArray   mFriendRequestArray = null;
	private String title_friends = null;
	/**
	 * Last bitmap returned by the image loader in FriendsRequestAdapter.getView; all rows share
	 * it, and it is only read within the call that set it.
	 */
	Bitmap bmp = null;
	/**
	 * Cleared while the delete dialog is open so the friend list's item click skips navigation;
	 * message 5 sets it back.
	 */
	private Boolean mItemClickEnabled = true;
	/**
	 * Value of the EVENT_ID preference, used as the file name prefix of the cached lists read in
	 * callBackFailed.
	 */
	private String mMid;
	
	private Button friend_list_btn,friend_request_btn;
	private TextView left_line,right_line;
	/**
	 * Text given to the next list whose header is stopped as its last refresh time; both lists
	 * share this one value.
	 */
	private String preRefreshTime;
	
	
	/**
	 * Handler bound to the looper of the thread that builds the fragment. Messages 0 and 2 install
	 * a fresh adapter for the friend list or the request list, 1 and 3 redraw the existing one, 4
	 * refetches requests and, sharing 5's branch, also re-enables item clicks, and 5 only
	 * re-enables them.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler()
	{
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 0:
				// A new adapter is built when either the array or an earlier adapter exists; with
				// both null the list stays without an adapter.
				if(mFriendArray != null || mAdapter != null)
				{
					mAdapter  = new FriendsAdapter();
					mFriendListView.setAdapter(mAdapter);
				}
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				if(mFriendRequestArray != null || mRequestAdapter != null)
				{
					mRequestAdapter =new FriendsRequestAdapter();
					mFriendRequestListView.setAdapter(mRequestAdapter);
				}
				break;
			case 3:
				mRequestAdapter.notifyDataSetChanged();
				break;
			case 4:
				getFriendRequestItems(2);
			case 5:
				mItemClickEnabled = true;
				break;
			}
			// Every message, whatever its number, ends both lists' refresh headers, request list
			// first, which matters because both read and advance preRefreshTime.
			onLoadFriendRequestListView();
			onLoadFriendListView();
		}
	};

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Caches are only set up with an attached activity; the rest of the method calls
		// getActivity() directly.
		if(getActivity()!= null){
			ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
			imageLoader = new AsyncImageLoader(getActivity(), cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
			imageCache = ImageCache.getInstance(getActivity());
		}
		Bundle mBundle = getArguments();
		if(mBundle!= null)
			title_friends = mBundle.getString("titleName");
		mMid  = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		
		// The tab buttons, lists and underlines are found through the activity rather than through
		// the fragment's own view.
		friend_list_btn = (Button)getActivity().findViewById(R.id.friend_list_btn);
		friend_request_btn = (Button)getActivity().findViewById(R.id.friend_request_btn);
		
		friend_list_btn.setOnClickListener(this);
		friend_request_btn.setOnClickListener(this);
		
		mFriendListView = (XListView)getActivity().findViewById(R.id.friendsListView);
		// Seeded with the current time so the first stopped header has a value to show.
		preRefreshTime = createTimeStr(new Date());
		// Only pull-to-refresh is used; loading more is turned off and onLoadMore stays empty.
		mFriendListView.setPullLoadEnable(false);
		
		left_line = (TextView) getActivity().findViewById(R.id.bg_flist);
		left_line.setBackgroundColor(FileUtils.getBackgroundColor(5, getActivity()));
		right_line = (TextView) getActivity().findViewById(R.id.bg_rlist);
		right_line.setBackgroundColor(FileUtils.getBackgroundColor(5, getActivity()));
		
		//好友列表
		mFriendListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				 try {
					Bundle mBundle = new Bundle();
					mBundle.putString("isFriend", "yes");
					// position is offset by one against the array: row position 1 reads index 0.
					mBundle.putString("name", ((JSONObject) mFriendArray.get(position-1)).getString("name"));
					mBundle.putString("type", "friend");
					mBundle.putString("selfid",StringUtils.getSharedpreferenceData(getActivity(), "UID"));
					mBundle.putString("uid", StringUtils.getSharedpreferenceData(getActivity(), "UID"));
					mBundle.putString("friendUrl",((JSONObject) mFriendArray.get(position-1)).getString("uid"));
					StringUtils.setSharedpreferenceData(getActivity(), "disscuss","false");
					// Skipped while a delete dialog opened by long press is pending.
					if(mItemClickEnabled){
					((MainActivity) getActivity()).switchFragment("detail.FriendDetailFragment",
							2,
							"detail.FriendDetailFragment", mBundle);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
		mFriendListView.setOnItemLongClickListener(new OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Set before the dialog so a click that follows this unconsumed long press (it
				// returns false) does not open the detail page; pull refresh is also paused until
				// a dialog button is pressed.
				mItemClickEnabled = false;
				mFriendListView.setPullRefreshEnable(false);
				new AlertDialog(getActivity()).builder()
				.setMsg(getString(R.string.are_you_sure_del))
				.setPositiveButton(getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String mPid = ((JSONObject) mFriendArray.get(position-1)).getString("uid");
							String mURL = "http://api-host.example/api/user/friend_remove?"+
									StringUtils.strConfig()+
									"&model=gen"+
									"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+
									"&touid="+mPid;
							// The removal runs on a new thread, and its reply reaches the
							// callbacks under the empty cache name.
							friendType(mURL);
							mFriendListView.setPullRefreshEnable(true);
							// Message 5 restores item clicks and, like every message, stops both
							// refresh headers.
							mH.sendEmptyMessage(5);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(getString(R.string.no), new OnClickListener() {
					@Override
					public void onClick(View v) {
						mFriendListView.setPullRefreshEnable(true);
						mH.sendEmptyMessage(5);
					}
				}).show();
				return false;
			}});
		mFriendListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				// Pull-to-refresh refetches the friend list; a successful reply posts message 0.
				getFriendItems(0);
			}

			@Override
			public void onLoadMore() {
				
			}});
		
		/*好友请求*/
		mFriendRequestListView = (XListView)getActivity().findViewById(R.id.friends_request);
		mFriendRequestListView.setDividerHeight(0);
		mFriendRequestListView.setPullLoadEnable(false);
		mFriendRequestListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				 try {
					Bundle mBundle = new Bundle();
					mBundle.putString("isFriend", "no");
					mBundle.putString("type", "friend_request");
					// Same offset as the friend list: row position 1 maps to request index 0.
					mBundle.putString("name", ((JSONObject) mFriendRequestArray.get(position-1)).getString("name"));
					mBundle.putString("selfid", StringUtils.getSharedpreferenceData(getActivity(), "UID"));
					mBundle.putString("uid", StringUtils.getSharedpreferenceData(getActivity(), "UID"));
					mBundle.putString("friendUrl",((JSONObject) mFriendRequestArray.get(position-1)).getString("uid"));
					((MainActivity) getActivity()).switchFragment("detail.FriendDetailFragment",
							2,
							"detail.FriendDetailFragment", mBundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		mFriendRequestListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				getFriendRequestItems(2);
			}

			@Override
			public void onLoadMore() {
				
			}});
		// Only the friend list is fetched at start; requests load when their tab is chosen or
		// pulled.
		getFriendItems(0);
	}

	/**
	 * The header gets the time of the previous stop, then preRefreshTime moves to now: a stop
	 * following one stamped "03-07 14:03:00" shows that value, whatever the time is now.
	 */
	private void onLoadFriendRequestListView() {
		mFriendRequestListView.stopRefresh();
		mFriendRequestListView.stopLoadMore();
		mFriendRequestListView.setRefreshTime(preRefreshTime);
		preRefreshTime = createTimeStr(new Date());
		
	}
	/**
	 * Called right after onLoadFriendRequestListView in handleMessage, so the time it shows is the
	 * one that method stamped a moment before.
	 */
	private void onLoadFriendListView() {
		mFriendListView.stopRefresh();
		mFriendListView.stopLoadMore();
		mFriendListView.setRefreshTime(preRefreshTime);
		preRefreshTime = createTimeStr(new Date());
		
	}
	
	//获取好友列表
	private void getFriendItems(int type)
	{
		// Differs from getFriendRequestItems only in isChecked=1 and the cache name, and that name
		// is what the callbacks branch on.
		String mURL  = "http://api-host.example/api/user/get_friends_list?"+StringUtils.strConfig()+
				               "&model=gen"+
				               "&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+
				               "&isChecked=1";
		initWith(mURL,"friendlist.txt", true);
	}
	private void getFriendRequestItems(int type)
	{
		// isChecked=0 together with "friendrequest.txt" sends the reply to the request branch,
		// which posts message 2.
		String mURL  = "http://api-host.example/api/user/get_friends_list?"+StringUtils.strConfig()+
			               "&model=gen"+
			               "&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+
			               "&isChecked=0";
		initWith(mURL, "friendrequest.txt",true);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String createTimeStr(Date date){
		// kk is the 1 to 24 hour field, so 14:05:09 on March 7 gives "03-07 14:05:09", and the
		// midnight hour shows as 24.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd kk:mm:ss");
		return format.format(date);
	}
	
	/*在后台线程发送好友操作请求*/
	private void friendType(final String path){
		// Each action starts its own thread, so initWith is called from that thread rather than
		// the main one.
		new Thread()			
		{
			public void run()
			{
				send(path);
			}
		}.start();
	}
	
	private void send(String url)
	{
		// An empty cache name matches neither list name, which routes the reply to each callback's
		// final branch.
		initWith(url,"", false);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container adds the view itself.
		return inflater.inflate(R.layout.friend_layout, container, false);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// A title passed in the arguments wins; without one the default friend title string is
		// shown.
		if(title_friends != null)
			mTitle.setText(title_friends);
		else
			mTitle.setText(getString(R.string.friend_title));
		
		// The shared left button is reset on every resume into a menu icon that calls
		// MainActivity.toggle.
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}});
		
	}
	
	@Override
	public void onClick(View v) {
		// Switching tabs always refetches the chosen list, even when it was already loaded.
		switch (v.getId()) {
		case R.id.friend_list_btn:
			setSelectedState(friend_list_btn);
			setShowListView(mFriendListView);
			getFriendItems(0);
			break;
		case R.id.friend_request_btn:
			setSelectedState(friend_request_btn);
			setShowListView(mFriendRequestListView);
			getFriendRequestItems(2);
			break;
		}
	}
	
	/**
	 * The selected tab's underline becomes visible and its text black; the other tab's underline
	 * is hidden and its text goes grey.
	 */
	private void setSelectedState(Button btn){
		switch(btn.getId())
		{
		case R.id.friend_list_btn:
			left_line.setVisibility(View.VISIBLE);
			right_line.setVisibility(View.GONE);
			friend_list_btn.setTextColor(Color.BLACK);
			friend_request_btn.setTextColor(Color.GRAY);
			break;
		case R.id.friend_request_btn:
			friend_request_btn.setTextColor(Color.BLACK);
			right_line.setVisibility(View.VISIBLE);
			left_line.setVisibility(View.GONE);
			friend_list_btn.setTextColor(Color.GRAY);
			break;
		}
	}
	
	/**
	 * Both lists are hidden first so exactly one shows, even when listview was already visible.
	 */
	private void setShowListView(ListView listview){
		mFriendListView.setVisibility(View.GONE);
		mFriendRequestListView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void callBackSuccess(JSONObject result, String cache_dir)
	{
		super.callBackSuccess(result, cache_dir);
		// cache_dir is compared with the names getFriendItems and getFriendRequestItems pass to
		// initWith; anything else, such as the empty name from send, counts as an action reply.
		if(cache_dir.equals("friendlist.txt"))
		{
			try {
				// A reply without "friends_list" throws here, leaving the old array and posting
				// nothing.
				mFriendArray = result.getJSONArray("friends_list");
				mH.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(cache_dir.equals("friendrequest.txt"))
		{
			try {
				mFriendRequestArray = result.getJSONArray("friends_list");
				mH.sendEmptyMessage(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// 重新加载好友列表 (在主线程, 列表在回调里更新)
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getFriendItems(2);
				}
			});
		}
	}
	
	
	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		if(cache_dir.equals("friendlist.txt"))
		{
			// On failure the last saved copy on external storage is used, named by mMid: with mMid
			// "12" the file is meetme/cache/data/0/12-friendlist.txt under the storage root.
			// Without that file nothing is posted.
			if(FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+
	    			mMid+"-friendlist.txt")){
	    			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+
	    					mMid+"-friendlist.txt");
	    			JSONObject jsonObject = new JSONObject(); // a corrupt file is taken as one without the list
					try {
						jsonObject = new JSONObject(readString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    			// Cleared first so a file lacking "friends_list" leaves a null array, and an
	    			// adapter built from it shows no rows instead of the previous ones.
	    			mFriendArray = null;
	    			try {
						mFriendArray = jsonObject.getJSONArray("friends_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					mH.sendEmptyMessage(0);
	    		}
		}else if(cache_dir.equals("friendrequest.txt")){
			if(FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+
	    			mMid+"-friendrequest.txt")){
	    			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+
	    					mMid+"-friendrequest.txt");
	    			JSONObject jsonObject = new JSONObject(); // a corrupt file is taken as one without the list
					try {
						jsonObject = new JSONObject(readString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    			mFriendRequestArray = null;
	    			try {
						mFriendRequestArray = jsonObject.getJSONArray("friends_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					mH.sendEmptyMessage(2);
	    		}
		}else{
			// Action failures post message 0, which rebuilds the friend adapter from the current
			// array.
			mH.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 朋友列表
	 */
	public class FriendsAdapter extends BaseAdapter
	{
		TextView nameindex = null;
		NetworkImageView speakerimage = null;
		TextView speakername = null;
		TextView speakercomplay = null;
		TextView speakertitle = null;
		Button   mDelButton = null;
		@Override
		public int getCount() {
			// A null array counts as zero rows, so an adapter installed before data arrives shows
			// an empty list.
			return mFriendArray == null ? 0 : mFriendArray.length();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, but the holder is rebuilt and the views looked up on every
			// call; the tag is written, never read.
			if(convertView == null)
			{
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.friend_item_layout, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.speakerimage = (ImageView)convertView.findViewById(R.id.speakerimage);
			holder.speakername = (TextView)convertView.findViewById(R.id.speakername);
			holder.speakercomplay = (TextView)convertView.findViewById(R.id.speakercomplay);
			holder.speakertitle = (TextView)convertView.findViewById(R.id.speaker_job);
			TextView bottom_line = (TextView)convertView.findViewById(R.id.bottom_line);
			// The row layout is shared with the request list, and its bottom separator is hidden
			// for friends.
			bottom_line.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);

			try {
				holder.speakername.setText(((JSONObject) mFriendArray.get(position)).getString("name"));
				holder.speakercomplay.setText(((JSONObject) mFriendArray.get(position)).getString("companyName"));
				holder.speakertitle.setText(((JSONObject) mFriendArray.get(position)).getString("job"));
				String speakerImgURL = ((JSONObject) mFriendArray.get(position)).getString("avatar");
				// Avatars go through ImageCache with the large avatar as placeholder, while the
				// request list uses AsyncImageLoader.
				imageCache.displayImage(holder.speakerimage, speakerImgURL, R.drawable.avatar_large, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
				
		private class ViewHolder{
			ImageView speakerimage;
			TextView speakername;
			TextView speakercomplay;
			TextView speakertitle;
		}

	}
	
	/*好友请求列表*/
	public class FriendsRequestAdapter extends BaseAdapter
	{
		TextView nameindex = null;
		ImageView speakerimage = null;
		TextView speakername = null;
		TextView speakercomplay = null;
		TextView speakertitle = null;
		Button   mReject,mAgree;
		LinearLayout request_parent = null;
		@Override
		public int getCount() {
			return mFriendRequestArray == null ? 0 : mFriendRequestArray.length();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.friend_item_layout, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.speakerimage = (ImageView)convertView.findViewById(R.id.speakerimage);
			holder.speakername = (TextView)convertView.findViewById(R.id.speakername);
			holder.speakercomplay = (TextView)convertView.findViewById(R.id.speakercomplay);
			holder.speakertitle = (TextView)convertView.findViewById(R.id.speaker_job);
			holder.request_parent = (LinearLayout)convertView.findViewById(R.id.request_parent);
			holder.mReject = (Button)convertView.findViewById(R.id.rejuect);
			holder.mAgree = (Button)convertView.findViewById(R.id.agree);

			convertView.setTag(holder);
			try {
				holder.speakername.setText(((JSONObject) mFriendRequestArray.get(position)).getString("name"));
				// The company line is hidden for requests even though its text is set further
				// down; the accept and reject bar is shown instead.
				holder.speakercomplay.setVisibility(View.GONE);
				holder.request_parent.setVisibility(View.VISIBLE);
				holder.mReject.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							// Reject sends friend_remove for this requester, then refetches the
							// requests at once without waiting for that reply; message 3 redraws
							// with the current array.
							String mPid = ((JSONObject) mFriendRequestArray.get(position)).getString("uid");
							String mURL = "http://api-host.example/api/user/friend_remove?"+
									StringUtils.strConfig()+
									"&model=gen"+
									"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+
									"&touid="+mPid;
							friendType(mURL);
							getFriendRequestItems(2);
							mH.sendEmptyMessage(3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}});
				holder.mAgree.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
							String mPid = ((JSONObject) mFriendRequestArray.get(position)).getString("uid");
							// Accept sends add_friend with the same uid and touid pair, followed
							// by the same refetch and redraw as reject.
							String mURL = "http://api-host.example/api/user/add_friend?"+
									StringUtils.strConfig()+
									"&model=gen"+
									"&uid="+StringUtils.getSharedpreferenceData(getActivity(), "UID")+
									"&touid="+mPid;
							friendType(mURL);
							getFriendRequestItems(2);
							mH.sendEmptyMessage(3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
				
				holder.speakercomplay.setText(((JSONObject) mFriendRequestArray.get(position)).getString("companyName"));
				holder.speakertitle.setText(((JSONObject) mFriendRequestArray.get(position)).getString("job"));
				holder.speakerimage.setTag(((JSONObject) mFriendRequestArray.get(position)).getString("avatar"));
				// The view is tagged with the avatar URL before the loader is asked for a size-96
				// bitmap.
				bmp = imageLoader.loadBitmap(holder.speakerimage, ((JSONObject) mFriendRequestArray.get(position)).getString("avatar"), true,96);
				// A null bitmap shows the event logo placeholder.
				if(bmp==null){
					holder.speakerimage.setImageResource(R.drawable.event_logo_default);
				}else
				{
					try{
						holder.speakerimage.setImageBitmap(bmp);
					}catch(OutOfMemoryError e){
						
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
				
		private class ViewHolder{
			ImageView speakerimage;
			TextView speakername;
			TextView speakercomplay;
			TextView speakertitle;
			LinearLayout request_parent;
			Button mReject,mAgree;
		}

	}
}
