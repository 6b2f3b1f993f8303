/*
 * Mutable float point: it is built from coordinates, copied, or offset from another point along a
 * Vector3, and it measures distance through a temporary Vector3. equals and hashCode both use the
 * bit patterns of the coordinates, so points act as map keys only while they stay unchanged.
 * midPoint returns a new point and leaves both inputs alone.
 */
package com.solviren.android.geometry;

// ----------------------------------------------------------------------------------------------
// Point3 Class
//
// 3D Point class
//
// Collaborator Classes:
//  Vector3
// ----------------------------------------------------------------------------------------------
public class Point3
{
  // data
  public float x;
  public float y;
  public float z;

  // ------------------------------------------------------------------------
  // Default constructor
  // ------------------------------------------------------------------------
  public Point3()
  {
    x = 0.0f;
    y = 0.0f;
    z = 0.0f;
  }

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  public Point3( float x, float y, float z )
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  // ------------------------------------------------------------------------
  // Copy constructor
  // ------------------------------------------------------------------------
  public Point3( Point3 p )
  {
    x = p.x;
    y = p.y;
    z = p.z;
  }

  // ------------------------------------------------------------------------
  // Constructs Point3 from offset to original point, input vector
  // and direction scale factor
  // ------------------------------------------------------------------------
  public Point3( Point3 p, Vector3 v, float scale )
  {
    set( p, v, scale );
  }

  // ------------------------------------------------------------------------
  // distanceFrom
  // ------------------------------------------------------------------------
  public float distanceFrom( Point3 p )
  {
    // Allocates a Vector3 from this point to p on every call, and returns its length.
    return new Vector3( this, p ).norm();
  }

  // ------------------------------------------------------------------------
  // equals
  // ------------------------------------------------------------------------
  @Override
  public boolean equals( Object obj )
  {
    if ( this == obj )
    {
      return true;
    }

    // getClass rather than instanceof, so an instance of a subclass never equals a plain Point3.
    if ( obj == null || getClass() != obj.getClass() )
    {
      return false;
    }

    // Bit comparison, as in Point2, so that equals matches hashCode.
    final Point3 other = (Point3) obj;
    // Unlike ==, this makes NaN equal to NaN and keeps 0.0 apart from -0.0, both as hashCode does.
    return Float.floatToIntBits(x) == Float.floatToIntBits(other.x) &&
           Float.floatToIntBits(y) == Float.floatToIntBits(other.y) &&
           Float.floatToIntBits(z) == Float.floatToIntBits(other.z);
  }

  // ------------------------------------------------------------------------
  // hashCode
  // ------------------------------------------------------------------------
  @Override
  public int hashCode()
  {
    // Combines the three bit patterns with the usual 31 multiplier.
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(x);
    result = prime * result + Float.floatToIntBits(y);
    result = prime * result + Float.floatToIntBits(z);
    return result;
  }

  // ----------------------------------------------------------------------------------------------
  // midPoint - returns midpoint between this point and the input point
  // ----------------------------------------------------------------------------------------------
  public Point3 midPoint( Point3 p )
  {
    // Example: (0,0,0) and (2,4,6) give (1,2,3).
    return new Point3( 0.5f * ( x + p.x ), 0.5f * ( y + p.y ), 0.5f * ( z + p.z ) );
  }

  // ------------------------------------------------------------------------
  // set
  // ------------------------------------------------------------------------
  public void set( Point3 p, Vector3 v, float scale )
  {
    // p may be this point itself; each coordinate reads only its own old value.
    x = p.x + v.x * scale;
    // Example: p (1,1,0), v (0,2,0) and scale 0.5 give (1,2,0).
    y = p.y + v.y * scale;
    z = p.z + v.z * scale;
  }
}
