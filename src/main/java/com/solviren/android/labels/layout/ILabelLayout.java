/*
 * Shared interface of the layout nodes and the decorators that wrap them; moves and the
 * collision-box flag go through it, and accept lets a visitor walk the tree.
 */
package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;

/**
 * A node of a point label's layout tree. Coordinates are screen pixels, y down; min and max are
 * the node's bounds relative to its offset.
 */
public interface ILabelLayout {
    void accept(ILayoutVisitor visitor);

    Vector2 getOffset();

    void setOffset(Vector2 offset);

    Vector2 getMin();

    Vector2 getMax();

    void setCollisionBox(boolean useBox);

    void moveOffsetX(float dx);

    void moveOffsetY(float dy);
}
