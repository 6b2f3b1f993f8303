/*
 * Stand-in (stubs/) for the almeros multitouch RotateGestureDetector, which no registry serves: a small
 * working replacement with only the members MapQuest3DSurfaceView calls. While two or more fingers are
 * down it gives the change in degrees of the angle of the line through pointers 0 and 1, previous minus
 * current, in screen coordinates (y down), so clockwise finger motion gives a negative delta.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        /** @return true when the delta was used; false keeps it growing from the same start */
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener mListener;
    private float mPrevAngle;
    private float mDelta;
    private boolean mInProgress;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mPrevAngle = angle(event);
                    mInProgress = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    float current = angle(event);
                    mDelta = mPrevAngle - current;
                    // the short way round, within (-180, 180]
                    if (mDelta > 180) {
                        mDelta -= 360;
                    } else if (mDelta <= -180) {
                        mDelta += 360;
                    }
                    if (mListener.onRotate(this)) {
                        mPrevAngle = current;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // the rotation ends once the line through the first two fingers is gone
                mInProgress = false;
                mDelta = 0;
                break;
        }
        return true;
    }

    /**
     * @return the rotation in degrees since the last delta the listener used
     */
    public float getRotationDegreesDelta() {
        return mDelta;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
