package com.privetia.meetme.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * Stand-in for the device camera, which can't be had here. Its one frame is the picture stored in
 * FRAME_FILE under external storage (<sd>/meetme/camera/frame.png); with no such file there is
 * no frame yet.
 */
public class CameraManager {

	public static final String FRAME_FILE = "/meetme/camera/frame.png";

	/**
	 * 取当前画面；没有时返回 null
	 */
	public static Bitmap getFrame() {
		return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + FRAME_FILE);
	}
}
