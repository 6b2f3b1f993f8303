/*
 * Builds a cumulative arc-length table in the constructor, then answers positionAt by scanning
 * that table for the segment holding the distance and interpolating linearly within it.
 */
package com.solviren.android.geometry;

/**
 * Walks a polyline by arc length. The points are kept, not copied, and the segment lengths are
 * measured once, here. positionAt returns a new Point2 on every call and clamps the distance to
 * [0, totalLength()], so a start slightly before the line, or a sample position that overshoots
 * through rounding, lands on an end point.
 */
public class LineInterpolator {
    private Point2[] m_points;
    /** m_lengths[i] is the arc length from the first point to point i. */
    private float[] m_lengths;

    public LineInterpolator(Point2[] points) {
        m_points = points;
        m_lengths = new float[points.length];
        for (int i = 1; i < points.length; i++) {
            // Example: points (0,0), (10,0), (10,10) give lengths 0, 10, 20.
            m_lengths[i] = m_lengths[i - 1] + points[i - 1].distanceFrom(points[i]);
        }
    }

    public float totalLength() {
        // Needs at least one point; a single point gives a total length of 0.
        return m_lengths[m_lengths.length - 1];
    }

    /**
     * Example: points (0,0), (10,0), (10,10) and an arc length of 15 give (10,5).
     */
    public Point2 positionAt(float arcLength) {
        if (arcLength <= 0.0f || m_points.length == 1) {
            return new Point2(m_points[0]);
        }
        // first point at or beyond arcLength; the last point when the line is too short
        int i = 1;
        // Linear scan, so each lookup costs time proportional to the number of points.
        while (i < m_points.length - 1 && m_lengths[i] < arcLength) {
            i++;
        }
        float segment = m_lengths[i] - m_lengths[i - 1];
        // A zero-length segment, from repeated points, gives t = 0 instead of dividing by zero;
        // the min keeps t at 1 when the distance runs past the end.
        float t = segment > 0.0f ? Math.min(1.0f, (arcLength - m_lengths[i - 1]) / segment) : 0.0f;
        // Starts at the segment's first point and moves t of the way along it.
        return new Point2(m_points[i - 1], new Vector2(m_points[i - 1], m_points[i]), t);
    }
}
