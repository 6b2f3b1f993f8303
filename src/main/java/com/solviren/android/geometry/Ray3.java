package com.solviren.android.geometry;

import java.util.ArrayList;
import java.util.Iterator;

//----------------------------------------------------------------------------------------------
// Ray3 class
//
// 3D origin plus direction, used by shapes for running intersection tests.
//
// Collaborator Classes:
//  Point3, Vector3
//----------------------------------------------------------------------------------------------
public class Ray3
{
  // data
  public Point3 o; // point in space
  /**
   * The constructors normalize d. The t values below are distances only while d stays unit length.
   */
  public Vector3 d; // direction where we're pointed

  // define an epsilon for small numbers
  private static final float EPSILON = 1.0e-5f;

  // ------------------------------------------------------------------------
  // Default constructor
  // ------------------------------------------------------------------------
  public Ray3()
  {
    // The default ray starts at the origin and points along +x. refract() also returns such a ray
    // on total internal reflection.
    o = new Point3( 0.0f, 0.0f, 0.0f );
    d = new Vector3( 1.0f, 0.0f, 0.0f );
  }

  // -----------------------------------------------------------------
  // Constructor based on two points in space
  // -----------------------------------------------------------------
  public Ray3( Point3 p0, Point3 p1 )
  {
    o = new Point3( p0 );
    d = new Vector3( p0, p1 );
    d.normalize();
  }

  // -----------------------------------------------------------------
  // Constructor based by point in space and direction vector
  // -----------------------------------------------------------------
  public Ray3( Point3 pt, Vector3 v )
  {
    o = new Point3( pt );
    d = new Vector3( v );
    d.normalize();
  }

  // -----------------------------------------------------------------
  // local utility method to square
  // -----------------------------------------------------------------
  private float sqr( float value )
  {
    return value * value;
  }

  // -----------------------------------------------------------------
  // return true if object collides with sphere, false if otherwise
  // -----------------------------------------------------------------
  public boolean doesIntersect( Sphere s )
  {
    // vector from ray origin to sphere origin
    Vector3 m = new Vector3( o, s.center );
    // c is at or below zero when the origin is inside or on the sphere, which counts as a hit
    // whatever the direction.
    float c = m.dot( m ) - sqr( s.radius );

    // origin on inside of sphere
    if ( c <= 0.0f )
    {
      return true;
    }

    // heading away from object?
    float b = d.dot( m );
    if ( b <= 0.0f )
    {
      return false;
    }

    // b * b below c indicates ray missed sphere
    if ( !( b * b >= c ) )
    {
      return false;
    }

    // now a solid hit.
    return true;
  }

  // -----------------------------------------------------------------------
  // intersect - return distance from world position origin to box along
  // ray from this object, zero if there is no intersection
  // -----------------------------------------------------------------------
  public float intersect( AABB3 box )
  {
    // basically the slab method

    // set minimum and maximum distance to edge of slab
    float tMin = -1.0e6f;
    // These starting bounds limit the search, so a box entered only past 1e6 units is reported as
    // a miss. The result is the entry distance, or the exit distance when the origin is already
    // inside the box, and 0 for a miss.
    float tMax = 1.0e6f;

    Point3 minPt = box.getMinPt();
    Point3 maxPt = box.getMaxPt();
    float t1, t2;

    // Intersect slab along ray in X dimension
    if ( d.x == 0.0f )
    {
      // A ray parallel to this slab never crosses its planes, so it can hit only if the origin
      // already lies between them. This branch also avoids dividing by zero.
      if ( o.x < minPt.x || maxPt.x < o.x )
      {
        return 0.0f; // disjoint
      }
    }
    else
    {
      // calculate parametric distance to min and max edge of slab
      t1 = ( minPt.x - o.x ) / d.x;
      // Example: origin x = 0, d.x = 1 and a slab from 2 to 5 give t1 = 2 and t2 = 5.
      t2 = ( maxPt.x - o.x ) / d.x;

      // if parametric distance 2 is less than parametric distance 1,
      // switch them so t1 is closer.
      if ( t1 > t2 )
      {
        float td = t1;
        t1 = t2;
        t2 = td;
      }

      // if distance one is greater than current Tmin, then make it the new Tmin
      if ( t1 > tMin )
      {
        tMin = t1;
      }

      // if distance two is less than current Tmax, then make it the new Tmax
      if ( t2 < tMax )
      {
        // tMin and tMax only ever narrow, so after all three slabs they bound the part of the ray
        // inside the box.
        tMax = t2;
      }

      // if Tmin is ever greater than Tmax, that means the minimum value
      // is outside the max value, which means no intersection.
      if ( tMin > tMax )
      {
        return 0.0f; // a miss
      }

      // if Tmax ever gets below zero, it means the box is behind the plane
      if ( tMax < 0.0f )
      {
        // Checking here stops early once the whole box lies behind the origin.
        return 0.0f; // a miss
      }
    }

    // Intersect slab along ray in y dimension

    if ( d.y == 0.0f )
    {
      if ( o.y < minPt.y || maxPt.y < o.y )
      {
        return 0.0f; // disjoint
      }
    }
    else
    {
      // calculate parametric distance to min and max edge of slab
      t1 = ( minPt.y - o.y ) / d.y;
      t2 = ( maxPt.y - o.y ) / d.y;

      // if parametric distance 2 is less than parametric distance 1,
      // switch them so t1 is closer.
      if ( t1 > t2 )
      {
        float td = t1;
        t1 = t2;
        t2 = td;
      }

      // if distance one is greater than current Tmin, then make it the new Tmin
      if ( t1 > tMin )
      {
        tMin = t1;
      }

      // if distance two is less than current Tmax, then make it the new Tmax
      if ( t2 < tMax )
      {
        tMax = t2;
      }

      // if Tmin ever gets above Tmax, that means the minimum value
      // is outside the max value, which means no intersection.
      if ( tMin > tMax )
      {
        return 0.0f; // a miss
      }

      // if Tmax ever gets below zero, it means the box is behind the plane
      if ( tMax < 0.0f )
      {
        return 0.0f; // a miss
      }
    }

    // Intersect slab along ray in z dimension
    if ( d.z == 0.0f )
    {
      if ( o.z < minPt.z || maxPt.z < o.z )
      {
        return 0.0f; // disjoint
      }
    }
    else
    {
      // calculate parametric distance to min and max edge of slab
      t1 = ( minPt.z - o.z ) / d.z;
      t2 = ( maxPt.z - o.z ) / d.z;

      // if parametric distance 2 is less than parametric distance 1,
      // switch them so t1 is closer.
      if ( t1 > t2 )
      {
        float td = t1;
        t1 = t2;
        t2 = td;
      }

      // if distance one is greater than current Tmin, then make it the new Tmin
      if ( t1 > tMin )
      {
        tMin = t1;
      }

      // if distance two is less than current Tmax, then make it the new Tmax
      if ( t2 < tMax )
      {
        tMax = t2;
      }

      // if Tmin is ever greater than Tmax, that means the minimum value
      // is outside the max value, which means no intersection.
      if ( tMin > tMax )
      {
        return 0.0f; // a miss
      }

      // if Tmax ever gets below 0, it means the box is behind the ray
      if ( tMax < 0.0f )
      {
        return 0.0f; // a miss
      }
    }

    // with this code, at this point you know that there's an intersection.
    // the Tmin is how far from rayOrigin to the intersection along
    // the direction vector.  Tmax is how far from rayOrigin to the other side
    // of the box.

    // return distance to min intersection
    return tMin > 0.0f ? tMin : tMax;
  }

  // -----------------------------------------------------------------------
  // Intersect() - returns non zero parametric value of intersect point if
  // ray intersects object, zero if not
  // -----------------------------------------------------------------------
  public float intersect( Plane p )
  {
    // vd is the dot product of the normal and the direction; near zero means the ray runs parallel
    // to the plane.
    float vd = p.a * d.x + p.b * d.y + p.c * d.z;

    // return value for ray doesn't ever intersect
    if ( Math.abs( vd ) < EPSILON )
    {
      // 0 is also the answer when the origin lies on the plane.
      return 0.0f;
    }

    // return one time t value
    float vo = p.a * o.x + p.b * o.y + p.c * o.z + p.d;
    // Example: plane z = 5 as (0, 0, 1, -5), origin at 0 and d = (0, 0, 1) give vo = -5, vd = 1
    // and t = 5. A negative t means the plane is behind the origin.
    return -vo / vd;
  }

  // -----------------------------------------------------------------------
  // Intersect() - returns parametric distance to the given triangle if this
  // ray intersects it, zero otherwise
  // Uses the Moller / Trumbore intersection calculation
  // -----------------------------------------------------------------------
  public float intersect( Point3 v0, Point3 v1, Point3 v2, float u, float v )
  {
    // get triangle edges and temporary vectors
    Vector3 edge0 = new Vector3( v0, v1 );
    // This solves o + t * d = v0 + u1 * edge0 + vBary * edge1 directly, without building a plane.
    // A triangle behind the origin yields a negative t, not 0.
    Vector3 edge1 = new Vector3( v0, v2 );
    Vector3 tvec = d.cross( edge1 );
    // divisor is the triple product of d, edge0 and edge1; near zero means the ray is parallel to
    // the triangle.
    float divisor = edge0.dot( tvec );

    // if triangle divisor value is near zero, ray is parallel to plane
    // of triangle
    if ( divisor > -EPSILON && divisor < EPSILON )
    {
      return 0.0f;
    }

    // solve for u and experiment to see if its in range
    float idivisor = 1.0f / divisor;
    Vector3 pvec = new Vector3( v0, o );
    float u1 = pvec.dot( tvec ) * idivisor;
    // u1 and vBary are barycentric weights. The hit is inside only if both are at least 0 and
    // their sum is at most 1.
    if ( u1 < 0.0f || u1 > 1.0f )
    {
      return 0.0f;
    }

    // solve for v and experiment to see if its in range
    Vector3 qvec = pvec.cross( edge0 );
    float vBary = d.dot( qvec ) * idivisor;
    if ( vBary < 0.0f || u1 + vBary > 1.0f )
    {
      return 0.0f;
    }

    // if you made it this far, there is an intersect!
    // So, compute and return t
    return edge1.dot( qvec ) * idivisor;
  }

  // -----------------------------------------------------------------------
  // Intersect() - returns parametric distance to the given polygon if this
  // ray intersects it, zero otherwise
  // -----------------------------------------------------------------------
  public float intersect( Point3 p0, Point3 p1, Point3 p2, Vector3 polygonNormal )
  {
    // calculate parametric distance from ray origin to polygon.
    Plane pl = new Plane( p0, polygonNormal );
    // Only a plane hit strictly in front of the origin goes on to the inside test.
    float paramDist = intersect( pl );
    if ( paramDist <= 0.0f )
    {
      // no intersect if behind or plane
      return 0.0f;
    }

    // calculate intersect point on poly plane
    Point3 intersectPt = new Point3( o, d, paramDist );

    // create polygon
    ArrayList poly = new ArrayList();
    // Dropping the coordinate where the normal is largest projects onto the axis plane the polygon
    // faces most, so its outline does not collapse to a line. Ties go to x, then y.
    poly.add( p0 );
    poly.add( p1 );
    poly.add( p2 );

    // determine if ray passes through polygon
    // look for largest absolute component of normal
    if ( Math.abs( polygonNormal.x ) >= Math.abs( polygonNormal.y ) && Math.abs( polygonNormal.x ) >= Math.abs( polygonNormal.z ) )
    {
      // x largest, look at y and z components instead
      if ( !pointInPolygonYZ( intersectPt, poly ) )
      {
        return 0.0f;
      }
    }
    else if ( Math.abs( polygonNormal.y ) >= Math.abs( polygonNormal.x ) && Math.abs( polygonNormal.y ) >= Math.abs( polygonNormal.z ) )
    {
      // y largest, look at x and z components instead
      if ( !pointInPolygonXZ( intersectPt, poly ) )
      {
        return 0.0f;
      }
    }
    else
    {
      // z largest, look at x and y components instead
      if ( !pointInPolygonXY( intersectPt, poly ) )
      {
        return 0.0f;
      }
    }

    return paramDist;
  }

  // -----------------------------------------------------------------------
  // Intersect() - returns parametric distance if ray intersects sphere,
  // otherwise returns zero
  // -----------------------------------------------------------------------
  public float intersect( Sphere s )
  {
    // A geometric solution
    Vector3 l = new Vector3( o, s.center ); // origin to center
    // tca is how far along the ray the point closest to the center lies.
    float tca = d.dot( l );
    float l2 = l.normSquared();

    // if the ray's direction points away from the sphere's direction, and
    // the ray's origin is outside the sphere then we have no intersection.
    if ( ( tca < EPSILON ) && ( l2 > sqr( s.radius ) ) )
    {
      // A ray heading away with its origin outside can never reach the sphere.
      return 0.0f;
    }

    // determine intersect via pythagorean theorem
    float d2 = l2 - tca * tca;
    // d2 is the squared distance from the center to the ray's line; this holds only for a unit d.
    float r2 = sqr( s.radius );

    // if d2 is larger than sphere radius, no intersect
    if ( d2 > r2 )
    {
      return 0.0f;
    }

    // calculate distance from closest approach to surface intersection
    float thc = (float)Math.sqrt( r2 - d2 );

    // if l2 minus radius squared is positive, we are looking at an intersect outside sphere
    float t0 = l2 - r2;

    // in order to return an intersection value for inside the sphere
    // we have to add and subtract differently
    if ( t0 > EPSILON )
    {
      // From outside, the near hit is returned. Origin at 0, d = (1, 0, 0), center (5, 0, 0) and
      // radius 1 give tca = 5, thc = 1 and t = 4.
      return ( tca - thc );
    }
    else
    {
      // From inside, the exit is returned. An origin at the center with radius 2 gives tca = 0,
      // thc = 2 and t = 2.
      return ( tca + thc );
    }
  }

  // -----------------------------------------------------------------------
  // Intersect() - returns parametric distance to the given polygon if this
  // ray intersects it, zero otherwise
  // The polygon is assumed to be convex, normal is passed in for speed
  // -----------------------------------------------------------------------
  public float intersect( ArrayList poly, Vector3 polygonNormal )
  {
    // determine intersect of ray with plane containing polygon
    Plane pl = new Plane( (Point3)poly.get(0), polygonNormal );
    // poly.get(0) fixes the plane, so an empty list throws.
    float t = intersect( pl );
    if ( t <= 0.0f )
    {
      // behind or parallel to plane
      return 0.0f;
    }

    // intersect point on polygon ?
    Point3 intersectPt = new Point3( o, d, t );

    // determine if ray passes through polygon
    // look for largest absolute component of normal
    if ( Math.abs( polygonNormal.x ) >= Math.abs( polygonNormal.y ) &&
         Math.abs( polygonNormal.x ) >= Math.abs( polygonNormal.z ) )
    {
      // x largest, look at y and z components instead
      if ( !pointInPolygonYZ( intersectPt, poly ) )
      {
        return 0.0f;
      }
    }
    else if ( Math.abs( polygonNormal.y ) >= Math.abs( polygonNormal.x ) &&
              Math.abs( polygonNormal.y ) >= Math.abs( polygonNormal.z ) )
    {
      // y largest, look at x and z components instead
      if ( !pointInPolygonXZ( intersectPt, poly ) )
      {
        return 0.0f;
      }
    }
    else
    {
      // z largest, look at x and y components instead
      if ( !pointInPolygonXY( intersectPt, poly ) )
      {
        return 0.0f;
      }
    }

    return t;
  }

  // -----------------------------------------------------------------------
  // Intersect() - returns point of intersection determined by
  // parametric value
  // -----------------------------------------------------------------------
  public Point3 intersect( float t )
  {
    // The point is o + d * t; with a unit d, t is the distance from the origin.
    return new Point3( o, d, t );
  }

  // -----------------------------------------------------------------------
  // pointInPolygon()
  // Returns true if point z is inside polygon f
  // Uses the crossing-number point in polygon test
  // -----------------------------------------------------------------------
  protected boolean pointInPolygonXY( Point3 z, ArrayList f )
  {
    // test if z point is inside or outside a polygon
    // x component of point z = z.x, y component of z = z.y
    float Zx = z.x;
    float Zy = z.y;

    // for each edge, do the following:
    //  - test if edge goes from < to > z in y
    //  - test if z.x is inside the edge

    // start the test by using the last edge in the polygon, normally
    // you would assume that since the poly is closed, the first and last point
    // are the same, but in our case we are using a convex polygon and the
    // last edge is actually just a repeat of the 0th edge
    boolean c = false;

    // An empty list throws here.
    Point3 pi = (Point3)f.get( f.size()-1 ); // start with the last point
    boolean yi = pi.y >= Zy; // is edge start vertex y height above point z Y ?
    boolean yj; // is edge end vertex y height above point z Y ?
    Point3 pj; // current ending edge vertex

    // This is the same comparison as Point2.inPolygon, with Zy as the height. It compares the
    // edge's x at height Zy with Zx without dividing.
    for (Iterator iter = f.iterator(); iter.hasNext();)
    {
      // get next edge ending point
      pj = (Point3)iter.next();

      // get y values of this ending point
      yj = pj.y >= Zy;

      // Test subject point z against discontinuity region.
      if ( ( yi != yj ) && // are points j and i on opposite sides?
           ( ( ( pj.y - Zy ) * ( pi.x - pj.x ) >= ( pi.y - pj.y ) * ( pj.x - Zx ) ) == yj ) ) // is Z inside region
      {
        // yes, invert value
          c = !c;
      }

      // go to next edge
      pi = pj;
      yi = yj;
    }
    return c;
  }

  // -----------------------------------------------------------------------
  // pointInPolygonXZ()
  // Returns true if point z is inside polygon f
  // Uses the crossing-number point in polygon test
  // -----------------------------------------------------------------------
  protected boolean pointInPolygonXZ( Point3 z, ArrayList f )
  {
    // test if z point is inside or outside a polygon
    // x component of point z = z.x, z component of z = z.z
    float Zx = z.x;
    float Zz = z.z;

    // for each edge, do the following:
    //  - test if edge goes from < to > z in z
    //  - test if z.x is inside the edge

    // start the test by using the last edge in the polygon, normally
    // you would assume that since the poly is closed, the first and last point
    // are the same, but in our case we are using a convex polygon and the
    // last edge is actually just a repeat of the 0th edge
    boolean c = false;

    // This is the same test with z taking the place of y.
    Point3 pi = (Point3)f.get( f.size()-1 ); // start with the last point
    boolean zi = pi.z >= Zz; // is edge start vertex z height above point z Z ?
    boolean zj; // is edge end vertex z height above point z Z ?
    Point3 pj; // current ending edge vertex

    for (Iterator iter = f.iterator(); iter.hasNext();)
    {
      // get next edge ending point
      pj = (Point3)iter.next();

      // get z values of this ending point
      zj = pj.z >= Zz;

      // Test subject point z against discontinuity region.
      if ( ( zi != zj ) && // are points j and i on opposite sides?
           ( ( ( pj.z - Zz ) * ( pi.x - pj.x ) >= ( pi.z - pj.z ) * ( pj.x - Zx ) ) == zj ) ) // is Z inside region
      {
        // yes, invert value
          c = !c;
      }

      // go to next edge
      pi = pj;
      zi = zj;
    }
    return c;
  }

  // -----------------------------------------------------------------------
  // pointInPolygonYZ()
  // Returns true if point z is inside polygon f
  // Uses the crossing-number point in polygon test
  // -----------------------------------------------------------------------
  protected boolean pointInPolygonYZ( Point3 z, ArrayList f )
  {
    // test if z point is inside or outside a polygon
    // y component of point z = z.y, z component of z = z.z
    float Zy = z.y;
    float Zz = z.z;

    // for each edge, do the following:
    //  - test if edge goes from < to > z in z
    //  - test if z.y is inside the edge

    // start the test by using the last edge in the polygon, normally
    // you would assume that since the poly is closed, the first and last point
    // are the same, but in our case we are using a convex polygon and the
    // last edge is actually just a repeat of the 0th edge
    boolean c = false;

    // This is the same test with z as the height and y as the across coordinate.
    Point3 pi = (Point3)f.get( f.size()-1 ); // start with the last point
    boolean zi = pi.z >= Zz; // is edge start vertex z height above point z Z ?
    boolean zj; // is edge end vertex z height above point z Z ?
    Point3 pj; // current ending edge vertex

    for (Iterator iter = f.iterator(); iter.hasNext();)
    {
      // get next edge ending point
      pj = (Point3)iter.next();

      // get z values of this ending point
      zj = pj.z >= Zz;

      // Test subject point z against discontinuity region.
      if ( ( zi != zj ) && // are points j and i on opposite sides?
           ( ( ( pj.z - Zz ) * ( pi.y - pj.y ) >= ( pi.z - pj.z ) * ( pj.y - Zy ) ) == zj ) ) // is Z inside region
      {
        // yes, invert value
          c = !c;
      }

      // go to next edge
      pi = pj;
      zi = zj;
    }
    return c;
  }

  // ----------------------------------------------------------------------------------------------
  // Reflect - returns ray reflected off of object with specificied point and normal
  // ----------------------------------------------------------------------------------------------
  public Ray3 reflect( Point3 p, Vector3 n )
  {
    Vector3 newDir = new Vector3( d );
    // This computes d - 2 (d . n) n, which mirrors d only when n is unit length. For example, d
    // (0.707, -0.707, 0) and n (0, 1, 0) give (0.707, 0.707, 0).
    newDir.add( n, -2.0f * d.dot( n ) );

    // The constructor copies p and normalizes the new direction.
    return new Ray3( p, newDir );
  }

  // ----------------------------------------------------------------------------------------------
  // Refract - returns ray refracted through object with specified point, normal, such that
  //  the refraction indexes on the positive and negative sides of the surface is given by n1and n2
  // ----------------------------------------------------------------------------------------------
  public Ray3 refract( Point3 p, Vector3 n, float n1, float n2, boolean inside )
  {
    // relative index
    float r = n1 / n2;

    // dot
    float dn = d.dot( n );
    // cosr2 is the squared cosine of the refracted angle from Snell's law. Below zero means total
    // internal reflection, with no transmitted ray.
    float cosr2 = 1.0f - r * r * ( 1.0f - dn * dn );

    Ray3 ray;
    if ( cosr2 < 0.0f )
    {
      ray = new Ray3();
    }
    else
    {
      Vector3 newDir = new Vector3( d );
      newDir.scale( r );
      // This form expects n to face the incoming ray, with dn below zero. A ray d (0, 0, -1)
      // striking n (0, 0, 1) head-on passes through unchanged for any ratio.
      newDir.add( n, -( r * dn + (float)Math.sqrt( cosr2 ) ) );
      ray = new Ray3( p, newDir );
    }

    return ray;
  }

  // ----------------------------------------------------------------------------------------------
  // transform
  // ----------------------------------------------------------------------------------------------
  public Ray3 transform( Matrix4x4 matrix )
  {
    // The new Ray3 renormalizes the direction, so a scaling matrix does not leave a non-unit d.
    return new Ray3( matrix.postMultiply( o ), matrix.postMultiply( d ) );
  }

}
