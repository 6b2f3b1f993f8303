/*
 * Carries the FontOptions for a text subtree and passes every layout call, offset and bounds
 * included, straight to the wrapped node; it has no geometry of its own.
 */
package com.solviren.android.labels.layout;

import com.solviren.android.geometry.Vector2;
import com.solviren.android.labels.FontOptions;

/**
 * Wraps a text layout with the font options its glyphs are drawn with. Every layout call is
 * passed through to the wrapped node.
 */
public class TextDecorator implements ILabelLayout {
    private final ILabelLayout m_node;
    private final FontOptions m_options;

    public TextDecorator(ILabelLayout node, FontOptions options) {
        m_node = node;
        m_options = options;
    }

    /**
     * Visitors get the enter call before any glyph quad under it and the leave call after the last
     * one, so the options from getFontOptions apply to exactly the quads in between.
     */
    public void accept(ILayoutVisitor visitor) {
        visitor.visitEnter(this);
        m_node.accept(visitor);
        visitor.visitLeave(this);
    }

    public FontOptions getFontOptions() {
        return m_options;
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
