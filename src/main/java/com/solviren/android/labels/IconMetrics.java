/*
 * Mutable holder with no behaviour: every field starts at zero, so an instance that was never
 * filled reads as invalid by the pageID rule.
 */
package com.solviren.android.labels;

/**
 * One icon of an IconAtlas, filled by the native lookup: pageID is the page's GL texture (valid
 * when greater than 0), width and height are the icon's size in pixels and s1, t1, s2, t2 its
 * texture coordinates on the page.
 */
public class IconMetrics {
    public int pageID;
    public float width;
    public float height;
    public float s1;
    public float t1;
    public float s2;
    public float t2;
}
