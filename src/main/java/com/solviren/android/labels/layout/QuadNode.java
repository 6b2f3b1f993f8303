/*
 * Builds the leaf quads of a label tree from glyph or icon metrics. It keeps the texture page and
 * the s and t texture corners, and sets two boxes around the offset: a layout box and an overflow
 * box that may be larger.
 */
package com.solviren.android.labels.layout;

import com.solviren.android.fonts.CharMetrics;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.labels.IconMetrics;

/**
 * One textured quad of a label: a glyph or an icon. The layout box of a glyph is its advance
 * (less the kerning to the glyph before it) from the pen position and its ascent over the
 * baseline to its descent under it; the overflow box is the quad that is drawn, including the
 * bearing and the padding of the glyph's cell. An icon is centred on its offset.
 */
public class QuadNode extends LayoutNode {
    public int texID;
    public float s1, t1, s2, t2;

    private Vector2 m_overflowMin;
    private Vector2 m_overflowMax;

    public QuadNode(Vector2 offset, CharMetrics ch, float scale, boolean firstChar) {
        m_offset = offset;
        texID = ch.pageID;
        s1 = ch.x1;
        t1 = ch.y1;
        s2 = ch.x2;
        t2 = ch.y2;
        // Traced with scale 2, kern 1, advance 10, ascent 8 and descent 2, min is (-2, -16) and
        // max is (20, 4); the first character keeps min.x at 0 because no glyph comes before it.
        m_min = new Vector2(firstChar ? 0.0f : -ch.kern * scale, -ch.ascent * scale);
        m_max = new Vector2(ch.advance * scale, ch.descent * scale);
        // With bearing 1, width 8 and extra space 1 at scale 2, the overflow box runs from (0,
        // -18) to (20, 6).
        m_overflowMin = new Vector2((ch.horizontal_bearing_x - ch.extra_space) * scale,
                -(ch.ascent + ch.extra_space) * scale);
        m_overflowMax = new Vector2((ch.horizontal_bearing_x + ch.width + ch.extra_space) * scale,
                (ch.descent + ch.extra_space) * scale);
    }

    public QuadNode(Vector2 offset, IconMetrics icon) {
        m_offset = offset;
        texID = icon.pageID;
        s1 = icon.s1;
        t1 = icon.t1;
        s2 = icon.s2;
        t2 = icon.t2;
        m_min = new Vector2(-icon.width * 0.5f, -icon.height * 0.5f);
        m_max = new Vector2(icon.width * 0.5f, icon.height * 0.5f);
        m_overflowMin = m_min;
        m_overflowMax = m_max;
    }

    public void accept(ILayoutVisitor visitor) {
        visitor.visit(this);
    }

    public Vector2 getOverflowMin() {
        return m_overflowMin;
    }

    public Vector2 getOverflowMax() {
        return m_overflowMax;
    }
}
