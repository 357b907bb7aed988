/*
 * Shows the signed-in user's profile as a fixed list of 15 rows, each drawn from values kept in
 * shared preferences, and routes taps on some rows to edit screens, a sex picker or a logout
 * prompt. onActivityCreated sets up the image loaders and the click listener, then calls initData,
 * which fetches the user record with Volley, copies its fields into preferences and attaches the
 * adapter. A sex change posts a form on a worker thread through Apache HttpClient, stores the new
 * value and messages the handler mH, which redraws the list on the handler's thread. mH also shows
 * the session error dialog when the fetch returns 403. Row positions in the click listener must
 * stay in step with the positions built in UserAdapter.getView.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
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

public class CurrentUserFragment extends BaseFragment {

	private Button mMenuButton;
	private TextView mTitle;
	private ListView mUserDetailListView;
	/**
	 * Created with the fragment; its row count and layout are fixed, and its data comes only from
	 * shared preferences.
	 */
	private UserAdapter mAdapter = new UserAdapter();
	JSONArray mUserArray = null;
	Dialog mDialog = null;
	/**
	 * Label of the sex stored when the picker opens; a choice equal to it sends no request.
	 */
	String mCurrentSexStr = "";
	private String titleCurrent = null;
	/**
	 * Static, so it is shared by every instance: written by the Volley response on a 403 and read
	 * by mH when it handles message 1.
	 */
	private static String errormessage;
	/**
	 * Last bitmap returned by imageLoader for the avatar row; read only when the device is
	 * offline.
	 */
	Bitmap bmp = null;
	private AsyncImageLoader imageLoader;
	private ImageCache imageCache;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are optional; a titleName given here replaces the default account settings
		// title in onResume.
		Bundle mBundle = getArguments();
		if(mBundle!=null) {
			titleCurrent = mBundle.getString("titleName");
		}
		ImageCacheManager cacheMgr = new ImageCacheManager(this.getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		imageCache = ImageCache.getInstance(getActivity());
		/*
		 * Init view
		 */
		mMenuButton = getmLeftButton();
		mTitle = getmTitle();
		
		// The list is looked up through the activity, so the fragment's view from onCreateView
		// must already be attached, which holds by the time onActivityCreated runs.
		mUserDetailListView = (ListView)getActivity().findViewById(R.id.currentListView);
		
		mUserDetailListView.setDividerHeight(0);
		
		mUserDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions match getView: 1 avatar, 3 name, 4 phone, 6 sex, 7 job, 8 company, 9
				// profile, 11 password, 13 logout. Rows 0, 2, 5, 10, 12 and 14 have no case and do
				// nothing when tapped.
				switch(position) {
					// The avatar row hands off to the activity's picture method with "1".
					case 1:
						
						((MainActivity)getActivity()).picture("1");
						
						break;
					case 3:
						//Name
						
						((MainActivity)getActivity()).switchFragment("EditUserNameFragment",2,"EditUserNameFragment",null);
						
						break;
					case 4:
						//Phone
						
						((MainActivity)getActivity()).switchFragment("EditUserPhoneFragment",2,"EditUserPhoneFragment",null);
						
						break;
					case 6:
						
						//Sex
						
						updateSex();
						
						break;
					case 7:
						
						//Job
						
						((MainActivity)getActivity()).switchFragment("EditUserJobFragment",2,"EditUserJobFragment",null);
						
						break;
					case 8:
						
						//Company
						
						((MainActivity)getActivity()).switchFragment("EditUserCompanyFragment",2,"EditUserCompanyFragment",null);
						
						break;
					case 9:
						
						//Personal profile
						
						((MainActivity)getActivity()).switchFragment("EditUserContentFragment",2,"EditUserContentFragment",null);
						
						break;
					case 11:
						
						//Change password
						
						((MainActivity)getActivity()).switchFragment("EditUserPasswordFragment",2,"EditUserPasswordFragment",null);
						
						break;
					case 13:
						
						//Logout
						
						gotoLogout();
						
						break;
					
				}
				
			}
		});
		
		// Runs after the listener is set, so the adapter it attaches already responds to taps.
		initData();
		
	}

	private void updateSex() {
		// GENDER is parsed as an int, so a missing or non-numeric value throws
		// NumberFormatException here. The same number is the checked index in R.array.sex and
		// picks the current label: 1 gives female, any other value gives male.
		int mSexValue = Integer.parseInt(StringUtils.getSharedpreferenceData(getActivity(), "GENDER"));
		
		if(mSexValue==1) {
			mCurrentSexStr = getString(R.string.female);
		}else{
			mCurrentSexStr = getString(R.string.male);
		}
		
		mDialog = new android.app.AlertDialog.Builder(getActivity()).setSingleChoiceItems(
				R.array.sex, mSexValue,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Choices are mapped by label, not index, so entries of R.array.sex must
						// equal the female and male strings for the comparisons below to work.
						String mSex = getResources().getStringArray(R.array.sex)[which];
						
						// Same label as stored: no request is sent and the dialog just closes.
						if(mSex.equals(mCurrentSexStr)) {
							
							
							
						}else {
							
							// Offline, a toast is shown instead; the dialog is dismissed in either
							// case.
							if (NetUtils.checkNetworkInfo(getActivity())) {
								
								// Female is sent as 1 and any other choice as 0, the same
								// convention getView uses when it shows GENDER "1" as female.
								if(mSex.equals(getString(R.string.female))) {
									// updateSexData blocks on network I/O, which Android does not
									// allow on the main thread, so it runs on a new thread.
									Thread mThread = new Thread() {
										public void run() {
											
											updateSexData(1);
											
										}
									};
									mThread.start();
								}else{
									Thread mThread = new Thread() {
										public void run() {
											
											updateSexData(0);
											
										}
									};
									mThread.start();
								}
								
							} else {
								Toast.makeText(
										getActivity(),
										R.string.no_net,
										Toast.LENGTH_SHORT).show();
							}
							
						}
						
						mDialog.dismiss();
					}
				}).create();
		mDialog.show();
		
	}
	
	/**
	 * Runs on a worker thread. Posts uid and sex as a form, joins the response lines into one
	 * string and parses it. Only when ems_code is "200" and ems_msg is "OK" does it store GENDER
	 * and send message 0; any other outcome is printed to the log and leaves preferences and the
	 * list unchanged.
	 */
	private void updateSexData(int sexValue) {
		String mURL = "http://ems.example/api/user/update_user_info?"+StringUtils.strConfig()+"&model=gen";
		
		String mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		
		BufferedReader mReader = null;
		String json = null;

		try {
			HttpClient mClient = new DefaultHttpClient();
			HttpPost mPostMethod = new HttpPost();
			mPostMethod.setURI(new URI(mURL));
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("uid", mUID));
			mParams.add(new BasicNameValuePair("sex", String.valueOf(sexValue)));
			UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
					mParams);
			mPostMethod.setEntity(encodedFormEntity);
			HttpResponse mResponse = mClient.execute(mPostMethod);
			mReader = new BufferedReader(new InputStreamReader(mResponse
					.getEntity().getContent()));
			// Lines are joined without separators, which does not change the meaning of a JSON
			// body.
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = mReader.readLine()) != null) {
				strBuffer.append(line);
			}
			json = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mReader != null) {
				try {
					mReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// json stays null when the request failed, so nothing is parsed.
		if (json != null) {
			try {
				JSONObject mObject = new JSONObject(json);
				String mResCode = mObject.getString("ems_code");
				if (mResCode.equals("200")) {
					String mResType = mObject.getString("ems_msg");
					if (mResType.equals("OK")) {
						StringUtils.setSharedpreferenceData(getActivity(), "GENDER",  String.valueOf(sexValue));
						// The adapter is not touched from this thread; message 0 makes mH redraw
						// the list instead.
						mH.sendEmptyMessage(0);
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void invalidateUI() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * fragment. Message 0 redraws the list; message 1 shows errormessage in a dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler(){

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					invalidateUI();
					break;
				case 1:
					 // Confirming the dialog clears LOGIN_STATUS and moves to the events fragment
					 // with a new menu, the same steps gotoLogout takes.
					 new AlertDialog(getActivity())
				      .builder()
				      .setTitle(getActivity().getString(R.string.dialog_prompt))
				      .setMsg(errormessage)
				      .setNegativeButton(getActivity().getString(R.string.ok),
				        new View.OnClickListener() {
				  
				         @Override
				         public void onClick(View v) {
				             StringUtils.setSharedpreferenceData(getActivity(), "LOGIN_STATUS", "false");
				             ((MainActivity) getActivity()).switchFragment("EventsFragment",
				          			1, "EventsFragment", null);
				             ((MainActivity) getActivity()).switchMenu(new MenuFragment());
				            }
				           }).show();
					break;
			}
		}
	};
	public void initData() {
		String mUID = null;
		// Without an activity mUID stays null and the URL below ends in uid=null, but the request
		// is then never sent.
		if(getActivity()!=null)
		 mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		String mURL = "http://ems.example/api/user/get_user_info?"+StringUtils.strConfig()+"&model=gen&uid="+mUID;
		
		if(getActivity()!=null) {
		// A new queue is made for each call and stopped in both the success and the error
		// callback.
		final RequestQueue queue = Volley.newRequestQueue(getActivity());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, 
				mURL, 
				null,
				new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		        	// the queue serves this one request: stop its threads
		        	queue.stop();
		        	try {
	        			// A 403 queues the error dialog, but the parsing below still runs; if
	        			// user_info is absent, get throws JSONException and updateUI is skipped.
	        			if(response.getString("ems_code").equals("403")) {
	        				errormessage = response.getString("ems_msg");
	        				mH.sendEmptyMessage(1);
	        			}
	        		} catch (JSONException e) {
	        			e.printStackTrace();
	        		}
		        	
					try {
						
						if(getActivity()!=null) {
						// Each field is copied under the key getView reads. getString throws when
						// a field is missing, so the fields written before it stay stored and
						// those after it are not.
						StringUtils.setSharedpreferenceData(getActivity(), "AVATAR_PATH", ((JSONObject)response.get("user_info")).getString("avatar"));
						StringUtils.setSharedpreferenceData(getActivity(), "NAME", ((JSONObject)response.get("user_info")).getString("name"));
						StringUtils.log_e("CurrentUser_mobile", ((JSONObject)response.get("user_info")).getString("mobile"));
						StringUtils.setSharedpreferenceData(getActivity(), "MOBILE", ((JSONObject)response.get("user_info")).getString("mobile"));
						StringUtils.setSharedpreferenceData(getActivity(), "GENDER", ((JSONObject)response.get("user_info")).getString("sex"));
						StringUtils.setSharedpreferenceData(getActivity(), "JOB", ((JSONObject)response.get("user_info")).getString("job"));
						StringUtils.setSharedpreferenceData(getActivity(), "COMPANY_NAME", ((JSONObject)response.get("user_info")).getString("companyName"));
						StringUtils.setSharedpreferenceData(getActivity(), "CONTENT", ((JSONObject)response.get("user_info")).getString("content"));
						}
						
						// Setting the adapter again rebuilds every row from the values just
						// stored.
						updateUI();
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        	
		        } 
		       },
		       new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) { 
		        	queue.stop();
		        } 
		       });
		jsonObjectRequest.getCacheEntry();
		queue.add(jsonObjectRequest);
		// Attached at once so the rows show the values already in preferences until the response
		// arrives.
		updateUI();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.current_user_detail_layout, container, false);
	}
	
	/**
	 * Builds 15 fixed rows from shared preferences; getItem and getItemId return placeholders.
	 * Each call inflates a new view per position and does not reuse convertView.
	 */
	public class UserAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "CutPasteId", "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			switch(position) {
				case 0:
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_itemone_null, null);
					break;
				case 1:
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_image, null);
					ImageView mUserImage = (ImageView)mView.findViewById(R.id.avatarItem);
					String mAvatarPath = StringUtils.getSharedpreferenceData(getActivity(), "AVATAR_PATH");
					// The avatar is loaded only for a non-empty path. imageCache displays it; when
					// offline, the bitmap from imageLoader is shown, or the default head drawable
					// when none is returned.
					if(mAvatarPath!=null&&!mAvatarPath.equals("")) {
						imageCache.displayImage(mUserImage, mAvatarPath, R.color.transparent ,true);
						// Records the path on the view the image is loaded into.
						mUserImage.setTag(mAvatarPath);
						bmp = imageLoader.loadBitmap(mUserImage,
								mAvatarPath, true, 0);
						if(!NetUtils.checkNetworkInfo(getActivity())) {
							if (bmp == null) {
								mUserImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.head_default));
							} else {
								try {
									// An OutOfMemoryError here is caught and the image is left as
									// it was.
									mUserImage.setImageBitmap(bmp);
								} catch (OutOfMemoryError e) {
								}
							}
						}
					}
					
					// Runs every time row 1 is drawn, so the menu's refreshMenu(3) call repeats on
					// each redraw.
					StringUtils.setSharedpreferenceData(getActivity(), "AVATAR_PATH", mAvatarPath);
					((MainActivity)getActivity()).refreshMenu(3);
					break;
				case 2:
					
					//Name|Email
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mNameEmail = (TextView)mView.findViewById(R.id.textItem);
					TextView mEmail = (TextView)mView.findViewById(R.id.textItem1);
					mNameEmail.setText(getString(R.string.user_name));
					String name_email = StringUtils.getSharedpreferenceData(getActivity(), "USER_NAME");
					// Longer than 30 characters is cut to the first 30 plus "...": a 35-character
					// value shows as 33. USER_NAME is not among the keys initData writes.
					if(name_email.length()>30) {
						name_email = name_email.substring(0,30)+"...";
					}
					mEmail.setText(name_email);
					
					break;
				case 3:
					
					//Name
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mNameTitle = (TextView)mView.findViewById(R.id.textItem);
					TextView mName = (TextView)mView.findViewById(R.id.textItem1);
					mNameTitle.setText(getString(R.string.name));
					String name = StringUtils.getSharedpreferenceData(getActivity(), "NAME");
					// Limit of 10: a 12-character name shows its first 10 characters plus "...",
					// 13 in all.
					if(name.length()>10) {
						name = name.substring(0,10)+"...";
					}
					mName.setText(name);
					
					break;
				case 4:
					
					//Phone
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mPhoneTitle = (TextView)mView.findViewById(R.id.textItem);
					TextView mPhone = (TextView)mView.findViewById(R.id.textItem1);
					mPhoneTitle.setText(getString(R.string.phone));
					
					
					// A stored mobile of "0" shows as blank.
					if("0".equals(StringUtils.getSharedpreferenceData(getActivity(), "MOBILE"))){
						 mPhone.setText("");
					}else{
					
					     mPhone.setText(StringUtils.getSharedpreferenceData(getActivity(), "MOBILE"));
					}
					
					
					break;
				case 5:
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_null, null);
					break;
				case 6:
					
					//Sex
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mSexTitle = (TextView)mView.findViewById(R.id.textItem);
					TextView mSex = (TextView)mView.findViewById(R.id.textItem1);
					mSexTitle.setText(getString(R.string.gender));
					// Only "1" shows female; any other stored value shows male.
					if(StringUtils.getSharedpreferenceData(getActivity(), "GENDER").equals("1")) {
						mSex.setText(getString(R.string.female));
					}else{
						mSex.setText(getString(R.string.male));
					}
					break;
				case 7:
					
					//Job
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mJobTitle = (TextView)mView.findViewById(R.id.textItem);
					TextView mJob = (TextView)mView.findViewById(R.id.textItem1);
					mJobTitle.setText(getString(R.string.job));
					mJob.setText(StringUtils.getSharedpreferenceData(getActivity(), "JOB"));
					break;
				case 8:
					
					//Company
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mCompanyTitle = (TextView)mView.findViewById(R.id.textItem);
					TextView mCompany = (TextView)mView.findViewById(R.id.textItem1);
					mCompanyTitle.setText(getString(R.string.company));
					mCompany.setText(StringUtils.getSharedpreferenceData(getActivity(), "COMPANY_NAME"));
					break;
				case 9:
					
					//Personal profile
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					TextView mPersonalProfileTitle = (TextView)mView.findViewById(R.id.textItem);
					TextView mPersonalProfile = (TextView)mView.findViewById(R.id.textItem1);
					mPersonalProfileTitle.setText(getString(R.string.personal_introduce));
					mPersonalProfile.setText(StringUtils.getSharedpreferenceData(getActivity(), "CONTENT"));
					break;
				case 10:
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_null, null);
					break;
				case 11:
					
					//Change password
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_textview, null);
					// The password row shows only its title; row 11's tap opens the edit screen.
					TextView mPassword = (TextView)mView.findViewById(R.id.textItem);
					mPassword.setText(getString(R.string.change_password));
					break;
				case 12:
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_null, null);
					break;
				case 13:
					
					//Logout
					
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_logout, null);
					break;
				case 14:
					mView = LayoutInflater.from(getActivity()).inflate(R.layout.current_user_detail_item_null, null);
					break;
			}
			return mView;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page record that onResume starts with MobclickAgent.onPageStart.
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The title bar colour comes from FileUtils for index 5.
		getmTitleLayout().setBackgroundColor(FileUtils.getBackgroundColor(5,getActivity()));
		if(titleCurrent !=null) {
			 mTitle.setText(titleCurrent);
		 }else {
			 mTitle.setText(getString(R.string.account_settings));
		 }
		mMenuButton.setBackgroundResource(R.drawable.icon_meun);
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).toggle();
			}
		});
		// Redraws the rows from preferences, so values stored while the fragment was paused appear
		// on return.
		if(mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Setting the adapter, rather than notifying it, makes the list rebuild all 15 rows.
	 */
	private void updateUI() {
		mUserDetailListView.setAdapter(mAdapter);
	}
	/**
	 * Asks for confirmation first; only the positive button clears LOGIN_STATUS and switches to
	 * the events fragment and a new menu, while the negative button's handler is empty.
	 */
	public void gotoLogout() {
		new AlertDialog(getActivity()).builder().setTitle(getString(R.string.logout_current_count)).setMsg(getString(R.string.are_you_sure))
			.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					StringUtils.setSharedpreferenceData(getActivity(), "LOGIN_STATUS", "false");
					((MainActivity)getActivity()).switchFragment("EventsFragment",1,"EventsFragment",null);
					((MainActivity)getActivity()).switchMenu(new MenuFragment());
					
				}
			}).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}).show();
	}
}
