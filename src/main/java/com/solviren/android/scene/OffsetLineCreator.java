package com.solviren.android.scene;

import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;

/**
 * Builds a thick line as vertex pairs. Each vertex holds the point, an offset direction, s of 0 or
 * 1 across the width and t growing along the length.
 */
public class OffsetLineCreator {
    // Keep these lookup tables so we don't need to calculate them

    private static final String LOG_TAG = "mq.scene.OffsetLineCreator";

    /**
     * Cosines and sines of 15, 45, 75 and 90 degrees. Each cap sweeps a quarter turn in four
     * steps, mirrored across the line into a half-disc.
     */
    static final float startCapCos[] = new float[] { 0.9659f, 0.7071f, 0.2588f, 0 };
    static final float startCapSin[] = new float[] { 0.2588f, 0.7071f, 0.9659f, 1 };
    static final float endCapCos[] = new float[] { 0, 0.2588f, 0.7071f, 0.9659f };
    static final float endCapSin[] = new float[] { 1, 0.9659f, 0.7071f, 0.2588f };
    private float miterThreshold;
    private TempVertexBuffer m_vertexStore;
    private Vector2 direction;
    private Vector2 normal;
    private Vector2 miter;
    private Vector2 nextDirection;
    private float m_textureScale;
    private float m_t;

    /**
     * Creates a line builder that writes into the given vertex buffer.
     * 
     * @param vb the buffer receiving the vertices
     * @param miterLimit the cosine threshold below which no miter is formed
     */
    public OffsetLineCreator(TempVertexBuffer vb, float miterLimit) {
        m_vertexStore = vb;
        direction = new Vector2();
        nextDirection = new Vector2();
        normal = new Vector2();
        miter = new Vector2();
        this.miterThreshold = miterLimit;
    }

    /**
     * Forms a cap to the end of the line to connect everything together right..
     */
    private void formEndCap(Point2 previous, Point2 end, boolean close) {
        direction.set(previous, end);
        float dist = direction.normalize();

        normal.set(-direction.y, direction.x);
        // t first covers the segment length leading into the cap.
        m_t = m_t + m_textureScale * dist;

        float x = 0.0f;
        float y = 0.0f;
        // Use 4 steps to make a pie that resides at the end of the line,
        // with a vertex pair on either side of the line per step.
        for (int i = 0; i < endCapCos.length; i++) {
            x = endCapCos[i];
            y = endCapSin[i];
            m_vertexStore.add(end.x, end.y, 1.0f, direction.x * x + normal.x * y, direction.y * x + normal.y
                    * y, 0.5f - y * 0.5f, m_t);
            m_vertexStore.add(end.x, end.y, 1.0f, direction.x * x - normal.x * y, direction.y * x - normal.y
                    * y, 0.5f + y * 0.5f, m_t);
            m_t += m_textureScale * x;
        }

        // fill in the last vertex if we are building a polygon area fill
        if (close) {
            m_vertexStore.add(end.x, end.y, 1.0f, direction.x * x - normal.x * y, direction.y * x - normal.y
                    * y, 0.5f + y * 0.5f, m_t);
        }
    }

    /**
     * Forms connective joins between miter lines.
     * 
     * @param p1 the previous point
     * @param p2 the point at which the join is formed
     * @param p3 the next point
     * @return false if the angle is too sharp and no join was formed
     */
    private boolean formJoin(Point2 p1, Point2 p2, Point2 p3) {
        // Find out how close together these points are.
        direction.set(p1, p2);
        float dist = direction.normalize();

        // get the direction for the next normal
        nextDirection.set(p2, p3, true);

        // we already set direction -> which goes in (-) while the next direction goes out
        float cos = direction.dot(nextDirection);

        // If the angle is too sharp, no join is formed -> only end caps
        if (cos < miterThreshold) {
            // The caller then closes the segment with an end cap and restarts with formStart.
            return false;
        } else {
            // t advances here only on success. On failure, formEndCap adds the same length
            // instead.
            m_t = m_t + m_textureScale * dist;
            // get normals towards the next direction.
            normal.set(-nextDirection.y, nextDirection.x);
            // add in the previous one and construct a miter
            miter.set(normal.x + -direction.y,
                      normal.y + direction.x);
            miter.normalize();
            miter.scale(1.0f / miter.dot(normal));
            m_vertexStore.add(p2.x, p2.y, 1.0f,
                              miter.x, miter.y,
                              0.0f, m_t);
            m_vertexStore.add(p2.x, p2.y, 1.0f,
                              -miter.x, -miter.y,
                              1.0f, m_t);
            return true;
        }
    }

    /**
     * Forms the beginning of a line with one side of the quad at s = 0 and the other at s = 1.
     * 
     * @param p0 the first point of the segment
     * @param p1 the second point of the segment
     */
    private void formStart(Point2 p0, Point2 p1) {
        // After a refused join, t restarts at 0.
        direction.set(p0, p1, true);
        normal.set(-direction.y, direction.x);
        m_t = 0;
        m_vertexStore.add(p0.x, p0.y, 1.0f, normal.x, normal.y, 0.0f, m_t);
        m_vertexStore.add(p0.x, p0.y, 1.0f, -normal.x, -normal.y, 1.0f, m_t);
    }

    /**
     * Forms a cap to the start of the line to connect everything together right..
     * 
     * @param p0 the first point of the line
     * @param p1 the second point of the line
     */
    private void formStartCap(Point2 p0, Point2 p1, boolean close) {
        direction.set(p0, p1, true);
        normal.set(-direction.y, direction.x);
        m_t = 0;

        float x = 0.0f;
        float y = 0.0f;
        // pie at a vertex and then go counter-clockwise (to match direction
        // of start cap)
        for (int i = 0; i < startCapCos.length; i++) {
            x = startCapSin[i];
            y = startCapCos[i];
            m_vertexStore.add(p0.x, p0.y, 1.0f, -direction.x * y + normal.x * x, -direction.y * y + normal.y
                    * x, 0.5f - x * 0.5f, m_t);
            // for the first vertex if we are closing, we need to create a vertex to
            // form a degenerate triangle to glue our corners
            // independent of the end of the line.
            if ((i == 0) && close) {
                m_vertexStore.add(p0.x, p0.y, 1.0f, -direction.x * y + normal.x * x, -direction.y * y + normal.y
                        * x, 0.5f - x * 0.5f, m_t);
            }
            m_vertexStore.add(p0.x, p0.y, 1.0f, -direction.x * y - normal.x * x, -direction.y * y - normal.y
                    * x, 0.5f + x * 0.5f, m_t);
            // t follows the distance swept from the rear: 0 on the first step, about 0.0341 times
            // textureScale on the second.
            m_t = (1.0f - y) * m_textureScale;
        }
        // these are accounted for -> moving to the line to next distance
        m_t = m_textureScale;
    }

    /**
     * Creates the offset line geometry by adding vertices to the given vertex buffer. Must be
     * passed in at least 2 points. The texture scale dictates how wide the offset measurement is
     * in texture coordinates.
     * 
     * @param numberPoints the number of points to use from pts
     * @param pts the points to use in the line, must have at least 2 points
     * @param textureScale the scale for the widths of the vertices
     * @param close if the line is to form a closed loop back to the beginning
     * @return the number of vertices added to the buffer by this addition
     */
    public int create(int numberPoints, Point2[] pts, float textureScale, boolean close) {
        if (numberPoints < 2) {
            return 0;
        }
        m_textureScale = textureScale;
        // Only vertices added after this count are returned, not ones already in the buffer.
        int initialVertices = m_vertexStore.getVertexCount();
        // first vertex -> not worrying about duplicate points, but need at least 2
        formStartCap(pts[0], pts[1], close);
        // Creating the start cap will move us into position to start putting down the miters
        for (int i = 0; i < numberPoints - 2; i++) {
            if (!formJoin(pts[i], pts[i + 1], pts[i + 2])) {
                // form an end cap
                formEndCap(pts[i], pts[i + 1], false);
                // and the next cap
                formStart(pts[i + 1], pts[i + 2]);
            }
        }
        // finally, put an end cap on the last one
        formEndCap(pts[numberPoints - 2], pts[numberPoints - 1], close);
        return m_vertexStore.getVertexCount() - initialVertices;
    }

    /**
     * Set miter max angle (cos)
     * 
     * @param threshold the angle cosine for the max angle that a miter is formed in (-1 to 1) in the dot
     *        product
     */
    public void setMiterThreshold(float threshold) {
        miterThreshold = threshold;
    }

    public void setVertexStore(TempVertexBuffer vb) {
        m_vertexStore = vb;

    }
}
