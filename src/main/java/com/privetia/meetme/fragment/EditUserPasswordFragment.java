/*
 * Lets the user change their password. onActivityCreated binds the three password inputs and the
 * title-bar widgets, and onResume later uses those widgets to set the title and wire the back and
 * confirm buttons, so it relies on onActivityCreated having run first. Confirming runs
 * updatePassword on the UI thread. It checks the fields in a fixed order, stops at the first
 * failure and marks that field with an error. When all checks pass, a worker thread posts the form
 * through executePostUpdatePassword, whose outcome reaches mH and then showMessage back on the UI
 * thread.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.utils.MD5Util;
import com.privetia.meetme.utils.StringUtils;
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

public class EditUserPasswordFragment extends BaseFragment {

	private Button mBackButton;
	private ImageView mSaveButton;
	private TextView mTitle;
	
	/**
	 * Inputs for the current password, the new password and its confirmation, in that order.
	 */
	private EditText mOldPwd,mNewPwd,mConfirmPwd;
	/**
	 * These three fields hold the text captured by the last updatePassword call; the worker thread
	 * reads them, not the EditTexts.
	 */
	private String mNewPassword = "";
	private String mOldPassword = "";
	private String mConfirmPassword = "";
	private String mUID = "";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mSaveButton = getmRightButton();
		mTitle = getmTitle();

		// Views are looked up through the activity, so the layout inflated in onCreateView must
		// already be attached when this runs.
		mOldPwd = (EditText) getActivity().findViewById(R.id.old_password);
		mNewPwd = (EditText) getActivity().findViewById(R.id.new_password);
		mConfirmPwd = (EditText) getActivity().findViewById(R.id.confirm_password);
		mOldPwd.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_user_password, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mTitle.setText(getString(R.string.edit_password));
		
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when the input method reports itself active, and
				// then MainActivity.back leaves the screen.
				InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);  
			    if (imm1.isActive()) { 
			        hideKeyBoard();
			    }
				((MainActivity) getActivity()).back();
			}
		});

		// Listeners are reassigned on every resume, replacing the ones set by an earlier resume.
		mSaveButton.setVisibility(View.VISIBLE);
		mSaveButton.setBackgroundResource(R.drawable.common_ok);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePassword();
			}
		});
	}
	
	private void updatePassword()
	{
		mOldPassword = mOldPwd.getText().toString();
		mNewPassword = mNewPwd.getText().toString();
		mConfirmPassword = mConfirmPwd.getText().toString();
		// Trimming makes a value of only spaces count as empty, but later checks use the untrimmed
		// text.
		if(mOldPassword == null || mOldPassword.trim().equals(""))
		{
			String estring = getString(R.string.not_empty);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            // The span covers the whole message, giving the error text a black colour.
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mOldPwd.setError(ssbuilder);
			return;
		}
		if(mNewPassword == null || mNewPassword.trim().equals(""))
		{
			String estring = getString(R.string.not_empty);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mNewPwd.setError(ssbuilder);
			return;
		}
		if(mConfirmPassword == null || mConfirmPassword.trim().equals(""))
		{
			String estring = getString(R.string.not_empty);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mConfirmPwd.setError(ssbuilder);
			return;
		}

		// Length counts raw characters: "abc12" (5) fails here, while "abc 123" (7) passes and is
		// then rejected by the space check.
		if(mNewPassword.length()<6)
		{
			String estring = getString(R.string.min_length);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mNewPwd.setError(ssbuilder);
			return;
		}else
		{
			if(mNewPassword.contains(" "))
			{
				String estring = getString(R.string.not_contain_space);
	            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
	            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
	            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
	            mNewPwd.setError(ssbuilder);
				return;
			}
		}
		
		// Same-as-old is tested first, so if the new password equals the old one and the
		// confirmation also differs, only the same-as-old error is shown.
		if(mNewPassword.equals(mOldPassword))
		{
			String estring = getString(R.string.password_can_not_same);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mNewPwd.setError(ssbuilder);
			return;
		}else if(!mNewPassword.equals(mConfirmPassword))
		{
			String estring = getString(R.string.password_not_same);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mConfirmPwd.setError(ssbuilder);
			return;
		}
		
		// The UID is read on the UI thread before the worker starts and is passed in as an
		// argument.
		mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		new Thread(){

			public void run() {
				
				executePostUpdatePassword(mUID,mOldPassword,mNewPassword,mConfirmPassword);
			};
		}.start();
		
	}
	
	/**
	 * Runs on the worker thread. It returns the raw response body, or null if the request failed,
	 * and reports the outcome through handler messages rather than the return value.
	 */
	public String executePostUpdatePassword(String uid,String mOldPassword,String mNewPassword,String mConfirmPassword)
	{
		BufferedReader reader = null;
		String mResult = null;
		// The query string is StringUtils.strConfig() followed by model=gen.
		String mURL = "https://ems.example/api/user/change_user_password?" + StringUtils.strConfig() + "&model=gen";
		try {
			HttpClient httpclient = new DefaultHttpClient();  
			HttpPost httpost = new HttpPost();
			httpost.setURI(new URI(mURL));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
			nvps.add(new BasicNameValuePair("uid",uid));
			// Each of the three passwords is sent as the output of MD5Util.MD5, not as typed text.
			nvps.add(new BasicNameValuePair("password",MD5Util.MD5(mOldPassword)));
			nvps.add(new BasicNameValuePair("newpwd",MD5Util.MD5(mNewPassword)));
			nvps.add(new BasicNameValuePair("confirmpwd",MD5Util.MD5(mConfirmPassword)));
			
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);  
            httpost.setEntity(entity);
            HttpResponse response = httpclient.execute(httpost);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			// Lines are joined without separators, which leaves a JSON body intact.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			mResult = strBuffer.toString();
    
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// Outcomes: a null body sends 4 to handler; ems_code "200" with ems_msg "OK" sends 0
			// to mH; any other code sends 1; "200" with another message sends nothing. A missing
			// key throws JSONException, which is only printed.
			if(mResult != null)
			{
				JSONObject mObject = new JSONObject(mResult);
				String mResCode = mObject.getString("ems_code");
				if(mResCode.equals("200"))
				{
					String mResType = mObject.getString("ems_msg");
					if(mResType.equals("OK"))
					{
						mH.sendEmptyMessage(0);
					}
				}else
				{
					mH.sendEmptyMessage(1);
				}
			}else
			{
				handler.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}
	
	/**
	 * The handler is created along with the fragment on the main thread, so handleMessage runs
	 * there even though the worker sends the message.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler(){
		public void handleMessage(Message msg) {
			// The reply can arrive after the fragment has been detached, when getActivity and
			// getString would have nothing to use.
			if (!isAdded()) return;
			switch (msg.what) {
			case 0:
				showMessage(0);
				break;
			case 1:
				showMessage(1);
				break;
			default:
				break;
			}		
		};
	};
	
	/**
	 * 0 means success: the keyboard is hidden, the screen is left and a success toast is shown. 1
	 * flags the old-password field as wrong and shows a failure toast.
	 */
	private void showMessage(int type)
	{
		if(type == 0)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);  
		    if (imm.isActive()) { 
		        hideKeyBoard();
		    }
			((MainActivity) getActivity()).back();
			Toast.makeText(getActivity(), getString(R.string.update_success), Toast.LENGTH_SHORT).show();
		}else if(type == 1)
		{
			String estring = getString(R.string.current_password_wrong);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mOldPwd.setError(ssbuilder);
			Toast.makeText(getActivity(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
		}
	}
}
