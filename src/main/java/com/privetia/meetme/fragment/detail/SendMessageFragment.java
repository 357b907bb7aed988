/*
 * Shows one chat conversation between the signed-in user and another user, and lets the user send
 * a text message or delete one with a long press. The conversation request goes through the base
 * class's initWith. The overridden callBackSuccess and callBackFailed hooks fill
 * mMessageDetailArray, either from the result or from a cache file whose name matches the key
 * given to initWith. Both then call updateUI, which rebuilds the ChatMsgEntity list behind the
 * inner adapter. Sending and deleting run blocking HTTP posts on new threads and report back
 * through the handler mH, which on success refetches the conversation with Volley.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.entity.ChatMsgEntity;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息
 */
public class SendMessageFragment extends BaseFragment {

	private Button mBackButton;
	private TextView mTitle;
	private ImageView myFriendButton;
	private ListView mListView;
	private Button mBtnSend;
	private EditText mEditTextContent;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Rows shown by the list; updateUI replaces it with a new list on every refresh rather than
	 * editing it in place.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Raw message objects from the last response or cache read; long-press deletion indexes into
	 * it by list position, so it must stay in the same order as mDataArrays.
	 */
	private JSONArray mMessageDetailArray = null;
	private AsyncImageLoader imageLoader;
	private RelativeLayout nowlayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myFriendButton = getmRightButton();
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		// Keeps the keyboard closed when the chat opens; the keyboard only appears once the user
		// taps the input field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		nowlayout = (RelativeLayout) getActivity()
				.findViewById(R.id.chat_layout);
		mEditTextContent = (EditText) getActivity().findViewById(
				R.id.et_sendmessage);
		mBtnSend = (Button) getActivity().findViewById(R.id.btn_send);
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

		// Tapping the empty chat area closes the keyboard and drops focus from the input field.
		nowlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				mEditTextContent.clearFocus();
			}
		});

		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the trimmed text is non-empty. Clearing
				// the field after a send therefore disables it again through this same watcher.
				String content = s.toString().trim();
				if (content.length() > 0) {
					mBtnSend.setEnabled(true);
					mBtnSend.setBackgroundResource(R.drawable.send_s);
				} else {
					mBtnSend.setEnabled(false);
					mBtnSend.setBackgroundResource(R.drawable.send_n);
				}
			}
		});

		mBtnSend.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!NetUtils.checkNetworkInfo(getActivity())) {
					Toast.makeText(getActivity(), R.string.no_net,
							Toast.LENGTH_SHORT).show();
				} else {
					// Disabled straight away so a second tap can't start a duplicate post while
					// the worker thread runs; a later text change is what enables it again.
					mBtnSend.setEnabled(false);
					String mMessageStr = mEditTextContent.getText().toString();
					if (mMessageStr != null
							&& !mMessageStr.trim().equals("")) {
						String mUID = StringUtils.getSharedpreferenceData(
								getActivity(), "UID");
						// The post runs on a new thread because sendMessage blocks on the network;
						// its outcome comes back as a handler message.
						createMessage(mUID, mToUID, mMessageStr);
						hideKeyBoard();
					} else {
						// A whitespace-only message is not sent; the field shows an error in a
						// black span instead.
						String estring = getString(R.string.not_empty);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								estring);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								Color.BLACK);
						ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
						mEditTextContent.setError(ssbuilder);
					}
				}
			}
		});

		// Must run after the views above are bound, because its results end up in updateUI, which
		// uses mListView.
		getMessageItemDetail();
	}

	/**
	 * Filled from the fragment arguments in getMessageItemDetail; onResume and the cache hooks
	 * read them, so they are empty strings until that call.
	 */
	String type = "";
	String mToUID = "";
	String mPlId = "";
	String name = "";
	String mFromUID = "";

	private void getMessageItemDetail() {
		if (getActivity() != null) {
			Bundle mBundle = getArguments();
			// The bundle is used without a null check, so the fragment expects arguments to be
			// set.
			mToUID = mBundle.getString("toUid");
			mPlId = mBundle.getString("plid");
			type = mBundle.getString("type");
			name = mBundle.getString("name");
			mFromUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
			String mURL = "http://api.chat.example/api/user/get_message_detail?"
					+ StringUtils.strConfig() + "&model=gen&from=" + mFromUID
					+ "&to=" + mToUID + "&plid=" + mPlId;
			// The cache key joins sender id, receiver id and a fixed suffix with hyphens.
			// callBackFailed builds the same name to find the stored copy, so the two must stay in
			// step.
			initWith(mURL, mFromUID + "-" + mToUID + "-" + "chatlist.txt", true);
		}
	}

	/**
	 * Refresh path used after a successful send or delete. It fetches the same message-detail
	 * query directly with Volley, bypassing initWith. Errors are ignored, so a failed refresh
	 * leaves the old list on screen.
	 */
	private void getMessageDetail() {
		String mURL = "http://api.chat.example/api/user/get_message_detail?"
				+ StringUtils.strConfig() + "&model=gen&from=" + mFromUID
				+ "&to=" + mToUID + "&plid=" + mPlId;
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				mURL, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Cleared first so that, if the msg_detail key is missing, the
							// exception leaves the array null and updateUI returns without
							// drawing.
							mMessageDetailArray = null;
							mMessageDetailArray = response
									.getJSONArray("msg_detail");
							updateUI();
							// After drawing the fresh data it also re-reads the arguments and
							// calls initWith again with the same cache key.
							getMessageItemDetail();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		jsonObjectRequest.getCacheEntry();
		queue.add(jsonObjectRequest);
	}

	@SuppressLint("SimpleDateFormat")
	private void updateUI() {
		// Returns early when there is no data or the fragment is detached, since getActivity is
		// needed for the adapter and for the user id lookup.
		if (mMessageDetailArray == null || getActivity() == null) {
			return;
		}
		mDataArrays = new ArrayList<ChatMsgEntity>();
		for (int i = 0; i < mMessageDetailArray.length(); i++) {
			ChatMsgEntity mEntity = new ChatMsgEntity();
			try {
				if (mEntity != null) {
					// A message counts as the current user's own when from_uid equals the stored
					// UID. That sets msgType true, which the adapter shows on the right.
					String mSenderUid = ((JSONObject) mMessageDetailArray.get(i))
							.getString("from_uid");
					if (mSenderUid != null
							&& mSenderUid.equals(StringUtils
									.getSharedpreferenceData(getActivity(),
											"UID"))) {
						mEntity.setMsgType(true);
					} else {
						mEntity.setMsgType(false);
					}
					String dateStr = ((JSONObject) mMessageDetailArray.get(i))
							.getString("send_time");
					// The server time uses the pattern yyyyMMdd HH:mm:ss and is shown as
					// yyyy-MM-dd HH:mm:ss. If parsing fails the entity keeps no date, but the row
					// is still added.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMdd HH:mm:ss");
					try {
						Date date = format.parse(dateStr);
						SimpleDateFormat format1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						dateStr = format1.format(date);
						mEntity.setDate(dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mEntity.setName(((JSONObject) mMessageDetailArray.get(i))
							.getString("from_name"));
					mEntity.setText(((JSONObject) mMessageDetailArray.get(i))
							.getString("message"));
					mEntity.setAvatarPath(((JSONObject) mMessageDetailArray
							.get(i)).getString("avatar"));
					mDataArrays.add(mEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new adapter is set each time instead of calling notifyDataSetChanged, because
		// mDataArrays is a new list object.
		mAdapter = new ChatMsgViewAdapter(getActivity(), mDataArrays);
		mListView.setAdapter(mAdapter);
		if (mDataArrays != null) {
			// Scrolls to the newest message, which the code treats as the last element in server
			// order.
			mListView.setSelection(mDataArrays.size() - 1);
		}
	}

	private void createMessage(final String uid, final String toUid, final String message) {
		new Thread() {
			public void run() {
				sendMessage(uid, toUid, message);
			}
		}.start();
	}

	/**
	 * Posts the sender id, receiver id and text as a UTF-8 form and reads the whole body into one
	 * string. A network or read exception leaves result null. Handler codes: 0 when ems_code is
	 * the integer 200; otherwise 2, with ems_msg kept in emsMessage for showMsgTips. A null or
	 * unparseable body also gives 2, with emsMessage unchanged.
	 */
	private void sendMessage(String uid, String toUid, String message) {
		String mURL = "http://api.chat.example/api/user/send_message?"
				+ StringUtils.strConfig();
		String result = null;
		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			request.setURI(new URI(mURL));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("msgfromid", uid));
			nameValuePairs.add(new BasicNameValuePair("msgtoid", toUid));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8);
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				int mResCode = mObject.getInt("ems_code");
				if (mResCode == 200) {
					mH.sendEmptyMessage(0);
				} else {
					emsMessage = mObject.getString("ems_msg");
					mH.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mH.sendEmptyMessage(2);
			}
		} else {
			mH.sendEmptyMessage(2);
		}
	}

	/**
	 * Written on the send thread and read on the handler thread in showMsgTips; it holds the last
	 * server error text.
	 */
	private String emsMessage = "";
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached, and then views and resources
			// must not be touched.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Clearing the field fires the text watcher, which disables the send button until
				// new text is typed.
				mEditTextContent.setText("");
				getMessageDetail();
				break;
			case 1:
				getMessageDetail();
				// Tells the current adapter to redraw now; the Volley response in getMessageDetail
				// installs a new adapter later.
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				showMsgTips();
				break;
			case 3:
				StringUtils.showToast(getActivity(),
						getResources().getString(R.string.delete_failed),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chat_layout, container, false);
	}

	/**
	 * Two view types keep recycled rows separate: messages from the current user use the
	 * right-hand layout and type 0, others the left-hand layout and type 1.
	 */
	public class ChatMsgViewAdapter extends BaseAdapter {

		public static final int IMVT_COM_MSG = 0;
		public static final int IMVT_TO_MSG = 1;

		private List<ChatMsgEntity> coll;

		private LayoutInflater mInflater;

		public ChatMsgViewAdapter() {

		}

		public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
			coll = list;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return coll.size();
		}

		public Object getItem(int position) {
			return coll.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			ChatMsgEntity entity = coll.get(position);

			if (entity.getMsgType()) {
				return IMVT_COM_MSG;
			} else {
				return IMVT_TO_MSG;
			}

		}

		public int getViewTypeCount() {
			// Must match the number of distinct values getItemViewType returns, or a recycled view
			// of the wrong layout could be passed back in.
			return 2;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChatMsgEntity entity = coll.get(position);
			boolean isComMsg = entity.getMsgType();

			ViewHolder viewHolder = null;
			if (isComMsg) {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
					viewHolder = new ViewHolder();
					viewHolder.tvSendTime = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					viewHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					viewHolder.mImage = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					convertView.setTag(viewHolder);
				} else {
					// Reuse is safe because getViewTypeCount and getItemViewType make the list
					// hand back only a view inflated for the same side.
					viewHolder = (ViewHolder) convertView.getTag();
				}
			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
					viewHolder = new ViewHolder();
					viewHolder.tvSendTime = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					viewHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					viewHolder.mImage = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}

			viewHolder.tvSendTime.setText(entity.getDate());
			viewHolder.tvContent.setText(entity.getText());
			// The avatar path is stored as the image's tag before loading, so the async loader can
			// tie a later bitmap to this row.
			viewHolder.mImage.setTag(entity.getAvatarPath());
			Bitmap bmp = imageLoader.loadBitmap(viewHolder.mImage,
					entity.getAvatarPath(), true, 200);
			// When the bitmap is not yet available the default head is shown.
			if (bmp == null) {
				viewHolder.mImage.setImageResource(R.drawable.head_default);
			} else {
				viewHolder.mImage.setImageBitmap(bmp);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyBoard();
					mEditTextContent.clearFocus();
				}
			});
			viewHolder.tvContent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					showMsgMenu(position);
					return false;
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tvSendTime;
			public TextView tvUserName;
			public TextView tvContent;
			public ImageView mImage;
			public boolean isComMsg = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// Long names are cut to 12 characters plus an ellipsis; for example a 15-character name
		// becomes its first 12 characters followed by "...".
		if (name != null && name.length() > 12) {
			name = name.substring(0, 12)
					+ "...";
		}
		mTitle.setText(name);
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					hideKeyBoard();
					((MainActivity) getActivity()).back();
				}
			}
		});
		// Relies on getMessageItemDetail having already set type from the arguments during
		// onActivityCreated. For any other type the visibility is left as it was.
		if (type.equals("message")) {
			myFriendButton.setVisibility(View.VISIBLE);
		}
		myFriendButton.setBackgroundResource(R.drawable.icon_login);
		myFriendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the friend detail screen with the other user's id under friendUrl, the
				// current user's id under selfid and the possibly shortened name.
				Bundle mBundle = new Bundle();
				mBundle.putString("type", "message");
				mBundle.putString("friendUrl", mToUID);
				mBundle.putString("selfid", StringUtils.getSharedpreferenceData(
						getActivity(), "UID"));
				mBundle.putString("name", name);
				((MainActivity) getActivity()).switchFragment(
						"detail.FriendDetailFragment", 2,
						"detail.FriendDetailFragment", mBundle);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	private void showMsgTips() {
		// Both branches clear the input. With no server text the generic failure string shows
		// briefly; otherwise the server's own message shows for longer.
		if (emsMessage == null || emsMessage.equals("")) {
			mEditTextContent.setText("");
			StringUtils.showToast(getActivity(), R.string.sendmsg_failed,
					Toast.LENGTH_SHORT);
		} else {
			mEditTextContent.setText("");
			StringUtils.showToast(getActivity(), emsMessage,
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Asks for confirmation before deleting. The message id is read from mMessageDetailArray at
	 * the row's position, and the delete post then runs on a new thread.
	 */
	private void showMsgMenu(final int position) {
		new AlertDialog(getActivity())
				.builder()
				.setMsg(getString(R.string.are_you_sure_del_msg))
				.setPositiveButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									final String mMsgId = ((JSONObject) mMessageDetailArray
											.get(position)).getString("id");
									new Thread() {
										public void run() {
											gotoDeleteMessage(mMsgId);
										}
									}.start();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(getString(R.string.no),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
	}

	/**
	 * Posts the user id and message id to the delete endpoint, without naming a charset for the
	 * form. Only when ems_code is the string 200 and ems_msg is exactly OK does it post code 1 to
	 * refresh. Any other reply or failure posts nothing, so the list stays as it was.
	 */
	private void gotoDeleteMessage(String mMsgId) {
		String UID = StringUtils.getSharedpreferenceData(getActivity(),
				"UID");
		String result = null;
		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			request.setURI(new URI("http://api.chat.example/api/user/delete_message?"
					+ StringUtils.strConfig() + "&model=gen"));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", UID));
			nameValuePairs.add(new BasicNameValuePair("msgId", mMsgId));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs);
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (result != null) {
			try {
				JSONObject mObject = new JSONObject(result);
				String mResCode = mObject.getString("ems_code");
				if (mResCode.equals("200")) {
					String mResType = mObject.getString("ems_msg");
					if (mResType.equals("OK")) {
						mH.sendEmptyMessage(1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		mMessageDetailArray = null;
		try {
			mMessageDetailArray = result.getJSONArray("msg_detail");
			updateUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// Failure hook: falls back to the file under the external storage cache folder named with
		// the same key passed to initWith; if that file is absent nothing changes on screen.
		if (FileUtils.isFile(Environment.getExternalStorageDirectory()
				+ "/meetme/cache/data/0/" + mFromUID + "-" + mToUID + "-"
				+ "chatlist.txt")) {
			String readString = FileUtils.readSDFile(Environment
					.getExternalStorageDirectory()
					+ "/meetme/cache/data/0/"
					+ mFromUID
					+ "-"
					+ mToUID + "-" + "chatlist.txt");
			JSONObject jsonObject = new JSONObject(); // a corrupt file is taken as one without the list
			try {
				jsonObject = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reset before the read so that a missing list ends as null, which updateUI treats as
			// nothing to draw.
			mMessageDetailArray = null;
			try {
				mMessageDetailArray = jsonObject.getJSONArray("msg_detail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateUI();
		}
	};
}
