package com.solviren.android.geometry;

import android.util.FloatMath;

import java.util.ArrayList;

/**
 * a is the larger semi-axis and b the smaller. c and s are the cosine and sine of the rotation.
 * k1..k3 are the coefficients of k1*x^2 + k2*x*y + k3*y^2 = 1 about center. bb is used for early
 * rejection.
 */
public class Ellipse {	
	private float c,s,a,b,k1,k2,k3;
	
	private AABB2 bb = null;
	private Point2 center;
	
	public Ellipse(){
		center = new Point2(0.0f, 0.0f);
	}
		
	/**
	 * Constructor for a "vertically / horizontally" aligned ellipse, 
	 * ie no rotation. For non rotated ellipses the math is much easier.
	 * @param center Center of ellipse
	 * @param deltaX half extent along x
	 * @param deltaY half extent along y
	 */
	public Ellipse(Point2 center, float deltaX, float deltaY){
		this.center = new Point2(center.x, center.y);
		
		Point2 p = new Point2(center.x - deltaX, center.y - deltaY);
		Point2 q = new Point2(center.x + deltaX, center.y + deltaY);
		
		bb = new AABB2(p, q);
		c = 1; 
		s = 0;
		
		if (deltaX >= deltaY){
			a = deltaX;
			b = deltaY;
		} else {
			a = deltaY;
			b = deltaX;
		}
		k1 = sqr(1.0f/deltaX);
		k2 = 0;
		k3 = sqr(1.0f/deltaY);
	}
 
		
	/**
	 * Rotated ellipse constructor.
	 * @param ptVertex1 First ellipse end point
	 * @param ptVertex2 Second ellipse end point
	 * @param rotation rotation in degrees
	 */
	public Ellipse(Point2 ptVertex1, Point2 ptVertex2, float rotation){
		// Provisional box, replaced below by the tight box of the rotated ellipse.
		bb = new AABB2(ptVertex1, ptVertex2);
				
		center = new Point2();
		center.x = 0.5f * (ptVertex1.x + ptVertex2.x);
		center.y = 0.5f * (ptVertex1.y + ptVertex2.y);	
			
		float deltaX = Math.abs(ptVertex2.x - ptVertex1.x) * 0.5f; 
		float deltaY = Math.abs(ptVertex2.y - ptVertex1.y) * 0.5f;
		
		if (deltaX >= deltaY){
			a = deltaX;
			b = deltaY;
		} else {
			a = deltaY;
			b = deltaX;
		}
		
		rotation = (float) Math.toRadians(rotation);
		c =(float)Math.cos(rotation); 
		s =(float)Math.sin(rotation);
		
		float t;
		// Parameter where dx/dt = 0, i.e. the leftmost and rightmost points. Adding PI gives the
		// opposite extreme.
		t = (float)Math.atan(-b*(float)Math.tan(rotation)/a);
		
		ArrayList<Point2> extremes = new ArrayList<Point2>();
		extremes.add(solve(t));
		extremes.add(solve(t+(float)Math.PI));
		
		// Parameter where dy/dt = 0, i.e. the top and bottom points.
		t = (float)Math.atan(b/((float)Math.tan(rotation)*a));
		extremes.add(solve(t));
		extremes.add(solve(t+(float)Math.PI));
	
		bb.create(extremes);
		
		// With rotation 0 (c = 1, s = 0) these reduce to k1 = 1/a^2, k2 = 0, k3 = 1/b^2.
		k1 = sqr(c/a) + sqr(s/b);
		k2 = 2*s*c*(1/sqr(a) - 1/sqr(b));
		k3 = sqr(s/a) + sqr(c/b); 	
	}

	/* Evaluates the ellipse equation at a point: <= 0 means inside or on the ellipse */
	private float solve(float cx, float cy){
		// The solution
		float x = cx - center.x, y = cy - center.y;
		return k1 * sqr(x) + k2 * x * y + k3 * sqr(y) - 1;
	}
	
	/**
	 * Point at parameter t on the ellipse: (a*cos t, b*sin t) rotated by the rotation and offset
	 * by center.
	 */
	private Point2 solve(float t){
		float ct = (float)Math.cos(t);
		float st = (float)Math.sin(t);
		
		float x = center.x + a*ct*c - b*st*s;
		float y = center.y + b*st*c + a*ct*s;
		return new Point2(x,y);
	}
	
	private float sqr(float arg){
		return arg*arg;
	}
	
	public boolean contains(Point2 point){
		boolean status;
		float result = solve(point.x, point.y);
		if (result <= 0){
			status = true;
		} else {
			status = false;
		}	
		return status;
	}
	
	public AABB2 getBoundingBox(){
		return bb;
	}
		
	/*
	 * Intersects the segment with the ellipse. Returns the number of
	 * intersection points, which are written to pt1 and pt2.
	 */
	public int intersect(LineSegment2 seg, Point2 pt1, Point2 pt2){	
		if (pt1 == null)
			pt1 = new Point2();
		
		if (pt2 == null)
			pt2 = new Point2();
		
		float cx = center.x;
		float cy = center.y;
		float px1 = seg.A.x;
		float py1 = seg.A.y;
		float px2 = seg.B.x;
		float py2 = seg.B.y;
		
		float dpx = px2 - px1;
		float dpy = py2 - py1;
		
		// Substituting A + s*(B - A) into the ellipse equation gives f2*s^2 + f1*s + f0 = 0. Only
		// roots with s in [0, 1] lie on the segment.
		float f0 = k1 * sqr(px1 - cx) + k2 * (px1 - cx) * (py1 - cy) + k3 * sqr(py1 - cy) - 1;
		float f1 = 2 * k1 * dpx * (px1 - cx) + k2 * dpx * (py1 - cy) + (px1 - cx) * k2 * dpy + (py1 - cy) * 2 * k3 * dpy;
		float f2 = k1 * sqr(dpx) + k2 * dpx * dpy + k3 * sqr(dpy); 
		
		float s0, s1, root;
		int intersections = 0;
		float discriminant = sqr(f1) - 4 * f0 * f2;
		if (discriminant < 0){
			/* No intersection */
		}  else if (discriminant == 0){
			/* Line is tangent to ellipse */
			float s = -f1/(2*f2);
			if (s >= 0 && s <= 1){
				pt1.x = px1 + dpx * s;
				pt1.y = py1 + dpy * s; 
				intersections++;
			}
		} else {
			root = FloatMath.sqrt(discriminant);
			
			// The first root inside [0, 1] is written to pt1. pt2 is written only when both roots
			// lie on the segment.
			s0 = (-f1 - root)/(2 * f2);
			if (s0 >= 0 && s0 <= 1){
				pt1.x = px1 + dpx * s0;
				pt1.y = py1 + dpy * s0;
				intersections++;
			} 
			s1 = (-f1 + root)/(2 * f2);
			if (s1 >= 0 && s1 <= 1){
				if (intersections == 0){
					pt1.x = px1 + dpx * s1;
					pt1.y = py1 + dpy * s1;
					intersections++;
				} else {
					pt2.x = px1 + dpx * s1;
					pt2.y = py1 + dpy * s1;
					intersections++;
				}
			}
		}	
		
		return intersections;
	}
		
	public IntersectType intersect(AABB2 aabb){
		IntersectType result;

		// Cheap rejection against the ellipse's bounding box before any per-corner tests.
		boolean intersect = aabb.intersect(bb);

		if (!intersect){
			result = IntersectType.OUTSIDE;
		} else {
			boolean [] contains = new boolean[4];
			// Corners: p0 is min-x/max-y, p1 is max-x/max-y, p2 is min-x/min-y, p3 is max-x/min-y.
			Point2 p0 = new Point2(aabb.getMinPt().x, aabb.getMaxPt().y);
			Point2 p1 = new Point2(aabb.getMaxPt().x, aabb.getMaxPt().y);
			Point2 p2 = new Point2(aabb.getMinPt().x, aabb.getMinPt().y);
			Point2 p3 = new Point2(aabb.getMaxPt().x, aabb.getMinPt().y);
				
			contains[0] = contains(p0);
			contains[1] = contains(p1);
			contains[2] = contains(p2);
			contains[3] = contains(p3);	
							
			byte encoding = 0; 
			for(int i = 0; i < 4; i++){
				// Bit i is set when corner i is inside or on the ellipse, so 0x0F means all four
				// corners are inside.
				encoding |=  contains[i] == true  ? 1 << i : 0;
			}
			
			if (encoding == 0x0F){
				/* AABB contained completely within Ellipse */
				result = IntersectType.CONTAINS;
			} else if (encoding > 0){
				/* At least one point overlapping*/
				result = IntersectType.INTERSECT;
			} else {
				/* 
				 * 4 corners of AABB outside range of Ellipse: Either
				 * 1. there is no overlap -OR-
				 * 2. 1 or More sides of AABB slice through ellipse -OR-
				 * 3. AABB may be completely within the bounds of ellipse. 
				 */
				int intersections;
				Point2 pt1 = new Point2();
				Point2 pt2 = new Point2();
				
				LineSegment2 segment = new LineSegment2(p2, p3);
				intersections = intersect(segment, pt1, pt2);
				if (intersections > 0){
					result = IntersectType.INTERSECT;
				} else {
					// Top
					segment = new LineSegment2(p0, p1);
					intersections = intersect(segment, pt1, pt2);
					if (intersections > 0){
						result = IntersectType.INTERSECT;
					} else {
						// Left side
						segment = new LineSegment2(p2, p0);
						intersections = intersect(segment, pt1, pt2);
						if (intersections > 0){
							result = IntersectType.INTERSECT;
						} else {
							//Right
							segment = new LineSegment2(p3, p1);
							intersections = intersect(segment, pt1, pt2);
							if (intersections > 0){
								result = IntersectType.INTERSECT;
							} else {
								// With no corner inside and no edge crossing, the ellipse is
								// either wholly inside the box or disjoint from it, and its center
								// decides which.
								if (aabb.contains(center)){
									result = IntersectType.WITHIN;
								} else {
									result = IntersectType.OUTSIDE;
								}
							}
						}
					}
				} 
			}
		}
		return result;
	}
}
