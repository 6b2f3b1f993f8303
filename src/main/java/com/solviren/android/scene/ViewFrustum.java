/*
 * Extracts the six planes from the combined matrix: for each plane, row 3 plus or minus row 0, 1
 * or 2, negated to point outward.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.geometry.Plane;

/**
 * A perspective camera's view volume: the six planes of its projection·view matrix (left, right,
 * bottom, top, near, far), pointing outward.
 */
public class ViewFrustum extends ViewVolume
{
    public void construct(CameraNode camera)
    {
        // Builds its own product from the camera's projection and view matrices instead of reading
        // the camera's combined matrix.
        Matrix4x4 pv = new Matrix4x4(camera.getProjectionMatrix());
        pv.postMultiply(camera.getViewMatrix());
        Plane[] planes = new Plane[6];
        for (int i = 0; i < 6; i++) {
            // i = 0, 1 use row 0 (x); i = 2, 3 use row 1 (y); i = 4, 5 use row 2 (z). Even i adds
            // the row and odd i subtracts it.
            int row = i / 2;
            // inside: w + x >= 0 (left), w - x >= 0 (right), and so on for y and z; outward
            // normals are the negated sums.
            double sign = (i % 2 == 0) ? 1.0 : -1.0;
            planes[i] = normalized(
                    -(pv.get(3, 0) + sign * pv.get(row, 0)),
                    -(pv.get(3, 1) + sign * pv.get(row, 1)),
                    -(pv.get(3, 2) + sign * pv.get(row, 2)),
                    -(pv.get(3, 3) + sign * pv.get(row, 3)));
        }
        m_planes = planes;
    }
}
