/*
 * Shows the signed-in user's list of message conversations and lets them open or delete one.
 * getMessageItems builds the list URL and passes it to the base class's initWith with a per-user
 * cache file name. The result comes back through callBackSuccess, or through callBackFailed, which
 * falls back to that cache file on external storage. Both callbacks store mMessageArray, which the
 * adapter and the click handlers read, then rebuild the adapter through update and close the
 * refresh indicator through onLoad. A confirmed long press posts a delete request on a worker
 * thread, and on success reloads the list on the UI thread.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表类
 */
public class MessagesFragment extends BaseFragment {
	// 中间标题
	private TextView mTitle;

	// 左操作按钮
	private Button mBackButton;

	// 右操作按钮
	private ImageView mSendButton;

	// 选择适配器
	private MessagesAdapter mAdapter = null;

	/**
	 * Row 0 is not a message, so the click handlers read index position - 1 while the adapter
	 * reads index position.
	 */
	private XListView mListView; // 消息列表

	private EditText mSearchStr;

	private AsyncImageLoader imageLoader; // 异步下载类

	/**
	 * Holds the time of the previous completed load, which onLoad shows as the refresh time before
	 * replacing it with the current time.
	 */
	private String preUpdateTime;

	/**
	 * Set from the "titleName" argument; when null, onResume shows the default message title
	 * string.
	 */
	private String title_message = null;

	private String event_type = null;

	public MessagesFragment() {
	}

	/**
	 * kk is the 1-24 hour field, so 00:05:09 on 14 March is formatted as "03-14 24:05:09".
	 */
	@SuppressLint("SimpleDateFormat") public String createTimeStr(Date date) {
		SimpleDateFormat dataFormat = new SimpleDateFormat("MM-dd kk:mm:ss");
		return dataFormat.format(date);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are optional; with none, both fields stay null.
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			event_type = mBundle.getString("type");
			title_message = mBundle.getString("titleName");
		}
		// 初始化图片缓存
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		// The adapter's getView uses this loader for avatars.
		imageLoader = new AsyncImageLoader(getActivity(), cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// 初始化操作按钮
		mBackButton = getmLeftButton();
		mSendButton = getmRightButton();
		mTitle = getmTitle();
		// Gives the first refresh label a value before any load has finished.
		preUpdateTime = createTimeStr(new Date());
		mListView = (XListView) getActivity().findViewById(R.id.messageListView);
		// Starts the first load; the list fills when a callback arrives.
		getMessageItems();
		// The whole list arrives in one response, so pull-up loading is off and onLoadMore does
		// nothing.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override public void onRefresh() {
				getMessageItems();
			}

			@Override public void onLoadMore() {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle mBundle = new Bundle();
				try {
					// Tapping the first message gives position 1, which reads index 0. The
					// conversation's plid, the other user's uid and their name are passed on to
					// SendMessageFragment.
					mBundle.putString("plid", ((JSONObject) mMessageArray.get(position - 1)).getString("plid"));
					mBundle.putString("toUid", ((JSONObject) mMessageArray.get(position - 1)).getString("uid"));
					mBundle.putString("type", "message");
					mBundle.putString("name", ((JSONObject) mMessageArray.get(position - 1)).getString("name"));
					((MainActivity) getActivity()).switchFragment("detail.SendMessageFragment", 2, "SendMessageFragment", mBundle);
				} catch (JSONException e) {
					// When a field is missing, the error is printed and no navigation happens.
					e.printStackTrace();
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Pull refresh is turned off while the dialog is open, so a reload cannot replace
				// mMessageArray before the confirmed position is read. Either button turns it back
				// on.
				mListView.setPullRefreshEnable(false);
				new AlertDialog(getActivity()).builder().setMsg(getString(R.string.are_you_sure_del_msg)).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override public void onClick(View v) {
						try {
							// The delete request is keyed by the other user's uid, not by the
							// conversation's plid.
							String mPid = ((JSONObject) mMessageArray.get(position - 1)).getString("uid");
							Log.i("mPid", mPid);
							del(mPid);
							mListView.setPullRefreshEnable(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
					@Override public void onClick(View v) {
						mListView.setPullRefreshEnable(true);
					}
				}).show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * The HTTP call runs off the main thread; any exception is only printed.
	 */
	private void del(final String uid) {
		new Thread() {
			public void run() {
				try {
					gotoDeleteMessage(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. It posts msgfromid (the stored UID) and msgtoid (the given uid)
	 * as a form body, then reads the whole reply as text.
	 */
	private void gotoDeleteMessage(String uid) {
		BufferedReader reader = null;
		HttpResponse response = null;
		String mResStr = null;
		String UID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		// 发送POST请求
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost();
			httpPost.setURI(new URI("http://api.service.example/api/user/delete_user_message?" + StringUtils.strConfig() + "&model=gen"));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("msgfromid", UID));
			nameValuePairs.add(new BasicNameValuePair("msgtoid", uid));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(entity);
			response = httpClient.execute(httpPost);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			// Lines are joined with no separator, which does not change the meaning of a JSON
			// reply.
			for (String line = null; (line = reader.readLine()) != null;) {
				strBuffer.append(line);
			}
			mResStr = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// The list is reloaded only when ems_code is "200" and ems_msg is "OK"; any other reply
		// leaves the shown list as it is.
		try {
			JSONObject mObject = new JSONObject(mResStr);
			String mResCode = mObject.getString("ems_code");
			if (mResCode.equals("200")) {
				String mResType = mObject.getString("ems_msg");
				if (mResType.equals("OK"))
					// 重新加载数据 (在主线程, 列表在回调里更新)
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							getMessageItems();
						}
					});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getMessageItems() {
		String mURL = "http://api.service.example/api/user/get_message_list?" + StringUtils.strConfig() + "&model=gen&uid=" + StringUtils.getSharedpreferenceData(getActivity(), "UID");
		// The cache name "<UID>-messagelist.txt" is the same file name callBackFailed looks for
		// under /meetme/cache/data/0/.
		this.initWith(mURL, StringUtils.getSharedpreferenceData(getActivity(), "UID") + "-" + "messagelist.txt", true);
	}

	/**
	 * Null means there is no data, and the adapter then reports zero rows. Each callback replaces
	 * this array as a whole.
	 */
	JSONArray mMessageArray = null;

	private void update() {
		// Skips only when there is neither data nor an adapter yet, or when the fragment is
		// detached. So a failed reload after a successful one still installs an empty adapter.
		if ((mMessageArray == null && mAdapter == null) || (getActivity() == null)) {
			return;
		}
		// A fresh adapter is set on every update instead of notifying the old one.
		mAdapter = new MessagesAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 适配器
	 * 
	 * 
	 */
	public class MessagesAdapter extends BaseAdapter {
		TextView mPName = null;
		TextView mContent = null;
		TextView mTime = null;
		TextView mess_del = null;
		RelativeLayout relative1;

		@Override public int getCount() {
			// A null array shows as an empty list, not an exception.
			return mMessageArray == null ? 0 : mMessageArray.length();
		}

		/**
		 * Returns null when the index cannot be read as a JSONObject.
		 */
		@Override public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = (JSONObject) mMessageArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_item_layout, null);
			}
			// The row's views are looked up again on every call, even when convertView is reused.
			ViewHolder holder = new ViewHolder();
			holder.mPName = (TextView) convertView.findViewById(R.id.pName);
			holder.mContent = (TextView) convertView.findViewById(R.id.messageConten);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mPImage = (ImageView) convertView.findViewById(R.id.pImage);
			convertView.setTag(holder);
			String mImgURL = null;
			try {
				// A missing avatar leaves mImgURL null, and the default avatar is shown below.
				mImgURL = ((JSONObject) mMessageArray.get(position)).getString("avatar");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 生成图片名字
			String mImageName = null;
			if (mImgURL != null && !mImgURL.equals("")) {
				// Takes the last path segment and then cuts it at the first dot, so
				// ".../img/abc.def.jpg" gives "abc.def.jpg" and then "abc".
				mImageName = mImgURL.split("/")[mImgURL.split("/").length - 1];
			}
			if (mImageName != null && mImageName.indexOf(".") >= 0) {
				mImageName = mImageName.substring(0, mImageName.indexOf("."));
			}
			// 设置char串
			try {
				holder.mPName.setText(((JSONObject) mMessageArray.get(position)).getString("name"));
				holder.mTime.setText(DateUtil.dateStrFormat(((JSONObject) mMessageArray.get(position)).getString("send_time"), true));
				holder.mContent.setText(((JSONObject) mMessageArray.get(position)).getString("message"));
				holder.mTime.setTextColor(Color.rgb(64, 64, 64));
				holder.mContent.setTextColor(Color.rgb(64, 64, 64));
				// 加载小图片
				holder.mPImage.setTag(mImgURL);
				// loadBitmap returns a bitmap or null; on null, the avatar_large drawable is shown
				// instead.
				Bitmap bmp = imageLoader.loadBitmap(holder.mPImage, mImgURL, true, 200);
				if (bmp == null) {
					holder.mPImage.setImageResource(R.drawable.avatar_large);
				} else {
					holder.mPImage.setImageBitmap(bmp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mPName;
			TextView mContent;
			ImageView mPImage;
			TextView mTime;
		}
	}

	/**
	 * Stops both indicators and shows the previous load time, then records now for the next
	 * refresh. For example, a fragment created at 10:00 shows "10:00" after its first load.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(preUpdateTime);
		preUpdateTime = createTimeStr(new Date());
	}

	/**
	 * onActivityCreated finds its views through the activity, so it relies on this layout already
	 * being attached.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_layout, container, false);
	}

	@Override public void onPause() {
		super.onPause();
		// Page tracking is paired with onPageStart in onResume under the same "MainScreen" name.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// Reads mTitle and the buttons that onActivityCreated looked up, so it relies on that
		// method having run first.
		if (title_message != null) {
			mTitle.setText(title_message);
		} else {
			mTitle.setText(getString(R.string.message_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guards against a click that arrives after the fragment has been detached.
				if (getActivity() != null) {
					((MainActivity) getActivity()).toggle();
				}
			}
		});
		mSendButton.setVisibility(View.VISIBLE);
		mSendButton.setBackgroundResource(R.drawable.meetme_myfriend_icon);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				((MainActivity) getActivity()).switchFragment("detail.MyFriendsFragment", 2, "MyFriendsFragment", null);
			}
		});
		mSearchStr = (EditText) getActivity().findViewById(R.id.search_message);
		mSearchStr.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void afterTextChanged(Editable s) {
			}
		});
	}

	// 请求完毕之后的回调
	@Override public void callBackSuccess(JSONObject result, String cache) {
		super.callBackSuccess(result, cache);
		// The array is cleared first. If msg_list is missing, update still runs with null, which
		// empties a list already shown. onLoad runs only on the success path.
		mMessageArray = null;
		try {
			mMessageArray = result.getJSONArray("msg_list");
			update();
			onLoad();
		} catch (JSONException e) {
			e.printStackTrace();
			update();
		}
	}

	// 请求失败的回调
	@Override public void callBackFailed(String cache) {
		super.callBackFailed(cache);
		// When detached, uid stays "" and the cache path becomes "-messagelist.txt".
		String uid = "";
		if (getActivity() != null) {
			uid = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		}
		if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + uid + "-messagelist.txt")) {
			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + uid + "-messagelist.txt");
			JSONObject jsonObject = new JSONObject(); // a corrupt file is taken as one without the list
			try {
				jsonObject = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the cached JSON has no msg_list, the array stays null and update shows an empty
			// list, provided an adapter already exists.
			mMessageArray = null;
			try {
				mMessageArray = jsonObject.getJSONArray("msg_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			update();
		}
		// Runs whether or not a cache file was found, so the refresh indicator always stops.
		onLoad();
	}
}
