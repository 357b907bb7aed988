package com.privetia.meetme.discussion.picture;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖选中的图片：drr holds the picked files' paths, bmp their bitmaps made so far (max of
 * them). act_bool is set false when a new post screen opens.
 */
public class Bimp {

	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
}
