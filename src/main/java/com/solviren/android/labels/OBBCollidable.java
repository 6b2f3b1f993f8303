/*
 * Keeps the label's box in world space and, on each updateCamera, projects its four corners to
 * build a screen box, centre and outer bounds. doesCollide checks repeats first, then the cheap
 * outer bounds, and only then hands the exact oriented test to the other collidable.
 */
package com.solviren.android.labels;

import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.scene.CameraNode;

/**
 * A collidable for text along a line: one oriented box in world coordinates (Mercator metres),
 * projected to a screen box for each camera.
 */
public class OBBCollidable extends Collidable
{
    /**
     * Labels sharing a non-zero key count as repeats of one another.
     */
    private int m_uniqueKey;     // 0 means no key
    private OBB2 m_worldBox;
    private OBB2 m_screenBox;

    public OBBCollidable(int id, int priority, float repeatProximity, int uniqueKey, OBB2 worldBox)
    {
        super(id, priority, repeatProximity);
        m_uniqueKey = uniqueKey;
        m_worldBox = worldBox;
    }

    public boolean doesCollide(Collidable collidable)
    {
        // A repeat counts as a collision even when the boxes don't touch.
        if (checkRepeat(collidable))
            return true;
        // Cheap axis-aligned reject before the oriented test; before the first updateCamera there
        // is no screen box, so nothing collides.
        if (m_screenBox == null || !collidable.boundsIntersect(m_outerBounds))
            return false;
        // The other collidable runs its own exact test against this box, whatever its own shape.
        return collidable.intersect(m_screenBox);
    }

    public int getUniqueKey()
    {
        return m_uniqueKey;
    }

    public OBB2 getWorldBox()
    {
        return m_worldBox;
    }

    public boolean hasKey(int uniqueKey)
    {
        return m_uniqueKey == uniqueKey;
    }

    public boolean intersect(OBB2 obb)
    {
        return m_screenBox != null && m_screenBox.overlap(obb);
    }

    public boolean isRepeat(Collidable collidable)
    {
        // A key of 0 never matches, so an unkeyed label is never a repeat.
        return m_uniqueKey != 0 && collidable.hasKey(m_uniqueKey);
    }

    /**
     * Projects the world box's corners to the screen. The box is sized in world units, so the
     * scale factors don't change it.
     */
    public void updateCamera(CameraNode camera, float scaleFactor, float userTextScale)
    {
        OBB2 w = m_worldBox;
        Point2[] screen = new Point2[4];
        // Sign pairs walk the four corners in order around the box.
        float[][] signs = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 4; i++) {
            // Each corner is the centre plus or minus extent0 along basis0 and plus or minus
            // extent1 along basis1.
            Point2 corner = new Point2(w.m_center, w.m_basis0, signs[i][0] * w.m_extent0);
            corner.offset(w.m_basis1, signs[i][1] * w.m_extent1);
            screen[i] = camera.worldToScreen(corner);
        }
        // Rebuilt from the four projected corners, because a tilted camera can rotate and skew the
        // box on screen.
        m_screenBox = new OBB2(screen[0], screen[1], screen[2], screen[3]);
        m_center = camera.worldToScreen(w.m_center);
        // The projected centre is kept for the repeat distance test, and the box is recentred on
        // it.
        m_screenBox.moveTo(m_center);
        // Kept for the cheap reject in doesCollide and in boundsIntersect.
        m_outerBounds = m_screenBox.getOuterAABB();
    }
}
