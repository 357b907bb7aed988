/*
 * Edits the user's job title, pre-filled from the JOB preference, and uploads it under the field
 * name job. onActivityCreated binds the input field, and onResume sets the title, the back arrow
 * and the save button that the base class supplies. A save click rejects blank text on the UI
 * thread; otherwise it starts a thread that calls executePostSaveJob. That method stores the value
 * under JOB and sends what=2 only on a 200/OK reply, and sends what=4 when the reply is noNetwork.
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

public class EditUserJobFragment extends BaseFragment {
	private TextView mTitle;
	private Button mBackButton;
	private ImageView mSaveButton; 

	private EditText mJobEditText;
	private String mJobStr = "";
	private String mUID = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_user_job, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mSaveButton = getmRightButton();
		mTitle = getmTitle();
		
		// The lookup goes through the activity; input_job is found because the inflated layout is
		// attached before onActivityCreated.
		mJobEditText = (EditText) getActivity().findViewById(
				R.id.input_job);
		mJobEditText.setText(StringUtils.getSharedpreferenceData(
				getActivity(), "JOB"));
		mJobEditText.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * Called after onActivityCreated, so the title-bar fields are non-null here; listeners are set
	 * again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mTitle.setText(getString(R.string.job));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard only while the input method is active; the back navigation
				// happens in both cases.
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
				saveJob();
			}
		});
	}
	
	private void saveJob() {
		mJobStr = mJobEditText.getText().toString();
		// "  " trims to empty and triggers the error; "  Engineer" passes and is uploaded as
		// typed, leading spaces included.
		if(mJobStr != null && !mJobStr.trim().equals("")){
			mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
			// The request runs on a new thread so the UI thread is not blocked; the result string
			// is dropped.
			new Thread(){
				public void run() {
					executePostSaveJob(mUID, mJobStr);
				};  
            }.start();
		}else {
		    String estring = getString(R.string.not_empty);
		    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
		    ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
		    // The span runs from 0 to the message length, so the whole error text is black.
		    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
		    mJobEditText.setError(ssbuilder);
		}

	}
	
	/**
	 * Returns the unparsed reply; the parameter shadows the field, and the parameter's value is
	 * written to JOB.
	 */
	public String executePostSaveJob(String uid, String mJobStr) {
		String result = "";
		String ems_msg = "";
		String ems_code = "";
		//返回的Json对象
		result = FileUtils.executeSave(uid, mJobStr, "job");
		if("noNetwork".equals(result)){
			handler.sendEmptyMessage(4);
		}else{
			JSONObject mObject;
			try {
				mObject = new JSONObject(result);
				// A missing key throws JSONException, which is printed and swallowed, so the
				// caller gets the reply but no message is sent.
				ems_code = mObject.getString("ems_code");
				ems_msg = mObject.getString("ems_msg");

				// Only the exact pair "200" and "OK" counts as success; anything else leaves JOB
				// as it was.
				if (ems_code.equals("200") && ems_msg.equals("OK")) {
					StringUtils.setSharedpreferenceData(
							getActivity(), "JOB", mJobStr);
					((MainActivity)getActivity()).dissmissSoftInput(mJobEditText);
					// Posted after JOB is updated, so what=2 reaches the handler only for a save
					// the server accepted.
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

}
