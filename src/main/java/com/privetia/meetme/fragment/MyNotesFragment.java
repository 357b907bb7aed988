/*
 * Shows a list of people fetched from the server and opens a message screen for the one tapped.
 * onActivityCreated creates the image loader, the list and its listeners, then calls
 * getFriendItems. That method sends a Volley GET carrying the stored UID. Its success callback
 * stores the "friends_list" array in mFriendArray and attaches a new NotesAdapter, which draws
 * each row from that array. Pull-to-refresh sends the same request again, and load-more is
 * switched off. onResume runs after onActivityCreated; it sets the title and makes the left button
 * toggle the menu.
 */
package com.privetia.meetme.fragment;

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
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesFragment extends BaseFragment {
	private Button mBackButton;
	private TextView mTitle;
	private XListView mFriendListView;
	private AsyncImageLoader imageLoader;
	private NotesAdapter mAdapter = null;
	/**
	 * The click listener and the adapter both read this array. Only the success callback replaces
	 * it, and it creates the adapter after doing so, so getCount never sees it null once an
	 * adapter is set.
	 */
	JSONArray mFriendArray = null;
	private String title_myNote = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This must run before any adapter is set, because getView uses imageLoader.
		initViews();

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_myNote = mBundle.getString("titleName");
		}

		mBackButton = getmLeftButton();
		mTitle = getmTitle();

		mFriendListView = (XListView) getActivity().findViewById(
				R.id.friendsListView);
		mFriendListView.setDividerHeight(0);
		// Only pull-to-refresh is offered, and onLoadMore is left empty.
		mFriendListView.setPullLoadEnable(false);

		mFriendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Example: tapping the first row gives position 1, which reads index 0.
						// The uid found there is passed to SendMessageFragment as toUid.
						try {
							// position is offset by the list header
							String mToUID = ((JSONObject) mFriendArray
									.get(position - 1)).getString("uid");
							Bundle mBundle = new Bundle();
							mBundle.putString("toUid", mToUID);
							((MainActivity) getActivity()).switchFragment(
									"detail.SendMessageFragment", 1,
									"SendMessageFragment", mBundle);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

		mFriendListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getFriendItems();

			}

			@Override
			public void onLoadMore() {

			}

		});

		getFriendItems();

	}

	private void initViews() {
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	private void onLoadFriendListView() {
		// Ends both the header and footer spinners. Both Volley callbacks call this so the list
		// does not stay in its refreshing state.
		mFriendListView.stopRefresh();
		mFriendListView.stopLoadMore();
	}

	private void getFriendItems() {
		// The query carries the shared config string, the UID saved in shared preferences, and
		// isChecked=1.
		String mURL = "http://events.example/api/user/get_friends_list?" + StringUtils.strConfig()
				+ "&model=gen" + "&uid="
				+ StringUtils.getSharedpreferenceData(getActivity(), "UID")+"&isChecked=1";
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mURL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// If the response has no friends_list, the exception skips the rest of
							// this block. The spinner keeps running, and the old array and adapter
							// stay in place.
							mFriendArray = response
									.getJSONArray("friends_list");
							onLoadFriendListView();
							// A fresh adapter is built on every response instead of notifying the
							// old one.
							mAdapter = new NotesAdapter();
							mFriendListView.setAdapter(mAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						onLoadFriendListView();
					}
				});
		jsonObjectRequest.getCacheEntry();
		queue.add(jsonObjectRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_friend_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		// The "titleName" argument, read in onActivityCreated, wins over the default note title.
		if (title_myNote != null) {
			mTitle.setText(title_myNote);
		} else {
			mTitle.setText(getString(R.string.note_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
	}

	/**
	 * Binds one row per entry of mFriendArray. The view fields are reassigned on every getView
	 * call, so they only hold the widgets of the last row bound.
	 */
	public class NotesAdapter extends BaseAdapter {
		TextView nameindex = null;
		ImageView speakerimage = null;
		TextView speakername = null;
		TextView speakercomplay = null;
		TextView speakertitle = null;

		@Override
		public int getCount() {
			return mFriendArray.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every widget below is rebound for the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_friend_item_layout, null);
			}
			nameindex = (TextView) convertView.findViewById(R.id.nameindex);
			speakerimage = (ImageView) convertView
					.findViewById(R.id.speakerimage);
			speakername = (TextView) convertView
					.findViewById(R.id.speakername);
			speakercomplay = (TextView) convertView
					.findViewById(R.id.speakercomplay);
			speakertitle = (TextView) convertView
					.findViewById(R.id.speakertitle);
			try {
				speakername.setText(((JSONObject) mFriendArray.get(position))
						.getString("name"));
				speakercomplay.setText(((JSONObject) mFriendArray.get(position))
						.getString("companyName"));
				speakertitle.setText(((JSONObject) mFriendArray.get(position))
						.getString("job"));
				String url = ((JSONObject) mFriendArray.get(position))
						.getString("avatar");
				// Tags the image view, which may be recycled, with this row's avatar URL before
				// the loader is called.
				speakerimage.setTag(url);

				Bitmap bmp = imageLoader.loadBitmap(speakerimage, url, true,
						200);
				// When loadBitmap returns null, the default head image is shown instead.
				if (null == bmp) {
					speakerimage.setImageResource(R.drawable.head_default);
				} else {
					speakerimage.setImageBitmap(bmp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
