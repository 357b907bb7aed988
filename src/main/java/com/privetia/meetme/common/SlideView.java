package com.privetia.meetme.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可左滑出删除按钮的行：a horizontal row whose first child fills the width and whose last
 * child (the delete button) waits right of it. A sideways drag slides the row; let go past half
 * the button and it stays open, otherwise it closes.
 */
public class SlideView extends LinearLayout {

	private int mTouchSlop;
	private float mDownX;
	private int mStartScrollX;
	private boolean mSliding = false;

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int getHolderWidth() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1).getWidth() : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mStartScrollX = getScrollX();
			mSliding = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mSliding = true;
		}
		return mSliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mStartScrollX = getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			int scroll = mStartScrollX + (int) (mDownX - ev.getX());
			scrollTo(Math.max(0, Math.min(getHolderWidth(), scroll)), 0);
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollTo(getScrollX() > getHolderWidth() / 2 ? getHolderWidth() : 0, 0);
			mSliding = false;
			break;
		default:
			break;
		}
		return true;
	}
}
