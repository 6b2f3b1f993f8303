/*
 * Subclasses fill m_planes in construct, and both tests then walk every plane. Until construct
 * runs, the empty array makes intersect return WITHIN and outside return false.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Plane;

/**
 * The part of the world a camera sees, bounded by planes whose normals point outward: a point is
 * outside when it is on the positive side of any plane.
 */
public abstract class ViewVolume
{
    protected Plane[] m_planes = new Plane[0];

    /** OUTSIDE if wholly outside one plane, WITHIN if inside all of them, else INTERSECT. */
    public IntersectType intersect(AABB3 box)
    {
        IntersectType result = IntersectType.WITHIN;
        for (Plane plane : m_planes) {
            IntersectType t = box.intersect(plane);
            // A box wholly outside one plane cannot be visible, so the loop stops at the first
            // such plane.
            if (t == IntersectType.OUTSIDE) {
                return IntersectType.OUTSIDE;
            }
            if (t == IntersectType.INTERSECT) {
                // Once any plane cuts the box, the result can no longer be WITHIN, but the loop
                // continues in case a later plane rejects the box outright.
                result = IntersectType.INTERSECT;
            }
        }
        return result;
    }

    /** True if the ground box lies wholly outside one of the planes. */
    public boolean outside(OBB2 box)
    {
        for (Plane plane : m_planes) {
            if (box.outside(plane)) {
                return true;
            }
        }
        return false;
    }

    public abstract void construct(CameraNode camera);

    /** A plane a·x + b·y + c·z + d with its normal scaled to unit length. */
    static Plane normalized(double a, double b, double c, double d)
    {
        // Normalising the whole equation, d included, keeps the plane the same and makes a·x + b·y
        // + c·z + d a true distance. If a, b and c are all 0, the division yields NaN or infinite
        // values rather than an exception.
        double len = Math.sqrt(a * a + b * b + c * c);
        return new Plane((float) (a / len), (float) (b / len), (float) (c / len), (float) (d / len));
    }
}
