/*
 * Holds the shared state of a layout node as plain fields that subclasses set directly; every
 * vector starts at zero.
 */
package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;

/** Base of the layout nodes: an offset, bounds relative to it, and a collision-box flag. */
public abstract class LayoutNode implements ILabelLayout {
    protected Vector2 m_offset = new Vector2(0, 0);
    protected Vector2 m_min = new Vector2(0, 0);
    protected Vector2 m_max = new Vector2(0, 0);
    protected boolean m_useBox;

    public Vector2 getOffset() {
        return m_offset;
    }

    public void setOffset(Vector2 offset) {
        m_offset = offset;
    }

    public Vector2 getMin() {
        return m_min;
    }

    public void setMin(Vector2 min) {
        m_min = min;
    }

    public Vector2 getMax() {
        return m_max;
    }

    public void setMax(Vector2 max) {
        m_max = max;
    }

    /**
     * Width and height are the span of the bounds; for example, min (-2, -10) and max (8, 3) give
     * 10 by 13.
     */
    public float getWidth() {
        return m_max.x - m_min.x;
    }

    public float getHeight() {
        return m_max.y - m_min.y;
    }

    /**
     * Builds a new Vector2 rather than changing the held one, so a vector passed to setOffset is
     * never altered by a move.
     */
    public void moveOffsetX(float dx) {
        m_offset = new Vector2(m_offset.x + dx, m_offset.y);
    }

    public void moveOffsetY(float dy) {
        m_offset = new Vector2(m_offset.x, m_offset.y + dy);
    }

    public boolean hasCollisionBox() {
        return m_useBox;
    }

    public void setCollisionBox(boolean useBox) {
        m_useBox = useBox;
    }
}
