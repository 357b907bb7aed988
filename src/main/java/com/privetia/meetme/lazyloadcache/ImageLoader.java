/*
 * List-row image loading over an AsyncImageLoader and ImageCacheManager's memory and file caches,
 * with a cache-only mode used while a list scrolls.
 */
package com.privetia.meetme.lazyloadcache;

import android.content.Context;
import android.widget.ImageView;

import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;

/**
 * 列表图片懒加载，共用ImageCacheManager的内存缓存和文件缓存
 */
public class ImageLoader {

	private AsyncImageLoader mLoader;

	/**
	 * Unlike the ImageCache singleton, each instance builds its own ImageCacheManager and loader.
	 */
	public ImageLoader(Context context) {
		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		mLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	/**
	 * @param isLoadOnlyFromCache true时只取缓存中的图片（列表滑动时），不下载
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		imageView.setTag(url);
		if (isLoadOnlyFromCache) {
			// Whatever the cache returns is set directly, with no default image in between.
			imageView.setImageBitmap(mLoader.getBitmapFromCache(url, 0));
		} else {
			imageView.setImageBitmap(mLoader.loadBitmap(imageView, url, true, 0));
		}
	}
}
