/*
 * A sign-up form for one event, filled from values kept in shared preferences. initViews,
 * initContent and initEvents run in that order from onCreate, because each later step uses the
 * views and image loader set up by the earlier ones. Tapping the confirm button starts a
 * background thread that posts the form fields to the server and parses its JSON reply. The thread
 * puts the server's message in strTips and then sends a code to the main-thread handler mH, which
 * shows a toast and closes the screen on success, or shows a dialog otherwise. Dragging the scroll
 * view hides the soft keyboard, and OnResize records the keyboard's height.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.common.CustomerScrollView;
import com.privetia.meetme.discussion.picture.MyRelativeLayoutView;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.widget.AlertDialog;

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
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends FragmentActivity implements MyRelativeLayoutView.KeyBordStateListener{
	private TextView mTitle;
	private Button mBackButton;
	private ImageView mSaveButton;
	private ImageView iv_EventLogo;
	private TextView tv_EventName;
	private TextView tv_EventAddress;
	private TextView tv_EventTime;
	private EditText editName;
	private EditText editPhone;
	private EditText editEmail;
	private EditText editCompany;
	private EditText editPosition;
	private CustomerScrollView customScroll;
	Bitmap bmp = null;
	
	private AsyncImageLoader imageLoader;
	/**
	 * Written by the sign-up thread from ems_msg just before it sends code 0 or 1. mH reads it
	 * when handling that message, so the write must stay ahead of the send.
	 */
	private String strTips = "";
	private RelativeLayout titleLayout;
	private String mEventLogo,mEventAddress,mEventTime,mEventName,mUserName,mUserMobile,mUserEmail,mUserCompany,mUserJob;
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				StringUtils
						.showToast(SignUpActivity.this, strTips, Toast.LENGTH_LONG);
				finish();
				break;
			case 1:
				new AlertDialog(SignUpActivity.this)
						.builder()
						.setTitle(getString(R.string.dialog_prompt))
						.setMsg(strTips)
						.setNegativeButton(getString(R.string.ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									
									}
								}).show();
				break;
			case 2:
				new AlertDialog(SignUpActivity.this)
						.builder()
						.setTitle(getString(R.string.dialog_prompt))
						.setMsg(getString(R.string.sign_up_failed))
						.setNegativeButton(getString(R.string.ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
									}
								}).show();
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * Last measured soft-keyboard height in pixels, written only by OnResize. It stays 0 until the
	 * layout has shrunk at least once.
	 */
	int keyboardHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		// Pan mode moves the window so the focused field stays visible, rather than resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initViews();
		initContent();
		initEvents();
	}
	protected void initViews(){
		
		mTitle = (TextView)findViewById(R.id.title);
		mBackButton = (Button)findViewById(R.id.left_button);
		mSaveButton = (ImageView)findViewById(R.id.right_button);
		titleLayout = (RelativeLayout)findViewById(R.id.titleParent);
		customScroll = (CustomerScrollView)findViewById(R.id.sv_feedback);
		
		iv_EventLogo = (ImageView)findViewById(R.id.signup_img_icon);
		tv_EventName = (TextView)findViewById(R.id.signup_tv_eventname);
		tv_EventAddress = (TextView)findViewById(R.id.signup_tv_eventaddress);
		tv_EventTime = (TextView)findViewById(R.id.signup_tv_eventdate);
		editName = (EditText)findViewById(R.id.signup_edit_name);
		editPhone = (EditText)findViewById(R.id.signup_edit_phone);
		editEmail = (EditText)findViewById(R.id.signup_edit_email);
		editCompany = (EditText)findViewById(R.id.signup_edit_company);
		editPosition = (EditText)findViewById(R.id.signup_edit_position);
		
        ImageCacheManager cacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

	}
	
	protected void initContent(){
		mEventLogo = StringUtils.getSharedpreferenceData(SignUpActivity.this, "LOGO_URL");
        mEventAddress = StringUtils.getSharedpreferenceData(SignUpActivity.this, "EVENT_ADDRESS");
        mEventTime = StringUtils.getSharedpreferenceData(SignUpActivity.this, "EVENT_TIME");
        mEventName = StringUtils.getSharedpreferenceData(SignUpActivity.this, "EVENT_NAME");
        mUserName = StringUtils.getSharedpreferenceData(SignUpActivity.this, "NAME");
		mUserMobile = StringUtils.getSharedpreferenceData(SignUpActivity.this, "MOBILE");
		mUserEmail = StringUtils.getSharedpreferenceData(SignUpActivity.this, "EMAIL");
		mUserCompany = StringUtils.getSharedpreferenceData(SignUpActivity.this, "COMPANY_NAME");
		mUserJob = StringUtils.getSharedpreferenceData(SignUpActivity.this, "JOB");
        
		iv_EventLogo.setTag(mEventLogo);
		Bitmap bmp = imageLoader.loadBitmap(iv_EventLogo,
				mEventLogo,
				true, 0);
		if (bmp == null) {
			iv_EventLogo.setImageResource(R.drawable.event_logo_default);
		} else {
			try{
				iv_EventLogo.setImageBitmap(bmp);
			}catch (OutOfMemoryError e) {}
		}
		tv_EventName.setText(mEventName);
		tv_EventAddress.setText(mEventAddress);
		tv_EventTime.setText(mEventTime);
		editName.setText(mUserName);
		// A stored mobile of "0" or null is shown as an empty field rather than as the digit.
		if (mUserMobile == null || mUserMobile.equals("0")) {
			editPhone.setText("");
		}else {
			editPhone.setText(mUserMobile);
		}
		editEmail.setText(mUserEmail);
		editCompany.setText(mUserCompany);
		editPosition.setText(mUserJob);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	protected void initEvents(){
		mTitle.setText(getString(R.string.sign_up));
		mBackButton.setBackgroundResource(R.drawable.back);
		titleLayout.setBackgroundColor(FileUtils.getBackgroundColor(11, this));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The finish is posted to run 50 ms later on the main thread instead of being
				// called directly.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 50);
			}
		});
		mSaveButton.setVisibility(View.VISIBLE);
		mSaveButton.setBackgroundResource(R.drawable.common_ok);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event id is read at click time, so it reflects whatever is stored when the
				// user confirms.
				String mEventId = StringUtils.getSharedpreferenceData(SignUpActivity.this, "EVENT_ID");
				signUp(mEventId);
				
			}
		});
		customScroll.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              
                // Returning false lets the scroll view still handle the touch, so the form scrolls
                // while the keyboard is hidden.
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                	hideKeyBoard();
                }
                return false;
            }
        });
		
	}
	
	/**
	 * 在后台线程提交报名信息
	 */
	private void signUp(final String mid) {
		// The network call runs off the main thread, and its result reaches the UI only through
		// mH.
		new Thread() {
			@Override
			public void run() {
				executePostSignUp(mid);
			}
		}.start();
	}

	/**
	 * 提交报名表单并根据返回结果通知 mH
	 */
	private void executePostSignUp(String mid) {
		String jsonResponse = null;
		BufferedReader mReader = null;
		String uName = editName.getText().toString();
		String uPhone = editPhone.getText().toString();
		String uEmail = editEmail.getText().toString();
		String uCompany = editCompany.getText().toString();
		String uPost = editPosition.getText().toString();
		try {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost();
			// The query string from StringUtils.strConfig is appended to the endpoint, and the
			// form fields go in the UTF-8 encoded body.
			mPost.setURI(new URI("https://ems.example/api/user/set_meet_sign_up?"
							+ StringUtils.strConfig()));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mid", mid));
			params.add(new BasicNameValuePair("name", uName));
			params.add(new BasicNameValuePair("phone", uPhone));
			params.add(new BasicNameValuePair("email", uEmail));
			params.add(new BasicNameValuePair("uid", StringUtils.getSharedpreferenceData(this, "UID")));
			// mid, name, phone, email and uid are sent even when empty. company and post are added
			// only when they have text.
			if (!StringUtils.isEmpty(uCompany)) {
				params.add(new BasicNameValuePair("company", uCompany));	
			}
			if (!StringUtils.isEmpty(uPost)) {
				params.add(new BasicNameValuePair("post", uPost));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			mPost.setEntity(entity);
			HttpResponse mHttpResponse = mHttpClient.execute(mPost);
			mReader = new BufferedReader(new InputStreamReader(
					mHttpResponse.getEntity().getContent()));
			// Lines are joined without separators, which keeps JSON text intact.
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = mReader.readLine()) != null) {
				strBuffer.append(line);
			}
			jsonResponse = strBuffer.toString();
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
		try {
			// An empty or missing body sends 2. Otherwise an ems_code of exactly "200" sends 0,
			// and any other code sends 1. For example, a reply with ems_code 403 and some message
			// shows that message in a dialog.
			if (!TextUtils.isEmpty(jsonResponse)) {
				JSONObject mObject = new JSONObject(jsonResponse);
				String mResCode = mObject.getString("ems_code");
				strTips = mObject.getString("ems_msg") + "";
				if (mResCode.equals("200")) {
					mH.sendEmptyMessage(0);
				} else {
					mH.sendEmptyMessage(1);
				}
			}else {
				mH.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 姓名、电话、邮箱是否都为空
	 */
	private boolean stringIsNull() {
		// Returns true only when name, phone and email are all empty by StringUtils.isEmpty. It
		// returns false if any one of them has text.
		String userName = editName.getText().toString();
		String userPhone = editPhone.getText().toString();
		String userEmail = editEmail.getText().toString();

		if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(userPhone)
				&& StringUtils.isEmpty(userEmail)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void stateChange(int state) {
		// No state value is acted on, and every value reaches the empty default branch.
		switch (state) {
		default:
			break;
		}
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A zero old size marks the first layout pass, which is skipped. Only a shrink counts:
		// oldh 1200 and h 700 store 500, while growth leaves the value unchanged.
		if (oldw != 0 && oldh != 0) {
			if (h < oldh) {
				keyboardHeight = oldh - h;
			}
		
		}
	}
	
	private void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(SignUpActivity.INPUT_METHOD_SERVICE);   
	    // The hide is attempted only when the input method reports active. If no view has focus,
	    // getCurrentFocus gives null, and the resulting exception is caught.
	    boolean isOpen=imm.isActive();
	    if(isOpen){
	    	try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
	    	} catch (Exception e) {
	    		e.getStackTrace();
	    	}
	    }
	}
}
