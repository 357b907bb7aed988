/*
 * Shows the discussion posts of the current event in a pull-to-refresh list and lets the user
 * open, write or delete posts. getDiscussionList builds the request URL and hands it to
 * BaseFragment's initWith; callBackSuccess, or callBackFailed reading the SD-card cache file, puts
 * the "comment_list" array into mDisscussionArray and updateData wraps it in a new
 * DiscussionAdapter. Row taps copy the post's fields into a Bundle for the detail fragment. A
 * successful delete in the adapter sets index and sends message 0 to mHandler, which requests the
 * list again.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.privetia.meetme.activity.CommentActivity;
import com.privetia.meetme.activity.LoginActivity;
import com.privetia.meetme.discussion.face.FaceConversionUtil;
import com.privetia.meetme.discussion.picture.Bimp;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.ScreenUtil;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.privetia.meetme.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionFragment extends BaseFragment {
	private TextView mTitle;
	private Button mBackButton;

	private XListView mListView;
	/**
	 * Replaced as a whole on every load; the adapter keeps its own reference to the array it was
	 * built with, while the row click listener reads this field.
	 */
	JSONArray mDisscussionArray = null;
	private ImageCache imageCache;

	/**
	 * Starts empty, so the first refresh header shows no time; onLoad then stores the current time
	 * for the next load to show.
	 */
	private String mPreUpdateTime = "";
	private ImageView mAddCommentButton;
	public static final int REQUEST_CODE = 0x0000;
	public static final int RESULT_CODE = 0x0001;
	Set<String> mTitleSet = null;
	Map<String, ArrayList<String>> mMap = null;

	private DiscussionAdapter mAdapter = null;

	private String mMid;

	private String title_discussion = null;

	Bitmap bmp = null;

	/**
	 * Text size passed to the emoji conversion in ThumbnailTask, chosen from the screen height in
	 * onActivityCreated.
	 */
	private int scrrenHight = 0;
	private int emojiSize = 80;

	/**
	 * Position of the most recently deleted row, set by deleteComment and used by mHandler to
	 * scroll back there; -1 until a delete succeeds.
	 */
	private int index = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this.getActivity() != null) {
			// Only set when the fragment is attached; the adapter later calls displayImage on this
			// cache for every row.
			imageCache = ImageCache.getInstance(this.getActivity());
			// 帖子图片用的 ImageLoader 要先配置才能用
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		}

		scrrenHight = ScreenUtil.getHeight(getActivity(), 1.0);
		Log.e("screen_debug", "scrrenHight====" + scrrenHight);
		// For example, a height of 1920 gives emojis of size 150 and a height of 1280 gives 80.
		if (scrrenHight != 0 && scrrenHight > 1700) {
			emojiSize = 150;
		} else {
			emojiSize = 80;
		}

		mFaceConversionUtil = FaceConversionUtil.getInstace();
		initViews();

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_discussion = mBundle.getString("titleName");
			String refresh = mBundle.getString("refresh");
			// With refresh "0" the list is requested here and again unconditionally further down,
			// so two loads start.
			if (refresh != null && refresh.equals("0")) {
				getDiscussionList(true, 1);
			}
		}

		// The event id also names the cache file that callBackFailed reads.
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		mBackButton = getmLeftButton();
		mAddCommentButton = getmRightButton();
		mTitle = getmTitle();
		// Looked up through the activity, which works because onCreateView has already attached
		// the fragment's layout by this point.
		mListView = (XListView) this.getActivity().findViewById(R.id.discussionListView);
		getDiscussionList(false, 0);
		// Pull-up loading is off, so onLoadMore only stops the indicators.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getDiscussionList(true, 1);
			}

			@Override
			public void onLoadMore() {
				onLoad();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					Bundle mBundleData = new Bundle();
					// The code treats position 0 as the list header, so tapping the first post
					// gives position 1 and reads array index 0. A missing key throws
					// JSONException, which is only logged, and no navigation happens.
					mBundleData.putString("parentId", ((JSONObject) mDisscussionArray.get(position - 1)).getString("id"));
					mBundleData.putString("commentType", "0");
					mBundleData.putString("uid", ((JSONObject) mDisscussionArray.get(position - 1)).getString("uid"));
					mBundleData.putString("uname",
							((JSONObject) mDisscussionArray.get(position - 1)).getString(getString(R.string.key_contentName)));
					mBundleData.putString("user_avatar", ((JSONObject) mDisscussionArray.get(position - 1)).getString("avatar"));
					mBundleData.putString("publish_time", ((JSONObject) mDisscussionArray.get(position - 1)).getString("publish_time"));
					mBundleData.putString("content", ((JSONObject) mDisscussionArray.get(position - 1)).getString("comment"));
					mBundleData.putString("comment_count", ((JSONObject) mDisscussionArray.get(position - 1)).getString("comment_count"));
					mBundleData.putString("view_count", ((JSONObject) mDisscussionArray.get(position - 1)).getString("view_count"));
					mBundleData.putString("comment_pic", ((JSONObject) mDisscussionArray.get(position - 1)).getString("commentpic"));
					((MainActivity) getActivity()).switchFragment("detail.DiscussionDetailFragment", 2, "DiscussionDetailFragment", mBundleData);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	FaceConversionUtil mFaceConversionUtil;

	private void initViews() {
		// Clears the "isFresh" flag so onResume does not reload until something sets it to "true"
		// again.
		StringUtils.setSharedpreferenceData(getActivity(), "isFresh", "false");
	}

	private void getDiscussionList(boolean isRefresh, int type) {
		// Always asks for page 1 with parentId=0 and commentType=0, the same values the long-press
		// handler passes when adding a new post.
		String mUrl = "http://server.example/api/comment/get_comments_list?" + StringUtils.strConfig() + "&model=gen&" + "commentType=0&parentId=0&" + "mid="
				+ StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&page=1";
		// The cache name "discuss.txt" matches the mMid + "-discuss.txt" file that callBackFailed
		// reads back.
		initWith(mUrl, "discuss.txt", true);
	}

	private void updateData() {
		// A new adapter is built on every load because the adapter holds its own array reference;
		// notifying the old one would keep showing the old data.
		mAdapter = new DiscussionAdapter(getActivity(), mDisscussionArray, imageCache, mHandler);

		mListView.setOnScrollListener(mScrollListener);
		mListView.setAdapter(mAdapter);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDiscussionList(true, 1);
				mListView.setSelection(index);
				mAdapter.notifyDataSetInvalidated();
			default:
				break;
			}
		}

	};

	/**
	 * listview滑动监听listener
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every scroll state change rebinds the visible rows, and each rebind starts new
			// ThumbnailTasks unless the adapter is busy.
			switch (scrollState) {
			default:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Stops both indicators and shows the time saved by the previous load, then records now. A
	 * load at 10:00 therefore appears in the header of the next load.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = createTimeStr(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		// kk counts hours 1 to 24, so twenty past midnight on 5 March formats as "03-05 24:20:00".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The XListView inside this layout is looked up later in onActivityCreated.
		return inflater.inflate(R.layout.discussion_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the "MainScreen" page that onResume started, so analytics records each visible
		// period.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The title from the arguments wins; otherwise the default discussion title is shown.
		if (title_discussion != null) {
			mTitle.setText(title_discussion);
		} else {
			mTitle.setText(getString(R.string.discussion_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});

		mAddCommentButton.setVisibility(View.VISIBLE);
		mAddCommentButton.setBackgroundResource(R.drawable.meetme_discuss_banner_write);
		mAddCommentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeated taps are ignored. A logged-in user opens the text composer, and
				// anyone else is sent to login first.
				if (!FileUtils.isFastDoubleClick()) {
					if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), CommentActivity.class);
						Bundle b = new Bundle();
						b.putBoolean("isPhoto", false);
						intent.putExtras(b);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						Bimp.act_bool = false;
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		mAddCommentButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Bundle mBundleData = new Bundle();
				mBundleData.putString("type", "discuss");
				mBundleData.putString("parentId", "0");
				mBundleData.putString("commentType", "0");
				((MainActivity) DiscussionFragment.this.getActivity()).switchFragment("detail.AddContentFragment", 2, "detail.AddContentFragment",
						mBundleData);
				// Returning false leaves the long press unconsumed, so the click handler can also
				// run when the finger lifts.
				return false;
			}
		});
		// Another screen can set "isFresh" to "true" to make this list reload when it becomes
		// visible again.
		if (StringUtils.getSharedpreferenceData(getActivity(), "isFresh").equals("true")) {
			getDiscussionList(true, 1);
		}
	}

	/**
	 * Binds each JSON post to a recycled row. Post text is turned into emoji spans on a background
	 * ThumbnailTask, and posts by the current user get a delete button.
	 */
	public class DiscussionAdapter extends BaseAdapter {
		private Context mContext;
		private JSONArray mDisscussionArray;
		private ImageCache imageCache;
		private Handler mHandler;

		public DiscussionAdapter(Context context, JSONArray jsonArray, ImageCache mImageCache, Handler mHandler) {
			mContext = context;
			mDisscussionArray = jsonArray;
			imageCache = mImageCache;
			this.mHandler = mHandler;
		}

		/**
		 * When true, rows show the raw comment text instead of starting a background conversion.
		 */
		private boolean mBusy = false;

		public void setFlagBusy(boolean busy) {
			mBusy = busy;
		}

		@Override
		public int getCount() {
			// A null array, which callBackFailed can leave behind, shows an empty list.
			return mDisscussionArray == null ? 0 : mDisscussionArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final View view;
			// Rows are inflated once and then recycled; the ViewHolder saved as the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.discussion_item_layout, null);
				holder = new ViewHolder();
				holder.mUserImage = (ImageView) view.findViewById(R.id.speakerimage);
				holder.mUserName = (TextView) view.findViewById(R.id.speakername);
				holder.mDiscussionContent = (TextView) view.findViewById(R.id.speakerContent);
				holder.mDiscussionItem = (TextView) view.findViewById(R.id.time);
				holder.mCommentCount = (TextView) view.findViewById(R.id.comment_count);
				holder.total_views_text = (TextView) view.findViewById(R.id.total_views_text);
				holder.topIco = (ImageView) view.findViewById(R.id.top);
				holder.mCommentPictures = (ImageView) view.findViewById(R.id.imageview_avatar);
				holder.deleteBtn = (Button) view.findViewById(R.id.deleteBtn);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			// Records which post this row now shows, so a late ThumbnailTask for an earlier post
			// can tell that the row was reused.
			holder.position = position;
			String mAvatarPath;
			// A missing key stops binding the remaining fields, so a recycled row can keep values
			// from the post it showed before.
			try {
				mAvatarPath = ((JSONObject) mDisscussionArray.get(position)).getString("avatar");
				String top_time = ((JSONObject) mDisscussionArray.get(position)).getString("top_time");
				String mCommentPic = ((JSONObject) mDisscussionArray.get(position)).getString("commentpic");
				holder.mCommentCount.setText(((JSONObject) mDisscussionArray.get(position)).getString("comment_count"));
				holder.total_views_text.setText(((JSONObject) mDisscussionArray.get(position)).getString("view_count"));
				holder.mUserName.setText(((JSONObject) mDisscussionArray.get(position)).getString("name"));
				if (!mBusy) {
					ThumbnailTask thumbnailTask = new ThumbnailTask(position, holder, mContext);
					thumbnailTask.execute(((JSONObject) mDisscussionArray.get(position)).getString("comment"));
				} else {
					holder.mDiscussionContent.setText(((JSONObject) mDisscussionArray.get(position)).getString("comment"));
				}

				holder.mDiscussionItem.setText(DateUtil.dateStrFormat(((JSONObject) mDisscussionArray.get(position)).getString("publish_time"), true));
				// A non-blank top_time marks a pinned post, and language "0" selects the top_zh
				// badge.
				if (top_time.length() > 0 && !top_time.trim().equals("")) {
					holder.topIco.setVisibility(View.VISIBLE);
					if ("0".equals(StringUtils.getLang())) {
						holder.topIco.setBackgroundResource(R.drawable.top_zh);
					} else {
						holder.topIco.setBackgroundResource(R.drawable.top_en);
					}
				} else {
					holder.topIco.setVisibility(View.GONE);
				}
				// Values of five characters or fewer count as no picture; an empty string, or JSON
				// null read as the four-character "null", hides the image view.
				if (mCommentPic != null && mCommentPic.length() > 5) {
					holder.mCommentPictures.setVisibility(View.VISIBLE);

					final ViewHolder _holder = holder;
					ImageLoader.getInstance().displayImage(mCommentPic, holder.mCommentPictures, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
							// hide the picture whatever the failure reason
							_holder.mCommentPictures.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					});

				} else {
					holder.mCommentPictures.setVisibility(View.GONE);
				}

				// Avatars go through ImageCache with avatar_large as the placeholder, while post
				// pictures use ImageLoader.
				imageCache.displayImage(holder.mUserImage, mAvatarPath, R.drawable.avatar_large, true);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String currentUID = StringUtils.getSharedpreferenceData(mContext, "UID");

			try {
				final String commentID = ((JSONObject) mDisscussionArray.get(position)).getString("id");
				final int pos = position;
				String mCreatorUID = ((JSONObject) mDisscussionArray.get(position)).getString("uid");
				// The delete button appears only on posts whose uid equals the stored "UID".
				// INVISIBLE keeps its layout space, so rows line up either way.
				if (mCreatorUID.equals(currentUID)) {
					holder.deleteBtn.setVisibility(View.VISIBLE);
					// The listener is set again on every bind, so a recycled row captures the id
					// and position of the post it now shows.
					holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog alertDialog = new AlertDialog(mContext).builder()
									.setTitle(mContext.getString(R.string.dialog_prompt))
									.setMsg(mContext.getString(R.string.delete_comment))
									.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											deleteComment(currentUID, commentID, pos);
										}
									})
									.setNegativeButton(mContext.getString(R.string.no), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									});
							alertDialog.show();
						}
					});
				} else {
					holder.deleteBtn.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Sends a GET with the user and comment ids on a new Volley queue. A reply with ems_code
		 * 200 stores the row position and asks mHandler to reload; any other code or a network
		 * error is only logged.
		 */
		private void deleteComment(String currentUID, String commentId, final int position) {
			RequestQueue requestQueue = Volley.newRequestQueue(mContext);
			JSONObject mJsonObject = null;
			String JSONDataUrl = "http://server.example/api/comment/delete_comment?" + StringUtils.strConfig() + "&uid=" + currentUID + "&commentId="
					+ commentId;
			Log.e("url---------", JSONDataUrl);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDataUrl, mJsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject mObject) {
					Log.e("true", mObject.toString());
					try {
						if (mObject.getInt("ems_code") == 200) {
							// Writes the fragment's index field, which mHandler reads when
							// scrolling back after the reload.
							index = position;
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("err", volleyError.toString());
				}
			});
			requestQueue.add(jsonObjectRequest);
		}

		/**
		 * Holds one row's child views plus the position the row is currently bound to.
		 */
		class ViewHolder {
			int position;
			ImageView mUserImage;
			TextView mUserName;
			TextView mDiscussionContent;
			TextView mDiscussionItem;
			TextView mCommentCount;
			TextView total_views_text;
			ImageView topIco;
			ImageView mCommentPictures;
			Button deleteBtn;
		}

		/**
		 * Converts one post's text to a span with emoji images off the main thread, then applies
		 * it only if the row still shows that post.
		 */
		class ThumbnailTask extends AsyncTask<String, Integer, SpannableString> {
			private int mPosition;
			private ViewHolder mHolder;
			private Context mContext;

			public ThumbnailTask(int position, ViewHolder holder, Context context) {
				mPosition = position;
				mHolder = holder;
				mContext = context;
			}

			@Override
			protected void onPostExecute(SpannableString spannableString) {
				// For example, if a row is reused from position 3 to position 12 before the task
				// ends, holder.position is 12, so the span for post 3 is dropped.
				if (mHolder.position == mPosition) {
					mHolder.mDiscussionContent.setText(spannableString);
				}
			}

			@Override
			protected SpannableString doInBackground(String... params) {
				FaceConversionUtil mFaceConversionUtil = FaceConversionUtil.getInstace();
				// Uses the fragment's emojiSize, fixed from the screen height in
				// onActivityCreated.
				return mFaceConversionUtil.getExpressionString(mContext, params[0], emojiSize);
			}

			@Override
			protected void onProgressUpdate(Integer... progresses) {
				super.onProgressUpdate(progresses);

			}

		}
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		try {
			// If "comment_list" is missing, the field stays null and updateData is skipped, so the
			// adapter already shown keeps its data.
			mDisscussionArray = null;
			mDisscussionArray = result.getJSONArray("comment_list");
			updateData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs whether or not parsing succeeded, so the refresh indicator always stops.
		onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// Falls back to the cached copy for this event; when no such file exists the list keeps
		// whatever it showed and only the indicators stop.
		if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-discuss.txt")) {
			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-discuss.txt");
			// If the text does not parse, this empty object makes the getJSONArray call below
			// fail, leaving the array null.
			JSONObject jsonObject = new JSONObject(); // a corrupt file is taken as one without the list
			try {
				jsonObject = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mDisscussionArray = null;
			try {
				mDisscussionArray = jsonObject.getJSONArray("comment_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even when the array is null, which installs an adapter with a count of 0 and
			// empties the list.
			updateData();
		}
		onLoad();
	}
}
