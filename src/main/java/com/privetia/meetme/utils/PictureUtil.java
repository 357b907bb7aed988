/*
 * Launches camera capture, gallery picking and 1:1 cropping through startActivityForResult, then
 * turns the returned Intent or the temp file into a file path or Bitmap. The launch methods and
 * the result helpers share the static mCurrentPhotoFile: doTakePhoto points it at a fresh
 * timestamped file before the camera starts, and the path and crop helpers later read or overwrite
 * that same file. The caller's onActivityResult must compare the request code with the three
 * constants and call the matching helper. PHOTO_DIR and the external storage root hold every file
 * used here.
 */
package com.privetia.meetme.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.privetia.meetme.R;
import com.privetia.meetme.widget.ActionSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 图片处理相关帮助类，包括拍照、相册中选择图片、图片裁剪等功能
 * 
 */
public class PictureUtil {

	/**
	 * Request codes for startActivityForResult. The caller's onActivityResult matches on them:
	 * camera (CAMERA_WITH_DATA), gallery (PHOTO_PICKED_WITH_DATA), crop (PHOTO_CROP).
	 */
	public static final int CAMERA_WITH_DATA = 0xa8;
	public static final int PHOTO_PICKED_WITH_DATA = 0xa9;
	public static final int PHOTO_CROP = 0xaa;
	
	/**
	 * Static, so only one capture is tracked at a time across all activities; a second doTakePhoto
	 * replaces the path of the first.
	 */
	private static File mCurrentPhotoFile;// 照相机拍照得到的图片
	

	/**
	 * If no capture has started yet, falls back to PHOTO_DIR/temp.png and creates it; a failed
	 * creation is only printed and the File is still returned. Once set, the same file is returned
	 * on every call, so the crop helpers write over the latest capture.
	 */
	public static File getmCurrentPhotoFile() {
		if (mCurrentPhotoFile == null) {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, "temp.png");

			if (!mCurrentPhotoFile.exists()) {
				try {
					mCurrentPhotoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mCurrentPhotoFile;
	}
	

	/**
	 * Created on demand by each method that writes into it, not here.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()  + "/DCIM/Camera/");

	/**
	 * 用当前时间给取得的图片命名
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getPhotoFileName() {
		// 'IMG' is quoted so its letters are not read as pattern fields; HHmmss is 24-hour, so
		// 3:04:05 PM ends in _150405.png. Two captures in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	/**
	 * 显示选择对话框
	 */
	public static void showMenu(final Activity context) {
		// Cancelable sheet with two items. Both need a network connection, and the camera item
		// also needs external storage; otherwise only a toast is shown.
		new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(context.getResources().getString(R.string.current_Photo), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								if (NetUtils.checkNetworkInfo(context)) {
									if (FileUtils.getExternalStorageState()) {
										doTakePhoto(context);// 用户点击了从照相机获取
									} else {
										StringUtils.showToast(context,context.getString(R.string.photo_no_sd),Toast.LENGTH_SHORT);
									}

								} else {
									StringUtils.showToast(context,context.getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
								}
							}
						})
				.addSheetItem(context.getResources().getString(R.string.current_Gallery), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								if (NetUtils.checkNetworkInfo(context)) {
									doPickPhotoFromGallery(context);// 从相册中去获取
								} else {
									StringUtils.showToast(context,context.getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
								}
							}
						}).show();
	}
	
	/**
	 * 仅从照相机获取
	 */
	public static void onlyCamera(final Activity context) {
		// Same checks as the camera item of showMenu, without the dialog.
		if (NetUtils.checkNetworkInfo(context)) {
			if (FileUtils.getExternalStorageState()) {
				doTakePhoto(context);// 用户点击了从照相机获取
			} else {
				StringUtils.showToast(context,context.getString(R.string.photo_no_sd),Toast.LENGTH_SHORT);
			}
		} else {
			StringUtils.showToast(context,context.getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 启动照相功能
	 */
	private static void doTakePhoto(Activity context) {

		try {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			// A new file is set before launching so that getNoCropPath and the crop helpers later
			// find this capture through getmCurrentPhotoFile.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the image to this file, and the result Intent
			// may be null. That is why getNoCropPath treats a null Intent as a camera result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			context.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			StringUtils.showToast(context,context.getString(R.string.photo_error_dir),Toast.LENGTH_LONG);
		}
	}

	/**
	 * 选择图库中的图片
	 */
	private static void doPickPhotoFromGallery(Context context) {
		try {
			// The cast below requires an Activity. Both callers pass one.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) context).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			StringUtils.showToast(context,context.getString(R.string.photo_error_dir),Toast.LENGTH_LONG);
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	public static void doCropPhoto(Activity context, Uri data) {

		try {
			// Asks for a 1:1 crop scaled to 360 by 360 with return-data, so the result Intent
			// carries the Bitmap in the "data" extra that getCropPath reads. Any exception,
			// including a missing crop activity, ends in a toast.
			Intent intent = new Intent("com.android.camera.action.CROP");
			// 设置文件类型
			intent.setDataAndType(data, "image/*");

			intent.putExtra("crop", true);

			// 设置宽高比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// 设置裁剪图片宽高
			intent.putExtra("outputX", 360);
			intent.putExtra("outputY", 360);
			intent.putExtra("return-data", true);
			context.startActivityForResult(intent, PHOTO_CROP);
		} catch (Exception e) {
			StringUtils.showToast(context,context.getString(R.string.photo_no_dir),Toast.LENGTH_LONG);
		}
	}

	/**
	 * 获得Temp文件URI
	 */
	protected static Uri getTempUri(Context context) {
		// getTempFile creates the file as a side effect before the URI is built.
		return Uri.fromFile(getTempFile(context));
	}

	/**
	 * 获得Temp文件
	 */
	protected static File getTempFile(Context context) {
		// Uses the storage root when storage is mounted and PHOTO_DIR otherwise; each branch has
		// its own error toast. createNewFile does nothing to an existing file, so earlier content
		// stays until it is overwritten.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// File保存裁剪的图片
			File f = new File(Environment.getExternalStorageDirectory(), "temp.png");
			try {
				f.createNewFile();
			} catch (IOException e) {
				StringUtils.showToast(context,context.getString(R.string.photo_error_dir),Toast.LENGTH_LONG);
			}
			return f;
		} else {
			// File保存裁剪的图片
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			File f = new File(PHOTO_DIR, "temp.png");
			try {
				f.createNewFile();
			} catch (IOException e) {
				StringUtils.showToast(context,context.getString(R.string.photo_read_error),Toast.LENGTH_LONG);
			}
			return f;
		}

	}

	// 未裁剪，返回file路径
	public static String getNoCropPath(Activity activity, Intent data) {
		String path = "";
		// A null Intent, or one with neither data nor action, is treated as a camera result, so the
		// path of the stored capture file is returned.
		if (data == null || (data.getData() == null && data.getAction() == null)) {
			path = getmCurrentPhotoFile().toString();
		} else {
			// If there is no data URI, the action string itself is parsed as the URI.
			Uri imageuri = data.getData();
			if (imageuri == null) {
				String str = data.getAction();
				imageuri = Uri.parse(str);
			}

			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
			// A file URI (or a failed query) gives no cursor: the URI's own path is returned.
			if (cursor == null) {
				return imageuri.getPath();
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty cursor leaves path as "".
			if (cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/**
	 * 读取Temp文件中的图片
	 */
	public static Bitmap getCropPathCard(Intent data, Context context) {
		// Ignores data and decodes the temp file from getTempFile. A missing file or undecodable
		// content gives null.
		Bitmap myBitmap = null;
		Uri originalUri = Uri.fromFile(getTempFile(context));
		try {
			myBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(originalUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}
	/**
	 * 读取Temp文件中的图片并保存，返回保存后的路径
	 */
	public static String getCropPathCard1(Intent data, Context context) {
		Bitmap myBitmap = null;
		Uri originalUri = Uri.fromFile(getTempFile(context));
		try {
			// Reads the same way as getCropPathCard and then re-encodes the image into the current
			// photo file.
			myBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(originalUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getmCurrentPhotoFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Nothing read or nothing to write to: "" (as for a picture that is not found).
		if (myBitmap == null || fos == null) {
			return "";
		}
		// JPEG at quality 100, whatever the file's extension.
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		return getmCurrentPhotoFile().toString();
	}
	

	/**
	 * 返回裁剪后的路径
	 */
	public static String getCropPath(Intent data) {

		// data must be a crop result from doCropPhoto with return-data; other Intents may lack the
		// extras or the "data" Bitmap.
		Bitmap myBitmap = (Bitmap) data.getExtras().get("data");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getmCurrentPhotoFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		return getmCurrentPhotoFile().toString();

	}
	
	public static Bitmap getCropedBitmap(Context context) {
		  
		// An IOException from BitmapUtil.revitionImageSize is only printed, and null is returned.
		Bitmap bitmap=null;
		try {
			bitmap = BitmapUtil.revitionImageSize(getTempFile(context).toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
