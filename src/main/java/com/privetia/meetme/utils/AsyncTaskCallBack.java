/*
 * Process-wide singleton that fetches a URL, optionally writes the JSON reply to a cache file, and
 * reports the outcome to one registered IMsgInterface listener. passValue issues the request; the
 * anonymous handler parses the body, saves it, then calls callBackSuccess, while either failure
 * overload calls callBackFailed. The listener field is shared by all requests, so each result goes
 * to whichever listener is registered when it arrives.
 */
package com.privetia.meetme.utils;

import android.content.Context;

import com.privetia.meetme.network.NetWorkAsyncHttpClient;
import com.privetia.meetme.network.NetWorkAsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务处理类
 *
 */
public class AsyncTaskCallBack {   

	// 用来存单一实例
    private static AsyncTaskCallBack instance = null;
    /**
     * Only one listener at a time; a response goes to whichever listener is registered when it
     * arrives, and to none once it is unregistered.
     */
    IMsgInterface _callback;
    private final NetWorkAsyncHttpClient client = new NetWorkAsyncHttpClient();
  
    public static AsyncTaskCallBack getInstance() {
        if (instance == null) {
            instance = new AsyncTaskCallBack();
        }
        return instance;
    }
   
     //传递数据
    public void  passValue(final Context context,final String url,final String cache_dir,final boolean isCache){
    	
    	// Read once per call, before the request starts, so the file name prefix reflects the
    	// event id stored at that moment.
    	final String mMid=StringUtils.getSharedpreferenceData(context,"EVENT_ID");	
		client.get(context, url,new NetWorkAsyncHttpResponseHandler(context, url, false) {
			@Override
			protected void parseContent(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only a non-empty object reaches the listener; an empty object or a
					// JSONException produces no callback at all.
					if(jsonObject != null && jsonObject.length()>0){
						if(isCache){
							if(cache_dir.contains("menu.txt")){
								FileUtils.saveMeetmeCacheData(cache_dir, jsonObject.toString().getBytes());
							}else if(cache_dir.contains("chatlist.txt")){
								FileUtils.saveMeetmeCacheData(cache_dir, jsonObject.toString().getBytes());
							}else if(cache_dir.contains("messagelist.txt")){
								FileUtils.saveMeetmeCacheData(cache_dir, jsonObject.toString().getBytes());
							}else if(cache_dir.contains("event.txt")){
								FileUtils.saveMeetmeCacheData(cache_dir, jsonObject.toString().getBytes());
							}else {
								// Names other than the four listed get the event id as a prefix,
								// e.g. id 12 and name x.txt give 12-x.txt.
								FileUtils.saveMeetmeCacheData(mMid+"-"+cache_dir, jsonObject.toString().getBytes());
							}
						}
					if (_callback != null) _callback.callBackSuccess(jsonObject,cache_dir);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {

				super.onFailure(error);
				if (_callback != null) _callback.callBackFailed(cache_dir);
			}
	
			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);
				if (_callback != null) _callback.callBackFailed(cache_dir);
			}
		});
    	
    	
    }
    public void registerCallback(IMsgInterface rcv)
	{
		_callback = rcv;
	}


	public void unregisterCallback(IMsgInterface rcv)
	{
		// Clears whichever listener is set, regardless of the argument passed.
		_callback = null;
	}
}
