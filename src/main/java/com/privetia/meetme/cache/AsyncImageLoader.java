/*
 * Loads images for ImageViews through two cache levels keyed by URL and decode size.
 * getBitmapFromCache checks the shared LruCache, then the FileCache, and copies file hits into
 * memory. loadBitmap returns a cached bitmap at once; on a miss it queues a download and returns
 * null. Callers must set the view's tag to the URL first, because the result is applied on the
 * main thread only while the tag still matches.
 */
package com.privetia.meetme.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.privetia.meetme.cache.ImageCacheManager.FileCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步图片加载：先查内存缓存、文件缓存，都没有时在后台线程下载，
 * 下载完后在主线程设置到view上（view的tag仍是该url时）
 */
public class AsyncImageLoader {

	/**
	 * One pool serves every loader, so at most three downloads run at once and the rest wait in
	 * the queue. Daemon threads do not keep the process alive.
	 */
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private LruCache<String, Bitmap> mMemoryCache;
	private FileCache mFileCache;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache, FileCache fileCache) {
		mMemoryCache = memoryCache;
		mFileCache = fileCache;
	}

	/**
	 * 只从内存、文件缓存取图片，没有返回null
	 */
	public Bitmap getBitmapFromCache(String url, int reqSize) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// The size is part of the key, so one URL decoded at different sizes keeps separate
		// entries, such as url#100 and url#0.
		String key = url + "#" + reqSize;
		Bitmap bmp = mMemoryCache.get(key);
		if (bmp == null) {
			bmp = mFileCache.getBitmap(url, reqSize);
			if (bmp != null) {
				mMemoryCache.put(key, bmp);
			}
		}
		return bmp;
	}

	/**
	 * 缓存中有图片时直接返回；否则返回null并在后台下载，完成后若imageView的tag仍是url则设置图片
	 * @param saveToFile 下载的图片是否保留在文件缓存中
	 * @param reqSize 按此边长(像素)缩小解码，0为原图
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final boolean saveToFile, final int reqSize) {
		Bitmap bmp = getBitmapFromCache(url, reqSize);
		// A null or empty URL returns null without queuing anything.
		if (bmp != null || url == null || url.length() == 0) {
			return bmp;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 排队期间可能已被别的任务下载好
				Bitmap bitmap = getBitmapFromCache(url, reqSize);
				// A failed download leaves bitmap null, and the task ends without touching the
				// view.
				if (bitmap == null && mFileCache.download(url)) {
					bitmap = getBitmapFromCache(url, reqSize);
					if (!saveToFile) {
						// Deleting the file after decoding leaves the bitmap only in memory, so
						// once it is evicted the image is downloaded again.
						mFileCache.getFile(url).delete();
					}
				}
				if (bitmap == null) {
					return;
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Views in lists are reused, and this check keeps a late result from
						// landing on a view that now shows another URL.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
		return null;
	}
}
