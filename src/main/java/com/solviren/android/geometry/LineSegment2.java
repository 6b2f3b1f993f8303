/*
 * Plain pair of end points with no methods; since it holds references, moving either Point2 after
 * construction also moves the segment.
 */
package com.solviren.android.geometry;

// ----------------------------------------------------------------------------------------------
// LineSegment2 Class
//
// 2D line segment from A to B; the points are kept, not copied
// ----------------------------------------------------------------------------------------------
public class LineSegment2
{
  // data
  public Point2 A;
  public Point2 B;

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  public LineSegment2( Point2 a, Point2 b )
  {
    A = a;
    B = b;
  }
}
