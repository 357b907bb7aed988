/*
 * Shows the signed-in user's friends in a pull-to-refresh list and opens the message screen for a
 * tapped friend. onActivityCreated wires up the list, image loader and listeners, then calls
 * getFriendItems. That method queues a GET request, and on success the handler rebuilds
 * friendsList through initData, stops the refresh indicator through onLoadFriendListView and binds
 * a new FriendsAdapter. friendsList is shared by the click listener and the adapter. The request
 * queue is created on first use and stopped in onDestroy. onResume relies on the title and back
 * button fetched in onActivityCreated.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.privetia.meetme.entity.MyFriendsEntity;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsFragment extends BaseFragment {

	private XListView mFriendListView = null;
	private AsyncImageLoader imageLoader = null;
	private Button mBackButton = null;
	private TextView mTitle = null;
	private FriendsAdapter mAdapter = null;
	/**
	 * Holds the "friends_list" array from the latest successful response.
	 */
	JSONArray mFriendArray = null;
	/**
	 * Time shown as the "last refreshed" label when the next refresh ends; each refresh displays
	 * the stored time and then stores the current one.
	 */
	private String preUpdateStr = "";
	/**
	 * Replaced by a new list on each successful response, and item clicks index into whichever
	 * list is current.
	 */
	private List<MyFriendsEntity> friendsList = null;
	private RequestQueue queue = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Seeded with the creation time so that the first completed load shows when the screen
		// opened.
		preUpdateStr = DateUtil.getDateFormat(new Date());
		mBackButton = getmLeftButton();
		mTitle = getmTitle();

		mFriendListView = (XListView) getActivity().findViewById(
				R.id.friendsListView);
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// Only pull-down refresh is used; the load-more footer is disabled, which is why
		// onLoadMore has no body.
		mFriendListView.setPullLoadEnable(false);
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap before any data has arrived (friendsList still null), or on a position
				// that maps outside the list, throws here and only prints a stack trace.
				try {
					// position - 1 skips the list header
					String mToUID = friendsList.get(position - 1).getUid();
					Bundle mBundle = new Bundle();
					mBundle.putString("name", friendsList.get(position - 1)
							.getSpeakername());
					mBundle.putString("toUid", mToUID);
					mBundle.putString("type", "message");
					((MainActivity) getActivity()).switchFragment(
							"detail.SendMessageFragment", 2,
							"SendMessageFragment", mBundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mFriendListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down re-runs the whole fetch, so the list is replaced rather than
				// appended to.
				getFriendItems();
			}

			@Override
			public void onLoadMore() {

			}
		});

		getFriendItems();
	}

	/**
	 * Called from both the success and the error path so the header and footer animations end
	 * either way. For example, if the fragment opened at 10:00 and a refresh finishes at 10:05,
	 * the label shows 10:00 and 10:05 is stored for the next refresh.
	 */
	private void onLoadFriendListView() {
		mFriendListView.stopRefresh();
		mFriendListView.stopLoadMore();
		mFriendListView.setRefreshTime(preUpdateStr);
		preUpdateStr = DateUtil.getDateFormat(new Date());
	}

	private void getFriendItems() {
		// The query combines the shared config string, the stored "UID" preference and fixed model
		// and isChecked parameters.
		String mURL = "http://events-api.example/api/user/get_friends_list?" + StringUtils.strConfig() + "&"
				+ "model=gen&uid=" + StringUtils.getSharedpreferenceData(getActivity(), "UID") + "&isChecked=1";
		// A single queue is reused across refreshes.
		if (queue == null) {
			queue = Volley.newRequestQueue(getActivity());
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, mURL, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// If the response lacks "friends_list", a JSONException skips the rest
							// of this block, so the previous list and adapter stay on screen.
							mFriendArray = response.getJSONArray("friends_list");
							// initData appends to this field instead of returning a list, so the
							// new list must be in place first.
							friendsList = new ArrayList<MyFriendsEntity>();
							initData(mFriendArray);
							onLoadFriendListView();
							mAdapter = new FriendsAdapter(friendsList);
							mFriendListView.setAdapter(mAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onLoadFriendListView();
					}
				});
		jsonObjectRequest.getCacheEntry();
		queue.add(jsonObjectRequest);

	}

	/**
	 * For each non-null element, copies five values into an entity: name to speakername,
	 * companyName to speakercomplay, job to speakertitle, uid and avatar to speakerimage. A
	 * missing key throws a JSONException that is caught per element, so only that friend is
	 * skipped. Values go through toString, so a numeric uid becomes text and a JSON null becomes
	 * "null".
	 */
	protected void initData(JSONArray arr) {
		for (int i = 0; i < arr.length(); i++) {
			String name;
			String companyName;
			String uid;
			String job;
			String avatar;
			try {
				if (arr.get(i) != null) {
					MyFriendsEntity friend = new MyFriendsEntity();
					name = ((JSONObject) arr.get(i)).get("name").toString();
					companyName = ((JSONObject) arr.get(i)).get("companyName")
							.toString();
					uid = ((JSONObject) arr.get(i)).get("uid").toString();
					job = ((JSONObject) arr.get(i)).get("job").toString();
					avatar = ((JSONObject) arr.get(i)).get("avatar").toString();
					friend.setUid(uid);
					friend.setSpeakercomplay(companyName);
					friend.setSpeakertitle(job);
					friend.setSpeakername(name);
					friend.setSpeakerimage(avatar);
					friendsList.add(friend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_friend_layout, container, false);
	}

	public class FriendsAdapter extends BaseAdapter {

		/**
		 * These fields are reassigned on every getView call and only refer to the row currently
		 * being bound.
		 */
		TextView nameindex = null;
		ImageView speakerimage = null;
		TextView speakername = null;
		TextView speakercomplay = null;
		TextView speakertitle = null;
		private List<MyFriendsEntity> list = null;

		public FriendsAdapter(List<MyFriendsEntity> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only when none is supplied is a new one inflated,
			// and the child views are looked up again either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_friend_item_layout, null);
			}
			nameindex = (TextView) convertView.findViewById(R.id.nameindex);
			speakerimage = (ImageView) convertView
					.findViewById(R.id.speakerimage);
			speakername = (TextView) convertView.findViewById(R.id.speakername);
			speakercomplay = (TextView) convertView
					.findViewById(R.id.speakercomplay);
			speakertitle = (TextView) convertView
					.findViewById(R.id.speakertitle);
			try {
				speakername.setText(list.get(position).getSpeakername());
				speakercomplay.setText(list.get(position).getSpeakercomplay());
				speakertitle.setText(list.get(position).getSpeakertitle());
				// The image view is tagged with the avatar URL before the loader is asked for it.
				// A null result shows the default avatar instead of whatever the recycled row last
				// showed.
				speakerimage.setTag(list.get(position).getSpeakerimage());
				Bitmap bmp = imageLoader.loadBitmap(speakerimage, list.get(
						position).getSpeakerimage(), true, 200);
				if (bmp == null) {
					speakerimage.setImageResource(R.drawable.avatar_large);
				} else {
					speakerimage.setImageBitmap(bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatching, so queued requests are not run after the fragment is
		// destroyed.
		if (queue != null) {
			queue.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The title and button come from BaseFragment and are set again on every resume, so they
		// show this screen's title and back action each time it returns to the front.
		mTitle.setText(getString(R.string.friend_list_title));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity())
						.back();
			}
		});
	}

}
