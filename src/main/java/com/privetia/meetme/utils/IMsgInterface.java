/*
 * Listener for passValue results: the parsed JSON and the cache name on success, or only the cache
 * name on failure.
 */
package com.privetia.meetme.utils;

import org.json.JSONObject;

public interface IMsgInterface
{
    public abstract void callBackSuccess(final JSONObject result,String cacheName);
    public abstract void callBackFailed(String cacheName);

}
