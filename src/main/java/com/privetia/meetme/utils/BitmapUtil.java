/*
 * Decodes image files into Bitmaps that are scaled down while decoding. computeSampleSize turns an
 * image's bounds into a BitmapFactory inSampleSize. ImageShrink uses it to keep the pixel count
 * near the screen's, and revitionImageSize halves the image until both sides are at most 1000.
 * Each decode runs twice: first with inJustDecodeBounds to read only the size, then for real with
 * the chosen sample size.
 */
package com.privetia.meetme.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 图片缩放
 */
public class BitmapUtil {

	/**
	 * 由图片尺寸 (opts 的 outWidth/outHeight) 算出 inSampleSize：不超过 maxNumOfPixels 像素，
	 * 短边不小于 minSideLength（-1 为不限）；8 以内取 2 的幂，以上取 8 的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Small factors round up to a power of two and larger ones up to a multiple of 8, so 3
		// gives 4, 5 gives 8 and 10 gives 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels:
		// 4000x3000 with a limit of 2073600 gives ceil(sqrt(5.79)) = 3.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the side limit allows less shrinking than the pixel limit needs, the pixel limit
		// wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 按屏幕大小缩小读入图片
	 */
	public static Bitmap ImageShrink(String path, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, dm.widthPixels * dm.heightPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 读入图片，宽高都缩到 1000 像素以内（每次减半）
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Example: 3000x2000 shifts to 1500x1000 and then to 750x500, so i = 2 and inSampleSize =
		// 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
