/*
 * Runs the launch screen that leads to MainActivity. onCreate builds the view and either goes
 * straight on through into(), or, when a network is available, shows a progress dialog and asks a
 * server for a start-image URL with Volley. Without a network, it reuses the URL saved under the
 * shared preference "initImage". A usable URL goes to initImageView, which polls the image loader
 * every TIME ms until it returns a bitmap, shows it, and then calls into_delay. into_delay saves
 * the URL and opens MainActivity TIME ms later, while into() clears the saved URL and opens
 * MainActivity at once.
 */
package com.privetia.meetme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.common.CustomProgressView;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends  Activity{
	private View view;
	private AsyncImageLoader imageLoader;
	


	/**
	 * Delay in milliseconds (3000 = 3 s), used both between image-load retries and for how long a
	 * loaded image stays on screen.
	 */
	private static int TIME = 3000;
	private ImageView initImgView;
	private CustomProgressView mDialogProgress;
	
	
	
	/**
	 * Latest result of imageLoader.loadBitmap; null until a bitmap has come back.
	 */
	Bitmap bmp = null;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because it creates the view that is set.
		initView();
		
		setContentView(view);
		if("0".equals("0")){
			into();
		}else{
			if(NetUtils.checkNetworkInfo(this)){
				addProgressView();
				getJSONByVolley();
			}else{
				// An empty stored value means no earlier image, since into() writes "" there.
				if(!StringUtils.getSharedpreferenceData(this, "initImage").equals("")){
    	    		initImageView(StringUtils.getSharedpreferenceData(this, "initImage"));//加载之前的缓存
    	    	}else{
    	    		into();
    	    	}
				
			};
		}
		
	}
	
	private void initView() {
		view = View.inflate(this, R.layout.activity_main, null);
		initImgView = (ImageView) view.findViewById(R.id.init_imgView);
		ImageCacheManager cacheMgr = new ImageCacheManager(this);
		// The loader is backed by the memory cache and the placard file cache of one
		// ImageCacheManager.
		imageLoader = new AsyncImageLoader(this, cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	private void into(){
		// Clearing the key means a later offline start goes straight to into() instead of showing
		// an old image.
		StringUtils.setSharedpreferenceData(this, "initImage", "");
		Intent it = new Intent(this,MainActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// Finishing keeps Back from returning to this screen; the dialog is still dismissed
		// afterwards, and onDestroy repeats that without harm because the field is nulled.
		finish();
		removeProgressView();
	};
	//保存图片地址并延时进入首页
	private void into_delay(final String url){
		// Saved so an offline start can show this image again.
		StringUtils.setSharedpreferenceData(this, "initImage", url);
        Handler handler = new Handler();  
	    handler.postDelayed(new Runnable() {  
	        @Override  
	        public void run() {  
	        	Intent it = new Intent(InitActivity.this,MainActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
				removeProgressView();
	        }  
	    }, TIME);  
	};
	
	private void getJSONByVolley() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		String JSONDataUrl = "http://events.example/api/app/get_start_image?" + StringUtils.strConfig()+"&apptype=1";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDataUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject mObject) {
						try {
							// A code other than 200 skips the image; a 200 reply is read as
							// pic.phoneimg.
							if(mObject.getInt("ems_code")==200){
								JSONObject jsonObject = (JSONObject) mObject.get("pic");
								String opic = jsonObject.getString("phoneimg");
								// Shorter strings are treated as no image, for example "null" (4
								// characters) leads to into().
								if(opic.length()>5){
									initImageView(opic);//开屏广告接口地址
								}else{
									into();//进入首页
								}
							}else{
								into();//进入首页
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any request or server error still moves on to the main screen.
						Log.e("err", volleyError.toString());
						into();
					}
				});
		requestQueue.add(jsonObjectRequest);
	}
	
	private void initImageView(String opic) {
		initImgView.setVisibility(View.VISIBLE);
		final String img_url = opic;
		initImgView.setTag(img_url);
		// A null result is treated as not loaded yet, so the method calls itself again after TIME,
		// with no limit on the number of tries.
		Bitmap mBitmap = imageLoader.loadBitmap(initImgView,img_url, true,0);
		bmp = mBitmap;
		if(mBitmap == null){
			 Handler handler = new Handler();  
		        handler.postDelayed(new Runnable() {  
		            @Override  
		            public void run() { 
		            	initImageView(img_url);//递归调用
		            }  
		        }, TIME);  
		}else{
			try {
				initImgView.setImageBitmap(bmp);
				into_delay(opic);
			} catch (OutOfMemoryError e) {
				Log.e("err", "OutOfMemoryError");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not outlive the activity.
		removeProgressView();
	}
	
	private void addProgressView() {
		// The null check keeps repeated calls from stacking dialogs.
		if(mDialogProgress==null){
			mDialogProgress=new CustomProgressView(this);
			mDialogProgress.setCanceledOnTouchOutside(false);
			mDialogProgress.show();
			
			Window window = mDialogProgress.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 1f;
			// Opaque dialog with no dimming, so the start image behind it stays fully visible.
			lp.dimAmount = 0f; // 去背景遮盖
			window.setAttributes(lp);
		}
		
	}
	
	private void removeProgressView(){
		if(mDialogProgress!=null){
			mDialogProgress.dismiss();
			// Nulling lets later calls from into(), into_delay and onDestroy skip the dismiss.
			mDialogProgress=null;
		}
	}
}
