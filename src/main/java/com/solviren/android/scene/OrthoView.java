/*
 * Builds the culling planes for a top-down camera from the ground points under the four screen
 * corners, found with CameraNode.screenToWorld. Every plane has a z component of 0, so height
 * plays no part in the test.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.Plane;
import com.solviren.android.geometry.Point2;

/**
 * A top-down camera's view volume: the four vertical planes through the edges of the ground
 * rectangle it sees, pointing outward.
 */
public class OrthoView extends ViewVolume
{
    public void construct(CameraNode camera)
    {
        float w = camera.getViewportWidth(), h = camera.getViewportHeight();
        // screen corners top-left, top-right, bottom-right, bottom-left: clockwise on the ground
        // too (y north), whatever the heading
        Point2[] c = {camera.screenToWorld(0, 0), camera.screenToWorld(w, 0),
                camera.screenToWorld(w, h), camera.screenToWorld(0, h)};
        Plane[] planes = new Plane[4];
        for (int i = 0; i < 4; i++) {
            Point2 p = c[i], q = c[(i + 1) % 4];
            // outward normal of a clockwise edge p -> q is (-dy, dx)
            double nx = -(q.y - p.y), ny = q.x - p.x;
            // d is chosen so that p lies on the plane: nx·px + ny·py + d = 0.
            planes[i] = normalized(nx, ny, 0.0, -(nx * p.x + ny * p.y));
        }
        m_planes = planes;
    }
}
