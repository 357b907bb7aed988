package com.privetia.meetme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.privetia.meetme.activity.BaseActivity;
import com.privetia.meetme.config.UrlConfig;
import com.privetia.meetme.fragment.CurrentUserFragment;
import com.privetia.meetme.fragment.MenuFragment;
import com.privetia.meetme.network.NetWorkAsyncHttpClient;
import com.privetia.meetme.network.NetWorkAsyncHttpResponseHandler;
import com.privetia.meetme.utils.FragmentFactory;
import com.privetia.meetme.utils.PictureUtil;
import com.privetia.meetme.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the title bar and one content page in front, the app menu (MenuFragment) or an
 * event's menu (EventMenuFragment) behind it. Pages are fragments that FragmentFactory creates by
 * name; the first page is the public events list.
 */
public class MainActivity extends BaseActivity {

	/**
	 * True while the event home page (HomeFragment) is showing: the back key then returns to the
	 * events list.
	 */
	public static boolean backFlag = false;
	/**
	 * Badge counts the menus show on the messages (menu_id "3") and friends (menu_id "4") rows.
	 */
	public static int unReadMessageCount = 0;
	public static int umCheckFriendCount = 0;

	// 当前页面和可以返回的页面
	private Page mCurrentPage;
	private List<Page> mBackPages = new ArrayList<Page>();
	// 选图的用途: "1" 头像, "2" 照片墙
	private String mPictureType = "";

	/**
	 * A page as switchFragment got it, so back() can create it again.
	 */
	private static class Page {
		String name;
		String tag;
		Bundle args;

		Page(String name, String tag, Bundle args) {
			this.name = name;
			this.tag = tag;
			this.args = args;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		setBehindContentView(R.layout.menu_frame);
		switchMenu(new MenuFragment());
		switchFragment(FragmentFactory.EVENTSFRAGMENT, 1, FragmentFactory.EVENTSFRAGMENT, null);
	}

	/**
	 * Shows the fragment named relative to com.privetia.meetme.fragment. type 1 is a page of its
	 * own (a menu entry, or where a screen moves on to after login or logout): the pages to go
	 * back to are dropped. type 2 opens a page from the current one, and back() returns there.
	 */
	public void switchFragment(String name, int type, String tag, Bundle args) {
		Fragment fragment = FragmentFactory.createFragment(name, args);
		// FragmentFactory gives null for a name that has no class
		if (fragment == null) {
			return;
		}
		if (type == 2) {
			if (mCurrentPage != null) {
				mBackPages.add(mCurrentPage);
			}
		} else {
			mBackPages.clear();
		}
		showPage(new Page(name, tag, args), fragment);
	}

	/**
	 * Returns to the page the current one was opened from; with none, to the events list.
	 */
	public void back() {
		if (mBackPages.isEmpty()) {
			switchFragment(FragmentFactory.EVENTSFRAGMENT, 1, FragmentFactory.EVENTSFRAGMENT, null);
			return;
		}
		Page mPage = mBackPages.remove(mBackPages.size() - 1);
		showPage(mPage, FragmentFactory.createFragment(mPage.name, mPage.args));
	}

	private void showPage(Page page, Fragment fragment) {
		mCurrentPage = page;
		resetTitle();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, page.tag).commit();
		showContent();
	}

	/**
	 * The title bar is shared: the buttons a page shows stay hidden until the next page shows
	 * its own. Every page sets the left button and the title itself.
	 */
	private void resetTitle() {
		getmRightButton().setVisibility(View.GONE);
		getScheduleButton("left").setVisibility(View.GONE);
		getScheduleButton("right").setVisibility(View.GONE);
		findViewById(R.id.new_pre_button).setVisibility(View.GONE);
		findViewById(R.id.new_next_button).setVisibility(View.GONE);
	}

	/**
	 * Puts the menu fragment behind the content.
	 */
	public void switchMenu(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, fragment).commit();
	}

	/**
	 * Redraws the app menu's header (avatar and name).
	 */
	public void refreshMenu(int selected) {
		Fragment mMenu = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		if (mMenu instanceof MenuFragment) {
			((MenuFragment) mMenu).refresh(selected, this);
		}
	}

	// 登录后菜单: 深色头部(头像和名字)
	public void meunLoginColor() {
		getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.setBackgroundColor(Color.rgb(48, 50, 56));
	}

	// 未登录菜单: 没有头部, 与菜单行同色
	public void meunLogoutColor() {
		getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.setBackgroundColor(Color.rgb(62, 64, 70));
	}

	public void displaySoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void dissmissSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			showContent();
		} else if (backFlag) {
			// 活动首页返回活动列表
			switchFragment(FragmentFactory.EVENTSFRAGMENT, 1, FragmentFactory.EVENTSFRAGMENT, null);
		} else if (!mBackPages.isEmpty()) {
			back();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Picks a photo (camera or gallery) and uploads it: "1" the user's avatar, "2" the event's
	 * photo wall.
	 */
	public void picture(String type) {
		mPictureType = type;
		PictureUtil.showMenu(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PictureUtil.CAMERA_WITH_DATA:
		case PictureUtil.PHOTO_PICKED_WITH_DATA:
			if ("1".equals(mPictureType)) {
				// 头像先裁剪成正方形; 拍照时图片在拍照文件里
				Uri mUri;
				if (data != null && data.getData() != null) {
					mUri = data.getData();
				} else {
					mUri = Uri.fromFile(PictureUtil.getmCurrentPhotoFile());
				}
				PictureUtil.doCropPhoto(this, mUri);
			} else {
				uploadPicture(PictureUtil.getNoCropPath(this, data));
			}
			break;
		case PictureUtil.PHOTO_CROP:
			uploadPicture(PictureUtil.getCropPath(data));
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the file with the user (and for the photo wall the event); on success the screen that
	 * asked for it shows the new picture.
	 */
	private void uploadPicture(String path) {
		final String mType = mPictureType;
		String mUrl;
		RequestParams mParams = new RequestParams();
		mParams.put("uid", StringUtils.getSharedpreferenceData(this, "UID"));
		if ("1".equals(mType)) {
			mUrl = UrlConfig.update_userAvatar_url + StringUtils.strConfig();
		} else {
			mUrl = UrlConfig.mUploadPicturesUrl + StringUtils.strConfig();
			mParams.put("mid", StringUtils.getSharedpreferenceData(this, "EVENT_ID"));
		}
		try {
			mParams.put("file", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		}
		addProgressView();
		new NetWorkAsyncHttpClient().post(mUrl, mParams, new NetWorkAsyncHttpResponseHandler(this, mUrl, false) {
			@Override
			protected void parseContent(String content) {
				removeProgressView();
				try {
					JSONObject mObject = new JSONObject(content);
					if (mObject.getString("ems_code").equals("200")) {
						handler.sendEmptyMessage(SUCCESS);
						refreshPicture(mType);
					} else {
						handler.sendEmptyMessage(FAILED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILED);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				removeProgressView();
				handler.sendEmptyMessage(FAILED);
			}
		});
	}

	private void refreshPicture(String type) {
		Fragment mContent = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if ("1".equals(type)) {
			// 重新读取用户信息(含新头像), 头像行再刷新菜单头部
			if (mContent instanceof CurrentUserFragment) {
				((CurrentUserFragment) mContent).initData();
			}
		} else if (mCurrentPage != null && FragmentFactory.PictureFragment.equals(mCurrentPage.name)) {
			// 照片墙重新加载
			showPage(mCurrentPage, FragmentFactory.createFragment(mCurrentPage.name, mCurrentPage.args));
		}
	}
}
