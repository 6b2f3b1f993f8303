/*
 * Lists the four outcomes a containment test can report; INTERSECT covers every partial overlap
 * that fits none of the other three cases.
 */
package com.solviren.android.geometry;

/**
 * Result of a containment test. Against a Plane, OUTSIDE is wholly on the positive side and WITHIN
 * wholly on the negative side; against a view volume, OUTSIDE is culled and WITHIN fully visible.
 * For an Ellipse and a box, CONTAINS means the box lies inside the ellipse and WITHIN the ellipse
 * inside the box.
 */
public enum IntersectType {
    OUTSIDE,
    INTERSECT,
    WITHIN,
    CONTAINS
}
