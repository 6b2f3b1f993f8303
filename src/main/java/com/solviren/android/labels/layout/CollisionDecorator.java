/*
 * Attaches collision data to a layout subtree. The decorator holds a priority, a unique key and a
 * repeat proximity, and passes every ILabelLayout call to the wrapped node, so offsets, bounds and
 * box flags always belong to that node. A visitor meets it as an enter and leave pair around the
 * wrapped subtree.
 */
package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;

/**
 * Wraps a layout node with the collision data of one collidable: priority, unique key and repeat
 * proximity. Every layout call is passed through to the wrapped node.
 */
public class CollisionDecorator implements ILabelLayout {
    private final ILabelLayout m_node;
    private final int m_priority;
    private final int m_uniqueKey;
    private final float m_repeatProximity;

    public CollisionDecorator(ILabelLayout node, int priority, int uniqueKey, float repeatProximity) {
        m_node = node;
        m_priority = priority;
        m_uniqueKey = uniqueKey;
        m_repeatProximity = repeatProximity;
    }

    /**
     * Enter comes before the wrapped node is walked and leave comes after it, so a visitor sees
     * every quad of this collidable between the two calls and can read the collision data from the
     * enclosing decorator.
     */
    public void accept(ILayoutVisitor visitor) {
        visitor.visitEnter(this);
        m_node.accept(visitor);
        visitor.visitLeave(this);
    }

    public int getPriority() {
        return m_priority;
    }

    public int getUniqueKey() {
        return m_uniqueKey;
    }

    public float getRepeatProximity() {
        return m_repeatProximity;
    }

    public Vector2 getOffset() {
        return m_node.getOffset();
    }

    public void setOffset(Vector2 offset) {
        m_node.setOffset(offset);
    }

    public Vector2 getMin() {
        return m_node.getMin();
    }

    public Vector2 getMax() {
        return m_node.getMax();
    }

    public void setCollisionBox(boolean useBox) {
        m_node.setCollisionBox(useBox);
    }

    public void moveOffsetX(float dx) {
        m_node.moveOffsetX(dx);
    }

    public void moveOffsetY(float dy) {
        m_node.moveOffsetY(dy);
    }
}
