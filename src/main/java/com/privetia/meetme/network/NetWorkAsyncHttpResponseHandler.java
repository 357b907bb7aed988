/*
 * Base response handler that caches response bodies per URL and falls back to the cache when a
 * request gives no usable data. The constructor stores the URL and the cache flag and adds the
 * handler to a static set, which keeps it reachable until onFinish removes it. Results reach
 * subclasses only through parseContent, with either fresh or cached text, or through
 * parseOnFailure when no cached text exists.
 */
package com.privetia.meetme.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.util.Log;

import com.privetia.meetme.network.dao.CacheJsonDao;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 封装的AsyncHttpResponseHandler方法，统一进行缓存的和对象的重构，简化开发内容
 */
public abstract class NetWorkAsyncHttpResponseHandler extends
		AsyncHttpResponseHandler {

	private static final String TAG = "netWorkAsyncHttpResponseHandler";
	private final Context context;
	private final String url;
	/** 是否需要进行缓存 */
	private final boolean willCache;
	/** AsyncHttpResponseHandler 的 ResponderHandler 只弱引用处理器：请求结束前在这里保留，回调才不会丢 */
	private static final Set<NetWorkAsyncHttpResponseHandler> PENDING = Collections.synchronizedSet(new HashSet<NetWorkAsyncHttpResponseHandler>());

	public NetWorkAsyncHttpResponseHandler(Context theContext, String theUrl,
			boolean theWillCache) {
		this.url = theUrl;
		this.context = theContext;
		this.willCache = theWillCache;
		PENDING.add(this);
	}

	@Override
	public void onFinish() {
		PENDING.remove(this);
	}

	public static void showDialog(String msg, final Context context) {


	}


	/**
	 * 重写onSuccess方法，如果有缓存的内容，就进行缓存。解析内容的交给子类去处理
	 */
	@Override
	public void onSuccess(String content) {
		Log.d(TAG, "######请求数据正确返回");

		// A body of exactly OK is treated as unusable. The cache for this URL is read even when
		// willCache is false, so data stored by an earlier request for the same URL can still be
		// supplied.
		if (content != null && content.equals("OK")) {
			// 如果服务端返回的数据不正确，就获取缓存的数据内容
			Log.d(TAG, "请求数据错误，获取缓存数据");
			CacheJsonDao cache = new CacheJsonDao(context);
			// 获取缓存的内容
			String cacheContent = cache.getCacheData(url);
			if (cacheContent == null) {
				// 没有获取到缓存的数据
				Log.d(TAG, "没有获取缓存数据");
				// 返回解析的失败方法
				parseOnFailure();
			} else {
				Log.d(TAG, "返回缓存数据");
				parseContent(cacheContent);
			}
		} else {
			// Any other body, including null, is passed on. With caching enabled it is first
			// stored under the URL for later fallbacks.
			if (willCache) {
				CacheJsonDao cache = new CacheJsonDao(context);
				cache.insertCacheData(url, content);
			}
			// 子类自己实现解析数据的逻辑
			parseContent(content);
		}
	}
	

	/**
	 * 重写onFailure方法，如果有缓存的内容，就获取缓存的内容，没有缓存内容，就直接调用失败的方法
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		if (error != null && error.getCause() != null) {
			Log.d(TAG, error.getCause().toString());
			Log.e("appdebug", "onFailure===============onFailure=====");
		}
		if (error != null && error.getCause() != null) {
			if (error.getCause().toString().contains("ConnectTimeoutException")) {

			}

		}
		// Failures fall back to the cache only when willCache is set; otherwise the subclass
		// learns of the failure only through parseOnFailure.
		if (willCache) {
			Log.d(TAG, "请求数据错误，获取缓存数据");
			CacheJsonDao cache = new CacheJsonDao(context);
			// 获取缓存的内容
			String cacheContent = cache.getCacheData(url);
			if (cacheContent == null) {
				// 没有获取到缓存的数据
				Log.d(TAG, "没有获取缓存数据");
				// 返回解析的失败方法
				parseOnFailure();
			} else {
				Log.d(TAG, "返回缓存数据");
				parseContent(cacheContent);
			}
		} else {
			parseOnFailure();
		}
	}

	/**
	 * 子类实现的方法，没有获取到缓存数据时调用此方法 子类如果要实现相关的类实现此方法
	 */
	protected void parseOnFailure() {

	}

	public void onParseContentFailure(Exception e) {

	}

	/**
	 * 子类实现的方法，逻辑接口
	 */
	protected abstract void parseContent(String content);


}
