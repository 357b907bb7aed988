/*
 * Builds a full-width dialog anchored to the bottom, whose content is a white vertical
 * LinearLayout of tappable TextViews. builder() creates the layout and the Dialog, so it must run
 * before setCancelable, setCanceledOnTouchOutside, addSheetItem or show; until then mDialog and
 * mItemsLayout are null. Every setter returns this, so calls chain.
 */
package com.privetia.meetme.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单。Items are listed in the order added; tapping one closes the sheet and
 * calls its listener with the item's number, counting from 1.
 */
public class ActionSheetDialog {

	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mItemsLayout;

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		mItemsLayout = new LinearLayout(mContext);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mItemsLayout.setBackgroundColor(Color.WHITE);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mItemsLayout);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The number is fixed when the item is added, from the rows already present: with two
		// items in place, the new one reports 3.
		final int index = mItemsLayout.getChildCount() + 1;
		// Converts 14 dp to pixels, for example 42 px at density 3.0.
		int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		TextView item = new TextView(mContext);
		item.setText(strItem);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		item.setTextColor(Color.parseColor(color.getName()));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the listener runs, so the listener sees it already
				// closed.
				mDialog.dismiss();
				if (listener != null) {
					listener.onClick(index);
				}
			}
		});
		mItemsLayout.addView(item, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Each colour carries a "#RRGGBB" string that addSheetItem passes to Color.parseColor, so
		 * a new colour needs a string in a form parseColor accepts.
		 */
		Blue("#037BFF");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
