/*
 * Mutable holder with no behaviour: every field is public and starts at zero until
 * StringMetrics.addCharacter writes it, and drawing code reads it directly.
 */
package com.solviren.android.fonts;

/**
 * One glyph of a StringMetrics, filled by StringMetrics.addCharacter (see there for the fields).
 * x1, y1, x2, y2 are the glyph's texture coordinates on its font page, which the text primitives
 * map onto the glyph quad.
 */
public class CharMetrics {
    public float x;
    public float horizontal_bearing_x;
    public float advance;
    public float kern;
    public float width;
    public float ascent;
    public float descent;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float extra_space;
    /**
     * Font page the x1, y1, x2, y2 texture coordinates refer to.
     */
    public int pageID;
}
