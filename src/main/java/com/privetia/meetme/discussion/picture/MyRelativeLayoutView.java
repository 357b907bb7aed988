package com.privetia.meetme.discussion.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘的 RelativeLayout：when its size changes (the keyboard opens or closes) it tells
 * the listener the sizes, then KEYBORD_SHOW if it got shorter or KEYBORD_HIDE if it got taller.
 */
public class MyRelativeLayoutView extends RelativeLayout {

	public static final int KEYBORD_HIDE = 0;
	public static final int KEYBORD_SHOW = 1;

	private KeyBordStateListener mListener;

	public MyRelativeLayoutView(Context context) {
		super(context);
	}

	public MyRelativeLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyBordStateListener(KeyBordStateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
			if (oldh != 0 && h != oldh) {
				mListener.stateChange(h < oldh ? KEYBORD_SHOW : KEYBORD_HIDE);
			}
		}
	}

	public interface KeyBordStateListener {
		public void stateChange(int state);

		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
