/*
 * Edits the user's self-introduction text, pre-filled from the CONTENT preference, and uploads it
 * under the field name content. Setup runs in onActivityCreated, and the title-bar controls are
 * configured in onResume. A save click checks the text on the UI thread and then starts a worker
 * thread that calls executePostSaveContent. The preference is overwritten and what=2 is sent only
 * when the server answers 200/OK; a noNetwork reply sends what=4. Unlike the other edit screens, a
 * null reply skips all handling.
 */
package com.privetia.meetme.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserContentFragment extends BaseFragment {
	private TextView mTitle;
	private Button mBackButton;
	private ImageView mSaveButton; 

	private EditText mContentEditText;
	private String mContentStr = "";
	private String mUID = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_user_content, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mSaveButton = getmRightButton();
		mTitle = getmTitle();
		
		// Works because the fragment's inflated layout is already in the activity's hierarchy when
		// onActivityCreated runs.
		mContentEditText = (EditText) getActivity().findViewById(
				R.id.input_content);
		mContentEditText.setText(StringUtils.getSharedpreferenceData(
				getActivity(), "CONTENT"));
		mContentEditText.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * Depends on mTitle, mBackButton and mSaveButton having been fetched in onActivityCreated,
	 * which runs before the first resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mTitle.setText(getString(R.string.personal_introduce));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard only if the input method is active, then navigates back
				// through the activity.
				if (imm.isActive()) {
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
				saveContent();
			}
		});
	}
	
	private void saveContent() {
		mContentStr = mContentEditText.getText().toString();
		// Trimming makes blank input fail: "\n  " becomes "" and shows the error, while the
		// accepted text is sent with its surrounding spaces intact.
		if(mContentStr != null && !mContentStr.trim().equals("")){
			mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
			// Moves the upload off the UI thread; its return value is ignored.
			new Thread(){
				public void run() {
					executePostSaveContent(mUID, mContentStr);
				};
			}.start();
		}else {
		    String estring = getString(R.string.not_empty);
		    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
		    ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
		    // Applies black to every character of the error text, indices 0 through its length.
		    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
		    mContentEditText.setError(ssbuilder);
		}

	}
	
	/**
	 * Returns whatever FileUtils.executeSave produced, or null when it produced null; the
	 * parameter shadows the field, and the parameter is the value stored.
	 */
	public String executePostSaveContent(String uid, String mContentStr) {
		String result = "";
		String ems_msg = "";
		String ems_code = "";
		//返回的Json对象
		result = FileUtils.executeSave(uid, mContentStr, "content");
		System.out.println(result);
		// A null reply falls straight through to the return, so neither handler message is sent.
		if (result!=null) {
			if ("noNetwork".equals(result)) {
				handler.sendEmptyMessage(4);
			} else {
				JSONObject mObject;
				try {
					mObject = new JSONObject(result);
					ems_code = mObject.getString("ems_code");
					// If either key is missing, getString throws, the exception is printed, and
					// the method returns without signalling.
					ems_msg = mObject.getString("ems_msg");
					
					// Both strings must match exactly, e.g. "200" with "OK"; a reply such as "200"
					// with "ok" changes nothing locally.
					if (ems_code.equals("200") && ems_msg.equals("OK")) {
						StringUtils.setSharedpreferenceData(
								getActivity(), "CONTENT", mContentStr);
						((MainActivity)getActivity()).dissmissSoftInput(mContentEditText);
						// what=2 follows the local CONTENT update, so the handler sees it only for
						// a confirmed save.
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

}
