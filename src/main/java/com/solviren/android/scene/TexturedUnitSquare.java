/*
 * Builds the grid's vertices, then its faces and GL buffers, all inside the constructor.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.Point3;

/**
 * A unit square in the z = 0 plane, centred on the origin, as an n x n grid of textured vertices
 * with s and t running 0..1 (t flipped if invertV). Images, raster tiles and sky box faces scale
 * it to their size.
 */
public class TexturedUnitSquare extends TexturedTriSurface
{
    public TexturedUnitSquare(int n, boolean invertV)
    {
        for (int col = 0; col < n; col++) {
            // n must be at least 2, because n = 1 divides zero by zero and gives NaN coordinates.
            // With n = 3, s runs 0, 0.5, 1 and x runs -0.5, 0, 0.5.
            float s = col / (float) (n - 1);
            for (int row = 0; row < n; row++) {
                float t = row / (float) (n - 1);
                // Vertices are added column by column, so a vertex's index is col·n + row.
                m_vertexList.add(new PNTVertex(new Point3(s - 0.5f, t - 0.5f, 0.0f), s, invertV ? 1.0f - t : t));
            }
        }
        constructRowColFaceList(n, n);
        createVertexBuffers();
    }
}
