/*
 * Stand-in (stubs/) for the almeros multitouch MoveGestureDetector, which no registry serves: a small
 * working replacement with only the members MapQuest3DSurfaceView calls. It turns MotionEvents into the
 * change of the focus point (the mean of all pointers), in pixels.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        /** @return true when the delta was used; false keeps it growing from the same start */
        boolean onMove(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mPrevFocus = new PointF();
    private final PointF mFocusDelta = new PointF();
    private boolean mInProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                focus(event, -1, mPrevFocus);
                mInProgress = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the focus of the pointers that stay, so lifting a finger does not jump
                focus(event, event.getActionIndex(), mPrevFocus);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    PointF current = new PointF();
                    focus(event, -1, current);
                    mFocusDelta.set(current.x - mPrevFocus.x, current.y - mPrevFocus.y);
                    if (mListener.onMove(this)) {
                        mPrevFocus.set(current);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mInProgress = false;
                mFocusDelta.set(0, 0);
                break;
        }
        return true;
    }

    /**
     * @return the focus point's change in pixels since the last delta the listener used
     */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    private static void focus(MotionEvent event, int skipIndex, PointF out) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        out.set(x / count, y / count);
    }
}
