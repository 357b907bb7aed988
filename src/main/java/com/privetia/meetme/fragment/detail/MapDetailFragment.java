/*
 * Shows a local image file in a zoomable TouchImageView, titles it with a name from the arguments,
 * and offers a right button that opens PoiKeywordSearchActivity for a given address.
 * onActivityCreated loads the image from the "file" argument, and onResume sets the title and
 * buttons on each resume.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.common.TouchImageView;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.map.poisearch.PoiKeywordSearchActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 描述:图片显示主页
 *
 */
public class MapDetailFragment extends BaseFragment{
	
	private Button mBackButton;
	private ImageView mRightButton;
	private TextView mTitle;
	private String mMapUrl = "";
	private TouchImageView image;
	private String mMapName= null;
	private String mMapAddr= "";
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 初始化控键
		mBackButton = getmLeftButton();
		mRightButton = getmRightButton();
		mTitle = getmTitle();
		image = (TouchImageView) getActivity().findViewById(R.id.mapImage);
		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

            @Override
            public void onMove() {
            }
        });
		
		Bundle bundle = getArguments();
		mMapUrl = bundle.getString("file");
		mMapName = bundle.getString("mMapName");
		mMapAddr = bundle.getString("addr");
		Bitmap  bmp = null;
		// Skipped when the path is null or blank, which leaves the image view empty.
		if(mMapUrl!=null&&!"".equals(mMapUrl.trim())){
			try {
				// Decoding errors are only logged and leave bmp null.
				bmp=MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),Uri.fromFile(new File(mMapUrl)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			image.setImageBitmap(bmp);
			// Sets the image again from the path parsed as a URI, replacing the bitmap set on the
			// line above.
			image.setImageURI(Uri.parse(mMapUrl));
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_webview, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		
		// 初始化标题
		if(mMapName!=null){
			// Names over 14 characters become their first 14 plus "...", so a 20-character name
			// becomes 17 characters. The result is stored back in mMapName, and later resumes (17
			// > 14) cut it to the same text.
			if(mMapName.length()>14){
			mMapName = mMapName.substring(0,14)+"...";
			}
			mTitle.setText(mMapName);
		}else{
			mTitle.setText("");
		}
		
		// 返回按键事件触发
		mBackButton.setBackgroundResource(R.drawable.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).back();
			}
		});
		// The address button shows only for a non-empty "addr" and passes the address to
		// PoiKeywordSearchActivity as the "addr" extra. Otherwise it is GONE and takes no space.
		if(mMapAddr!=null&&!mMapAddr.equals("")){
			mRightButton.setVisibility(View.VISIBLE);
			// 地址按键事件触发
	mRightButton.setBackgroundResource(R.drawable.map_icon);
	mRightButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					PoiKeywordSearchActivity.class);
			intent.putExtra("addr", mMapAddr);
			startActivity(intent);
		}
	});
		}else{
			mRightButton.setVisibility(View.GONE);
		}
	
	}
	
}
