/*
 * Wraps an AlertDialog with a custom layout of a title, a message, and either a two-button row or
 * a single confirm button. As in CustomeChooseDialog, the constructor shows the dialog, which
 * cannot be canceled, so the caller closes it with dismiss from a listener. setSigleButton swaps
 * the two-button row for the single-button layout.
 */
package com.privetia.meetme.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetia.meetme.R;

public class CustomeDialog {

	TextView titleView;
	TextView titleButtomLine;
	TextView messageView;
	LinearLayout buttonLayout;
	LinearLayout updateLayout;
	android.app.AlertDialog ad;
	Context context;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private Button mConfirmButton;

	public CustomeDialog(Context ct) {
		this.context = ct;
		ad = new android.app.AlertDialog.Builder(ct).create();
		ad.setCancelable(false);
		// Shown before setContentView so that the custom layout replaces the default content.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.custome_alertdialog);
		LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;

		titleView = (TextView) window.findViewById(R.id.title);
		titleButtomLine = (TextView) window.findViewById(R.id.title_bottom_line);
		messageView = (TextView) window.findViewById(R.id.message);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
		updateLayout = (LinearLayout) window.findViewById(R.id.buttonLayout_one);

		mPositiveButton = (Button) window.findViewById(R.id.positiveButton);
		mNegativeButton = (Button) window.findViewById(R.id.negativeButton);
		mConfirmButton = (Button) window.findViewById(R.id.confirmButton);
	}

	public void setTitle(int text) {
		titleView.setText(text);
	}

	public void setTitle(String text) {
		// Unlike CustomeChooseDialog, an empty title removes the title view completely.
		if (text.equals("")) {
			titleView.setVisibility(View.GONE);
			titleButtomLine.setVisibility(View.GONE);
		} else
			titleView.setText(text);
	}

	public void setMessage(int text) {
		messageView.setText(text);
	}

	public void setMessage(String text) {
		// An empty message is set as is; it is neither hidden nor does it make the dialog
		// cancelable.
		messageView.setText(text);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
	}

	public void setSigleButton(String text, View.OnClickListener listener) {
		// Hides the positive and negative row, so calls to setPositiveButton or setNegativeButton
		// then have no visible effect.
		buttonLayout.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
		mConfirmButton.setText(text);
		mConfirmButton.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

}
