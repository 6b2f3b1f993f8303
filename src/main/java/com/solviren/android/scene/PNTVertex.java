/*
 * Adds a texture coordinate pair to a position and normal. The no-argument form leaves s and t at
 * 0.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.Point3;

/** A surface vertex with texture coordinates s, t. */
public class PNTVertex extends PNVertex
{
    public float s, t;

    public PNTVertex()
    {
    }

    public PNTVertex(Point3 vertex, float s, float t)
    {
        super(vertex);
        this.s = s;
        this.t = t;
    }
}
