/*
 * Edits the user's display name, pre-filled from the NAME preference, and uploads it under the
 * field name name. Views are bound in onActivityCreated, and the base class's title-bar controls
 * are configured in onResume. A save click checks for blank text on the UI thread, then starts a
 * worker thread for executePostSaveName. On a 200/OK reply the worker stores NAME and sends
 * what=2; on noNetwork it sends what=4. It also stops early if the fragment has no activity by the
 * time the reply arrives.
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

public class EditUserNameFragment extends BaseFragment {
	private TextView mTitle;
	private Button mBackButton;
	private ImageView mSaveButton; 

	private EditText mName;
	private String mNameStr = "";
	private String mUID = "";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_user_name, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mSaveButton = getmRightButton();
		mTitle = getmTitle();
		
		// input_name is reachable through the activity because the fragment's layout is attached
		// before onActivityCreated runs.
		mName = (EditText) getActivity().findViewById(
				R.id.input_name);
		mName.setText(StringUtils.getSharedpreferenceData(getActivity(), "NAME"));
		mName.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * Uses the title-bar views fetched in onActivityCreated and re-applies the title, icons and
	 * listeners on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		
		mTitle.setText(getString(R.string.name));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when the input method is active; back() is called
				// regardless.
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
				saveName();
			}
		});
	}
	
	private void saveName() {
		mNameStr = mName.getText().toString();
		// Blank or space-only names fail the trim check and show the error; a name like " Ann " is
		// accepted and sent untrimmed.
		if(mNameStr != null && !mNameStr.trim().equals("")){
			mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
			// Runs the upload off the UI thread and ignores the string it returns.
			new Thread(){
				public void run() {
					executePostSaveName(mUID, mNameStr);
				};
			}.start();
		}else {
		    String estring = getString(R.string.not_empty);
		    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
		    ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
		    // Spans the whole message, 0 to its length, in black.
		    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
		    mName.setError(ssbuilder);
		}

	}
	
	/**
	 * Returns the raw reply string; unlike the other edit screens, the stored value is the field
	 * mNameStr, which saveName set to the same text before starting this thread.
	 */
	public String executePostSaveName(String uid, String name) {
		String result = "";
		String ems_msg = "";
		String ems_code = "";
		//返回的Json对象
		result = FileUtils.executeSave(uid, name, "name");
		if("noNetwork".equals(result)){
			handler.sendEmptyMessage(4);
		}else{
			JSONObject mObject;
			try {
				mObject = new JSONObject(result);
				// A reply missing either key throws JSONException; it is printed, and neither
				// message is sent.
				ems_code = mObject.getString("ems_code");
				ems_msg = mObject.getString("ems_msg");

				// Requires exactly "200" and "OK"; any other pair leaves NAME untouched.
				if (ems_code.equals("200") && ems_msg.equals("OK") ) {
					// If the fragment is no longer attached, getActivity() returns null, so the
					// method returns before storing NAME or sending what=2.
					if (getActivity() == null) return result;
					StringUtils.setSharedpreferenceData(getActivity(), "NAME", mNameStr);
					((MainActivity)getActivity()).dissmissSoftInput(mName);
					// what=2 is sent only after NAME is stored for an accepted save.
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
