/*
 * Creates an AsyncHttpClient with a 10-second timeout set in its constructor, and adds a get
 * overload that only accepts a NetWorkAsyncHttpResponseHandler, so callers get its caching
 * behaviour.
 */
package com.privetia.meetme.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 封装的AsyncHttpClient的GET方法，本方法的时间改成10秒
 * 
 */
public class NetWorkAsyncHttpClient extends AsyncHttpClient {

	/**
	 * 连接超时时间，单位毫秒
	 */
	private static final int TIME_OUT = 10000;

	/**
	 * 构造函数，初始化连接超时时间
	 */
	public NetWorkAsyncHttpClient() {
		setTimeout(TIME_OUT);
	}

	/**
	 * 默认的get方法
	 */
	public void get(Context context, String url, RequestParams params,
			NetWorkAsyncHttpResponseHandler responseHandler) {
		super.get(context, url, params, responseHandler);
	}
}
