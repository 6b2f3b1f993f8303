package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;
import com.solviren.android.style.TextProperties;

/**
 * Stacks its children along y, each one below the last, with m_spacing between them.
 */
public class ColumnNode extends CompositeNode
{
    /** Spacing around each component node in the column. */
    private float m_spacing;
    
    /** Vertical alignment for this column on the specified offset. */
    private TextProperties.VerticalAlignment m_alignment;

    /**
     * Constructs a layout node containing an empty column of layout elements,
     * without spacing between them.
     */
    public ColumnNode() {
        m_spacing = 0.0f;
    }

    /**
     * Constructs a layout node containing an empty column of layout elements,
     * separated vertically by the specified spacing.
     * 
     * @param spacing The space, in pixels, between child nodes.
     */
    public ColumnNode(float spacing) {
        m_spacing = spacing;
    }

    /**
     * Constructs a layout node containing an empty column of layout elements,
     * aligned and separated vertically by the specified spacing.
     * 
     * @param align The vertical alignment relative to this node's offset.
     * @param spacing The space, in pixels, between child nodes.
     */
    public ColumnNode(TextProperties.VerticalAlignment align, float spacing) {
        m_alignment = align;
        m_spacing = spacing;
    }

    /**
     * Adds the specified layout node to this column. We modify the node's offset
     * here such that it shows up below the previous node that was added to the
     * column.
     * 
     * @param node The layout node to be added to the column.
     */
    public void addChild(ILabelLayout node)
    {
        // The first child is shifted so its min y sits at 0. Each later child is shifted so its
        // min y sits at the previous max y plus the spacing. Example: with max.y 10, spacing 2 and
        // child min.y -5, the child moves by 17 and starts at 12.
        if (m_children.size() > 0)
            node.moveOffsetY(m_max.y + m_spacing - node.getMin().y);
        else
            node.moveOffsetY(-node.getMin().y);
        
        // The base class must see the shifted offset so that the column bounds include the new
        // child.
        super.addChild(node);
    }

    /**
     * Returns the offset of the bounding box for this column, with reference to
     * the configured alignment.
     * 
     * @return The x-y position.
     */
    public Vector2 getOffset()
    {
        // Without an alignment, the plain offset is returned.
        if (m_alignment == null)
            return super.getOffset();
        
        Vector2 offset;
        switch (m_alignment)
        {
            case BOTTOM:
                // BOTTOM subtracts min y, TOP subtracts max y, and any other value centres the
                // column. Example: with y from 0 to 30 and an offset y of 50, the results are 50,
                // 20 and 35.
                offset = new Vector2(m_offset.x, m_offset.y - m_min.y);
                break;
            case TOP:
                offset = new Vector2(m_offset.x, m_offset.y - m_max.y);
                break;
            default:
                offset = new Vector2(m_offset.x, m_offset.y - getHeight() * 0.5f);
        }
        return offset;
    }

    /**
     * Sets the vertical alignment of this column relative to its node's offset.
     * 
     * @param align The vertical alignment.
     */
    public void setAlignment(TextProperties.VerticalAlignment align) {
        m_alignment = align;
    }
}
