/*
 * Checks the geometry helpers: how Matrix4x4 composes, exports and inverts, how LineInterpolator
 * walks a polyline by arc length, and how Point2.distanceFrom snaps a point onto the nearest
 * segment. Each transform call applies after the ones before it in the matrix product, so the
 * transform named last acts on a point first, as the worked point shows.
 */
package com.solviren.android.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    @Test
    public void matrixAppliesTheLastNamedTransformFirstExportsColumnMajorAndInverts() {
        Matrix4x4 m = new Matrix4x4();
        m.translate(10, 20, 0);
        m.rotatez(90);
        m.scale(2, 3, 1);
        // (1,1,0) scaled to (2,3,0), turned to (-3,2,0), moved to (7,22,0)
        assertPoint(7, 22, 0, m.postMultiply(new Point3(1, 1, 0)));
        // A vector ignores the translation: (1,0,0) is scaled to (2,0,0) and turned to (0,2,0),
        // with no +10, +20 added.
        Vector3 v = m.postMultiply(new Vector3(1, 0, 0));
        assertPoint(0, 2, 0, new Point3(v.x, v.y, v.z));

        // The export is column-major: gl[1] is row 1 of column 0, which is 2, gl[4] is row 0 of
        // column 1, which is -3, and gl[12], gl[13] hold the translation.
        float[] gl = m.getAsFloatArray();
        assertEquals(2f, gl[1], 1e-6f);
        assertEquals(-3f, gl[4], 1e-6f);
        assertEquals(10f, gl[12], 0f);
        assertEquals(20f, gl[13], 0f);

        // The copy constructor leaves m untouched while the copy is inverted in place; invert
        // reports success as a boolean.
        Matrix4x4 inverse = new Matrix4x4(m);
        assertTrue(inverse.invert());
        assertPoint(1, 1, 0, inverse.postMultiply(new Point3(7, 22, 0)));
        Matrix4x4 flat = new Matrix4x4();
        // A zero y scale makes the matrix singular, so invert returns false.
        flat.scale(1, 0, 1);
        assertFalse(flat.invert());

        Matrix4x4 axis = new Matrix4x4();
        // 120 degrees about (1,1,1) cycles the axes, taking x onto y.
        axis.rotate(120, 1, 1, 1);
        assertPoint(0, 1, 0, axis.postMultiply(new Point3(1, 0, 0)));

        // view and tile translations in Mercator metres cancel in double before the float export
        Matrix4x4 view = new Matrix4x4();
        // At about 2e7 neighbouring floats are 2 apart, so the quarter metre survives only because
        // the sum stays in double until the export.
        view.translate(-20037000.25, 0, 0);
        view.translate(20037000, 0, 0);
        assertEquals(-0.25f, view.getAsFloatArray()[12], 0f);
    }

    @Test
    public void labelLinesAreWalkedByArcLengthAndRoutePositionsSnapToTheNearestSegment() {
        Point2[] line = {new Point2(0, 0), new Point2(10, 0), new Point2(10, 10)};
        LineInterpolator interpolator = new LineInterpolator(line);
        assertEquals(20f, interpolator.totalLength(), 0f);
        // 15 is 5 past the corner at (10,0), halfway up the second segment.
        assertPoint(10, 5, 0, toPoint3(interpolator.positionAt(15)));
        // clamped to the ends, and always a new point
        assertPoint(0, 0, 0, toPoint3(interpolator.positionAt(-0.5f)));
        assertPoint(10, 10, 0, toPoint3(interpolator.positionAt(20.5f)));
        assertNotSame(line[0], interpolator.positionAt(0));

        // (5,3) lies 3 above the first segment and 5 from the second, so index 0 wins with foot
        // point (5,0).
        ClosestPoint2 closest = new Point2(5, 3).distanceFrom(3, line);
        assertEquals(0, closest.index);
        assertEquals(3f, closest.distance, 1e-6f);
        assertPoint(5, 0, 0, toPoint3(closest.point));
    }

    private static Point3 toPoint3(Point2 p) {
        return new Point3(p.x, p.y, 0);
    }

    /**
     * Coordinates are compared within 1e-4 because rotations leave float rounding.
     */
    private static void assertPoint(float x, float y, float z, Point3 p) {
        assertEquals(x, p.x, 1e-4f);
        assertEquals(y, p.y, 1e-4f);
        assertEquals(z, p.z, 1e-4f);
    }
}
