/*
 * Full-screen image viewer: a ViewPager over the "image_urls" array, one ImageView per page,
 * opened at "image_index". Each page asks its own AsyncImageLoader, built on ImageCacheManager's
 * memory and file caches, for the bitmap and shows it at once if it is cached.
 */
package com.privetia.meetme.seebigpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;

/**
 * 看大图：extra "image_urls"（String[]）里的图片，从 "image_index" 那张开始，左右滑动翻页。
 */
public class ImagePagerActivity extends Activity {

	private ViewPager mPager;
	private String[] mUrls;
	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager_layout);
		mUrls = getIntent().getStringArrayExtra("image_urls");
		// Defaults to the first image when no index is passed.
		int mIndex = getIntent().getIntExtra("image_index", 0);

		ImageCacheManager cacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter());
		// Called after setAdapter, so the index is checked against getCount(); an index outside
		// 0..length-1 is clamped by ViewPager.
		mPager.setCurrentItem(mIndex);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per url; an empty array gives no pages.
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView mImage = new ImageView(ImagePagerActivity.this);
			mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// tag 与 url 相同，后台下载完成后图片才会设到这个 view 上
			mImage.setTag(mUrls[position]);
			// true keeps the downloaded image in the file cache, so swiping back or reopening the
			// viewer can reuse it.
			Bitmap bmp = imageLoader.loadBitmap(mImage, mUrls[position], true, 0);
			if (bmp != null) {
				// A bitmap too large to set leaves the page blank instead of ending the activity.
				try {
					mImage.setImageBitmap(bmp);
				} catch (OutOfMemoryError e) {}
			}
			container.addView(mImage);
			return mImage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages leaving the ViewPager's kept range are removed here and rebuilt by
			// instantiateItem when they return.
			container.removeView((View) object);
		}
	}
}
