package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;
import com.solviren.android.style.TextProperties;

/**
 * Lays its children out along x, each one to the right of the last, with m_spacing between them.
 */
public class RowNode extends CompositeNode
{
    /** Spacing around each component node in the row. */
    private float m_spacing;
    
    /** Horizontal alignment for this row on the specified offset. */
    private TextProperties.HorizontalAlignment m_alignment;

    /**
     * Constructs a layout node containing an empty row of layout elements,
     * without spacing between them.
     */
    public RowNode() {
        m_spacing = 0.0f;
    }

    /**
     * Constructs a layout node containing an empty row of layout elements,
     * separated horizontally by the specified spacing.
     * 
     * @param spacing The space, in pixels, between child nodes.
     */
    public RowNode(float spacing) {
        m_spacing = spacing;
    }

    /**
     * Constructs a layout node containing an empty row of layout elements,
     * aligned and separated horizontally by the specified spacing.
     * 
     * @param align The horizontal alignment relative to this node's offset.
     * @param spacing The space, in pixels, between child nodes.
     */
    public RowNode(TextProperties.HorizontalAlignment align, float spacing) {
        m_alignment = align;
        m_spacing = spacing;
    }

    /**
     * Adds the specified layout node to this row. We modify the node's offset
     * here such that it shows up to the right of the previous node that was
     * added to the row.
     * 
     * @param node The layout node to be added to the row.
     */
    public void addChild(ILabelLayout node)
    {
        // The first child is shifted so its min x sits at 0. Each later child is shifted so its
        // min x sits at the previous max x plus the spacing. Example: with max.x 40, spacing 5 and
        // child min.x 0, the child moves by 45.
        if (m_children.size() > 0)
            node.moveOffsetX(m_max.x + m_spacing - node.getMin().x);
        else
            node.moveOffsetX(-node.getMin().x);
        // The base class must see the shifted offset so that the row bounds include the new child.
        super.addChild(node);
    }

    /**
     * Returns the offset of the bounding box for this row, with reference to the configured
     * alignment.
     * 
     * @return The x-y position.
     */
    public Vector2 getOffset()
    {
        // Without an alignment, the plain offset is returned.
        if (m_alignment == null)
            return super.getOffset();
        
        Vector2 result = null;
        switch (m_alignment)
        {
            case RIGHT:
                // RIGHT subtracts min x, LEFT subtracts max x, and any other value centres the
                // row. Example: with x from 0 to 40 and an offset x of 100, the results are 100,
                // 60 and 80.
                result = new Vector2(m_offset.x - m_min.x, m_offset.y);
                break;
            case LEFT:
                result = new Vector2(m_offset.x - m_max.x, m_offset.y);
                break;
            default:
                result = new Vector2(m_offset.x - getWidth() * 0.5f, m_offset.y);
        }
        return result;
    }

    /**
     * Sets the horizontal alignment of this row relative to its node's offset.
     * 
     * @param align The horizontal alignment.
     */
    public void setAlignment(TextProperties.HorizontalAlignment align) {
        m_alignment = align;
    }
}
