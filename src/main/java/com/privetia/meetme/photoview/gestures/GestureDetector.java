/*
 * Contract for a touch-gesture detector: it takes MotionEvents, reports whether scaling is in
 * progress, and sends gestures to a listener.
 */
package com.privetia.meetme.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector
{

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean isScaling();

    public abstract void setOnGestureListener(OnGestureListener listener);
}
