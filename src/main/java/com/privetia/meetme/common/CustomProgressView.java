/*
 * A dialog with only a spinner: the title bar is removed and the window background is made
 * transparent, so just the ProgressBar shows over the screen.
 */
package com.privetia.meetme.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 只有一个转圈的等待框
 */
public class CustomProgressView extends Dialog {

	public CustomProgressView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
