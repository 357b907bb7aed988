/*
 * Shows a login form and a registration form in two panes, switched by the meet_login and
 * meet_logout tabs. A button click checks the fields on the UI thread, shows a progress HUD and
 * starts a worker thread that MD5-hashes the password and posts a form to the server. The worker
 * parses the JSON reply, stores user fields in shared preferences through StringUtils and sends a
 * numbered message to mH. mH runs on the main thread, where it removes the HUD and then either
 * finishes the activity, shows the server message in a dialog or shows a no-network toast.
 * mUserNameStr, mPasswordStr, mEmail, mRegistStr and mConfirm are written on the UI thread and
 * read by the worker thread when it runs.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.R;
import com.privetia.meetme.common.ProgressHUD;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.MD5Util;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * login activity
 * 
 */
public class LoginActivity extends Activity implements OnClickListener{

	/**
	 * Title bar container. It is looked up again in each onResume so its background color is
	 * reapplied.
	 */
	private RelativeLayout head;
	/**
	 * layout1 and layout2 are the two panes that onClick toggles, so exactly one of them is
	 * visible after a tab click.
	 */
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private Button mBackButton ;
	private TextView mTitle;
	EditText mUserNameEditText;
	EditText mPasswordEditText;
	private Button mRegistButton;
	private EditText mRegistEmail;
	private EditText mRegistPassword;
	private EditText mConfirmPassword;
	private Button mLoginButton;
	private Button meetLogin;
	private Button meetLogout;
	/**
	 * Holds the trimmed username text captured by gotoLogin; executePostLogin reads it on the
	 * worker thread.
	 */
	private String mUserNameStr = "";
	/**
	 * Holds the MD5 hash of the trimmed password, not the plain text.
	 */
	private String mPasswordStr = "";
	private String mRegistStr = "";
	String mEmail = "";
	String mConfirm = "";
	private TextView right_bt,left_bt;
	/**
	 * Non-null only while a HUD is on screen. addProgressView and removeProgressView keep this
	 * rule so that a second click cannot stack a second HUD.
	 */
	private ProgressHUD mProgressHUD;
	//定义展示标题
	private String title_login = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		meetLogin = (Button) findViewById(R.id.meet_login);
		meetLogout = (Button) findViewById(R.id.meet_logout);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		meetLogin.setOnClickListener(this);
		meetLogout.setOnClickListener(this);
		mBackButton = (Button) findViewById(R.id.left_button);
		mTitle = (TextView) findViewById(R.id.title);
		mUserNameEditText = (EditText) findViewById(R.id.userName);		
		mPasswordEditText = (EditText) findViewById(R.id.password);
		right_bt = (TextView) findViewById(R.id.line_re);
		left_bt = (TextView) findViewById(R.id.bg_registe);

		// Prefills the username with the last stored USER_NAME, which a successful login or
		// registration writes.
		mUserNameEditText.setText(StringUtils.getSharedpreferenceData(this, "USER_NAME"));
		
		mLoginButton = (Button) findViewById(R.id.gotoLogin);
		mLoginButton.setTextColor(Color.WHITE);
		mLoginButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Validation and the request start first; the keyboard is hidden only if the input
				// method manager reports it is active.
				gotoLogin();
				//取消软键盘  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			    boolean isOpen=imm.isActive();  
			    if(isOpen)
			    	FileUtils.hideKeyBoard(LoginActivity.this);			
			}				
		});

		mRegistEmail = (EditText) findViewById(R.id.et_regist_username);
		mRegistEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mRegistPassword = (EditText) findViewById(R.id.regist_password);
		mConfirmPassword = (EditText) findViewById(R.id.regist_password_confirm);
		mRegistButton = (Button) findViewById(R.id.gotoRegist);
		mRegistButton.setTextColor(Color.WHITE);	
		mRegistButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Same order as the login button: validate and submit first, then hide the
				// keyboard if the input method is active.
				gotoRegist();
				//取消软键盘  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			    boolean isOpen=imm.isActive();  
			    if(isOpen)
			    	FileUtils.hideKeyBoard(LoginActivity.this);
			}				
		});	
		// Applies one shared theme color to both submit buttons and both tab indicators.
		mRegistButton.setBackgroundColor(FileUtils.getBackgroundColor(5, this));
		right_bt.setBackgroundColor(FileUtils.getBackgroundColor(5, this));
		left_bt.setBackgroundColor(FileUtils.getBackgroundColor(5, this));
		mLoginButton.setBackgroundColor(FileUtils.getBackgroundColor(5, this));

	}

	/**
	 * Checks the registration fields in a fixed order: email, email format, password,
	 * confirmation, then password rules. It stops at the first failure and shows its message on
	 * that field. Only when every check passes does it start the request.
	 */
	private void gotoRegist() {	
		mEmail = mRegistEmail.getText().toString();
		mRegistStr = mRegistPassword.getText().toString();
		mConfirm = mConfirmPassword.getText().toString();
        if(mEmail == null ||"".equals(mEmail.trim()))
        {
        	// The black ForegroundColorSpan across the whole message sets the color of the
        	// setError popup text; every error branch below builds it the same way.
        	String estring = getString(R.string.not_empty);
        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
        	mRegistEmail.setError(ssbuilder); 
        }
        else if (!mEmail.trim().matches("([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})")) 
        {
        	String estring = getString(R.string.email_format_error);
        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
        	mRegistEmail.setError(ssbuilder); 
        }
        else
	        if(mRegistStr == null || "".equals(mRegistStr))
	        {
	        	String estring = getString(R.string.not_empty);
	        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
	        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
	        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
	        	mRegistPassword.setError(ssbuilder); 
	        }
	        else if(mConfirm == null)
	        {
	        	String estring = getString(R.string.not_empty);
	        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
	        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
	        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
	        	mConfirmPassword.setError(ssbuilder); 
	        }
	        else
	        {
	        	// Any space in the password is rejected before the length check. The length check
	        	// therefore counts only what trim removes besides spaces, such as tabs.
	        	if(mRegistStr.contains(" ") )
	            {
	            	String estring = getString(R.string.not_contain_space);
	            	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
	            	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
	            	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
	            	mRegistPassword.setError(ssbuilder);  	
	            }
	        	else if(mRegistStr.trim().length() < 6)
	            {
	            	// Six characters is the minimum: `abc12` (5) is rejected here, and `abc123`
	            	// passes on to the match check.
	            	String estring = getString(R.string.min_length);
	            	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
	            	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
	            	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
	            	mRegistPassword.setError(ssbuilder);  	
	            	
	            }
	            else if(! mRegistStr.equals(mConfirm))
	            {
	            	String estring = getString(R.string.password_not_same);
	            	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
	            	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
	            	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
	            	// Focus moves to the confirmation field so the user can retype it directly.
	            	mConfirmPassword.setError(ssbuilder);  
	        		mConfirmPassword.requestFocus();		                	
	            }
	            else
	            {
	            	// The HUD is shown before the thread starts, and mH removes it when the
	            	// worker's result message arrives.
	            	addProgressView(getString(R.string.registing));
	        		new Thread(){
	        			@Override
	        			public void run() {	        				
	        				// The email is sent as typed. Both passwords are hashed, so the server
	        				// receives two MD5 strings that match exactly when the inputs matched.
	        				executePostRegist(mEmail,MD5Util.MD5(mRegistStr),MD5Util.MD5(mConfirm));
	        			}
	        		}.start();  	
	            }
        }
	}	
	/**
	 * 	提交注册信息
	 * 
	 */	
	public void executePostRegist(String username,String password,String confirmpwd){
		// Posts the registration form, collects the whole response body into one string, and then
		// turns the JSON reply into a handler message. It runs on a worker thread, so it touches
		// no views directly.
		String address = "https://ems.sample.example/api/login/join"  
				       +"?"+StringUtils.strConfig() + "&model=gen";  		
		BufferedReader in = null;
		String result = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			request.setURI(new URI(address));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));	
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("confirmpwd", confirmpwd));	
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			request.setEntity(entity); 
			HttpResponse response = client.execute(request);
			in = new BufferedReader(
			new InputStreamReader(response.getEntity().getContent()));
			// Lines are joined without separators, which is fine for a single JSON body.
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An empty or missing body, for example after an exception above, and any malformed JSON
		// both end in message 2, the no-network toast.
		try {
			if(! TextUtils.isEmpty(result))
			{
				JSONObject mObject =  new JSONObject(result);		
				String mResCode = mObject.getString("ems_code");
				// Registration counts as a success only when ems_code is "200" and ems_msg is
				// "OK". Any other combination shows ems_msg in a dialog through message 1.
				if(mResCode.equals("200"))
				{
					String mResType = mObject.getString("ems_msg");
					if(mResType.equals("OK"))
					{
						//成功后的保存用户信息
						StringUtils.setSharedpreferenceData(LoginActivity.this, "PASSWORD", "");
						// user_info must be a JSON object with uid, name, username and avatar. If
						// a key is missing, getString throws a JSONException, which leads to
						// message 2.
						StringUtils.setSharedpreferenceData(LoginActivity.this, "UID",((JSONObject)mObject.get("user_info")).getString("uid"));	
						StringUtils.setSharedpreferenceData(LoginActivity.this, "NAME",((JSONObject)mObject.get("user_info")).getString("name"));	
						StringUtils.setSharedpreferenceData(LoginActivity.this, "USER_NAME", ((JSONObject)mObject.get("user_info")).getString("username"));
						StringUtils.setSharedpreferenceData(LoginActivity.this, "NAME", "");
						StringUtils.setSharedpreferenceData(LoginActivity.this, "AVATAR_PATH", ((JSONObject)mObject.get("user_info")).getString("avatar"));
                        StringUtils.setSharedpreferenceData(LoginActivity.this,"LOGIN_STATUS","true");
						// Message 4 clears the stored password and closes the activity.
						goIntentEvent(mResType,4);				
					}
					else
					{
						goIntentEvent(mResType,1);
					}
				}
				else
				{
					String mResType = mObject.getString("ems_msg");
					goIntentEvent(mResType,1);
				}
			}
			else
			{
				mH.sendEmptyMessage(2);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mH.sendEmptyMessage(2);
		}  
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what ) {
			case 0:
				//登录后的保存用户信息
				StringUtils.setSharedpreferenceData(LoginActivity.this, "PASSWORD", "");
				finish();
				removeProgressView();
				break;
			case 1:
				// Reads the text that goIntentEvent packed under "ems_msg".
				String mRes = msg.getData().getString("ems_msg");
				// The OK button has an empty listener, so it only closes the dialog.
				new AlertDialog(LoginActivity.this).builder().setMsg(mRes).setPositiveButton(getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();			
			    removeProgressView();
				break;
			case 2:
				StringUtils.showToast(LoginActivity.this, R.string.no_net, Toast.LENGTH_SHORT);
				removeProgressView();
				break;
			case 4:
				StringUtils.setSharedpreferenceData(LoginActivity.this, "PASSWORD", "");
				finish();
				removeProgressView();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		//友盟统计页面路径
		MobclickAgent.onPageEnd("MainScreen"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计页面路径
		MobclickAgent.onPageStart("MainScreen"); 
		// The title view, title color and back button listener are set again on every resume, not
		// only once in onCreate.
		head = (RelativeLayout) findViewById(R.id.titleParent);
		head.setBackgroundColor(FileUtils.getBackgroundColor(5, this));
		
		if(title_login != null){
			mTitle.setText(title_login);			
		}else{
			mTitle.setText(getString(R.string.login_title));	
		}
		
		mUserNameEditText.requestFocus();
        mBackButton.setBackgroundResource(R.drawable.common_no);
        mBackButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back button closes the activity without logging in.
				finish();				
			}			
		});	
	}
	
	/**
	 * A name containing "@" must match the same email pattern that registration uses. A name
	 * without "@" may have at most 16 trimmed characters. The password must not be empty after
	 * trimming. Only then is the login request started on a worker thread.
	 */
	private void gotoLogin() {
		mUserNameStr = mUserNameEditText.getText().toString();
        // A name made only of whitespace has a trimmed length of 0 and is treated as empty.
        if(mUserNameStr.trim().length() < 1)
        {
        	String estring = getString(R.string.not_empty);
        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
        	mUserNameEditText.setError(ssbuilder); 
        }
        else if (mUserNameStr.contains("@") && !mUserNameStr.trim().matches("([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})")) 
        {
        	String estring = getString(R.string.email_format_error);
        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
        	mUserNameEditText.setError(ssbuilder); 
        }
        else if(!mUserNameStr.contains("@") && mUserNameStr.trim().length() > 16)
        {
        	// This rule applies only to names without "@". For example, `abcdefghijklmnopq` (17
        	// characters) is rejected, while a 16-character name passes.
        	String estring = getString(R.string.login_username_error);
        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
        	mUserNameEditText.setError(ssbuilder); 
        }
        else
        {
        	// The hash is computed before the empty check but is used only if the check passes.
        	// Because the password is trimmed first, " abc " and "abc" produce the same hash.
        	mPasswordStr = MD5Util.MD5(mPasswordEditText.getText().toString().trim());
        	if(mPasswordEditText.getText().toString().trim().length() < 1)
        	{
	        	String estring = getString(R.string.not_empty);
	        	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
	        	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
	        	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
	        	mPasswordEditText.setError(ssbuilder); 
        	}
        	else
        	{
        		addProgressView(getString(R.string.logining));
        		new Thread(){
        			@Override
        			public void run() {
        				executePostLogin(mUserNameStr,mPasswordStr);
        			}
        		}.start();
        	}
        }		
	}

	/**
	 * 	提交登录信息
	 * 
	 */	
	public String executePostLogin(String name,String password){
		// Posts the credentials and parses the reply like executePostRegist, but it needs only
		// ems_code "200" for success and also stores the email. The returned raw body is ignored
		// by the thread in gotoLogin.
		String address = "https://ems.sample.example/api/login/login"  
				       +"?"+StringUtils.strConfig() + "&model=gen";  		
		BufferedReader in = null;
		String result = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			request.setURI(new URI(address));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", name));	
            // The Android release is sent as a form field named User-Agent, not as an HTTP header.
            params.add(new BasicNameValuePair("User-Agent", "android sdk " + Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("password", password));	
			// The form is encoded as UTF-8, so non-ASCII usernames are percent-encoded as UTF-8
			// bytes.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity); 
			// If NetUtils reports no network, no request is made and the reader stays null. The
			// readLine call below then throws, the catch swallows the exception, result stays
			// null, and the empty-result branch sends message 2.
			if(NetUtils.checkNetworkInfo(LoginActivity.this)){
				HttpResponse response = client.execute(request);
				in = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));
			}
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			if(! TextUtils.isEmpty(result))
			{
				JSONObject mObject =  new JSONObject(result);		
				String mResCode = mObject.getString("ems_code");
				if(mResCode.equals("200"))
				{
					StringUtils.setSharedpreferenceData(LoginActivity.this, "UID",((JSONObject)mObject.get("user_info")).getString("uid"));	
					StringUtils.setSharedpreferenceData(LoginActivity.this, "NAME",((JSONObject)mObject.get("user_info")).getString("name"));	
					StringUtils.setSharedpreferenceData(LoginActivity.this, "USER_NAME", ((JSONObject)mObject.get("user_info")).getString("username"));
					StringUtils.setSharedpreferenceData(LoginActivity.this, "AVATAR_PATH", ((JSONObject)mObject.get("user_info")).getString("avatar"));
					StringUtils.setSharedpreferenceData(LoginActivity.this, "EMAIL",((JSONObject)mObject.get("user_info")).getString("email"));
                    StringUtils.setSharedpreferenceData(LoginActivity.this,"LOGIN_STATUS","true");
					// Message 0 carries a fixed "OK" text that the success case does not read.
					goIntentEvent("OK",0);				
				}
				else
				{
					String mResType = mObject.getString("ems_msg");
					goIntentEvent(mResType,1);
				}
			}
			else
			{
				mH.sendEmptyMessage(2);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mH.sendEmptyMessage(2);
		}
		return result;
	}	
	
	/**
	 * Wraps the server text in a Bundle under "ems_msg" and sends it to mH. Only case 1 reads the
	 * text; cases 0 and 4 use just the what code.
	 */
	private void goIntentEvent(String mResType, int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("ems_msg", mResType);
		msg.setData(bundle);
		mH.sendMessage(msg);		
	}

	@Override
	public void onClick(View v) {
		// Shows the pane for the tapped tab and hides the other one. setSelectedState updates the
		// tab styling to match.
		switch (v.getId()) {
		case R.id.meet_login:
			setSelectedState(meetLogin);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			break;

		case R.id.meet_logout:
			setSelectedState(meetLogout);
			layout2.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * 选中button 状态改变
	 */
	@SuppressWarnings("deprecation")
	private void setSelectedState(Button btn){
		// The selected tab gets black text and the other gray text. left_bt and right_bt swap
		// visibility so that only one indicator shows.
		switch (btn.getId()) {
		case R.id.meet_login:
			left_bt.setVisibility(View.GONE);
			right_bt.setVisibility(View.VISIBLE);
			meetLogin.setTextColor(Color.BLACK);
			meetLogout.setTextColor(Color.GRAY);
			break;
		case R.id.meet_logout:
			left_bt.setVisibility(View.VISIBLE);
			right_bt.setVisibility(View.GONE);
			meetLogout.setTextColor(Color.BLACK);
			meetLogin.setTextColor(Color.GRAY);
			break;
		}
	}

	/**
	 * 添加进度
	 */
	private void addProgressView(String message) {
		// Reuses the existing HUD if one is already showing, so the message of a second call is
		// ignored.
		if (mProgressHUD == null) {
			mProgressHUD = ProgressHUD.show(this, message, true, false);
		}
	}
	/**
	 * 消除进度
	 */
	private void removeProgressView() {
		// Setting the field to null afterwards lets the next addProgressView call create a new
		// HUD.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
			mProgressHUD = null;
		}
	}
}
