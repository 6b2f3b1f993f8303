package com.almeros.android.multitouch.gesturedetectors;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {

    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The map uses a pan only beyond 2 px, so smaller steps must add up from the last used point. */
    @Test
    public void moveGivesTheFocusDeltaSinceTheLastUsedOne() {
        final List<PointF> used = new ArrayList<PointF>();
        MoveGestureDetector detector = new MoveGestureDetector(null, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector d) {
                PointF delta = d.getFocusDelta();
                if (Math.abs(delta.x) <= 2 && Math.abs(delta.y) <= 2) {
                    return false;
                }
                used.add(new PointF(delta.x, delta.y));
                return true;
            }
        });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 102, 99));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 104, 98));
        // a second finger: the focus is the mean, and its arrival is no move
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 104, 98, 204, 198));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 94, 108, 194, 208));
        assertEquals(2, used.size());
        assertEquals(4, used.get(0).x, 1e-4);
        assertEquals(-2, used.get(0).y, 1e-4);
        assertEquals(-10, used.get(1).x, 1e-4);
        assertEquals(10, used.get(1).y, 1e-4);
    }

    /** Fingers turning clockwise on the screen (y down) give a negative delta, which lowers the heading. */
    @Test
    public void rotateGivesPreviousMinusCurrentAngleInDegrees() {
        final List<Float> used = new ArrayList<Float>();
        RotateGestureDetector detector = new RotateGestureDetector(null, new RotateGestureDetector.SimpleOnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector d) {
                used.add(d.getRotationDegreesDelta());
                return true;
            }
        });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 5));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 100, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -100, -1));
        assertEquals(2, used.size());
        assertEquals(-45, used.get(0), 1e-3);
        // on from 45° clockwise past the ±180° seam: the short way round, still negative
        assertEquals(-135 - Math.toDegrees(Math.atan2(1, 100)), used.get(1), 1e-3);
    }
}
