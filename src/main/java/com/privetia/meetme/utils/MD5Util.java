/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex. The two checked exceptions
 * become RuntimeException, since every Java platform must provide both MD5 and UTF-8.
 */
package com.privetia.meetme.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密（密码在登录、注册、修改前加密）
 */
public class MD5Util {

	/**
	 * 字符串 (UTF-8) 的 MD5，32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte unsigned and %02x pads it, so 0x0a gives "0a" and the
				// result is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
