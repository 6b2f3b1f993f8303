package com.solviren.android.geometry;

import android.util.FloatMath;

import java.util.ArrayList;

public class Circle {
	public Point2 center; 
	public float radius; 

	public Circle(){
		center = new Point2(0,0);  
		radius = 1.0f;
	}

	public Circle(Circle circle){
		center = new Point2(circle.center); 
		radius = circle.radius; 
	}

	public Circle(Point2 p, float r){
		center = new Point2(p); 
		radius = r;
	}

	/**
	 * Approximates the minimum bounding circle
	 */
	public Circle(ArrayList<Point2> points){
		/* Find most distant points */
		Point2 p1 = points.get(0); /* Point with min x*/
		// An empty list throws. All four extremes start from the first point.
		Point2 p2 = points.get(0); /* Point with max x*/
		Point2 p3 = points.get(0);  /* Point with min y*/
		Point2 p4 = points.get(0); /* Point with max y*/

		for(Point2 point: points){			
			if (point.x < p1.x)
				p1 = point;
			else if (point.x > p2.x)
				p2 = point;

			if (point.y < p3.y)
				p3 = point;
			else if (point.y > p4.y)
				p4 = point;
		}

		/* Use the axis whose extreme points are farthest apart */
		Vector2 vectorX = new Vector2(p1, p2);
		Vector2 vectorY = new Vector2(p3, p4);
		float deltaX = vectorX.norm();
		float deltaY = vectorY.norm();
		if (deltaX >= deltaY){
			center = p1.midPoint(p2);
			radius = 0.5f*deltaX;
		} else {
			center = p3.midPoint(p4); 
			radius = 0.5f*deltaY;
		}

		/* Now check for outliers */
		float r2 = radius*radius;
		Vector2 m = new Vector2();
		for(Point2 point: points){
			m.set(center, point);
			float m2 = m.normSquared(); 

			if (m2 > r2){
				float m1 = FloatMath.sqrt(m2);
				// Example: radius 1 and a point at distance 3 give a new radius of 2.
				float deltaRadius = 0.5f * (m1 + radius); 
				radius = deltaRadius;
				r2 = radius*radius;

				// Shifts the center along m by the factor (m1 - newRadius)/m1. In the example that
				// is 1/3 of the way toward the point.
				center.set(center, m, (m1 - deltaRadius)/m1);
			}
		}
	}

	private float sqr(float value){
		return value * value;
	}

	/**
	 * @return True if circle and AABB overlap. False if they are disjoint
	 */
	boolean intersect(AABB2 aabb2)
	{
		Point2 minPt = aabb2.getMinPt();
		Point2 maxPt = aabb2.getMaxPt();

		float distSquared = 0;

		float deltaX = center.x - minPt.x;
		if (deltaX < 0.0f)
		{
			if (deltaX < -radius)
				return false;

			distSquared += sqr(deltaX);
		}
		else
		{
			deltaX = center.x - maxPt.x;
			if (deltaX > 0)
			{
				if (deltaX > radius)
					return false;

				distSquared += sqr(deltaX);
			}         
		}

		float deltaY = center.y - minPt.y;
		if (deltaY < 0)
		{
			if (deltaY < -radius)
				return false;

			distSquared += sqr(deltaY);
		}
		else
		{
			deltaY = center.y - maxPt.y;
			if (deltaY > 0)
			{
				if (deltaY > radius)
					return false;

				distSquared += sqr(deltaY);
			}
		}        

		if (distSquared > sqr(radius))
			return false;
		else 
			return true;
	}

	/**
	 * Compares squared values to avoid a square root. Circles that only touch count as
	 * intersecting.
	 */
	public boolean intersect(Circle circle){
		Vector2 vector = new Vector2(center, circle.center);
		float d = vector.normSquared();
		float radii = radius + circle.radius;
		float radii2 = radii * radii;
		return d <= radii2;
	} 

	public Circle merge(Circle circle){
		Circle result;

		Vector2 m = new Vector2(center, circle.center);  // difference vector between centers
		float m2 = m.normSquared(); // squared distance between centers
		float deltaR = circle.radius - radius; 

		// When the radius difference is at least the center distance, one circle contains the
		// other. Example: radii 1 and 5 with centers 3 apart give 16 >= 9, so the result is a copy
		// of the larger circle.
		if (deltaR*deltaR >= m2) {
			/*
			 * Circle with larger radius completely overlaps with other, 
			 * and so is the bounding circle of the two.
			 */
			if (deltaR >= 0) 
				result = new Circle(circle); 
			else
				result = new Circle(this); 
		}
		else
		{
			/*
			 * Build a new bounding circle enclosing the two circles.
			 */   
			float m1 = FloatMath.sqrt(m2);
			// Example: radii 1 and 1 with centers 4 apart give radius 3 and a center at factor
			// 4/8, i.e. the midpoint.
			Point2 newCenter = new Point2(center, m, (deltaR + m1) / (2 * m1));
			result = new Circle(newCenter, 0.5f * (m1 + circle.radius + radius));
		}

		return result;
	} 
}
