/*
 * Provides the two cache layers AsyncImageLoader reads. The first is one process-wide LruCache of
 * bitmaps, created on first request. The second is FileCache, which stores each downloaded URL as
 * one file in a directory. getPlacardFileCache builds a new FileCache over the "placard" directory
 * under the app cache directory on each call, while every instance of this class shares the static
 * memory cache.
 */
package com.privetia.meetme.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片缓存管理：内存缓存（整个应用共用一个LruCache）和文件缓存（应用缓存目录下的placard目录）
 */
public class ImageCacheManager {

	// 内存缓存，占最大内存的1/8，单位KB
	private static LruCache<String, Bitmap> mMemoryCache;
	private Context mContext;

	public ImageCacheManager(Context context) {
		// Keeping the application context means holding this object does not keep an Activity
		// alive.
		mContext = context.getApplicationContext();
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		// Locking on the class makes concurrent first calls create only one cache.
		synchronized (ImageCacheManager.class) {
			if (mMemoryCache == null) {
				// For example, a maxMemory of 64 MB is 65536 KB, which gives an 8192 KB cache.
				// sizeOf below also counts in KB, so the units match.
				int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
				mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Integer division makes a bitmap under 1 KB count as 0.
						return bitmap.getByteCount() / 1024;
					}
				};
			}
			return mMemoryCache;
		}
	}

	public FileCache getPlacardFileCache() {
		return new FileCache(new File(mContext.getCacheDir(), "placard"));
	}

	/**
	 * 文件缓存：一个URL一个文件，文件名为URL的hashCode
	 */
	public static class FileCache {
		private File mDir;

		public FileCache(File dir) {
			mDir = dir;
			if (!mDir.exists()) {
				mDir.mkdirs();
			}
		}

		public File getFile(String url) {
			// The name depends only on the URL, so getBitmap, download and the delete in
			// AsyncImageLoader all find the same file.
			return new File(mDir, String.valueOf(url.hashCode()));
		}

		/**
		 * 从文件解码图片，没有文件返回null
		 * @param reqSize 大于0时按此边长(像素)缩小解码，0为原图
		 */
		public Bitmap getBitmap(String url, int reqSize) {
			File f = getFile(url);
			if (!f.exists()) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (reqSize > 0) {
				// The first pass reads only the image size without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getPath(), opts);
				int scale = 1;
				// The scale doubles while both sides stay at least reqSize after halving. For
				// 1000x800 with reqSize 200: scale 2 gives 500x400, scale 4 gives 250x200, and
				// scale 8 would give 125x100, so the loop stops at 4.
				while (opts.outWidth / (scale * 2) >= reqSize && opts.outHeight / (scale * 2) >= reqSize) {
					scale *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = scale;
			}
			return BitmapFactory.decodeFile(f.getPath(), opts);
		}

		/**
		 * 下载图片存入文件缓存（先写临时文件，写完再改名），成功返回true
		 */
		public boolean download(String url) {
			File tmp = null;
			HttpURLConnection conn = null;
			try {
				// The temporary file sits in the same directory, so the rename stays on one file
				// system and getBitmap never sees a half-written file under the URL's name.
				tmp = File.createTempFile("img", ".tmp", mDir);
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				// A failed rename makes this return false, which callers treat as a failed
				// download.
				return tmp.renameTo(getFile(url));
			} catch (IOException e) {
				e.printStackTrace();
				if (tmp != null) {
					tmp.delete();
				}
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
