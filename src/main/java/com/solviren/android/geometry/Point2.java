package com.solviren.android.geometry;

import java.util.Iterator;
import java.util.List;

// ----------------------------------------------------------------------------------------------
// Point2 Class
//
// 2D Point class
//
// Collaborator Classes:
//  Vector2, Point3, ClosestPoint2
// ----------------------------------------------------------------------------------------------
public class Point2
{
  // data
  public float x;
  public float y;

  // ------------------------------------------------------------------------
  // Default constructor
  // ------------------------------------------------------------------------
  public Point2()
  {
    x = 0.0f;
    y = 0.0f;
  };

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  public Point2( float x, float y )
  {
    this.x = x;
    this.y = y;
  }

  // ------------------------------------------------------------------------
  // Copy constructor
  // ------------------------------------------------------------------------
  public Point2( Point2 p )
  {
    x = p.x;
    y = p.y;
  }

  // ------------------------------------------------------------------------
  // Constructs Point2 from offset to original point and input vector
  // ------------------------------------------------------------------------
  public Point2( Point2 p, Vector2 v )
  {
    x = p.x + v.x;
    y = p.y + v.y;
  }

  // ------------------------------------------------------------------------
  // Constructs Point2 from offset to original point, input vector
  // and direction scale factor
  // ------------------------------------------------------------------------
  public Point2( Point2 p, Vector2 v, float scale )
  {
    x = p.x + v.x * scale;
    y = p.y + v.y * scale;
  }

  // ------------------------------------------------------------------------
  // local utility method to square
  // ------------------------------------------------------------------------
  private float sqr( float value )
  {
    return value * value;
  }

  // ------------------------------------------------------------------------
  // return equivalent vector2
  // ------------------------------------------------------------------------
  public Vector2 asVector()
  {
    return new Vector2( x, y );
  }

  // ------------------------------------------------------------------------
  // copy input point to this point
  // ------------------------------------------------------------------------
  public void copy( Point2 p )
  {
    x = p.x;
    y = p.y;
  }

  // ------------------------------------------------------------------------
  // distanceFrom
  // ------------------------------------------------------------------------
  public float distanceFrom( float value0, float value1 )
  {
    // sqr works in float; the double only widens the sum before the square root.
    double sqDist = sqr(value0 - x) + sqr(value1 - y);
    return (float)Math.sqrt( sqDist );
  }

  // ------------------------------------------------------------------------
  // distanceFrom
  // ------------------------------------------------------------------------
  public float distanceFrom( Point2 p )
  {
    double sqDist = sqr(p.x - x) + sqr(p.y - y);
    return (float)Math.sqrt( sqDist );
  }

  // ------------------------------------------------------------------------
  // Returns unsigned perpendicular distance from this point to polyline
  // input in list
  // ------------------------------------------------------------------------
  public float distanceFrom( List polyline, Point2 closePoint )
  {
    // check for trivial case of zero length polyline
    int list_size = polyline.size();
    // A single-point list returns 0 no matter where this point lies.
    if ( list_size < 2 )
    {
      // fails on an empty polyline
      polyline.get(0);
      return 0.0f;
    }

    // run through list and find closest point
    boolean noNextPoint = true;
    Vector2 vec0p = new Vector2();
    Vector2 vec_jplus1 = new Vector2();
    // This is the running minimum of squared distances; the square root is taken once, after the
    // loop.
    float sqDist = 2147483647.0f; // max int value
    // For each segment, the foot of the perpendicular lies at fraction dp / dp2 from p. At or
    // below 0 the start vertex is nearest; at or above 1 the end vertex is left to the next
    // segment. Zero-length segments are skipped and leave noNextPoint as it was.
    for ( int j = 0; j < polyline.size() - 1; j++ )
    {
      // source point
      Point2 p = (Point2)polyline.get(j);

      // get vector j,j+1
      vec_jplus1.set( p, (Point2)polyline.get( j+1 ) );

      // consider only non zero vectors
      if ( vec_jplus1.x != 0.0f || vec_jplus1.y != 0.0f )
      {
        // get vector 0,p
        vec0p.set( p, this );

        // if dot(vec_jplus1,vec0p) <= 0 (line segment extended left of source point), compare to point p
        float dp = vec_jplus1.dot( vec0p );
        if ( dp <= 0.0f )
        {
          // unscaled distance
          float tempDistSq = vec0p.normSquared();
          if ( tempDistSq < sqDist )
          {
            sqDist = tempDistSq;
          }
          noNextPoint = false;
        }
        else
        {
          // if dp greater than square of jplus1Vec (line segment extended beyond next point in segment)
          // compare to point (j + 1)
          float dp2 = vec_jplus1.normSquared();
          // A foot past the next point makes that point the next segment's start, where it is
          // checked. The flag makes sure the final point is checked after the loop.
          if ( dp >= dp2 )
          {
            // let list loop to next point
            noNextPoint = true;
          }
          else
          {
            // interpolate between two points on line segment and get distance from that point
            Point2 inPoint = new Point2( p, vec_jplus1, dp / dp2 );
            // Example: segment (0, 0) to (4, 0) and this point at (1, 3) give dp = 4, dp2 = 16, a
            // foot at (1, 0) and squared distance 9.
            float tempDistSq = squaredDistanceFrom( inPoint );
            if ( tempDistSq < sqDist )
            {
              sqDist = tempDistSq;
            }
            noNextPoint = false;
          }
        }
      }
    }

    // check distance to last point
    if ( noNextPoint )
    {
      // get distance
      Point2 p = (Point2)polyline.get(list_size-1);
      // This runs only when the last non-zero segment ended with its foot past the end, or when
      // every segment had zero length.
      float tempDistSq = squaredDistanceFrom( p );
      if ( tempDistSq < sqDist )
      {
        // save values
        sqDist = tempDistSq;
      }
    }

    return (float)Math.sqrt( sqDist );
  }

  // -----------------------------------------------------------------------
  // DistanceFrom() - returns packet containing unsigned distance from point
  // to an array of points, including index and new point of closest point
  // -----------------------------------------------------------------------
  public ClosestPoint2 distanceFrom( int list_size, Point2[] list )
  {
    // result
    ClosestPoint2 result;

    // check for trivial case
    if ( list_size < 2 )
    {
      // Only the first list_size entries are read. Below two, the result is index 0, distance 0
      // and list[0]; an empty array throws.
      result = new ClosestPoint2( 0, 0.0f, list[0] );
      return result;
    }

    // run through list and find closest point
    boolean noNextPoint = true;
    Vector2 vec0p = new Vector2();
    Vector2 vec_jplus1 = new Vector2();
    float sqDist = 2147483647.0f; // max int value
    result = new ClosestPoint2();
    // This is the same walk as the List version, but it also records which entry or foot point was
    // nearest.
    for ( int j = 0; j < list_size - 1; j++ )
    {
      // source point
      Point2 p = list[j];

      // get vector j,j+1
      vec_jplus1.set( p, list[j+1] );

      // consider only non zero vectors
      if ( vec_jplus1.x != 0.0f || vec_jplus1.y != 0.0f )
      {
        // get vector 0,p
        vec0p.set( p, this );

        // if dot(vec_jplus1,vec0p) <= 0 (line of jplus1 vec extended past source point
        // and point is to the left of source point), compare to point p
        float dp = vec_jplus1.dot( vec0p );
        if ( dp <= 0.0f )
        {
          // unscaled distance
          float tempDistSq = vec0p.normSquared();
          if ( tempDistSq < sqDist )
          {
            // remember our closest point
            result.index = j;
            result.point = p;
            sqDist = tempDistSq;
          }
          noNextPoint = false;
        }
        else
        {
          // if line of jplus1 vec is further forward than next segment point on line
          // compare to point j+1 and let list continue to that source point
          float dp2 = vec_jplus1.normSquared();
          if ( dp >= dp2 )
          {
            // let list loop to next point
            noNextPoint = true;
          }
          else
          {
            // interpolate point on line segment and get distance
            Point2 inPoint = new Point2( p, vec_jplus1, dp / dp2 );
            float tempDistSq = squaredDistanceFrom( inPoint );
            if ( tempDistSq < sqDist )
            {
              // For a foot inside a segment, the index is the segment start j and the point is a
              // new object. For a vertex hit, the point is the list entry itself.
              result.index = j;
              result.point = inPoint;
              sqDist = tempDistSq;
            }
            noNextPoint = false;
          }
        }
      }
    }

    // check distance to last point
    if ( noNextPoint )
    {
      // get distance
      Point2 p = list[list_size-1];
      float tempDistSq = squaredDistanceFrom( p );
      if ( tempDistSq < sqDist )
      {
        // save values
        sqDist = tempDistSq;
        // The index is the last entry only when that final point is the nearest.
        result.index = list_size-1;
        result.point= p;
      }
    }

    // finish result
    result.distance = (float)Math.sqrt( sqDist );
    return result;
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

    if ( obj == null )
    {
      return false;
    }

    if (getClass() != obj.getClass())
    {
      return false;
    }

    final Point2 other = (Point2) obj;
    // The bit comparison makes NaN equal to NaN and keeps 0.0f apart from -0.0f, matching
    // hashCode.
    if ( Float.floatToIntBits(x) != Float.floatToIntBits(other.x) )
    {
      return false;
    }

    if ( Float.floatToIntBits(y) != Float.floatToIntBits(other.y) )
    {
      return false;
    }
    return true;
  }

  // ------------------------------------------------------------------------
  // hashCode
  // ------------------------------------------------------------------------
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // hashCode uses the same bits as equals, so equal points always hash alike.
    result = prime * result + Float.floatToIntBits(x);
    result = prime * result + Float.floatToIntBits(y);
    return result;
  }

  // ------------------------------------------------------------------------
  // Returns true when point is inside polygon list, false otherwise
  //
  //  - based on the crossing-number point in polygon test
  // ------------------------------------------------------------------------
  public boolean inPolygon( List list )
  {
    // first point setup code
    boolean inside = false;
    // Starting from the last vertex closes the polygon, so the first point need not be repeated.
    // An empty list throws.
    Point2 pi = (Point2) list.get( list.size()-1 );
    Point2 pj;
    // Vertices at or above the test y count as above. This half-open rule keeps a vertex lying
    // exactly on the test line from being counted twice.
    boolean yi = pi.y >= y;
    boolean yj;

    // loop through polygon list
    for (Iterator iter = list.iterator(); iter.hasNext();)
    {
      // get next point j
      pj = (Point2)iter.next();

      // calculate yj, we are assuming anything greater than or equal to
      // test point y is true and anything less is false
      yj = pj.y >= y;

      // this is the algorithm
      if ( (yi != yj) &&
         (((pj.y - y) * (pi.x - pj.x) >= (pi.y - pj.y) * (pj.x - x)) == yj))
      {
          // The condition compares the edge's crossing x with this x, multiplied through by (pi.y
          // - pj.y) instead of divided. Comparing with yj flips the test for edges running the
          // other way, so only crossings to the right of this point toggle inside.
          inside = !inside;
      }

      // get ready for next iteration
      pi = pj;
      yi = yj;
    }

    return inside;
  }

  // ------------------------------------------------------------------------
  // isLeft: Returns >0 for P2 left of the line through P0 and P1
  //    =0 for P2  on the line
  //    <0 for P2  right of the line
  // ------------------------------------------------------------------------
  public float isLeft( Point2 P0, Point2 P1 )
  {
    // The result is twice the signed area of triangle P0, P1, this. P0 (0, 0), P1 (1, 0) and this
    // point at (0, 1) give 1, which is left of the line.
    return ( (P1.x - P0.x) * (this.y - P0.y) - (this.x - P0.x) * (P1.y - P0.y) );
  }

  // ----------------------------------------------------------------------------------------------
  // midPoint - returns midpoint between this point and the input point
  // ----------------------------------------------------------------------------------------------
  public Point2 midPoint( Point2 p )
  {
    return new Point2( 0.5f * ( x + p.x ), 0.5f * ( y + p.y ) );
  }

  // ------------------------------------------------------------------------
  // offset, offset this point by input vector
  // ------------------------------------------------------------------------
  public void offset( Vector2 v )
  {
    x += v.x;
    y += v.y;
  }

  // ------------------------------------------------------------------------
  // offset, offset this point by input vector
  // ------------------------------------------------------------------------
  public void offset( Vector2 v, float scale )
  {
    x += v.x * scale;
    y += v.y * scale;
  }

  // ------------------------------------------------------------------------
  // offset, offset this point by input vector
  // ------------------------------------------------------------------------
  public void offset( Vector3 v, float scale )
  {
    // The z of v is ignored.
    x += v.x * scale;
    y += v.y * scale;
  }

  // ------------------------------------------------------------------------
  // set point to input values
  // ------------------------------------------------------------------------
  public void set( float x, float y )
  {
    this.x = x;
    this.y = y;
  }

  // ------------------------------------------------------------------------
  // set
  // ------------------------------------------------------------------------
  public void set( Point2 p, Vector2 v, float scale )
  {
    // p may be this point itself; each coordinate reads only its own old value.
    x = p.x + v.x * scale;
    y = p.y + v.y * scale;
  }

  // ------------------------------------------------------------------------
  // squaredDistanceFrom
  // ------------------------------------------------------------------------
  public float squaredDistanceFrom( float value0, float value1 )
  {
    return sqr(value0 - x) + sqr(value1 - y);
  }

  // ------------------------------------------------------------------------
  // squaredDistanceFrom
  // ------------------------------------------------------------------------
  public float squaredDistanceFrom( Point2 p )
  {
    return sqr( p.x - x ) + sqr( p.y - y );
  }

  // ------------------------------------------------------------------------
  // toString
  // ------------------------------------------------------------------------
  @Override
  public String toString()
  {
    return "Point2(x:" + x + ", y:" + y + ")";
  }
}
