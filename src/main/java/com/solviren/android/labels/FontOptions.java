/*
 * Immutable value type: every field is final and set once in the constructor, and equals and
 * hashCode cover all six fields, so equal options always land in the same map bucket.
 */
package com.solviren.android.labels;

import com.solviren.android.scene.Color4;

/**
 * How a point label's text is drawn: size, weight, halo, colours and slant. A value: the text
 * primitives batch glyphs by it as a map key.
 */
public class FontOptions {
    /**
     * Final fields keep the hash stable for as long as the object sits in a map.
     */
    private final float m_textSize;
    private final float m_textWeight;
    private final float m_haloSize;
    private final Color4 m_textColor;
    private final Color4 m_haloColor;
    private final boolean m_slanted;

    public FontOptions(float textSize, float textWeight, float haloSize, Color4 textColor, Color4 haloColor,
            boolean slanted) {
        m_textSize = textSize;
        m_textWeight = textWeight;
        m_haloSize = haloSize;
        m_textColor = textColor;
        m_haloColor = haloColor;
        m_slanted = slanted;
    }

    public float getTextSize() {
        return m_textSize;
    }

    public float getTextWeight() {
        return m_textWeight;
    }

    public float getHaloSize() {
        return m_haloSize;
    }

    public Color4 getTextColor() {
        return m_textColor;
    }

    public Color4 getHaloColor() {
        return m_haloColor;
    }

    public boolean getSlanted() {
        return m_slanted;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so null is never equal.
        if (!(obj instanceof FontOptions)) {
            return false;
        }
        FontOptions o = (FontOptions) obj;
        // Sizes and weight are compared with ==, the colours through their own equals, and a null
        // colour equals only another null.
        return m_textSize == o.m_textSize && m_textWeight == o.m_textWeight && m_haloSize == o.m_haloSize
                && m_slanted == o.m_slanted && (m_textColor == null ? o.m_textColor == null : m_textColor.equals(o.m_textColor))
                && (m_haloColor == null ? o.m_haloColor == null : m_haloColor.equals(o.m_haloColor));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Float bit patterns, so equal sizes hash alike.
        result = prime * result + Float.floatToIntBits(m_textSize);
        result = prime * result + Float.floatToIntBits(m_textWeight);
        result = prime * result + Float.floatToIntBits(m_haloSize);
        // A null colour adds 0 to the hash instead of throwing.
        result = prime * result + ((m_textColor == null) ? 0 : m_textColor.hashCode());
        result = prime * result + ((m_haloColor == null) ? 0 : m_haloColor.hashCode());
        // The same constants Boolean.hashCode uses.
        result = prime * result + (m_slanted ? 1231 : 1237);
        return result;
    }
}
