package com.umeng.socialize.utils;

/**
 * Stand-in for the umeng social SDK's com.umeng.socialize.utils.Log (the SDK is not served).
 * Only the member the app uses: the static LOG switch for the SDK's debug logging.
 */
public class Log {
	public static boolean LOG = false;
}
