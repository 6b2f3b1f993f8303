/*
 * Base class for vector primitives: it records the type, keeps vertices that are delta-encoded in
 * a protobuf linestring, an optional oriented bounding box, and a list of render styles. Vertices
 * are either kept raw through setLineString and decoded later into caller arrays by
 * getVertexList(Point2[]), or decoded at once into m_vertexList by setVertexList. Subclasses set
 * m_type in their constructors.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.mapquest3d.Geo.bounding_box;
import com.solviren.android.mapquest3d.Geo.linestring;
import com.solviren.android.style.RenderStyle;

import java.util.ArrayList;
import java.util.List;

public class VectorPrimitive
{
    public enum PrimitiveType
    {
        LINEAR, AREA, LINEAR_LABEL, POINT_LABEL, IMAGE
    }

    private static final String LOG_TAG = "mq.mapquest3d.vectorprimitive";

    protected PrimitiveType m_type;
    protected linestring m_lineString;
    protected Point2[] m_vertexList = null;
    protected OBB2 m_obb = null;
    /**
     * Created on the first addRenderStyle, so it stays null until a style is added.
     */
    private List renderStyles;

    public void addRenderStyle (RenderStyle style)
    {
        if (null == renderStyles) {
            renderStyles = new ArrayList();
        }
        renderStyles.add(style);
    }

    public OBB2 getBoundingBox ()
    {
        return m_obb;
    }

    /**
     * @brief get i'th render style
     * @param i index into list of render styles
     * @return render style
     */
    public RenderStyle getRenderStyle (int i)
    {
        return (RenderStyle) renderStyles.get(i);
    }

    public List getRenderStyles ()
    {
        return renderStyles;
    }

    public PrimitiveType getType ()
    {
        return m_type;
    }

    // decode the delta-encoded vertices into dest_vertices
    public int getVertexList (Point2[] dest_vertices)
    {
        int newVertexCount = 0;

        if (null != m_lineString) {
            newVertexCount = m_lineString.getDeltaXCount();

            int delta_x = 0;
            int delta_y = 0;
            for (int i = 0; i < newVertexCount; i++) {
                delta_x += m_lineString.getDeltaX(i);
                delta_y += m_lineString.getDeltaY(i);

                dest_vertices[i].set(delta_x, delta_y);
            }

        }

        return newVertexCount;
    }

    public Point2[] getVertexList ()
    {
        return m_vertexList;
    }

    /**
     * Runs only when the box has exactly four values: centre x and y, then an axis x and y. The
     * centre is scaled and offset by x and y, so centre (5, 5) at scale 2 with offset (100, 100)
     * gives (110, 110). Otherwise m_obb keeps its previous value.
     */
    public void parseBoundingBoxes (bounding_box box, float scale, float x, float y)
    {
        if (null != box && 4 == box.getCentreAndAxisCount()) {
            m_obb = new OBB2();

            m_obb.m_center.set(
                    x + box.getCentreAndAxis(0) * scale,
                    y + box.getCentreAndAxis(1) * scale);
            m_obb.m_basis0 = new Vector2(
                    box.getCentreAndAxis(2) * scale,
                    box.getCentreAndAxis(3) * scale);
            // extent0 takes the value normalize() returns for basis0, and the second axis is
            // basis0 turned a quarter turn as (-y, x), with its extent set to extent0 times the
            // box's width ratio.
            m_obb.m_extent0 = m_obb.m_basis0.normalize();
            m_obb.m_basis1 = new Vector2(-m_obb.m_basis0.y, m_obb.m_basis0.x);
            m_obb.m_extent1 = m_obb.m_extent0 * box.getWidthRatio();
        }
    }

    /**
     * Each call allocates new points, and every linestring is decoded starting from (0, 0).
     */
    protected Point2[] parseLineString (linestring line_string)
    {
        int cnt = line_string.getDeltaXCount();
        Point2[] points = new Point2[cnt];
        int delta_x = 0;
        int delta_y = 0;
        for (int j = 0; j < cnt; j++) {
            delta_x += line_string.getDeltaX(j);
            delta_y += line_string.getDeltaY(j);
            points[j] = new Point2(delta_x, delta_y);
        }

        return points;
    }

    public int setLineString (linestring line_string)
    {
        m_lineString = line_string;

        return m_lineString.getDeltaXCount();
    }

    public int setVertexList (linestring line_string)
    {
        m_vertexList = parseLineString(line_string);
        return m_vertexList.length;
    }

}
