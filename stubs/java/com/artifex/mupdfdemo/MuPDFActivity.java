package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for MuPDF's viewer activity (the MuPDF renderer is not served). Opened with ACTION_VIEW
 * and the Uri of a file, it shows the file's name instead of its pages.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView mName = new TextView(this);
		mName.setTextSize(18);
		mName.setPadding(20, 20, 20, 20);
		Uri mUri = getIntent().getData();
		if (mUri != null) {
			mName.setText(new File(mUri.getPath()).getName());
		}
		setContentView(mName);
	}
}
