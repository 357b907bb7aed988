/*
 * Edits the user's company name, starting from the locally stored COMPANY_NAME preference, and
 * uploads it under the field name companyName. onActivityCreated binds the views, onResume sets up
 * the base class's title, back and save controls, and a save click checks the text on the UI
 * thread before starting a worker thread for the upload. The worker writes the value back to
 * COMPANY_NAME and sends what=2 to the base handler only on a 200/OK reply; a noNetwork reply
 * sends what=4.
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

public class EditUserCompanyFragment extends BaseFragment {
	private TextView mTitle;
	private Button mBackButton;
	private ImageView mSaveButton; 

	private EditText mCompanyEditText;
	private String mCompanyStr = "";
	private String mUID = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_user_company, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBackButton = getmLeftButton();
		mSaveButton = getmRightButton();
		mTitle = getmTitle();
		
		// By the time onActivityCreated runs, the layout inflated in onCreateView is attached, so
		// the activity-wide lookup finds input_company.
		mCompanyEditText = (EditText) getActivity().findViewById(
				R.id.input_company);
		mCompanyEditText.setText(StringUtils.getSharedpreferenceData(
				getActivity(), "COMPANY_NAME"));
		mCompanyEditText.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * Runs after onActivityCreated, so the title-bar views fetched there are set; the title, icons
	 * and listeners are applied again on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		mTitle.setText(getString(R.string.company));
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when the input method reports itself active; back()
				// runs either way.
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
				saveCompany();
			}
		});
	}
	
	private void saveCompany() {
		mCompanyStr = mCompanyEditText.getText().toString();
		// Whitespace-only input counts as empty: "   " trims to "" and shows the error, while "
		// Acme " passes and is sent untrimmed.
		if(mCompanyStr != null && !mCompanyStr.trim().equals("")){
			mUID = StringUtils.getSharedpreferenceData(getActivity(), "UID");
			// Keeps the network call off the UI thread; the reply string it returns is discarded
			// here.
			new Thread(){
				public void run() {
					executePostSaveCompany(mUID, mCompanyStr);
				};
                
            }.start();
		}else {
		    String estring = getString(R.string.not_empty);
		    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring); 
		    ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK); 
		    // The black span covers the whole message, from index 0 to its length.
		    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0); 
		    mCompanyEditText.setError(ssbuilder);
		}

	}
	
	/**
	 * Returns the raw reply from FileUtils.executeSave; the parameter shadows the field of the
	 * same name, and the parameter is what gets stored.
	 */
	public String executePostSaveCompany(String uid, String mCompanyStr) {
		String result = "";
		String ems_msg = "";
		String ems_code = "";
		//返回的Json对象
		result = FileUtils.executeSave(uid, mCompanyStr, "companyName");
		if ("noNetwork".equals(result)) {
            handler.sendEmptyMessage(4);
        } else {
		JSONObject mObject;
		try {
			// A reply missing ems_code or ems_msg throws JSONException, which is only printed, so
			// no handler message is sent.
			mObject = new JSONObject(result);
			ems_code = mObject.getString("ems_code");
			ems_msg = mObject.getString("ems_msg");

			// Exact match only: {"ems_code":"200","ems_msg":"OK"} updates the preference, while
			// any other code or message leaves local data unchanged and sends nothing.
			if (ems_code.equals("200") && ems_msg.equals("OK") ) {
				StringUtils.setSharedpreferenceData(
						getActivity(), "COMPANY_NAME", mCompanyStr);
				((MainActivity)getActivity()).dissmissSoftInput(mCompanyEditText);
				// Sent only after the new value is stored, so the handler's what=2 case follows a
				// confirmed save.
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
