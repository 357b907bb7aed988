package com.privetia.meetme.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView：the image starts fitted and centred; pinch zooms (up to MAX_ZOOM times
 * the fitted size), a double tap zooms in twice or back to the fit, and a drag moves it, never
 * leaving a gap at an edge of an image larger than the view. Every change tells the listener.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix mMatrix = new Matrix();
	/** 适应视图时的缩放比例 */
	private float mMinScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnTouchImageViewListener mListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					update();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > mMinScale * 1.01f) {
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		mListener = l;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * 图片缩放到整个放进视图并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// the first constructor calls come before the matrix exists
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		mMinScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float target = getScale() * factor;
		if (target > mMinScale * MAX_ZOOM) {
			factor = mMinScale * MAX_ZOOM / getScale();
		} else if (target < mMinScale) {
			factor = mMinScale / getScale();
		}
		mMatrix.postScale(factor, factor, focusX, focusY);
		update();
	}

	/**
	 * 修正位置：a smaller side is centred, a larger side leaves no gap; then shows the matrix.
	 */
	private void update() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(fixTrans(rect.left, rect.right, getWidth()),
				fixTrans(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
		if (mListener != null) {
			mListener.onMove();
		}
	}

	private float fixTrans(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	public interface OnTouchImageViewListener {
		public void onMove();
	}
}
