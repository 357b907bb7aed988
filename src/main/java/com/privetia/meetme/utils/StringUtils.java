/*
 * Keeps string settings in one private SharedPreferences file and builds the parameter string
 * shared by server requests from AppConfig and Global values plus the device language. It also
 * wraps toasts, switchable logging and JSON array joining. strConfig reads Global fields each time
 * it is called, so each request carries whatever Global holds at that moment.
 */
package com.privetia.meetme.utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.privetia.meetme.config.AppConfig;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.config.StringsConfig;

/**
 * 字符串与本地配置工具类
 */
public class StringUtils {

	/**
	 * 读取本地配置（单一文件 AppInfo），没有该键时返回 ""
	 */
	public static String getSharedpreferenceData(Context context, String key) {
		SharedPreferences mPreferences = context.getSharedPreferences(StringsConfig.AppInfo, Context.MODE_PRIVATE);
		return mPreferences.getString(key, "");
	}

	/**
	 * 保存本地配置
	 */
	public static void setSharedpreferenceData(Context context, String key, String value) {
		SharedPreferences mPreferences = context.getSharedPreferences(StringsConfig.AppInfo, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is saved by the time this returns and a read
		// right after sees it.
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * 当前语言: "0" 中文, "1" 其他（英文）
	 */
	public static String getLang() {
		// Every Chinese locale, whatever its region, has the language "zh"; every other language
		// maps to "1".
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			return "0";
		}
		return "1";
	}

	/**
	 * 接口公共参数，放在每个 '?' 之后；uid、mid、model 等由调用者自己追加
	 */
	public static String strConfig() {
		// Each key constant is followed by its value in a fixed order, ending with the resolution
		// as width x height, for example 1080x1920.
		return AppConfig.APPKEY + AppConfig.APP_KEY
				+ AppConfig.TOKEN + AppConfig.APP_TOKEN
				+ AppConfig.LANG + getLang()
				+ Global.APIVERSION + Global.API_VALUE
				+ Global.VERSION + Global.localVersion
				+ Global.RESOLUTION + Global.mWidthPixels + "x" + Global.mHeightPixels;
	}

	/**
	 * 是否为空（null 或 ""）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 调试日志，Global.isLog 为 true 时输出
	 */
	public static void log_e(String tag, String msg) {
		if (Global.isLog) {
			Log.e(tag, msg);
		}
	}

	/**
	 * 把 mArray2 接在 mArray1 后面（分页加载）
	 */
	public static JSONArray joinJSONArray(JSONArray mArray1, JSONArray mArray2) {
		JSONArray mResult = new JSONArray();
		try {
			// Neither input is changed, and a null array throws NullPointerException, which is not
			// caught. Example: [a, b] joined with [c] gives [a, b, c].
			for (int i = 0; i < mArray1.length(); i++) {
				mResult.put(mArray1.get(i));
			}
			for (int i = 0; i < mArray2.length(); i++) {
				mResult.put(mArray2.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}
}
