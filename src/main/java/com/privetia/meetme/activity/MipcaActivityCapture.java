/*
 * Reads a QR code or barcode from a camera frame and hands its text back to the caller. onResume
 * takes the latest frame from CameraManager, shows it, and decodes it with zxing on a new thread.
 * decode posts DECODED with the text, or NOT_FOUND, to mH, which runs on the main thread. DECODED
 * sets RESULT_OK and finishes; NOT_FOUND only shows a toast, and the next attempt happens only on
 * the next resume.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.privetia.meetme.R;
import com.privetia.meetme.camera.CameraManager;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;

/**
 * 扫一扫（活动菜单 209，extra "titleName"）：用 zxing 识别摄像头画面中的二维码/条码，识别出的文字放在
 * "result" 里作为结果返回（request code 3069），然后关闭。
 */
public class MipcaActivityCapture extends Activity {

	private static final int DECODED = 0;
	private static final int NOT_FOUND = 1;

	private Button mBackButton;
	private TextView mTitle;
	private ImageView mPreview;

	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODED:
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// msg.obj is the decoded text that decode put in with obtainMessage.
				bundle.putString("result", (String) msg.obj);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			case NOT_FOUND:
				StringUtils.showToast(MipcaActivityCapture.this, R.string.scan_no_code, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mBackButton = (Button) findViewById(R.id.left_button);
		mPreview = (ImageView) findViewById(R.id.preview_view);

		// A missing "titleName" extra falls back to the default scan title.
		String titleName = getIntent().getStringExtra("titleName");
		if (titleName != null) {
			mTitle.setText(titleName);
		} else {
			mTitle.setText(getString(R.string.scan_title));
		}
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.titleParent).setBackgroundColor(FileUtils.getBackgroundColor(5, this));
		// 摄像头还没有画面时什么也不做
		final Bitmap mFrame = CameraManager.getFrame();
		// With no frame nothing is decoded, and the screen stays open until the user leaves.
		if (mFrame == null) {
			return;
		}
		mPreview.setImageBitmap(mFrame);
		new Thread() {
			@Override
			public void run() {
				decode(mFrame);
			}
		}.start();
	}

	/**
	 * 识别一帧画面，结果交给 mH
	 */
	private void decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// One int per pixel: a 640x480 frame needs 307200 ints, about 1.2 MB.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource turns the ARGB pixels into brightness values, and HybridBinarizer
		// turns those into black and white for the readers.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			// MultiFormatReader tries each format it supports and throws NotFoundException when
			// none of them finds a code.
			Result rawResult = new MultiFormatReader().decode(bitmap);
			mH.obtainMessage(DECODED, rawResult.getText()).sendToTarget();
		} catch (NotFoundException e) {
			mH.sendEmptyMessage(NOT_FOUND);
		}
	}
}
