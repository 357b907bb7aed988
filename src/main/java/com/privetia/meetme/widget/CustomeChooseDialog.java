/*
 * Wraps an AlertDialog with a custom layout of a title, a message and up to three buttons. The
 * constructor already shows it, and the setters then fill in the views. The dialog starts
 * non-cancelable, so each button listener must call dismiss, unless an empty message has made it
 * cancelable. setButton2 also makes its divider visible.
 */
package com.privetia.meetme.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.meetme.R;

public class CustomeChooseDialog {

	private TextView titleView;
	private TextView titleButtomLine;
	private TextView mButtomTopLine;
	private TextView messageView;
	private TextView messageButtomLine;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	android.app.AlertDialog ad;
	Context context;

	public CustomeChooseDialog(Context ct) {
		this.context = ct;
		// show() runs before setContentView so the dialog's own content setup has happened before
		// the custom layout replaces it.
		ad = new android.app.AlertDialog.Builder(ct).create();
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.custome_choosedialog);

		// Only the gravity of the window's layout params is changed, to center the dialog.
		LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;

		titleView = (TextView) window.findViewById(R.id.title);
		titleButtomLine = (TextView) window.findViewById(R.id.title_bottom_line);
		messageView = (TextView) window.findViewById(R.id.message);
		messageButtomLine = (TextView) window.findViewById(R.id.button_top_line);
		mButton1 = (Button) window.findViewById(R.id.dialog_btn_one);
		mButton2 = (Button) window.findViewById(R.id.dialog_btn_two);
		mButtomTopLine = (TextView) window.findViewById(R.id.middle_line_one);
		mButton3 = (Button) window.findViewById(R.id.dialog_btn_three);
	}

	public void setTitle(int text) {
		titleView.setText(text);
	}

	public void setTitle(String text) {
		// An empty title keeps a 12-pixel strip as spacing rather than removing the view; the line
		// under it is hidden. A null string throws.
		if (text.equals("")) {
			titleView.setHeight(12);
			titleButtomLine.setVisibility(View.GONE);
		} else
			titleView.setText(text);
	}

	public void setMessage(int text) {
		messageView.setText(text);
	}

	public void setMessage(String text) {
		// An empty message hides the message and its line and also lets back or an outside touch
		// close the dialog.
		if (text.equals("")) {
			messageView.setVisibility(View.GONE);
			messageButtomLine.setVisibility(View.GONE);
			ad.setCancelable(true);
			ad.setCanceledOnTouchOutside(true);
		} else
			messageView.setText(text);
	}

	public void setButton1(String text, View.OnClickListener listener) {
		mButton1.setText(text);
		mButton1.setOnClickListener(listener);
	}

	/**
	 * Making button 2 visible also shows its divider line.
	 */
	public void setButton2(String text, View.OnClickListener listener) {
		mButton2.setVisibility(View.VISIBLE);
		mButtomTopLine.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		mButton2.setOnClickListener(listener);
	}

	public void setButton3(String text, View.OnClickListener listener) {
		mButton3.setText(text);
		mButton3.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

}
