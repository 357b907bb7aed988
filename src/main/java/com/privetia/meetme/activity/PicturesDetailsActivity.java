/*
 * Shows the event logo whose URL is stored in shared preferences under LOGO_URL. onCreate inflates
 * the layout and then calls initViews before initContent. initViews finds the image view and
 * builds an AsyncImageLoader over the memory and file caches from ImageCacheManager. initContent
 * then uses that loader, so the two calls must stay in that order.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.utils.StringUtils;

public class PicturesDetailsActivity extends Activity{
	
	private ImageView iv_EventLogo;
	Bitmap bmp = null;
	
	private AsyncImageLoader imageLoader;
	private String strTips = "";
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				StringUtils.showToast(PicturesDetailsActivity.this, strTips, 0);
				finish();
				break;
			case 1:
				StringUtils.showToast(PicturesDetailsActivity.this, strTips, 0);
				break;
			case 2:
				StringUtils.showToast(PicturesDetailsActivity.this, getString(R.string.sign_up_failed), 0);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_pictures_details_layout);
		initViews();
		initContent();
	}
	protected void initViews(){
		
		iv_EventLogo = (ImageView)findViewById(R.id.signup_img_icon);
		
        ImageCacheManager cacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

	}
	
	protected void initContent(){
		// The tag is set to the event's logo URL, the same value passed to loadBitmap, before the call.
		String mEventLogo = StringUtils.getSharedpreferenceData(PicturesDetailsActivity.this, "LOGO_URL");
		iv_EventLogo.setTag(mEventLogo);
		Bitmap bmp = imageLoader.loadBitmap(iv_EventLogo,
				mEventLogo,
				true, 0);
		// A non-null result is drawn at once and null falls back to the default logo. An
		// OutOfMemoryError while setting the bitmap is swallowed, leaving the view's earlier image
		// in place.
		if (bmp == null) {
			iv_EventLogo.setImageResource(R.drawable.event_logo_default);
		} else {
			try{
				iv_EventLogo.setImageBitmap(bmp);
			}catch (OutOfMemoryError e) {}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
