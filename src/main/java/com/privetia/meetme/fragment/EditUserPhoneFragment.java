/*
 * Edits the user's mobile number. onActivityCreated pre-fills the input from the "MOBILE" shared
 * preference and binds the title-bar widgets that onResume uses to wire back and confirm.
 * Confirming runs savePhone, which requires non-empty text that passes isMobileNO and a network
 * check before executePostSavePhone posts the number on a worker thread. On a "200"/"OK" reply the
 * worker stores the number back into "MOBILE", asks MainActivity to dismiss the keyboard and sends
 * message 2 to handler. Any other reply leaves no visible result.
 */
package com.privetia.meetme.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.privetia.meetme.utils.NetUtils;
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

public class EditUserPhoneFragment extends BaseFragment {

	private Button mBackButton;
	private ImageView mSaveButton;
	private TextView mTitle;
	
	private EditText mPhone;
	/**
	 * Text captured by savePhone; the worker thread reads this field.
	 */
	private String mPhoneStr = "";
	private String mUID = "";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mSaveButton = getmRightButton();
		mTitle = getmTitle();

		mPhone = (EditText) getActivity().findViewById(R.id.input_phone);
		// A stored value of "0" is shown as an empty field instead of the digit.
		if("0".equals(StringUtils.getSharedpreferenceData(getActivity(), "MOBILE")))
		{
			mPhone.setText("");
		}else
		{
			mPhone.setText(StringUtils.getSharedpreferenceData(getActivity(), "MOBILE"));
		}
		mPhone.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_user_phone, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mTitle.setText(getString(R.string.phone));
		
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);  
			    if (imm1.isActive()) { 
			        hideKeyBoard();
			    }
				((MainActivity) getActivity()).back();
			}
		});

		mSaveButton.setVisibility(View.VISIBLE);
		mSaveButton.setBackgroundResource(R.drawable.common_ok);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePhone();
			}
		});
	}
	private void savePhone()
	{
		mPhoneStr = mPhone.getText().toString();
		// A value of only spaces is rejected, but the format check below uses the untrimmed text,
		// so " 13812345678" fails the pattern.
		if(mPhoneStr == null || mPhoneStr.trim().equals(""))
		{
			String estring = getString(R.string.not_empty);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            mPhone.setError(ssbuilder);
			return;
		}
		if(!isMobileNO(mPhoneStr))
		{
			// A bad format is reported with a toast, not as an error on the field.
			Toast.makeText(getActivity(), R.string.isTrue_Phone, Toast.LENGTH_SHORT).show();
			return;
		}
		
		mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
		// Connectivity is checked before the thread starts; without a network only a toast
		// appears.
		if(NetUtils.checkNetworkInfo(getActivity()))
		{
			new Thread(){

				public void run() {
					
					executePostSavePhone(mUID,mPhoneStr);
				};
			}.start();
		} else
		{
			Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	/** 
     * 验证手机格式 
     */  
    public static boolean isMobileNO(String mobiles) {  
        // matches() must consume the whole string, so exactly 11 digits are needed: "13812345678"
        // passes, "12812345678" fails on its second digit and "1381234567" fails with only 10.
        String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]": the second digit is one of 3 to 9，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
         // Null or empty input returns false without running the pattern.
         if (TextUtils.isEmpty(mobiles)) return false;  
        else return mobiles.matches(telRegex);  
    }
	
	public String executePostSavePhone(String uid,String mPhoneStr)
	{
		BufferedReader reader = null;
		String mResult = null;
		// The query string is StringUtils.strConfig() followed by model=gen.
		String mURL = "https://ems.example/api/user/update_user_info?" + StringUtils.strConfig() + "&model=gen";
		try {
			HttpClient httpclient = new DefaultHttpClient();  
			HttpPost httpost = new HttpPost();
			httpost.setURI(new URI(mURL));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
			nvps.add(new BasicNameValuePair("uid",uid));
			// The number is sent exactly as typed.
			nvps.add(new BasicNameValuePair("mobile",mPhoneStr));
			
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);  
            httpost.setEntity(entity);
            HttpResponse response = httpclient.execute(httpost);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            StringBuffer strBuffer = new StringBuffer("");
			String line = null;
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
			// Only the path with ems_code "200" and ems_msg "OK" acts. A null body, another code
			// or another message does nothing, and a missing key throws JSONException, which is
			// only printed.
			if(mResult != null)
			{
				JSONObject mObject = new JSONObject(mResult);
				String mResCode = mObject.getString("ems_code");
				if(mResCode.equals("200"))
				{
					String mResType = mObject.getString("ems_msg");
					if(mResType.equals("OK"))
					{
						// If the fragment has been detached, the method returns before writing the
						// preference, so the stored number keeps its old value.
						if (getActivity() == null) return mResult;
						StringUtils.setSharedpreferenceData(getActivity(), "MOBILE", mPhoneStr);
						((MainActivity)getActivity()).dissmissSoftInput(mPhone);
						// Message 2 goes to handler, not to a handler defined in this class.
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}
	
}
