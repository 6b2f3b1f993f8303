/*
 * Pairs a position with a normal. The constructor keeps the given Point3 object itself, so later
 * changes to that object move the vertex.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.Point3;
import com.solviren.android.geometry.Vector3;

/** A surface vertex: position and normal (0,0,1 unless set). */
public class PNVertex
{
    public Point3 m_vertex;
    public Vector3 m_normal;

    public PNVertex()
    {
        this(new Point3());
    }

    public PNVertex(Point3 vertex)
    {
        m_vertex = vertex;
        m_normal = new Vector3(0.0f, 0.0f, 1.0f);
    }
}
