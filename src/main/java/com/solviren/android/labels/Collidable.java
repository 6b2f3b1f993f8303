/*
 * Holds what every label footprint shares, namely id, priority, repeat distance, screen bounds and
 * centre, the shown or hidden status and the fade window, while subclasses supply the exact
 * geometry through updateCamera and the abstract tests. setStatus flags a change and calls the
 * listener at once, and consumers later read and clear that flag. Fade timing uses wrapped
 * millisecond times from getWrappedTime.
 */
package com.solviren.android.labels;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.scene.CameraNode;

/**
 * A label's screen-space footprint for collision. The labeler sets its status (shown or hidden)
 * each pass; a change is flagged and told to the bound listener, and the fade start time is taken
 * when the tile publishes it.
 */
public abstract class Collidable
{
    /** Times handed to the shaders wrap at this period, so that they stay exact as floats. */
    private static final int TIME_WRAP = 1 << 22;

    /**
     * Example: 2 to the 22 is 4194304, so 5000000 ms wraps to 805696.
     */
    protected int m_id;
    protected int m_priority;
    protected float m_repeatProximity;
    protected AABB2 m_outerBounds;    // screen-space bounds of all boxes
    protected Point2 m_center;        // screen-space centre of the outer bounds

    private String m_label;
    private boolean m_status;
    private boolean m_statusUpdate;
    private int m_startTime;
    private int m_fadeDuration;
    private ICollisionListener m_listener;

    public Collidable(int id, int priority, float repeatProximity)
    {
        m_id = id;
        m_priority = priority;
        m_repeatProximity = repeatProximity;
    }

    public static int getWrappedTime(long ms)
    {
        return (int) (ms % TIME_WRAP);
    }

    public void bindListener(ICollisionListener listener)
    {
        m_listener = listener;
    }

    public boolean boundsIntersect(AABB2 bounds)
    {
        // Null until a subclass computes bounds in updateCamera, and then nothing overlaps it.
        return m_outerBounds != null && m_outerBounds.intersect(bounds);
    }

    /**
     * True if the other collidable repeats this one closer than the repeat proximity, in screen
     * pixels.
     */
    public boolean checkRepeat(Collidable collidable)
    {
        // Both centres are needed; a collidable with no camera update yet never counts as a
        // repeat.
        return isRepeat(collidable) && m_center != null && collidable.m_center != null
                && m_center.distanceFrom(collidable.m_center) < m_repeatProximity;
    }

    public void clearStatusUpdate()
    {
        // Consumers call this after acting on a status change, so the next change is flagged
        // afresh.
        m_statusUpdate = false;
    }

    public int getID()
    {
        return m_id;
    }

    public int getPriority()
    {
        return m_priority;
    }

    public int getStartTime()
    {
        return m_startTime;
    }

    public boolean getStatus()
    {
        return m_status;
    }

    public boolean hasStatusUpdate()
    {
        return m_statusUpdate;
    }

    public boolean isFading(int time)
    {
        // True while less than the fade duration has passed since the start time; with a duration
        // of 0 it is false from the start time onward.
        return time - m_startTime < m_fadeDuration;
    }

    public void setFade(int time, int duration)
    {
        m_startTime = time;
        m_fadeDuration = duration;
    }

    public void setID(int id)
    {
        m_id = id;
    }

    public void setLabel(String label)
    {
        m_label = label;
    }

    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    public void setStatus(boolean status)
    {
        // Setting the same status again changes nothing and calls no listener.
        if (status != m_status) {
            m_status = status;
            m_statusUpdate = true;
            if (m_listener != null) {
                // The listener is called synchronously, inside this setter.
                m_listener.onCollisionUpdate();
            }
        }
    }

    public abstract boolean doesCollide(Collidable collidable);

    public abstract boolean hasKey(int uniqueKey);

    public abstract boolean intersect(OBB2 obb);

    public abstract boolean isRepeat(Collidable collidable);

    public abstract void updateCamera(CameraNode camera, float scaleFactor, float userTextScale);
}
