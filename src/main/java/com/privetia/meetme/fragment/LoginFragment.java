/*
 * Shows a login form and a registration form in two switchable panels, checks the typed values on
 * the UI thread, and posts them as form data to a remote API on a new background thread. Passwords
 * are MD5-hashed before sending. The JSON reply is parsed on that worker thread, and on success
 * the user's profile fields and a "true" LOGIN_STATUS flag are written to shared preferences. The
 * worker never touches views: it sends a numbered Message to the mH handler, which shows an error
 * dialog or toast or navigates through MainActivity, and each handled case also dismisses the
 * progress overlay. The "from" argument picks the accent color and where a successful login leads.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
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
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding both the login and registration panels; the tab buttons handled by onClick
 * switch which panel is shown.
 */
public class LoginFragment extends BaseFragment implements OnClickListener {

	/**
	 * Only one of these two panels is visible at a time; onClick toggles them together with the
	 * tab styling.
	 */
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private Button meetLogin;
	/**
	 * Tab indicator views: setSelectedState shows exactly one of them, and both are recolored by
	 * the "from" argument.
	 */
	private TextView right_bt, left_bt;
	private Button meetLogout;
	EditText mUserNameEditText, mPasswordEditText;
	private Button mBackButton;
	/**
	 * Filled on the UI thread in gotoLogin and read by the worker thread; mPasswordStr holds the
	 * MD5 hash, not the typed text.
	 */
	private String mUserNameStr = "", mPasswordStr = "";
	private TextView mTitle;
	/**
	 * Registration inputs captured in gotoRegist and read by the worker thread started there.
	 */
	private String mRegistStr = "";
	String mEmail = "";
	String mConfirm = "";
	/**
	 * Custom title taken from the "titleName" argument; when null, onResume falls back to the
	 * default login title.
	 */
	private String title_login = null;
	private EditText mRegistEmail;
	private EditText mRegistPassword;
	private EditText mConfirmPassword;
	private Button mRegistButton;
	private Button mLoginButton;
	/**
	 * Null whenever no overlay is showing; addProgressView and removeProgressView keep it that
	 * way.
	 */
	private ProgressHUD mProgressHUD;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		Bundle mBundletitle = this.getArguments();
		if (mBundletitle != null) {
			title_login = mBundletitle.getString("titleName");
		}
		// The two tab buttons share this fragment's onClick, which dispatches on the view id.
		meetLogin = (Button) getActivity().findViewById(R.id.meet_login);
		meetLogout = (Button) getActivity().findViewById(R.id.meet_logout);
		layout1 = (RelativeLayout) getActivity().findViewById(R.id.layout1);
		layout2 = (RelativeLayout) getActivity().findViewById(R.id.layout2);
		meetLogin.setOnClickListener(this);
		meetLogout.setOnClickListener(this);

		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		mUserNameEditText = (EditText) getActivity().findViewById(R.id.userName);
		mPasswordEditText = (EditText) getActivity()
				.findViewById(R.id.password);
		right_bt = (TextView) getActivity().findViewById(R.id.line_re);
		left_bt = (TextView) getActivity().findViewById(R.id.bg_registe);

		// Prefills the username from the USER_NAME preference, which a successful login or
		// registration writes.
		mUserNameEditText.setText(StringUtils.getSharedpreferenceData(
				getActivity(), "USER_NAME"));

		mLoginButton = (Button) getActivity().findViewById(R.id.gotoLogin);
		mLoginButton.setTextColor(Color.WHITE);

		mLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation and any network start happen first; the keyboard is hidden only if
				// the input method manager reports an active view.
				gotoLogin();

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					hideKeyBoard();
				}
			}
		});

		mRegistEmail = (EditText) getActivity().findViewById(
				R.id.et_regist_username);
		// Email input type so the soft keyboard offers an email layout for the registration
		// address.
		mRegistEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		mRegistPassword = (EditText) getActivity().findViewById(
				R.id.regist_password);
		mConfirmPassword = (EditText) getActivity().findViewById(
				R.id.regist_password_confirm);

		mRegistButton = (Button) getActivity().findViewById(R.id.gotoRegist);
		mRegistButton.setTextColor(Color.WHITE);

		mRegistButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoRegist();

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					hideKeyBoard();
				}
			}
		});

		// Index 11 gives the event accent color when opened with from="event"; every other case,
		// including no arguments, uses index 5. onResume applies the same rule to the title bar.
		if (getArguments() != null && getArguments().getString("from") != null
				&& getArguments().getString("from").equals("event")) {
			mRegistButton.setBackgroundColor(FileUtils.getBackgroundColor(11,
					getActivity()));
			right_bt.setBackgroundColor(FileUtils.getBackgroundColor(11,
					getActivity()));
			left_bt.setBackgroundColor(FileUtils.getBackgroundColor(11,
					getActivity()));
			mLoginButton.setBackgroundColor(FileUtils.getBackgroundColor(11,
					getActivity()));
		} else {
			mRegistButton.setBackgroundColor(FileUtils.getBackgroundColor(5,
					getActivity()));
			right_bt.setBackgroundColor(FileUtils.getBackgroundColor(5,
					getActivity()));
			left_bt.setBackgroundColor(FileUtils.getBackgroundColor(5,
					getActivity()));
			mLoginButton.setBackgroundColor(FileUtils.getBackgroundColor(5,
					getActivity()));
		}

	}

	/**
	 * Validates the registration form in a fixed order, stopping at the first failure and putting
	 * the error on that field: empty email, email format, empty password, space in password,
	 * length under 6, mismatch with confirmation. Only when every check passes is the overlay
	 * shown and the request sent.
	 */
	private void gotoRegist() {

		mEmail = mRegistEmail.getText().toString();
		mRegistStr = mRegistPassword.getText().toString();
		mConfirm = mConfirmPassword.getText().toString();
		if (mEmail == null || mEmail.trim().equals("")) {
			String estring = getString(R.string.not_empty);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			mRegistEmail.setError(ssbuilder);
		} else {

			if (!(Pattern.matches("([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})",
					mEmail.trim()))) {
				String estring = getString(R.string.email_format_error);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(
						Color.BLACK);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				mRegistEmail.setError(ssbuilder);

			} else {
				if (mRegistStr != null && !mRegistStr.equals("")) {

					if (mConfirm == null) {
						String estring = getString(R.string.not_empty);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								estring);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								Color.BLACK);
						ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
						mConfirmPassword.setError(ssbuilder);
					} else {
						// Spaces are rejected outright, so the password that gets hashed is
						// exactly what was typed.
						if (mRegistStr.contains(" ")) {
							String estring = getString(R.string.not_contain_space);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
									estring);
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(
									Color.BLACK);
							ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
							mRegistPassword.setError(ssbuilder);
						} else {

							// For example "abc12" has length 5 and shows the min_length error,
							// while "abc123" passes.
							if (mRegistStr.trim().length() < 6) {
								String estring = getString(R.string.min_length);
								SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
										estring);
								ForegroundColorSpan fgcspan = new ForegroundColorSpan(
										Color.BLACK);
								ssbuilder.setSpan(fgcspan, 0, estring.length(),
										0);
								mRegistPassword.setError(ssbuilder);
							} else {

								// Comparison is on the raw text before hashing; on mismatch, focus
								// moves to the confirm field so the user can retype it.
								if (!mRegistStr.equals(mConfirm)) {
									String estring = getString(R.string.password_not_same);
									SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
											estring);
									ForegroundColorSpan fgcspan = new ForegroundColorSpan(
											Color.BLACK);
									ssbuilder.setSpan(fgcspan, 0,
											estring.length(), 0);
									mConfirmPassword.setError(ssbuilder);
									mConfirmPassword.requestFocus();
								} else {
									// The overlay goes up on the UI thread before the worker
									// starts, and mH removes it when the result message arrives.
									this.addProgressView(getString(R.string.registing));
									new Thread() {

										@Override
										public void run() {

											// Both password fields are hashed the same way, so the
											// server receives two equal hashes whenever the local
											// equality check passed.
											executePostRegist(mEmail,
													MD5Util.MD5(mRegistStr),
													MD5Util.MD5(mConfirm));
										}
									}.start();
								}
							}
						}
					}

				} else {
					String estring = getString(R.string.not_empty);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							Color.BLACK);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					mRegistPassword.setError(ssbuilder);
				}
			}

		}

	}

	/**
	 * Runs on the worker thread: posts the registration form, reads the whole reply, then reports
	 * to mH. Reply code "200" with message "OK" stores the profile and sends 4. Any other code, or
	 * 200 with another message, sends 1 with the server message. An empty reply or a JSON error
	 * sends 2.
	 */
	public void executePostRegist(String username, String password,
			String confirmpwd) {

		HttpClient httpClient = null;
		HttpPost httpPost = null;
		BufferedReader reader = null;
		String result = null;
		try {

			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost();

			// The query string is built from StringUtils.strConfig() plus a fixed model parameter.
			httpPost.setURI(new URI("https://ems.example/api/login/join?"
					+ StringUtils.strConfig() + "&model=gen"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("confirmpwd", confirmpwd));
			// Uses the entity's default charset, unlike the login request, which sets UTF-8
			// explicitly.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);

			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));

			// readLine drops line breaks, so the body is joined into one string; that is harmless
			// for JSON.
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		try {

			if (!TextUtils.isEmpty(result)) {

				JSONObject mObject = new JSONObject(result);
				String mResCode = mObject.getString("ems_code");
				// Success needs both ems_code "200" and ems_msg "OK"; the message text is also
				// passed on to the handler.
				if (mResCode.equals("200")) {
					String mResType = mObject.getString("ems_msg");
					if (mResType.equals("OK")) {
						// Profile fields come from the nested user_info object. A missing key
						// throws JSONException, and the catch below turns that into message 2.
						StringUtils.setSharedpreferenceData(getActivity(),
								"UID",
								((JSONObject) mObject.get("user_info"))
										.getString("uid"));
						StringUtils.setSharedpreferenceData(getActivity(),
								"NAME",
								((JSONObject) mObject.get("user_info"))
										.getString("name"));
						StringUtils.setSharedpreferenceData(getActivity(),
								"USER_NAME",
								((JSONObject) mObject.get("user_info"))
										.getString("username"));
						StringUtils.setSharedpreferenceData(getActivity(),
								"NAME", "");
						StringUtils.setSharedpreferenceData(getActivity(),
								"EMAIL",
								((JSONObject) mObject.get("user_info"))
										.getString("email"));
						StringUtils.setSharedpreferenceData(getActivity(),
								"MOBILE", "");
						StringUtils.setSharedpreferenceData(getActivity(),
								"JOB", "");
						StringUtils.setSharedpreferenceData(getActivity(),
								"COMPANY_NAME", "");

						StringUtils.setSharedpreferenceData(
								getActivity(),
								"AVATAR_PATH",
								((JSONObject) mObject.get("user_info"))
										.getString("avatar"));
						StringUtils.setSharedpreferenceData(getActivity(),
								"LOGIN_STATUS", "true");
						// Message 4 leads to the registration-success navigation in mH.
						goIntentEvent(mResType, 4);
					} else {
						goIntentEvent(mResType, 1);
					}

				} else {
					String mResType = mObject.getString("ems_msg");
					goIntentEvent(mResType, 1);
				}
			} else {
				mH.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mH.sendEmptyMessage(2);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.login_layout, container, false);
	}

	/**
	 * Ends the analytics page view that onResume starts, so the two calls stay paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// Title bar color follows the same "from" rule as the buttons in onActivityCreated.
		if (getArguments() != null && getArguments().getString("from") != null
				&& getArguments().getString("from").equals("event")) {
			getmTitleLayout().setBackgroundColor(
					FileUtils.getBackgroundColor(11, getActivity()));
		} else {
			getmTitleLayout().setBackgroundColor(
					FileUtils.getBackgroundColor(5, getActivity()));
		}
		// Focuses the username field and asks MainActivity to show the soft keyboard for it.
		mUserNameEditText.requestFocus();
		((MainActivity) getActivity()).displaySoftInput(mUserNameEditText);
		if (title_login != null) {
			mTitle.setText(title_login);
		} else {
			mTitle.setText(getString(R.string.login_title));
		}
		mBackButton.setBackgroundResource(R.drawable.common_no);
		// The back button listener is set again on every resume and always hides the keyboard
		// first. With from="menu" it goes to the home fragment and restores the event menu;
		// otherwise it calls MainActivity.back().
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				if(getArguments() != null){
					if("menu".equals(getArguments().getString("from"))){
						((MainActivity) getActivity()).switchFragment(
								"HomeFragment", 1, "HomeFragment", null);
						((MainActivity) getActivity())
								.switchMenu(new EventMenuFragment());
					}else{
						((MainActivity) getActivity()).back();
					}
				}else{
					((MainActivity) getActivity()).back();
				}
			}
		});

	}

	/**
	 * Validates the login form on the UI thread. An empty username fails. A username containing
	 * "@" must match the email pattern; any other username may be at most 16 trimmed characters.
	 * The password must not be blank. The worker is started only if every check passes.
	 */
	private void gotoLogin() {
		mUserNameStr = mUserNameEditText.getText().toString();

		// 验证用户名的长度
		if (mUserNameStr.trim().length() < 1) {
			String estring = getString(R.string.not_empty);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			mUserNameEditText.setError(ssbuilder);
		} else {
			// 验证用户名或者邮箱
			if (mUserNameStr.contains("@")) {
				if (!(Pattern.matches("([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})",
						mUserNameStr.trim()))) {
					String estring = getString(R.string.email_format_error);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							Color.BLACK);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					mUserNameEditText.setError(ssbuilder);
					return;
				}
			} else {
				// For example "john" (4 characters) passes, while a 17-character name without "@"
				// shows login_username_error.
				if (mUserNameStr.trim().length() > 16) {
					String estring = getString(R.string.login_username_error);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							Color.BLACK);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					mUserNameEditText.setError(ssbuilder);
					return;
				}
			}

			// The password is trimmed before hashing, so leading and trailing spaces are not part
			// of the login hash. The emptiness check below reads the field again instead of using
			// this hash.
			mPasswordStr = MD5Util.MD5(mPasswordEditText.getText().toString()
					.trim());

			if (mPasswordEditText.getText().toString().trim().length() < 1) {
				String estring = getString(R.string.not_empty);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(
						Color.BLACK);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				mPasswordEditText.setError(ssbuilder);
			} else {
				this.addProgressView(getString(R.string.logining));
				// The worker reads mUserNameStr and mPasswordStr as they were set just above.
				new Thread() {

					@Override
					public void run() {

						executePostLogin(mUserNameStr, mPasswordStr);

					}
				}.start();
			}
		}
	}

	/**
	 * Runs on the worker thread: posts the login form and stores the profile when ems_code is
	 * "200", without checking ems_msg, then sends 0. Another code sends 1 with the server message;
	 * an empty reply or a JSON error sends 2. It returns the raw body, or null on failure.
	 */
	public String executePostLogin(String name, String password) {

		HttpClient httpClient = null;
		HttpPost httpPost = null;
		BufferedReader reader = null;
		String result = null;
		try {

			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost();
			httpPost.setURI(new URI("https://ems.example/api/login/login?"
					+ StringUtils.strConfig() + "&model=gen"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", name));
			// The platform release is sent as an ordinary form field named User-Agent, not as an
			// HTTP header.
			params.add(new BasicNameValuePair("User-Agent", "android sdk "
					+ Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("password", password));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(entity);
			// With no network, no request is made and result ends up null, so the handler receives
			// 2 and shows the no-network toast.
			if (NetUtils.checkNetworkInfo(getActivity())) {
				HttpResponse response = httpClient.execute(httpPost);
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
			}
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		try {

			if (!TextUtils.isEmpty(result)) {

				JSONObject mObject = new JSONObject(result);
				String mResCode = mObject.getString("ems_code");
				if (mResCode.equals("200")) {

					StringUtils.setSharedpreferenceData(getActivity(), "UID",
							((JSONObject) mObject.get("user_info"))
									.getString("uid"));
					StringUtils.setSharedpreferenceData(getActivity(), "NAME",
							((JSONObject) mObject.get("user_info"))
									.getString("name"));
					StringUtils.setSharedpreferenceData(getActivity(),
							"USER_NAME",
							((JSONObject) mObject.get("user_info"))
									.getString("username"));

					StringUtils.setSharedpreferenceData(getActivity(),
							"AVATAR_PATH",
							((JSONObject) mObject.get("user_info"))
									.getString("avatar"));
					StringUtils.setSharedpreferenceData(getActivity(), "EMAIL",
							((JSONObject) mObject.get("user_info"))
									.getString("email"));

					// Logs the mobile value before storing it; a missing key throws here, and the
					// catch below turns that into message 2.
					StringUtils
							.log_e("Login_mobile",
									((JSONObject) mObject.get("user_info"))
											.getString("mobile"));
					StringUtils.setSharedpreferenceData(getActivity(), "MOBILE",
							((JSONObject) mObject.get("user_info"))
									.getString("mobile"));
					StringUtils.setSharedpreferenceData(getActivity(), "JOB",
							((JSONObject) mObject.get("user_info"))
									.getString("job"));
					StringUtils
							.setSharedpreferenceData(
									getActivity(),
									"COMPANY_NAME",
									((JSONObject) mObject.get("user_info"))
											.getString("companyName"));
					StringUtils.setSharedpreferenceData(getActivity(),
							"LOGIN_STATUS", "true");
					// Always passes "OK" as the message text; case 0 in mH ignores it.
					goIntentEvent("OK", 0);
				} else {
					String mResType = mObject.getString("ems_msg");
					goIntentEvent(mResType, 1);
				}
			} else {
				mH.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mH.sendEmptyMessage(2);
		}
		return result;
	}

	/**
	 * Runs on the looper it was created on, so all view and navigation work from the worker
	 * threads happens here. Codes: 0 login success, 1 server error dialog, 2 network or parse
	 * failure, 4 registration success.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Target depends on "from": "event" goes to EventsFragment, "menu" goes to the home
			// fragment and swaps the side menu, "pictures" goes to EventPicturesFragment, and
			// anything else or no arguments calls back().
			case 0:
				if (getArguments() != null
						&& getArguments().getString("from") != null) {
					if (getArguments().getString("from").equals("event")) {
						((MainActivity) getActivity()).switchFragment(
								"EventsFragment", 1, "EventsFragment", null);
					} else if (getArguments().getString("from").equals("menu")) {
						((MainActivity) getActivity()).switchFragment(
								"HomeFragment", 1, "HomeFragment", null);
						((MainActivity) getActivity())
								.switchMenu(new EventMenuFragment());
					} else if (getArguments().getString("from").equals(
							"pictures")) {
						((MainActivity) getActivity()).switchFragment(
								"EventPicturesFragment", 1,
								"EventPicturesFragment", null);
					} else {
						((MainActivity) getActivity()).back();
					}
				} else {
					((MainActivity) getActivity()).back();
				}
				removeProgressView();
				break;
			// Shows the server's ems_msg text, taken from the Bundle that goIntentEvent filled, in
			// a dialog with an OK button.
			case 1:
				String string1 = msg.getData().getString("ems_msg");
				new AlertDialog(getActivity())
						.builder()
						.setMsg(string1)
						.setPositiveButton(getString(R.string.ok),
								new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								}).show();
				removeProgressView();
				break;
			case 2:
				Toast.makeText(getActivity(), R.string.no_net,
						Toast.LENGTH_SHORT).show();
				removeProgressView();
				break;
			// After registration only "event" gets special routing; every other origin simply goes
			// back.
			case 4:
				if (getArguments() != null
						&& getArguments().getString("from") != null
						&& getArguments().getString("from").equals("event")) {
					((MainActivity) getActivity()).switchFragment(
							"EventsFragment", 1, "EventsFragment", null);
				} else {
					((MainActivity) getActivity()).back();
				}
				removeProgressView();
				break;
			}

		}
	};

	/**
	 * Wraps a code and a message text into a Message. The text travels in the Bundle under
	 * "ems_msg", which is the key case 1 reads.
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

		default:
			break;
		}
	}

	/**
	 * 切换选中标签的样式
	 * 
	 * @param button
	 */
	private void setSelectedState(Button button) {
		// Selected tab text turns black and the other gray, and the matching indicator view is the
		// only one left visible.
		switch (button.getId()) {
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

		default:
			break;
		}
	}

	// 启动进度提示框
	private void addProgressView(String message) {
		// Does nothing while an overlay is already showing, so a repeated tap does not stack a
		// second overlay.
		if (mProgressHUD == null) {
			mProgressHUD = ProgressHUD.show(getActivity(), message, true, false);
		}
	}

	// 移除进度提示框
	private void removeProgressView() {
		// Clears the reference after dismissing so the next addProgressView can show a fresh
		// overlay.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
			mProgressHUD = null;
		}
	}

}
