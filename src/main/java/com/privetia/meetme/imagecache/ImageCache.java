/*
 * Process-wide image display built on one AsyncImageLoader that is wired to ImageCacheManager's
 * memory cache and file cache.
 */
package com.privetia.meetme.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;

/**
 * 全局图片缓存（单例），共用ImageCacheManager的内存缓存和文件缓存
 */
public class ImageCache {

	private static ImageCache mInstance;
	private AsyncImageLoader mLoader;

	private ImageCache(Context context) {
		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		mLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	/**
	 * Holds the application context, so the singleton keeps no activity alive; whichever caller
	 * comes first creates it.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageCache(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 显示图片：缓存中有则直接显示，否则先显示默认图，下载完成后再显示
	 * @param defaultResId 默认图
	 * @param saveToFile 下载的图片是否保留在文件缓存中
	 */
	public void displayImage(ImageView imageView, String url, int defaultResId, boolean saveToFile) {
		// The tag is set before loadBitmap, so the view already carries this url when the loader
		// receives it.
		imageView.setTag(url);
		Bitmap bmp = mLoader.loadBitmap(imageView, url, saveToFile, 0);
		// A null result means the bitmap was not cached yet, so the default image stays until the
		// loader supplies one.
		if (bmp == null) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageBitmap(bmp);
		}
	}
}
