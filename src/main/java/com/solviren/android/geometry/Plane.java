/*
 * Holds the four coefficients and evaluates them at 3D or ground points; the point-and-normal
 * constructor derives d so that the point itself evaluates to zero.
 */
package com.solviren.android.geometry;

/**
 * Plane a*x + b*y + c*z + d = 0. solve() gives the signed value at a point: positive on the side
 * the normal (a, b, c) points to. The tests that use it (AABB3, OBB2, Ray3) compare signs only, so
 * the normal need not be unit length.
 */
public class Plane {
	public float a, b, c, d;

	public Plane(float a, float b, float c, float d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	/**
	 * The plane through p with normal n. Example: p (0,0,5) and n (0,0,1) give (0,0,1,-5).
	 */
	public Plane(Point3 p, Vector3 n) {
		this(n.x, n.y, n.z, -(n.x * p.x + n.y * p.y + n.z * p.z));
	}

	public float solve(Point3 p) {
		// Example: for the plane (0,0,1,-5), the point (1,2,7) gives 2, so it lies on the normal's
		// side.
		return a * p.x + b * p.y + c * p.z + d;
	}

	/**
	 * Value at the 2D point taken on the ground, z = 0.
	 */
	public float solve(Point2 p) {
		// The c term drops out because z is 0.
		return a * p.x + b * p.y + d;
	}
}
