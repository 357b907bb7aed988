/*
 * Static helpers for the app's files and look: cache writes and file reads and copies under the
 * external storage root, fixed folders for ads, maps, PDFs and theme packages, zip extraction,
 * skin colours and icons, state-list drawables, keyboard hiding, a tap throttle, pinyin initials,
 * and a POST that updates one user field. Skin colours come from Global.mSkinConfig_JSONObject and
 * fall back to colour resources through two index-matched tables. lastClickTime is the only
 * mutable state, and every caller of isFastDoubleClick shares it. Most I/O failures are logged
 * rather than thrown, so callers see null, a missing file or Global.noNetwork.
 */
package com.privetia.meetme.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privetia.meetme.R;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.config.UrlConfig;

/**
 * 文件、缓存、皮肤等公共方法
 */
public class FileUtils {

	// 皮肤颜色：Global 中的编号 (MenuNavigationBar=0 ... MenuSectionTextColor=11) 对应的 SkinConfig.txt 键名
	private static final String[] SKIN_KEYS = {
			Global.mMenuNavigationBarBackgroundColor,
			Global.mMenuSectionBackgroundColor,
			Global.mMenuCellBackgroundColor,
			Global.mMenuCellBackSelectedColor,
			Global.mMenuCellDividerBackgroundColor,
			Global.mHomeNavigationBarBackgroundColor,
			Global.mHomeCellBackSelectedColor,
			Global.mOtherCellBackgroundColor,
			Global.mOtherCellBackSelectedColor,
			Global.mMenuCellTextColor,
			Global.mMenuCellTextSelectedColor,
			Global.mMenuSectionTextColor };
	// 没有皮肤时的默认颜色
	private static final int[] SKIN_DEFAULTS = {
			R.color.skin_menu_navigation_bar,
			R.color.skin_menu_section,
			R.color.skin_menu_cell,
			R.color.skin_menu_cell_selected,
			R.color.skin_menu_cell_divider,
			R.color.skin_home_navigation_bar,
			R.color.skin_home_cell_selected,
			R.color.skin_other_cell,
			R.color.skin_other_cell_selected,
			R.color.skin_menu_cell_text,
			R.color.skin_menu_cell_text_selected,
			R.color.skin_menu_section_text };

	// GB2312 一级汉字各拼音首字母的起始区位码
	private static final int[] GB_POSITIONS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Letter j covers codes from GB_POSITIONS[j] up to but not including GB_POSITIONS[j + 1]. This
	 * table is therefore one entry shorter than the positions, and the last position only closes
	 * the final range.
	 */
	private static final char[] GB_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * Time of the last accepted tap, shared across all views. It starts at 0, so the first call is
	 * not treated as a double tap.
	 */
	private static long lastClickTime;

	private static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 保存接口缓存到 <SD卡>/meetme/cache/data/0/<fileName>
	 */
	public static void saveMeetmeCacheData(String fileName, byte[] data) {
		// Files go into the fixed subfolder "0" under Global.MEETME_CACHE_DATA, and mkdirs also
		// creates any missing parent folders.
		File mFolder = new File(getSdPath() + "/" + Global.MEETME_CACHE_DATA + "/0/");
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// An existing file of the same name is replaced, not appended to. A failed open or
			// write is only logged, so the caller can't tell that the save failed.
			fos = new FileOutputStream(new File(mFolder, fileName));
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取文件内容，失败时返回 null
	 */
	public static String readSDFile(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1 KB chunks until the end of the stream, then decodes the whole buffer as
			// UTF-8 at once, so a multi-byte character split across two chunks still decodes
			// correctly.
			while ((len = fis.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file arrives here too, as FileNotFoundException, so null covers both
			// absent and unreadable files.
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean getExternalStorageState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 复制文件（下载完成后从 temp 目录移出）
	 */
	public static void CopySdcardFile(String fromFile, String toFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			// The target is created or truncated; if the copy fails partway, the bytes written so
			// far stay in it.
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 取 url 最后一个 '/' 之后的文件名 */
	public static String getNameFromUrl(String url) {
		// With no '/', lastIndexOf gives -1, so the whole string comes back; a trailing '/' gives
		// an empty name. Example: ".../a/b.pdf" gives "b.pdf".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/** 广告图片目录 */
	public static String getAddPath() {
		return getSdPath() + "/meetme/ads/";
	}

	/** 地图文件目录 */
	public static String getMapDirPath() {
		return getSdPath() + "/meetme/map/";
	}

	/** 文档(PDF)目录 */
	public static String getPdfDirPath() {
		return getSdPath() + "/meetme/pdf/";
	}

	/** 皮肤压缩包下载目录 */
	public static String getThemePath() {
		return getSdPath() + "/meetme/theme/";
	}

	/**
	 * 解压 zipFile 到 folderPath，保留压缩包内的目录结构
	 */
	public static void upZipFile(String zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved under folderPath, so "skin/main/x.png" becomes
				// folderPath/skin/main/x.png.
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry can come before its directory entry, or have none at all, so each
				// file's parent folders are created first.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				// Each entry's streams are closed before the next entry; the ZipFile itself is
				// closed in finally, even when an entry fails.
				in.close();
				out.close();
			}
		} finally {
			zf.close();
		}
	}

	/**
	 * 皮肤颜色：从已读入的 SkinConfig.txt (Global.mSkinConfig_JSONObject) 取 "#RRGGBB"，没有皮肤或没有该键时用默认色
	 */
	public static int getBackgroundColor(int type, Context context) {
		JSONObject mConfig = Global.mSkinConfig_JSONObject;
		if (mConfig != null) {
			// type indexes both SKIN_KEYS and SKIN_DEFAULTS, so the two tables must keep the same
			// length and order; a type outside 0 to 11 throws ArrayIndexOutOfBoundsException. An
			// empty or absent value falls back to the resource colour.
			String mValue = mConfig.optString(SKIN_KEYS[type], "");
			if (mValue.length() > 0) {
				// A value that Color.parseColor does not accept throws IllegalArgumentException
				// here instead of falling back.
				return Color.parseColor(mValue);
			}
		}
		return context.getResources().getColor(SKIN_DEFAULTS[type]);
	}

	/**
	 * 活动皮肤图标: <path>/<icon>_<state>.png，state "0" 普通 "1" 选中；没有时返回 null
	 */
	public static BitmapDrawable getIcon(String path, String icon, String state) {
		// Example: path "/x", icon "home" and state "1" load "/x/home_1.png".
		return loadDrawable(path + "/" + icon + "_" + state + ".png");
	}

	/**
	 * 主菜单皮肤图标: data/data/<package>/cache/standskin/main/<icon>_<state>.png
	 */
	public static BitmapDrawable getMainIcon(String packageName, String icon, String state) {
		return loadDrawable("data/data/" + packageName + "/cache/standskin/main/" + icon + "_" + state + ".png");
	}

	@SuppressWarnings("deprecation")
	private static BitmapDrawable loadDrawable(String file) {
		// Both a missing file and an undecodable one give null, so callers need a null check for
		// either case.
		if (!new File(file).isFile()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file);
		if (bmp == null) {
			return null;
		}
		// This BitmapDrawable constructor is the deprecated one that takes no Resources, which the
		// annotation above silences.
		return new BitmapDrawable(bmp);
	}

	/**
	 * 由两张资源图片生成选择器（按下/选中时用 selected）
	 */
	@SuppressWarnings("deprecation")
	public static StateListDrawable newSelector(Context context, int normal, int selected) {
		return newSelectorByDrawable(context, context.getResources().getDrawable(normal),
				context.getResources().getDrawable(selected));
	}

	/**
	 * 由两张图片生成选择器
	 */
	public static StateListDrawable newSelectorByDrawable(Context context, Drawable normal, Drawable selected) {
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, in the order added. The empty
		// set matches every state, so it must come last, or the normal image would always win.
		bg.addState(new int[] { android.R.attr.state_pressed }, selected);
		bg.addState(new int[] { android.R.attr.state_selected }, selected);
		bg.addState(new int[] { android.R.attr.state_focused }, selected);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyBoard(Activity activity) {
		// Only the focused view's window token can dismiss the keyboard; with nothing focused, the
		// call is skipped.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 防止重复点击：距上次点击不到 500 毫秒返回 true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// lastClickTime moves only when a tap is accepted, so taps at 0, 300 and 600 ms give
		// false, true and false: the third is measured from the first.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 每个字的拼音首字母（小写），非汉字原样保留；用于索引、排序和搜索
	 */
	public static String getFirstLetter(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// ASCII characters pass through unchanged; every other character is looked up by its
			// GB2312 code.
			if (c < 128) {
				sb.append(c);
				continue;
			}
			try {
				byte[] b = String.valueOf(c).getBytes("GB2312");
				// A character GB2312 can't encode becomes a one-byte replacement and adds nothing
				// to the result; the same goes for codes outside the listed ranges.
				if (b.length == 2) {
					// Row and cell each count from 1 once 160 is subtracted from the byte: bytes
					// B0 A1 give (176 - 160) * 100 + (161 - 160) = 1601, which falls in the first
					// range and yields 'a'.
					int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
					for (int j = 0; j < GB_LETTERS.length; j++) {
						if (code >= GB_POSITIONS[j] && code < GB_POSITIONS[j + 1]) {
							sb.append(GB_LETTERS[j]);
							break;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 修改用户信息的一个字段 (key=value)，返回服务器应答；请求失败返回 Global.noNetwork
	 */
	public static String executeSave(String uid, String value, String key) {
		// The common parameters from StringUtils.strConfig follow the update URL, with model=gen
		// added; uid and the changed field go in the POST body, not the query.
		String mURL = UrlConfig.update_userDetail_url + StringUtils.strConfig() + "&model=gen";
		BufferedReader reader = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost();
			httpost.setURI(new URI(mURL));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("uid", uid));
			nvps.add(new BasicNameValuePair(key, value));
			// The form body is URL-encoded as UTF-8, so non-ASCII values survive.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			// The call blocks until the server answers, so it belongs off the main thread. Any
			// failure, including Android rejecting a main-thread network call, ends in the catch
			// and returns Global.noNetwork.
			HttpResponse response = httpclient.execute(httpost);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			// Lines are joined with no separator, so a reply of several lines comes back as one
			// line.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			return strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return Global.noNetwork;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
