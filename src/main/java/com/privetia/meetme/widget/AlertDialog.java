/*
 * builder() inflates R.layout.view_alert_dialog, keeps its title, message and two buttons, and
 * puts them in a Dialog without a title bar. Every setter and show() use views that builder()
 * creates, so builder() must run first. Both buttons go through setButton, which shows the button
 * and wires its click.
 */
package com.privetia.meetme.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.meetme.R;

/**
 * 提示对话框：new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()。
 * Only the parts that were set are shown; a button runs its listener, then closes the dialog.
 */
public class AlertDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitle;
	private TextView mMsg;
	private Button mNegButton;
	private Button mPosButton;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_dialog, null);
		mTitle = (TextView) view.findViewById(R.id.txt_title);
		mMsg = (TextView) view.findViewById(R.id.txt_msg);
		mNegButton = (Button) view.findViewById(R.id.btn_neg);
		mPosButton = (Button) view.findViewById(R.id.btn_pos);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mMsg.setText(msg);
		mMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(mPosButton, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(mNegButton, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// A null listener still gives a working button that only closes the dialog, and setting
		// the same button again replaces the earlier listener.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}
}
