/*
 * Base screen for activities with a sliding side menu. onCreate sets the menu's shadow, offset,
 * fade and touch mode. The handler turns the status codes below into toasts, and the getters look
 * up title-bar views by id. initWith starts a request through AsyncTaskCallBack with this activity
 * registered as its IMsgInterface, so results arrive in callBackSuccess or callBackFailed, which
 * are empty here for subclasses to override.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.R;
import com.privetia.meetme.common.ProgressHUD;
import com.privetia.meetme.utils.AsyncTaskCallBack;
import com.privetia.meetme.utils.IMsgInterface;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONObject;

public class BaseActivity extends SlidingFragmentActivity implements IMsgInterface{
	protected AsyncTaskCallBack asyncTaskCallBack;
	protected RelativeLayout head;
	//定义头部
	protected Button mLeftButton;
	protected Button mNextButton;
	protected Button mPreButton;
	
	protected TextView mTitle;
	protected ImageView mRightButton;
	
	/**
	 * Sent as Message.what to handler; SUCCESS and CHANGE show the same toast, and unknown codes
	 * show nothing.
	 */
	public static final int FAILED = 0;
	public static final int SUCCESS = 1;
	public static final int CHANGE = 2;
	public static final int EMPTY =3;
	public static final int NONETWORK=4;
	
	
	private ProgressHUD mProgressHUD;
	/**
	 * Created on the thread that builds the activity, so messages sent from background threads
	 * show their toasts on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				Toast.makeText(BaseActivity.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				Toast.makeText(BaseActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
				break;
			case CHANGE:
				Toast.makeText(BaseActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
				break;
			case EMPTY:
				Toast.makeText(BaseActivity.this, getString(R.string.not_empty), Toast.LENGTH_SHORT).show();
				break;
			case NONETWORK:
				Toast.makeText(BaseActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        SlidingMenu sm = getSlidingMenu();  
        sm.setShadowWidthRes(R.dimen.shadow_width);  
        sm.setShadowDrawable(R.drawable.shadow);  
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);  
        sm.setFadeDegree(0.35f);  
        // Touching the margin limits menu drags to the screen edge instead of the whole content
        // area.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }
	

	/**
	 * These getters look the view up again on every call and return null if the current layout
	 * lacks the id; the head field is not set here.
	 */
	protected RelativeLayout getHead() {
		return (RelativeLayout)findViewById(R.id.titleParent);
	}
	
	protected ImageView getmRightButton() {
		return (ImageView)findViewById(R.id.right_button);
	}

	public Button getmLeftButton() {
		// Also caches the view in mLeftButton as a side effect.
		mLeftButton = (Button)findViewById(R.id.left_button);
		return mLeftButton;
	}
	public void setmLeftButton(Button mLeftButton) {
		this.mLeftButton = mLeftButton;
	}
	
	/**
	 * "left" maps to pre_button and "right" to next_button; any other value, null included,
	 * returns null.
	 */
	protected Button getScheduleButton(String leftOrRight) {
		Button mScheduleButton =  null;
		if("left".equals(leftOrRight)){
			mScheduleButton = (Button)findViewById(R.id.pre_button);
		}else if("right".equals(leftOrRight)){
			mScheduleButton = (Button)findViewById(R.id.next_button);
		}
		return mScheduleButton;
	}
	
	
	protected TextView getmTitle() {
		
		return (TextView)findViewById(R.id.title);
	}
	public void setmTitle(TextView mTitle) {
		this.mTitle = mTitle;
	}


	@Override
	public void callBackSuccess(JSONObject jsonObject,String cache_dir) {
		
	}

	@Override
	public void callBackFailed(String cache_dir) {
	}
	
	public void addProgressView() {
		// Shares mProgressHUD with addDismissProgressView, so while one HUD is shown, either add
		// call does nothing until removeProgressView.
		if(mProgressHUD==null){
			mProgressHUD = ProgressHUD.show(this, getResources().getString(R.string.dialog_loading), true, false);
		}
		
	};
	public void addDismissProgressView() {
		if(mProgressHUD==null){
			mProgressHUD = ProgressHUD.show(this, getResources().getString(R.string.dialog_loading), true, true);
		}
		
	};
	
	public void removeProgressView(){
		if(mProgressHUD!=null){
			mProgressHUD.dismiss();
			mProgressHUD=null;
		}
		
	};
  /**
   * Synchronized on the activity; each call replaces asyncTaskCallBack, so only the newest request
   * object is kept.
   */
  protected synchronized void initWith(String url,String cache_dir ,boolean isCache){
	  asyncTaskCallBack = new AsyncTaskCallBack();
	  asyncTaskCallBack.registerCallback(this);
	  asyncTaskCallBack.passValue(this, url,cache_dir,isCache);
  }
  
	  
}
