package com.solviren.android.geometry;

// ----------------------------------------------------------------------------------------------
// OBB (oriented bounding box) class
//
// An OBB is a rectangular bounding box that can be oriented
// to however it needs to be oriented in to be as small as possible.
// OBBs are useful for collision detection.
//
// Collaborator Classes:
//    Plane
// ----------------------------------------------------------------------------------------------
public class OBB2
{
  // data
  public Point2 m_center; // center
  /**
   * Extents are half sizes, so the full side along m_basis0 is 2 * m_extent0.
   */
  public float m_extent0; // center to sides distance
  public float m_extent1; // center to top distance
  public Vector2 m_basis0; // pointing right
  public Vector2 m_basis1; // pointing up

  // ------------------------------------------------------------------------
  // Default constructor
  // ------------------------------------------------------------------------
  public OBB2()
  {
    // Unit extents make the default box an axis-aligned 2 by 2 square centered on the origin.
    m_center = new Point2( 0.0f, 0.0f );
    m_basis0 = new Vector2( 1.0f, 0.0f );
    m_basis1 = new Vector2( 0.0f, 1.0f );
    m_extent0 = 1.0f;
    m_extent1 = 1.0f;
  }

  // ------------------------------------------------------------------------
  // Box built from 2d axis-aligned bounding box
  // ------------------------------------------------------------------------
  public OBB2( AABB2 a2 )
  {
    m_center = a2.getCenter();

    // Extents are half the width and height, so a 10 by 4 box gives extents 5 and 2.
    m_extent0 = 0.5f * a2.getWidth();
    m_basis0 = new Vector2( 1.0f, 0.0f );
    m_extent1 = 0.5f * a2.getHeight();
    m_basis1 = new Vector2( 0.0f, 1.0f );
  }

  // ------------------------------------------------------------------------
  // Copy constructor
  // ------------------------------------------------------------------------
  public OBB2( OBB2 rhs )
  {
    // The center and basis are new objects, so later in-place writes by set() on either box leave
    // the other box unchanged.
    m_center = new Point2( rhs.m_center );
    m_extent0 = rhs.m_extent0;
    m_extent1 = rhs.m_extent1;
    m_basis0 = new Vector2( rhs.m_basis0 );
    m_basis1 = new Vector2( rhs.m_basis1 );
  }

  // ------------------------------------------------------------------------
  // Set center and axis aligned extents, assumes basis vectors are x and y
  // ------------------------------------------------------------------------
  public OBB2( Point2 cen, float dx, float dy )
  {
    // The caller's point is kept, not copied, so set() on this box writes into that same point.
    m_center = cen;

    m_extent0 = dx;
    m_basis0 = new Vector2( 1.0f, 0.0f );
    m_extent1 = dy;
    m_basis1 = new Vector2( 0.0f, 1.0f );
  }

  // ----------------------------------------------------------------------------------------------
  // Constructor that builds an oriented box based on a center point,
  // an orientation angle, plus x and y extents
  // Input: Point2 c - the center point
  //        float dx - x extent
  //        float dy - y extent
  //        float oa - orientation angle in degrees of rotation
  // ----------------------------------------------------------------------------------------------
  public OBB2( Point2 c, float dx, float dy, float oa )
  {
    // center
    m_center = c;

    // orientation basis vectors
    double rad = Math.toRadians( oa ); // convert to radians
    // Both basis vectors stay unit length and perpendicular for any angle. At 0 degrees basis0 =
    // (1, 0) and basis1 = (0, -1); at 90 degrees basis0 = (0, -1) and basis1 = (-1, 0).
    float cosa = (float) Math.cos( rad );
    float sina = (float) Math.sin( rad );
    m_extent0 = dx;
    m_basis0 = new Vector2( cosa, -sina );
    m_extent1 = dy;
    m_basis1 = new Vector2( -sina, -cosa );
  }

  // ----------------------------------------------------------------------------------------------
  // Constructor that builds a box from four corner points
  // input arguments are four points ordered counter clockwise around outside of shape
  // ----------------------------------------------------------------------------------------------
  public OBB2( Point2 p1, Point2 p2, Point2 p3, Point2 p4 )
  {
    // extent and basis vector for horizontal edge
    m_basis0 = new Vector2( p1, p2 );
    // If p1 equals p2, l is zero and the scale below fills the basis with NaN.
    float l = m_basis0.norm();
    m_extent0 =  0.5f * l;
    m_basis0.scale( 1.0f / l );

    // extent and basis vector for vertical edge
    m_basis1 = new Vector2( m_basis0.y, -m_basis0.x );
    // basis1 is basis0 turned a quarter turn, so only the length of p2 to p3 is used here, not its
    // direction.
    Vector2 temp = new Vector2( p2, p3 );
    m_extent1 = 0.5f * temp.norm();

    // center
    m_center = new Point2();
    m_center.x = p1.x + m_basis0.x * m_extent0 + m_basis1.x * m_extent1;
    m_center.y = p1.y + m_basis0.y * m_extent0 + m_basis1.y * m_extent1;

  }

  // ------------------------------------------------------------------------
  // Add buffer to box
  // input value will be added to both extents, meaning new
  // width and height will be old width and height plus 2 * value
  // ------------------------------------------------------------------------
  public void buffer( float value )
  {
    // A negative value shrinks the box and can push an extent below zero.
    m_extent0 += value;
    m_extent1 += value;
  }

  // ------------------------------------------------------------------------
  // Return a two-dimensional axial aligned box outside the min extents
  // ------------------------------------------------------------------------
  public AABB2 getOuterAABB()
  {
    // Each half size is the sum of both half axes projected onto x or y. A box with extents 1 and
    // 1 turned 45 degrees gives about 0.707 + 0.707 = 1.414.
    float minx = Math.abs( m_extent0 * m_basis0.x ) + Math.abs( m_extent1 * m_basis1.x );
    float miny = Math.abs( m_extent0 * m_basis0.y ) + Math.abs( m_extent1 * m_basis1.y );

    return new AABB2( m_center, minx, miny );
  }


  // ------------------------------------------------------------------------
  // Returns intersection relationship with plane
  // ------------------------------------------------------------------------
  public IntersectType intersect( Plane pl )
  {

    // projected extents
    float projectedExtent = m_extent0 * Math.abs( pl.a * m_basis0.x + pl.b * m_basis0.y ) + m_extent1 * Math.abs( pl.a * m_basis1.x + pl.b * m_basis1.y );

    // projectedExtent is the most the corners can move the plane value away from its value at the
    // center, measured along the normal (a, b).
    IntersectType res;
    float dist = pl.solve( m_center );
    // Both tests are strict, so a box whose nearest or farthest corner lies exactly on the plane
    // is reported as INTERSECT.
    if ( dist - projectedExtent > 0.0f )
    {
      // outside
      res = IntersectType.OUTSIDE;
    }
    else if ( dist + projectedExtent < 0.0f )
    {
      // within
      res = IntersectType.WITHIN;
    }
    else
    {
      // intersect
      res = IntersectType.INTERSECT;
    }
    return res;
  }

  // ----------------------------------------------------------------------------------------------
  // moveTo() - move object to a new center
  // ----------------------------------------------------------------------------------------------
  public void moveTo( Point2 c )
  {
    // As with the point constructor, the given point is shared rather than copied.
    m_center = c;
  }

  // ------------------------------------------------------------------------
  // Returns true when plane is outside test box, false otherwise
  // ------------------------------------------------------------------------
  public boolean outside( Plane pl )
  {

    // projected extents
    float extent = m_extent0 * Math.abs( pl.a * m_basis0.x + pl.b * m_basis0.y ) + m_extent1 * Math.abs( pl.a * m_basis1.x + pl.b * m_basis1.y );

    // outside plane test
    return pl.solve( m_center ) - extent > 0.0f;
  }

  // ------------------------------------------------------------------------
  // Test for overlap between two OBB boxes
  // ------------------------------------------------------------------------
  public boolean overlap( OBB2 rhs )
  {
    // This is a separating axis test. Two rectangles are disjoint exactly when their projections
    // on one of the four basis axes do not overlap, so the first gap found returns false.
    Vector2 T = new Vector2( m_center, rhs.m_center );

    // L = A0, ra = a0, rb = b0*|BA00| + b1*|BA01|, t=|T.A0|
    float dot00 = m_basis0.dot( rhs.m_basis0 );
    float dot01 = m_basis0.dot( rhs.m_basis1 );
    float rb = rhs.m_extent0 * Math.abs( dot00 ) + rhs.m_extent1 * Math.abs( dot01 );
    float t = Math.abs( T.dot( m_basis0 ) );
    // The comparison is strict, so boxes that only touch count as overlapping.
    if ( t > m_extent0 + rb )
    {
      return false;
    }

    // L = A1, ra = a1, rb = b0*|BA10| + b1*|BA11|, t=|T.A1|
    float dot10 = m_basis1.dot( rhs.m_basis0 );
    float dot11 = m_basis1.dot( rhs.m_basis1 );
    rb = rhs.m_extent0 * Math.abs( dot10 ) + rhs.m_extent1 * Math.abs( dot11 );
    t = Math.abs( T.dot( m_basis1 ) );
    if ( t > m_extent1 + rb )
    {
      return false;
    }

    // L = B0, ra = a0*|AB00| + a1*|AB10|, rb = b0, t=|T.B0|
    float ra = m_extent0 * Math.abs( dot00 ) + m_extent1 * Math.abs( dot10 );
    // T dot B0 is rebuilt from T's coordinates in this box's frame. That holds only while m_basis0
    // and m_basis1 are unit length and perpendicular.
    t = Math.abs( T.dot( m_basis0 ) * dot00 + T.dot( m_basis1 ) * dot10 );
    if ( t > rhs.m_extent0 + ra )
    {
      return false;
    }

    // L = B1, ra = a0*|AB01| + a1*|AB11|, rb = b1, t=|T.B1|
    ra = m_extent0 * Math.abs( dot01 ) + m_extent1 * Math.abs( dot11 );
    t = Math.abs( T.dot( m_basis0 ) * dot01 + T.dot( m_basis1 ) * dot11 );
    if ( t > rhs.m_extent1 + ra )
    {
      return false;
    }

    return true;
  }

  // ------------------------------------------------------------------------
  // Multiply box by input scalar factor
  // ------------------------------------------------------------------------
  public void scale( float value )
  {
    // The center and basis are unchanged, so the box grows or shrinks about its center. A negative
    // value makes both extents negative.
    m_extent0 *= value;
    m_extent1 *= value;
  }

  // ------------------------------------------------------------------------
  // set box based based on center and four corners of visible box
  // assumed points are ordered counter clockwise around outside of shape
  // ------------------------------------------------------------------------
  public void set( Point2 p1, Point2 p2, Point2 p3, Point2 p4 )
  {
    // compute center
    m_center.x = ( p1.x + p2.x + p3.x + p4.x ) * 0.25f;
    // The center is written into the existing Point2, so a point handed to the constructor or to
    // moveTo() changes too.
    m_center.y = ( p1.y + p2.y + p3.y + p4.y ) * 0.25f;

    // compute basis[0]
    Vector2 temp = new Vector2( p1, p2 );
    // Here the center is the average of all four corners, and basis1 follows p2 to p3 directly.
    // The basis is perpendicular only if the corners form a rectangle, and a zero-length side
    // gives NaN.
    float norm = temp.norm();
    m_extent0 = 0.5f * norm;
    m_basis0.x = temp.x / norm;
    m_basis0.y = temp.y / norm;

    // compute basis[1]
    temp = new Vector2( p2, p3 );
    norm = temp.norm();
    m_extent1 = 0.5f * norm;
    m_basis1.x = temp.x / norm;
    m_basis1.y = temp.y / norm;
  }

  // ------------------------------------------------------------------------
  // toString()
  // ------------------------------------------------------------------------
  @Override
  public String toString()
  {
    return "OBB2(center:" + m_center +
           ", basis0:" + m_basis0 +
           ", extent0: " + m_extent0 +
           ", basis1:" + m_basis1 +
           ", extent1: " + m_extent1 +
           ")";
  }

}
