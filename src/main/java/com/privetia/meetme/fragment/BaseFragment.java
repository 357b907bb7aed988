/*
 * Base class for fragments that share the host activity's title bar and report status to the user.
 * Each getter looks up its view by id in the host activity on every call and caches it in a field.
 * The handler turns the status codes into toasts. Helpers show at most one progress dialog at a
 * time and check the network. initWith starts a request through AsyncTaskCallBack with this
 * fragment registered as its IMsgInterface callback, so results come back to callBackSuccess or
 * callBackFailed.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.common.CustomProgressView;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.utils.AsyncTaskCallBack;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.IMsgInterface;
import com.privetia.meetme.utils.InternalStorageUtils;
import com.privetia.meetme.utils.NetUtils;

import org.json.JSONObject;

/**
 * @className: BaseFragment
 * @Description: 基础界面
 */
public class BaseFragment extends Fragment implements IMsgInterface {
	/**
	 * These codes are the msg.what values the handler switches on.
	 */
	public static final int FAILED = 0;
	public static final int SUCCESS = 1;
	public static final int CHANGE = 2;
	public static final int EMPTY = 3;
	public static final int NONETWORK = 4;
	private CustomProgressView mDialog;
	protected Bundle mBundle;
	private Button mLeftButton;
	private Button mPreButton;
	private Button mNextButton;
	private Button mNewPreButton;
	private Button mNewNextButton;
	private ImageView mRightButton;
	private TextView mTitle;
	private RelativeLayout titleParent;
	/**
	 * Static, so all fragments share one instance, and each onActivityCreated replaces it with one
	 * bound to the newest activity.
	 */
	public static InternalStorageUtils mDir;
	/**
	 * 根据消息类型显示提示
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		// Messages must arrive while the fragment is attached, since getActivity and getString
		// need an activity; a code outside 0 to 4 shows nothing and only reaches super.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				Toast.makeText(getActivity(),getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				Toast.makeText(getActivity(),getString(R.string.update_success), Toast.LENGTH_SHORT).show();
				break;
			// CHANGE shows the same success toast as SUCCESS, then asks MainActivity to go back.
			case CHANGE:
				Toast.makeText(getActivity(),getString(R.string.update_success), Toast.LENGTH_SHORT).show();
		        ((MainActivity) getActivity()).back();
				break;
			case EMPTY:
				Toast.makeText(getActivity(), getString(R.string.not_empty),Toast.LENGTH_SHORT).show();
				break;
			case NONETWORK:
				Toast.makeText(getActivity(),
						R.string.no_net, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The title layout is fetched before super runs, so the field is set before any subclass
		// code after its own super call.
		titleParent = getmTitleLayout();
		mDir = new InternalStorageUtils(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subclasses that override onResume can recolor the bar after calling super, as
		// AboutFragment does.
		getmTitleLayout().setBackgroundColor(FileUtils.getBackgroundColor(Global.HomeNavigationBar, getActivity()));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns null if the activity has no view with that id; calling it while detached fails
	 * because getActivity is null.
	 */
	public ImageView getmRightButton() {
		mRightButton = (ImageView) getActivity().findViewById(R.id.right_button);
		return mRightButton;
	}
	public RelativeLayout getmTitleLayout() {
		titleParent = (RelativeLayout) getActivity().findViewById(R.id.titleParent);
		return titleParent;
	}

	/**
	 * A value set here lasts only until the next getter call looks up the view again.
	 */
	public void setmTitleLayout(RelativeLayout mTitleLayout) {
		this.titleParent = mTitleLayout;
	}

	public void setmRightButton(ImageView mRightButton) {
		this.mRightButton = mRightButton;
	}

	public Button getmLeftButton() {
		mLeftButton = (Button) getActivity().findViewById(R.id.left_button);
		return mLeftButton;
	}

	public void setmLeftButton(Button mLeftButton) {
		this.mLeftButton = mLeftButton;
	}

	public Button getmPreButton() {
		mPreButton = (Button) getActivity().findViewById(R.id.pre_button);
		return mPreButton;
	}

	public void setmPreButton(Button mPreButton) {
		this.mPreButton = mPreButton;
	}

	public Button getmNextButton() {
		mNextButton = (Button) getActivity().findViewById(R.id.next_button);
		return mNextButton;
	}

	public void setmNextButton(Button mNextButton) {
		this.mNextButton = mNextButton;
	}

	public Button getmNewNextButton() {
		mNewNextButton = (Button) getActivity().findViewById(R.id.new_next_button);
		return mNewNextButton;
	}

	public void setmNewNextButton(Button mNewNextButton) {
		this.mNewNextButton = mNewNextButton;
	}

	public Button getmNewPreButton() {
		mNewPreButton = (Button) getActivity().findViewById(R.id.new_pre_button);
		return mNewPreButton;
	}

	public void setmNewPreButton(Button mNewPreButton) {
		this.mNewPreButton = mNewPreButton;
	}

	public TextView getmTitle() {
		mTitle = (TextView) getActivity().findViewById(R.id.title);
		return mTitle;
	}

	public void setmTitle(TextView mTitle) {
		this.mTitle = mTitle;
	}

	// 添加等待框
	public void addProgressDialog() {
		// The null check keeps at most one dialog; repeated calls do nothing until
		// removeProgressDialog clears the field.
		if (mDialog == null) {
			mDialog = new CustomProgressView(getActivity());
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// alpha 1 keeps the dialog fully opaque, and dimAmount 0 leaves the screen behind it
			// undimmed.
			lp.alpha = 1f;
			lp.dimAmount = 0;
			window.setAttributes(lp);
		}
	}

	// 移除等待框
	public void removeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the field lets the next addProgressDialog create a fresh dialog.
			mDialog = null;
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyBoard() {
		FileUtils.hideKeyBoard(getActivity());
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean isCheckNetwork() {
		// Reports false when the fragment is detached, because there is then no context to check
		// with.
		boolean isNetwork = false;
		if (getActivity() != null) {
			isNetwork = NetUtils.checkNetworkInfo(getActivity());
		}
		return isNetwork;

	}

	/**
	 * Replaced on every initWith call, so it refers only to the latest request.
	 */
	AsyncTaskCallBack asyncTaskCallBack;
	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
	}

	@Override
	public void callBackFailed(String cache_dir) {
		// The null check skips cleanup when the failure arrives after the fragment is detached.
		if (getActivity() != null) {
			((MainActivity) getActivity()).removeProgressView();
		}
	}
	
	/**
	 * synchronized on this fragment, so two calls cannot interleave creating and registering the
	 * callback; registering comes before passValue so the callback target is set before the
	 * request starts.
	 */
	public synchronized void initWith(String url ,String cache_dir,boolean isCache) {
		asyncTaskCallBack = new AsyncTaskCallBack();
		asyncTaskCallBack.registerCallback(this);
		asyncTaskCallBack.passValue(getActivity(),
				url, cache_dir,isCache);
	}	
	
}
