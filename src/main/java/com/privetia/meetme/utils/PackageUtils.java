/*
 * Reads the app's own package name from the Context and its versionName through the
 * PackageManager; a failed lookup is logged and gives an empty string.
 */
package com.privetia.meetme.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用包信息
 */
public class PackageUtils {

	/** 当前包名 */
	public static String currentPackageName(Context context) {
		return context.getPackageName();
	}

	/** 当前版本名 (versionName) */
	public static String currentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
