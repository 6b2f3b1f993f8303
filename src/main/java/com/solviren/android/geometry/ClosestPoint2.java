/*
 * Mutable holder that does no computation: it is filled either field by field after the default
 * constructor or all at once, and it keeps the given point reference rather than a copy.
 */
package com.solviren.android.geometry;

// ----------------------------------------------------------------------------------------------
// ClosestPoint2 Class
//
// Result of Point2.distanceFrom( int, Point2[] ): the index of the segment start (or vertex)
// nearest to the point, the distance to it and the nearest point itself
// ----------------------------------------------------------------------------------------------
public class ClosestPoint2
{
  // data
  public int index;
  /**
   * Distance in the same units as the coordinates of the points searched.
   */
  public float distance;
  public Point2 point;

  // ------------------------------------------------------------------------
  // Default constructor
  // ------------------------------------------------------------------------
  public ClosestPoint2()
  {
  }

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  public ClosestPoint2( int i, float d, Point2 p )
  {
    // Assigns directly, so later changes to the caller's Point2 show through this result.
    index = i;
    distance = d;
    point = p;
  }
}
