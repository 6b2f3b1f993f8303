package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeNode extends LayoutNode {
    /** A collection of child layout nodes. */
    protected List m_children;

    /** Constructs an empty composite node with the offset defaulted to the origin. */
    public CompositeNode() {
        this(new Vector2(0, 0));
    }

    /**
     * Constructs a new layout node with the specified offset and an empty list of children.
     * 
     * @param offset The initial offset of this composite node.
     */
    public CompositeNode(Vector2 offset) {
        m_offset = offset;
        // The bounds start inverted so the first addChild sets them. A node with no children keeps
        // these extreme values.
        m_min = new Vector2(Float.MAX_VALUE, Float.MAX_VALUE);
        m_max = new Vector2(-Float.MAX_VALUE, -Float.MAX_VALUE);

        m_children = new LinkedList();
        m_useBox = false;
    }

    /**
     * The visitor sees this node on entry, then each child in the order added, depth first, and
     * then this node again on leave.
     */
    public void accept(ILayoutVisitor visitor) {
        visitor.visitEnter(this);
        for (Iterator i = m_children.iterator(); i.hasNext();) {
            ILabelLayout child = (ILabelLayout) i.next();
            child.accept(visitor);
        }
        visitor.visitLeave(this);
    }

    /**
     * Adds the specified node to this composite node and updates the bounding box.
     * 
     * @param child The node used for updating the size of the bounding box.
     */
    public void addChild(ILabelLayout child) {
        m_children.add(child);

        // update bounding box
        Vector2 offset = child.getOffset();
        m_min.x = Math.min(m_min.x, offset.x + child.getMin().x);
        m_min.y = Math.min(m_min.y, offset.y + child.getMin().y);
        m_max.x = Math.max(m_max.x, offset.x + child.getMax().x);
        m_max.y = Math.max(m_max.y, offset.y + child.getMax().y);
    }

    /**
     * Convenience method that returns true if this node has no children, or false otherwise.
     * 
     * @return true if this node has no children, or false otherwise.
     */
    public boolean empty() {
        // A null child list also counts as empty.
        return m_children == null || m_children.size() <= 0;
    }
}
