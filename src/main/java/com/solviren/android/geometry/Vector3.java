/*
 * Mutable float vector: add, scale, normalize and set change this vector in place, while cross
 * returns a new one. norm and normSquared both go through dot, and the constructor from two points
 * uses set to subtract start from end.
 */
package com.solviren.android.geometry;

/** Implementation of vector with x, y and z components.*/
public class Vector3 {
	/**Components.*/
	public float x, y, z;

	/**Creates zero vector.*/
	public Vector3() {
		x = 0;
		y = 0;
		z = 0;
	}

	/**Creates vector with given coordinates.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param z Z coordinate.
	 */
	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**Creates vector between two points.
	 * @param p0 start point.
	 * @param p1 end point.
	 */
	public Vector3(Point3 p0, Point3 p1) {
		set(p0, p1);
	}

	/**Creates vector from other.
	 * @param v Other vector.
	 */
	public Vector3(Vector3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	/**Self adding method for vectors. This vector = this + otherVector * scale.
	 * @param vector vector to be added.
	 * @param scale scale factor for other vector.
	 */
	public void add(Vector3 vector, float scale)
	{
		// Example: (1,0,0) plus (0,2,0) scaled by 3 gives (1,6,0).
		x += vector.x * scale;
		y += vector.y * scale;
		z += vector.z * scale;
	}

	/**Returns the right-handed cross product this x vector as a new vector.
	 * Example: (1,0,0) x (0,1,0) = (0,0,1).
	 * @param vector other vector.
	 */
	public Vector3 cross(Vector3 vector)
	{
		// This vector is left unchanged.
		return new Vector3(y * vector.z - z * vector.y,
				z * vector.x - x * vector.z,
				x * vector.y - y * vector.x);
	}

	/**Returns dot product between this and other vector.
	 * @param v Other vector.
	 */
	public float dot(Vector3 v)
	{
		return x * v.x + y * v.y + z * v.z;
	}

	/** Measures length of vector.
	 * @return Length of vector.
	 */
	public float norm()
	{
		// Square root of this vector dotted with itself, computed in double and narrowed back to
		// float.
		return (float) Math.sqrt(dot(this));
	}

	/** Measures squared length of vector.
	 * @return Squared length of vector.
	 */
	public float normSquared()
	{
		// Saves the square root when only comparing lengths.
		return dot(this);
	}

	/**Normalizes vector. This = this / this.length(). Vectors no longer than 1e-7 are left
	 * unchanged, as in Vector2.
	 * @return Return the length of vector before normalization
	 */
	public float normalize()
	{
		final float EPSILON = (float) 1e-7;
		float fLength = norm();
		// A vector too short to normalize keeps its value, and the returned length lets the caller
		// tell that case apart.
		if (fLength > EPSILON) {
			float fInvLength = 1.0f / fLength;
			x *= fInvLength;
			y *= fInvLength;
			z *= fInvLength;
		}
		return fLength;
	}

	/** Scales the vector. This = scale * this.
	 * @param factor Scaling factor.
	 */
	public void scale(float factor)
	{
		x *= factor;
		y *= factor;
		z *= factor;
	}

	/**Sets vector between two points
	 * @param pntStart Start point of vector.
	 * @param pntEnd End point of vector.
	 */
	public void set(Point3 pntStart, Point3 pntEnd)
	{
		// End minus start, so the vector points from the start point to the end point.
		x = pntEnd.x - pntStart.x;
		y = pntEnd.y - pntStart.y;
		z = pntEnd.z - pntStart.z;
	}
}
