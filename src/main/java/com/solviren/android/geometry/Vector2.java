package com.solviren.android.geometry;

/** Implementation of vector with x and y components.*/
public class Vector2 {
    /**Components.*/
    public float x, y;
    
    /**Creates zero vector.*/
    public Vector2() {
		x = 0;
		y = 0;
	}
    
    /**Creates vector with given coordinates.
     * @param x X coordinate.
     * @param y Y coordinate.
     */
    public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}
    
    /**Creates vector between two points.
     * @param p0 start point.
     * @param p1 end point.
     */
    public Vector2(Point2 p0, Point2 p1) {
		x = p1.x - p0.x;
		y = p1.y - p0.y;
	}
  
	/**Creates vector between two points 
	 * @param pntStart Start point of vector.
	 * @param pntEnd End point of vector.
	 * @param normalize True for normalize of vector.
	 */
    public Vector2(Point2 pntStart, Point2 pntEnd, boolean normalize)
	{
	    x = pntEnd.x - pntStart.x;
	    y = pntEnd.y - pntStart.y;
	    // A near-zero difference stays unnormalized; see normalize.
	    if(normalize)     	normalize();
	}

	/**Creates vector from other.
     * @param v Other vector.
     */
    public Vector2(Vector2 v) {
		x = v.x;
		y = v.y;
	}
	
	/**Self adding method for vectors. This vector = this + vector.
	 * @param vector vector to be added.
	 */
	public void add(Vector2 vector)
	{
	   x += vector.x;
	   y += vector.y;
	}

	/**Self adding method for vectors. This vector = this + otherVector * scale.
	 * @param vector vector to be added.
	 * @param scale scale factor for other vector.
	 */
	public void add(Vector2 vector, float scale)
	{
		x += vector.x * scale;
		y += vector.y  * scale;
	}

	/**Returns angle between two vectors in radians
	 * @param vector other vector
	 * @return angle between 2 vectors( in radians)
	 */
	public float angleBetween(Vector2 vector)
	{
		// getting two values for cos of angle
		// cos = ((u1x * v1x) + (u1y * v1y)) / (|u1| * |v1|))
		float denom = norm() * vector.norm();
		float cosValue = denom != 0 ? dot(vector) / denom : 1;
		cosValue = Math.max(-1f, Math.min(1f, cosValue));
		// Get acos of previous cos value
		return (float)Math.acos(cosValue);
	}
	
	/**Get component of vector along other vector direction. 
	 * @param v Other vector.
	 */	
	public float component(Vector2 v)
	{
		// Returns the scale factor dot/|v|^2, not a length, so projection multiplies v itself. A
		// zero v gives 0. Example: (3,4) on (2,0) gives 6/4 = 1.5.
		float len = v.normSquared();
    	return len != 0 ? dot(v)/len : 0;
	}
	
	/**Copy other vector into this vector.
	 * @param v Other vector.
	 */
	public void copy(Vector2 v)
	{
	    x = v.x;
	    y = v.y;
	} 
	
	/**Calculates cross product of two 2D Vectors. Cross Product on 2D Vectors gives
	 * only 1 value as a result.
	 * @param vector other vector for calculation of corss product.
	 * @return cross product result. Note result is not vector.
	 */
	public float cross( Vector2 vector)
	{
		// crossVProduct = d - h
		// d = (v0x * v1y)
		// h = (v0y * v1x)
		return (this.x * vector.y) - (this.y * vector.x);
	}
	
	/**Returns dot product between this and other vector.
	 * @param v Other vector.
	 */	
	public float dot(Vector2 v)
	{
		return x * v.x + y * v.y;
	}

	/** Measures length of vector.
	 * @return Length of vector.
	 */
	public float norm()
	{
	    return (float) Math.sqrt(dot(this));
	}
	
	/** Measures squared length of vector.
	 * @return Squared length of vector.
	 */
    public float normSquared()
    {
        return dot(this);
    }
	
    /**Normalizes vector. This = this / this.length(). 
     * @return Return the length of vector before normalization
     */
	public float normalize()
	{
	    final float EPSILON = (float) 1e-7;
        float fLength = norm();
        // Vectors no longer than 1e-7 are left unchanged, but their length is still returned, so
        // callers can detect them.
        if (fLength > EPSILON) {
            float fInvLength = 1.0f / fLength;
            x *= fInvLength;
            y *= fInvLength;
        }
        return fLength;
	}
	
	/** Get resultant projection for this vector on other vector to.
	 * @param to Input vector.
	 * @return Projected vector.
	 */
	public Vector2 projection(Vector2 to)
	{
		float len = component(to);

		// Example: (3,4) projected on (2,0) is (2,0) * 1.5 = (3,0).
		return new Vector2(to.x * len, to.y * len);
	}
	
	/** Scales the vector. This = scale * this. 
	 * @param factor Scaling factor.
	 */
    public void scale( float factor)
	{
  	   x *= factor;
	   y *= factor;
	}

	/**Scales vector to new length. This = this * newLength / this.length().
	 * Note this vector is unmodified if it's size is 0.
	 * @param length Enter new length of vector.
	 */   
	public void scaleToLength(float length)
	{
		final float EPSILON = 1e-7f;
		float lengthBeforeNormalize = norm();

		// Uses the same 1e-7 cutoff as normalize. A negative length reverses the direction: (3,4)
		// scaled to -10 becomes (-6,-8).
		if(lengthBeforeNormalize > EPSILON)
		{
			float lengthFactor = length/lengthBeforeNormalize;
			x *= lengthFactor;
			y *= lengthFactor;
		}
	}
	
	/**Sets vector between origo and point(x,y) 
	 * @param xValue X component.
	 * @param yValue Y component.
	 */
	public void set(float xValue, float yValue)
	{
		this.x = xValue;
		this.y = yValue;
	}
	
	/**Sets vector between two points 
	 * @param pntStart Start point of vector.
	 * @param pntEnd End point of vector.
	 */
	public void set(Point2 pntStart, Point2 pntEnd)
	{
		this.x = pntEnd.x - pntStart.x;
		this.y = pntEnd.y - pntStart.y;
	}
	  
	/**Sets vector between two points 
	 * @param pntStart Start point of vector.
	 * @param pntEnd End point of vector.
	 * @param normalize True for normalize of vector.
	 */
    public void set(Point2 pntStart, Point2 pntEnd, boolean normalize)
	{
	    x = pntEnd.x - pntStart.x;
	    y = pntEnd.y - pntStart.y;
        if(normalize)		normalize();
	}

	/**
	 * Gets string with value of vector [x, y].
	 * @return String with value of vector [x, y].
	 */
	@Override
	public String toString() {
        return "Vector2(x:" + x + ", y:" + y + ")";
    }

}
