/*
 * Builds a waiting dialog in code: a vertical, centred layout holding a spinner and an optional
 * caption.
 */
package com.privetia.meetme.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带文字的等待框。show builds, shows and returns it; dismiss closes it.
 */
public class ProgressHUD extends Dialog {

	/**
	 * The constructor is private, so dialogs only come from show.
	 */
	private ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The padding is 16 dp in pixels, so density 1.5 gives 24 px on each side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(indeterminate);
		layout.addView(bar);
		// A null or empty message leaves only the spinner.
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setText(message);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// The dialog is already showing when returned, so callers keep the reference only to
		// dismiss it.
		dialog.show();
		return dialog;
	}
}
