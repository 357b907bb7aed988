/*
 * Keeps the Context passed in and reads the app's internal cache directory from it as an absolute
 * path.
 */
package com.privetia.meetme.utils;

import android.content.Context;

/**
 * 应用内部存储路径（皮肤包解压到缓存目录）
 */
public class InternalStorageUtils {
	private Context mContext;

	public InternalStorageUtils(Context context) {
		mContext = context;
	}

	/** 内部缓存目录 (data/data/<package>/cache) */
	public String getCachePath() {
		return mContext.getCacheDir().getAbsolutePath();
	}
}
