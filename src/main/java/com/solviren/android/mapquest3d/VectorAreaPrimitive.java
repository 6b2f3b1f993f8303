/*
 * Area primitive that stores its area properties and a polygon's index list, which arrives as
 * deltas and is turned into absolute indices by setIndexList.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.mapquest3d.Geo.area_properties;
import com.solviren.android.mapquest3d.Geo.polygon;

import java.util.List;

// filled interior of polygon
public class VectorAreaPrimitive extends VectorPrimitive
{
    protected int[] m_indexList;
    protected area_properties m_properties;

    public VectorAreaPrimitive (area_properties properties)
    {
        m_type = PrimitiveType.AREA;
        m_properties = properties;
        m_indexList = null;
    }

    public int[] getIndexList ()
    {
        return m_indexList;
    }

    public area_properties getProperties ()
    {
        return m_properties;
    }

    /**
     * Each stored index is the running sum of the deltas so far, so deltas 3, 1, -2 become 3, 4,
     * 2. The array is sized from getDeltaICount and that count is returned.
     */
    public int setIndexList (polygon indices)
    {
        int indexCount = indices.getDeltaICount();
        m_indexList = new int[indexCount];
        int offset = 0;
        int j = 0;
        for (Integer i : (List<Integer>) indices.getDeltaIList()) {
            offset += i;
            m_indexList[j++] = offset;
        }

        return indexCount;
    }

}
