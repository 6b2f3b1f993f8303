/*
 * Line primitive that holds the linear properties used to stroke its vertices.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.mapquest3d.Geo.linear_properties;

//a stroked line
public class VectorLinePrimitive extends VectorPrimitive
{
    linear_properties m_properties;

    public VectorLinePrimitive (linear_properties properties)
    {
        m_type = PrimitiveType.LINEAR;
        m_properties = properties;
    }

    public linear_properties getProperties ()
    {
        return m_properties;
    }

}
