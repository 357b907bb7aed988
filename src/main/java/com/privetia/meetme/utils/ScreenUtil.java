/*
 * Scales the display's pixel height by ratio and truncates: 1920 at 0.3 gives 576.
 */
package com.privetia.meetme.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	/** 屏幕高度（像素）乘以 ratio */
	public static int getHeight(Context context, double ratio) {
		return (int) (context.getResources().getDisplayMetrics().heightPixels * ratio);
	}
}
