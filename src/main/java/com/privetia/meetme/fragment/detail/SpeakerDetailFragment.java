/*
 * Shows a conference speaker's profile, schedule and documents, and lets a logged-in user add the
 * speaker as a friend or send them a message. onActivityCreated finds the two lists, builds the
 * image loader and requests the speaker detail through initWith. callBackSuccess, or
 * callBackFailed reading a stored copy, fills mSpeakerDetail, mEventArray and mDocumentsArray and
 * then attaches the two adapters, which read those fields as they draw rows. Friend and message
 * requests also go through initWith under their own cache names and return to callBackSuccess,
 * which reports outcomes by posting what codes to mH for dialogs. Tapping a document opens the PDF
 * from disk in MuPDFActivity, downloading it first with downLoadDocTask when the file is absent.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.common.MyListView;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerDetailFragment extends BaseFragment {
	private Button mBackButton;
	private TextView mTitle;
	/**
	 * Created here but attached to its list only in update, which runs after mSpeakerDetail and
	 * mEventArray have been assigned from a response or from the stored copy.
	 */
	private SpeakerDetailAdapter mAdapter = new SpeakerDetailAdapter();
	private MyListView speakerSchedulesList = null;
	/**
	 * The person_info object of the response; rows 0 and 2 of the schedule list read it, and the
	 * friend and message actions take the speaker's uid from it.
	 */
	JSONObject mSpeakerDetail = null;
	/**
	 * The scheduleList array; each entry becomes one schedule row from position 4 onward.
	 */
	JSONArray mEventArray = null;
	private AsyncImageLoader imageLoader;
	Bitmap bmp = null;
	private MyListView lv_documents = null;
	/**
	 * The documentList array; each entry becomes one document row from position 1 onward, after
	 * the title row.
	 */
	private JSONArray mDocumentsArray = null;
	private SpeakerDocumentsAdapter mDocumentsAdapter = new SpeakerDocumentsAdapter();
	/**
	 * Set from FileUtils.getPdfDirPath in onActivityCreated; a file name is appended directly to
	 * it both for the lookup in the click handler and for the copy target of a finished download,
	 * so the two paths match.
	 */
	private String mDocsFolder = "";
	/**
	 * Display name of the most recently tapped document; gotoShowPDF passes it as the pdfName
	 * extra when the viewer opens.
	 */
	private String pdfName;
	/**
	 * Event id from shared preferences; callBackFailed uses it to build the path of the stored
	 * detail file.
	 */
	String mMid;
	/**
	 * Speaker id from the speakerId argument; it forms the detail cache name that callBackSuccess
	 * compares against.
	 */
	String mPID;

	/**
	 * Shows result dialogs for the what codes that goIntentEvent and the click handlers post: 0
	 * add-friend success, 1 any other server message, 2 messaging one's own account, 3 not friends
	 * yet, 4 adding oneself.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder;
			switch (msg.what) {
			// The server's text is trimmed before comparison, so "OK " with trailing space also
			// becomes the localized success text.
			case 0:
				String resType = msg.getData().getString("ems_msg");
				if (resType.trim().equals("OK")) {
					resType = getString(R.string.add_success);
				}
				builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(resType);
				builder.setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			// The server's message is shown unchanged unless it is exactly lowercase "ok";
			// callBackSuccess sends here for replies other than OK and for codes other than 200.
			case 1:
				String resType1 = msg.getData().getString("ems_msg");
				if (resType1.equals("ok")) {
					resType1 = getString(R.string.add_success);
				}
				builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(resType1);
				builder.setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			case 2:
				builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.not_send_self);
				builder.setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case 3:
				builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.addfriend_first);
				builder.setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			case 4:
				builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.not_add_self);
				builder.setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		};
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		initViews();
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

		mDocsFolder = FileUtils.getPdfDirPath();
		getSpeakerDetail();

		lv_documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Row 0 of the document list is the section title, so position 1 maps to document
			// index 0.
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				String mPdfTitle;
				try {
					mPdfTitle = ((JSONObject) mDocumentsArray.get(position - 1))
							.getString(getString(R.string.key_pdfName));
					StringUtils.setSharedpreferenceData(getActivity(), "PDF_NAME",
							mPdfTitle);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Stays empty when docfile is missing, leaving the lookup path as the folder
				// alone.
				String mFileName = "";
				try {
					mFileName = getFileNameFromUrl(((JSONObject) mDocumentsArray
							.get(position - 1)).getString("docfile"));
					pdfName = getFileNameFromUrl(((JSONObject) mDocumentsArray.get(
							position - 1)).getString("docname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A finished download is copied to this same folder-plus-name path, so an existing
				// file here means the document was fully fetched before and can be opened
				// directly.
				String mDocsFilePath = mDocsFolder + mFileName;
				File file = new File(mDocsFilePath);
				if (file.exists()) {
					gotoShowPDF(mDocsFilePath);
				} else {
					try {
						String mFileUrl = ((JSONObject) mDocumentsArray.get(
								position - 1)).getString("docfile");
						// The task writes into a temp folder, copies to the final path and then
						// opens the viewer from onPostExecute.
						new downLoadDocTask().execute(mFileUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The ids are searched in the activity's hierarchy, so this has to run once the fragment view
	 * is attached, as it is by onActivityCreated; the divider starts at 0 and row 3 turns it on
	 * when events exist.
	 */
	private void initViews() {
		speakerSchedulesList = (MyListView) getActivity().findViewById(
				R.id.speaker_schedules_list);
		speakerSchedulesList.setDividerHeight(0);
		lv_documents = (MyListView) getActivity().findViewById(
				R.id.speaker_detail_pdf_listview);
	}

	/**
	 * Attaching the adapters triggers the first draw, so this is called only after the data fields
	 * are assigned.
	 */
	private void update() {
		speakerSchedulesList.setAdapter(mAdapter);
		lv_documents.setAdapter(mDocumentsAdapter);
	}

	/**
	 * The request carries the shared config string, the speaker id and the event id; its cache
	 * name is speakerId-frienddetail.txt, the same string callBackSuccess tests with mPID.
	 */
	private void getSpeakerDetail() {
		mPID = getArguments().getString("speakerId");
		String mURL = new StringBuilder("http://api.conference.example/api/participants/get_participants_info?").append(
				StringUtils.strConfig())
				.append("&model=gen&pid=")
				.append(mPID)
				.append("&mid=")
				.append(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"))
				.toString();
		initWith(mURL, mPID + "-" + "frienddetail.txt", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.speaker_detail__layout, container,
				false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so each visible period is reported as one page view.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The title and back button are reconfigured on every resume so they point back to this
		// screen after another fragment has used them.
		mTitle.setText(getResources().getString(R.string.detail_title));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).back();
			}
		});
	}

	/**
	 * The request runs on a new thread; its reply arrives in callBackSuccess under addfriend.txt,
	 * which reports it through mH.
	 */
	private void addFriend(final String path) {
		new Thread() {
			@Override
			public void run() {
				send(path);
			}
		}.start();
	}

	private void send(String url) {
		initWith(url, "addfriend.txt", false);
	}

	/**
	 * The text is stored under ems_msg, the key that handler cases 0 and 1 read back.
	 */
	private void goIntentEvent(String mResType, int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("ems_msg", mResType);
		msg.setData(bundle);
		mH.sendMessage(msg);
	}

	/**
	 * Dispatches on the cache name given to initWith: speaker detail, add-friend result or
	 * friendship check.
	 */
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		if (cache_dir.equals(mPID + "-" + "frienddetail.txt")) {
			try {
				mSpeakerDetail = result.getJSONObject("person_info");
				mEventArray = result.getJSONArray("scheduleList");
				mDocumentsArray = result.getJSONArray("documentList");
				update();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cache_dir.equals("addfriend.txt")) {
			JSONObject mObject;
			try {
				mObject = new JSONObject(result.toString());
				if (mObject.getString("ems_code").equals("200")) {
					String mResType = mObject.getString("ems_msg");
					if (mResType.equals("OK")) {
						goIntentEvent(mResType, 0);
					} else {
						goIntentEvent(mResType, 1);
					}
				} else {
					String mResType = mObject.getString("ems_msg");
					goIntentEvent(mResType, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cache_dir.equals("isfrient.txt")) {
			JSONObject mObject;
			String ems_code = null;
			try {
				mObject = new JSONObject(result.toString());
				ems_code = mObject.getString("ems_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (ems_code != null && ems_code.equals("200")) {
				mPID = getArguments().getString("speakerId");
				String mUID = "";
				try {
					mUID = mSpeakerDetail.getString("uid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sender is the logged-in UID, recipient the speaker's uid from mSpeakerDetail;
				// the URL is handed on in the bundle for SendMessageFragment to use.
				String mURL = "http://api.conference.example/api/user/send_message?"
						+ StringUtils.strConfig()
						+ "&model=gen&msgfromid="
						+ StringUtils.getSharedpreferenceData(getActivity(), "UID")
						+ "&msgtoid=" + mUID;

				Bundle mBundleData = new Bundle();
				mBundleData.putString("type", "sendemail");
				mBundleData.putString("mURL", mURL);
				mBundleData.putString("parentId", mUID);
				mBundleData.putString("commentType", "0");
				try {
					mBundleData.putString("name", mSpeakerDetail
							.getString(getString(R.string.key_speakerName)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mBundleData.putString("plid",
						StringUtils.getSharedpreferenceData(getActivity(), "UID"));
				mBundleData.putString("toUid", mUID);
				mBundleData.putString("type", "message");

				((MainActivity) getActivity()).switchFragment(
						"detail.SendMessageFragment", 2,
						"SendMessageFragment", mBundleData);
			} else {
				mH.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		if (FileUtils.isFile(Environment.getExternalStorageDirectory()
				+ "/meetme/cache/data/0/" + mMid + "-" + mPID
				+ "-frienddetail.txt")) {
			String readString = FileUtils.readSDFile(Environment
					.getExternalStorageDirectory()
					+ "/meetme/cache/data/0/"
					+ mMid + "-" + mPID + "-frienddetail.txt");
			// an unreadable cache reads as one without its keys
			JSONObject readJson = new JSONObject();
			try {
				readJson = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared first so a stored reply without code 200 leaves no earlier speaker data in
			// place.
			mSpeakerDetail = null;
			try {
				if ("200".equals(readJson.getString("ems_code"))) {
					mSpeakerDetail = readJson.getJSONObject("person_info");
					mEventArray = readJson.getJSONArray("scheduleList");
					mDocumentsArray = readJson.getJSONArray("documentList");
					update();
				} else {
					mSpeakerDetail = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Four fixed rows lead the list: 0 profile, 1 add/message buttons, 2 description, 3 schedule
	 * title; schedule entries follow.
	 */
	public class SpeakerDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With three events the count is 7; with no array yet it is still 4.
			return mEventArray != null ? mEventArray.length() + 4 : 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			int i;
			// convertView is not reused; each row is inflated fresh because the layout depends on
			// the position.
			switch (position) {
			case 0:
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.speaker_detail_item_layout, null);
				ImageView speakerimage = (ImageView) view
						.findViewById(R.id.speakerimage);
				TextView speakername = (TextView) view
						.findViewById(R.id.speakername);
				TextView speakercomplay = (TextView) view
						.findViewById(R.id.speakercomplay);
				TextView speakertitle = (TextView) view
						.findViewById(R.id.speakertitle);
				try {
					speakername.setText(mSpeakerDetail
							.getString(getString(R.string.key_speakerName)));
					speakercomplay
							.setText(mSpeakerDetail
									.getString(getString(R.string.key_speakerCompany)));
					speakertitle
							.setText(mSpeakerDetail
									.getString(getString(R.string.key_speakerTitle)));
					String imgURL = mSpeakerDetail.getString("avatar");
					speakerimage.setTag(imgURL);
					bmp = imageLoader.loadBitmap(speakerimage, imgURL, true, 64);
					// A null result shows the placeholder avatar; an OutOfMemoryError while
					// setting the bitmap is swallowed so the row still renders.
					if (bmp == null) {
						speakerimage.setImageResource(R.drawable.avatar_large);
					} else {
						try {
							speakerimage.setImageBitmap(bmp);
						} catch (OutOfMemoryError error) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 1:
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.schedule_detail_add_send_layout, null);
				ImageView mAddFriend = (ImageView) view
						.findViewById(R.id.layout_add_friend);
				mAddFriend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Both buttons require LOGIN_STATUS "true"; otherwise they open
						// LoginFragment with from=speakdetail.
						if (StringUtils.getSharedpreferenceData(getActivity(),
								"LOGIN_STATUS").equals("true")) {
							Bundle mBunlde = getArguments();
							mPID = mBunlde.getString("speakerId");
							String mUID = "";
							try {
								mUID = mSpeakerDetail.getString("uid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Adding oneself is stopped locally with dialog 4 before any request.
							if (StringUtils.getSharedpreferenceData(getActivity(), "UID")
									.equals(mUID)) {
								mH.sendEmptyMessage(4);
							} else {
								String mURL = "http://api.conference.example/api/user/add_friend?"
										+ StringUtils.strConfig()
										+ "&model=gen&uid="
										+ StringUtils.getSharedpreferenceData(
												getActivity(), "UID")
										+ "&touid=" + mUID;
								addFriend(mURL);
							}
						} else {
							Bundle mBundleLogin = new Bundle();
							mBundleLogin.putString("from", "speakdetail");
							((MainActivity) getActivity()).switchFragment(
									"LoginFragment", 2,
									"LoginFragment", mBundleLogin);
						}
					}
				});

				ImageView sendEmail = (ImageView) view
						.findViewById(R.id.layout_send_msg);
				sendEmail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (StringUtils.getSharedpreferenceData(getActivity(),
								"LOGIN_STATUS").equals("true")) {
							Bundle mBunlde = getArguments();
							mPID = mBunlde.getString("speakerId");
							String mUID = "";
							try {
								mUID = mSpeakerDetail.getString("uid");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							// The friendship check's reply arrives in callBackSuccess under
							// isfrient.txt, which decides between opening the message screen and
							// dialog 3.
							String mUrl = "http://api.conference.example/api/user/check_user_friendship?"
									+ StringUtils.strConfig()
									+ "&model=gen&selfid="
									+ StringUtils.getSharedpreferenceData(getActivity(),
											"UID") + "&uid=" + mUID;

							final String selfUID = StringUtils.getSharedpreferenceData(
									getActivity(), "UID");
							// Messaging oneself is stopped locally with dialog 2 and no request is
							// sent.
							if (!selfUID.equals(mUID)) {
								initWith(mUrl, "isfrient.txt", false);
							} else {
								mH.sendEmptyMessage(2);
							}
						} else {
							Bundle mBundleLogin = new Bundle();
							mBundleLogin.putString("from", "speakdetail");
							((MainActivity) getActivity()).switchFragment(
									"LoginFragment", 2,
									"LoginFragment", mBundleLogin);
						}
					}
				});
				break;

			case 2:
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.speaker_introduce_info, null);
				TextView mSpeakerInfoTextView = (TextView) view
						.findViewById(R.id.personContent);
				// Text size 15 is set in code for the description body.
				mSpeakerInfoTextView.setTextSize(15);
				try {
					mSpeakerInfoTextView
							.setText(mSpeakerDetail
									.getString(getString(R.string.key_speakerDescription)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 3:
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.textview, null);
				TextView title = (TextView) view.findViewById(R.id.textname);
				// The title is set and list dividers turned on only when events exist; with none
				// the title row is hidden.
				if (mEventArray.length() > 0) {
					title.setText(R.string.alreadlymeet);
					speakerSchedulesList.setDividerHeight(1);
				} else {
					view.setVisibility(View.GONE);
				}
				break;

			// Schedule rows map position to array index by subtracting the four leading rows, e.g.
			// position 4 is index 0.
			default:
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.schedules_item_layout, null);
				LinearLayout speaker_schedule_parent_relative = (LinearLayout) view
						.findViewById(R.id.schedule_linear_parent);
				TextView mScheduleTime = (TextView) view
						.findViewById(R.id.schedule_time);
				TextView mScheduleTitle = (TextView) view
						.findViewById(R.id.schedule_name);
				TextView mMap = (TextView) view.findViewById(R.id.schedule_map);
				TextView mMapDetail = (TextView) view
						.findViewById(R.id.schedule_addr);
				TextView bottomLine = (TextView) view
						.findViewById(R.id.line_bottom);

				if (mEventArray != null && mEventArray.length() >= 1) {
					bottomLine.setVisibility(View.VISIBLE);
				} else {
					bottomLine.setVisibility(View.GONE);
				}

				// When opened from the schedule detail screen the row gets a white background, and
				// the click listener below does not navigate.
				if (getArguments().getString("fromFragment") != null
						&& getArguments().getString("fromFragment").equals(
								"scheduleDetailFragment")) {
					speaker_schedule_parent_relative
							.setBackgroundResource(R.color.white);
				}
				try {
					i = position - 4;
					// Displayed as start_time and end_time joined by a hyphen.
					String mTime = new StringBuilder(((JSONObject) mEventArray.get(i))
							.get("start_time").toString()).append("-")
							.append(((JSONObject) mEventArray.get(position - 4))
									.get("end_time").toString()).toString();

					speaker_schedule_parent_relative
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									String mId, mapName, mDate, typeName, type;
									mId = mapName = mDate = typeName = type = null;
									try {
										mId = ((JSONObject) mEventArray.get(
												position - 4)).get("id").toString();
										mapName = ((JSONObject) mEventArray.get(
												position - 4)).get(getString(R.string.key_scheduleMapName)).toString();
										mDate = ((JSONObject) mEventArray.get(position - 4))
												.get("calendar").toString();
										typeName = ((JSONObject) mEventArray.get(position - 4))
												.get("typeName").toString();
										type = ((JSONObject) mEventArray.get(position - 4))
												.get("type").toString();
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									// Navigation happens only when fromFragment is absent or not
									// scheduleDetailFragment.
									if (getArguments().getString("fromFragment") == null
											|| !getArguments().getString(
													"fromFragment").equals(
													"scheduleDetailFragment")) {
										Bundle mBundleData = new Bundle();
										mBundleData.putString("mid",
												StringUtils.getSharedpreferenceData(
														getActivity(),
														"EVENT_ID"));
										mBundleData.putString("scheduleId", mId);
										mBundleData.putString("mapName",
												mapName);
										mBundleData.putString("date", mDate);
										mBundleData.putString("fromFragment",
												"speakerDetail");
										mBundleData.putString("typeName",
												typeName);
										mBundleData.putString("type", type);
										((MainActivity) getActivity())
												.switchFragment(
														"detail.ScheduleDetailFragment",
														2,
														"ScheduleDetailFragment",
														mBundleData);
									}
								}
							});
					mScheduleTime.setText(mTime);
					String mScheduleTitleStr = ((JSONObject) mEventArray.get(
							position - 4)).get(
							getString(R.string.key_scheduleTitle)).toString();
					mScheduleTitle.setText(mScheduleTitleStr);
					String map = ((JSONObject) mEventArray.get(position - 4))
							.get(getString(R.string.key_scheduleMapName))
							.toString();
					String mapdetal = ((JSONObject) mEventArray.get(position - 4))
							.get(getString(R.string.key_scheduleMapAddr))
							.toString();
					String typeName = ((JSONObject) mEventArray.get(
							position - 4)).get("typeName").toString();
					String type = ((JSONObject) mEventArray.get(position - 4))
							.get("type").toString();
					// The type badge appears only when typeName is non-blank and not the literal
					// text "null"; otherwise it is invisible but keeps its space.
					if (!(typeName.length() == 0) && !typeName.equals("")
							&& !typeName.equals("null")
							&& !typeName.trim().equals("")) {
						mMap.setVisibility(View.VISIBLE);
						mMap.setText(typeName);
						// The type code picks the badge background; codes 2, 3 and 4 share one
						// drawable, and unlisted codes use the same one as 7.
						if (type.equals("1")) {
							mMap.setBackgroundResource(R.drawable.background_break);
						} else if (type.equals("2")) {
							mMap.setBackgroundResource(R.drawable.background_lunch);
						} else if (type.equals("3")) {
							mMap.setBackgroundResource(R.drawable.background_lunch);
						} else if (type.equals("4")) {
							mMap.setBackgroundResource(R.drawable.background_lunch);
						} else if (type.equals("5")) {
							mMap.setBackgroundResource(R.drawable.background_plenary);
						} else if (type.equals("6")) {
							mMap.setBackgroundResource(R.drawable.background_reception);
						} else if (type.equals("7")) {
							mMap.setBackgroundResource(R.drawable.background_workshop);
						} else if (type.equals("0")) {
							mMap.setBackgroundResource(R.drawable.background_other);
						} else {
							mMap.setBackgroundResource(R.drawable.background_workshop);
						}

					} else {
						mMap.setVisibility(View.INVISIBLE);
					}

					// Both present gives "Hall A(Floor 2)"; only the map name gives "Hall A"; only
					// the address gives "Floor 2"; neither hides the field.
					if (map != null && !map.equals("null") && !map.equals("")
							&& mapdetal != null && !mapdetal.equals("null")
							&& !mapdetal.equals("")) {
						mMapDetail.setText(new StringBuilder(map)
								.append("(").append(mapdetal)
								.append(")").toString());
					} else if (map != null && !map.equals("null")
							&& !map.equals("")) {
						if (mapdetal != null && !mapdetal.equals("null")
								&& !mapdetal.equals("")) {
						} else {
							if (map != null && !map.equals("null")
									&& !map.equals("")) {
								mMapDetail.setText(map);
							} else {
								mMapDetail.setVisibility(View.INVISIBLE);
							}
						}
					} else if (mapdetal != null && !mapdetal.equals("null")
							&& !mapdetal.equals("")) {
						mMapDetail.setText(mapdetal);
					} else {
						mMapDetail.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return view;
		}
	}

	/**
	 * Row 0 is the documents title; each later row shows one document's docname.
	 */
	public class SpeakerDocumentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two documents give 3 rows; with no array yet only the title row is counted.
			return mDocumentsArray != null ? mDocumentsArray.length() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			switch (position) {
			case 0:

				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.textview, null);
				TextView title = (TextView) view.findViewById(R.id.textname);
				// The title is set and dividers enabled only when documents exist; otherwise the
				// title row is hidden.
				if (mDocumentsArray.length() > 0) {
					title.setText(R.string.relevant_documents);
					lv_documents.setDividerHeight(1);
				} else {
					view.setVisibility(View.GONE);
				}

				break;

			default:
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.pdf_item_layout, null);

				TextView pdf_title_type = (TextView) view
						.findViewById(R.id.pdf_title_type);
				// The type label in the shared PDF row layout is not used on this screen.
				pdf_title_type.setVisibility(View.GONE);

				TextView pdfName = (TextView) view.findViewById(R.id.pdfName);
				String documents_title = "";
				try {
					documents_title = ((JSONObject) mDocumentsArray.get(
							position - 1)).get("docname").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pdfName.setText(documents_title);
				break;
			}
			return view;
		}
	}

	/**
	 * Takes the document URL as params[0] and returns the final file path, or null when the
	 * download failed.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			FileOutputStream mFOS = null;
			boolean done = false;
			try {
				int count;
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				int lenghtOfFile = connection.getContentLength();

				// create a File object for the parent directory
				File mFileFolder = new File(mDocsFolder + "/temp/");
				// Bytes go to a temp subfolder first, so the final path, which the click handler
				// tests for existence, receives only complete files.
				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();
				}
				File outputFile = new File(mFileFolder,
						getFileNameFromUrl(params[0]));
				mFOS = new FileOutputStream(outputFile);
				InputStream mIS = connection.getInputStream();

				byte data[] = new byte[1024];
				long total = 0;
				// Progress is the share of the reported content length, e.g. 512 of 2048 bytes
				// gives 25; onProgressUpdate does nothing further with it.
				while ((count = mIS.read(data)) > 0) {
					total += count;
					mFOS.write(data, 0, count);
					publishProgress((int) ((total * 100) / lenghtOfFile));
				}
				done = true;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// mFOS is still null when the failure came before the file was opened; the
				// resulting exception is caught here.
				try {
					mFOS.flush();
					mFOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The copy runs only after the read loop ended normally, and it also deletes the
				// temp file.
				if (done) {
					CopySdcardFile(
							mDocsFolder + "/temp/" + getFileNameFromUrl(params[0]),
							mDocsFolder + getFileNameFromUrl(params[0]));
				}
			}
			return done ? mDocsFolder + getFileNameFromUrl(params[0]) : null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			new Thread() {
				public void run() {
					gotoShowPDF(result);
					super.run();
				};
			}.start();
		}
	}

	/**
	 * Returns the text after the last slash, e.g. "docs/talk.pdf" gives "talk.pdf"; a string
	 * without a slash comes back whole.
	 */
	private String getFileNameFromUrl(String url) {
		String[] str = url.split("/");
		return str[str.length - 1];
	}

	/**
	 * Opens the viewer only when the path names an existing file and the fragment is still
	 * attached to an activity; pdfName supplies the title extra.
	 */
	public void gotoShowPDF(String filePath) {
		if (filePath != null && FileUtils.isFile(filePath)) {
			Uri mUri = Uri.parse(filePath);
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				Bundle mBundle = new Bundle();
				mBundle.putString("pdfName", pdfName);
				intent.putExtras(mBundle);
				intent.setData(mUri);
				startActivity(intent);
			}
		}
	}

	/**
	 * Returns 0 after copying and deleting the source, or -1 if any step throws; the delete is
	 * requested before the streams are closed.
	 */
	public int CopySdcardFile(String fromFile, String toFile) {
		try {
			InputStream fosfrom = new FileInputStream(fromFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			File file = new File(fromFile);
			file.delete();
			fosfrom.close();
			fosto.close();
			return 0;

		} catch (Exception ex) {
			return -1;
		}
	}

}
