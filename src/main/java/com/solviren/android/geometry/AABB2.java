/*
 * Holds a 2D axis-aligned box in one four-float array and builds it from corners, from a center
 * with half extents, or from the extremes of a point set. The box can then be grown, merged, moved
 * or rescaled about a new center, and tested against points and other boxes. Nothing reorders min
 * and max, so callers passing corners must give the smaller values first.
 */
package com.solviren.android.geometry;

import java.util.ArrayList;

public class AABB2 {
	/**
	 * Layout is [minX, minY, maxX, maxY]; AABB3 in the same package reads it directly when lifting
	 * a 2D box into 3D.
	 */
	protected float[] m_bounds = new float[4];

	public AABB2(){
		/*
		 * Start with min/max as extreme opposites, i.e. an inverted, empty box. 
		 */
		m_bounds[0] = 10000000; 
		m_bounds[1] = 10000000; 
		m_bounds[2] = -10000000;
		m_bounds[3] = -10000000; 
	}

	public AABB2(float minX, float minY, float maxX, float maxY){
		m_bounds[0] = minX;
		m_bounds[1] = minY;
		m_bounds[2] = maxX;
		m_bounds[3] = maxY;
	}

	public AABB2(AABB2 aabb){
		m_bounds[0] = aabb.m_bounds[0];
		m_bounds[1] = aabb.m_bounds[1];
		m_bounds[2] = aabb.m_bounds[2];
		m_bounds[3] = aabb.m_bounds[3];
	}

	public AABB2(Point2 center, float deltaX, float deltaY){
		m_bounds[0] = center.x - deltaX;
		m_bounds[1] = center.y - deltaY;
		m_bounds[2] = center.x + deltaX;
		m_bounds[3] = center.y + deltaY;
	}

	/**
	 * p0 must be the lower-left corner; swapped points give negative width and height, and
	 * contains then returns false.
	 */
	public AABB2(Point2 p0, Point2 p1){
		m_bounds[0] = p0.x;
		m_bounds[1] = p0.y;
		m_bounds[2] = p1.x;
		m_bounds[3] = p1.y;
	}

	public AABB2(ArrayList<Point2> pointList){
		create(pointList);
	}

	public AABB2(Point2 [] pointArray){
		create(pointArray);
	}

	public void buffer(float buffer){
		m_bounds[0] -= buffer; 
		m_bounds[1] -= buffer;
		m_bounds[2] += buffer; 
		m_bounds[3] += buffer;
	}

	/**
	 * Edges are inclusive, so a point on the boundary counts as inside.
	 */
	boolean contains(Point2 m){
		if (m.x >= m_bounds[0] && m.x <= m_bounds[2] && m.y >= m_bounds[1] && m.y <= m_bounds[3] )
			return true;

		return false;
	}

	/**
	 * Seeding min and max from the first point lets the loop use else-if, since a coordinate
	 * cannot then be both below min and above max. An empty list throws from get(0). Example:
	 * (1,5), (3,2), (-1,4) give min (-1,2) and max (3,5).
	 */
	public void create(ArrayList<Point2> pointList){
		m_bounds[0] = pointList.get(0).x;
		m_bounds[1] = pointList.get(0).y;
		m_bounds[2] = pointList.get(0).x;
		m_bounds[3] = pointList.get(0).y;

		for(Point2 point: pointList){
			if (point.x < m_bounds[0])
				m_bounds[0] = point.x;
			else if (point.x > m_bounds[2])
				m_bounds[2] = point.x;

			if (point.y < m_bounds[1])
				m_bounds[1] = point.y;
			else if (point.y > m_bounds[3])
				m_bounds[3] = point.y;
		}
	}

	public void create(Point2[] pointArray) {
		m_bounds[0] = pointArray[0].x;
		m_bounds[1] = pointArray[0].y;
		m_bounds[2] = pointArray[0].x;
		m_bounds[3] = pointArray[0].y;

		for(Point2 point: pointArray){
			if (point.x < m_bounds[0])
				m_bounds[0] = point.x;
			else if (point.x > m_bounds[2])
				m_bounds[2] = point.x;

			if (point.y < m_bounds[1])
				m_bounds[1] = point.y;
			else if (point.y > m_bounds[3])
				m_bounds[3] = point.y;
		}
	}

	public Point2 getCenter(){
		return getMinPt().midPoint(getMaxPt());
	}

	public float getHeight(){
		return m_bounds[3] - m_bounds[1];
	}

	public Point2 getMaxPt(){
		return new Point2(m_bounds[2], m_bounds[3]);	
	}

	public Point2 getMinPt(){
		return new Point2(m_bounds[0], m_bounds[1]);	
	}

	public float getWidth(){
		return m_bounds[2] - m_bounds[0];
	}

	/**
	 * Any gap on either axis returns false; boxes that only touch along an edge count as
	 * intersecting.
	 */
	public boolean intersect(AABB2 aabb){
		if (m_bounds[0] > aabb.m_bounds[2])
			return false;

		if (m_bounds[2] < aabb.m_bounds[0])
			return false;

		if (m_bounds[1] > aabb.m_bounds[3])
			return false;

		if (m_bounds[3] < aabb.m_bounds[1])
			return false;

		return true;
	}

	/**
	 * Merges input AABB into current
	 * 
	 * @param aabb AABB to merge.
	 */
	public void merge(AABB2 aabb){		
		m_bounds[0] = m_bounds[0] < aabb.m_bounds[0] ? m_bounds[0] : aabb.m_bounds[0]; 
		m_bounds[1] = m_bounds[1] < aabb.m_bounds[1] ? m_bounds[1] : aabb.m_bounds[1];
		m_bounds[2] = m_bounds[2] > aabb.m_bounds[2] ? m_bounds[2] : aabb.m_bounds[2]; 
		m_bounds[3] = m_bounds[3] > aabb.m_bounds[3] ? m_bounds[3] : aabb.m_bounds[3];
	}

	/**
	 * Moves and scales to specified point and scale. This can be used to scale about the
	 * center of the AABB or a specified location within the AABB. 
	 * @param aabbCenter center of AABB
	 * @param scale Scale factor - relative to current scale
	 */
	public void moveAndScale(Point2 aabbCenter, float scale){		
		// Half extents are read before any bound is overwritten. Example: a box 4 wide, aabbCenter
		// (10, 10) and scale 0.5 make halfWidth 2 into 1, so x spans 9 to 11.
		float halfWidth = 0.5f * getWidth();
		float halfHeight = 0.5f * getHeight();


		float newHalfWidth = halfWidth * scale;
		float newHalfHeight = halfHeight * scale;

		m_bounds[0] = aabbCenter.x - newHalfWidth;		
		m_bounds[1] = aabbCenter.y - newHalfHeight;
		m_bounds[2] = aabbCenter.x + newHalfWidth;
		m_bounds[3] = aabbCenter.y + newHalfHeight;
	}

	/**
	 * Moves to specified point keeping the same scale
	 * @param aabbCenter center of AABB
	 */
	public void moveTo(Point2 aabbCenter){		
		float halfWidth = 0.5f * getWidth();
		float halfHeight = 0.5f * getHeight();

		m_bounds[0] = aabbCenter.x - halfWidth;		
		m_bounds[1] = aabbCenter.y - halfHeight;
		m_bounds[2] = aabbCenter.x + halfWidth;
		m_bounds[3] = aabbCenter.y + halfHeight;
	}

	/**
	 * Unlike moveTo, this also replaces the size; deltaX and deltaY are half extents.
	 */
	public void set(Point2 center, float deltaX, float deltaY){
		m_bounds[0] = center.x - deltaX;
		m_bounds[1] = center.y - deltaY;
		m_bounds[2] = center.x + deltaX;
		m_bounds[3] = center.y + deltaY;
	}

	@Override
	public String toString(){
		return "ABB2(min: " + getMinPt() + ", max:"+ getMaxPt() + ")";
	}
}
