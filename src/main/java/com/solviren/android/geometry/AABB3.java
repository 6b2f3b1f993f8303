/*
 * Holds a 3D axis-aligned box and caches its center and half-diagonal for the plane test. Each
 * method that changes m_bounds ends with computeCenter, and the copy constructor copies both
 * cached values, so a new mutator must also call it.
 */
package com.solviren.android.geometry;

import java.util.ArrayList;

public class AABB3 {	
	/**
	 * Layout is [minX, minY, minZ, maxX, maxY, maxZ].
	 */
	private float[] m_bounds = new float[6];
	private Point3 m_center = new Point3();
	private Vector3 m_halfDiagonal = new Vector3();

	/**
	 * Default is the unit cube from the origin to (1, 1, 1).
	 */
	public AABB3(){
		m_bounds[0] = 0.0f;
		m_bounds[1] = 0.0f;
		m_bounds[2] = 0.0f;
		m_bounds[3] = 1.0f;
		m_bounds[4] = 1.0f;
		m_bounds[5] = 1.0f;
		computeCenter();
	}

	/**
	 * Both z bounds are 0, giving a flat box in the z = 0 plane.
	 */
	public AABB3(AABB2 aabb2d){
		m_bounds[0] = aabb2d.m_bounds[0];
		m_bounds[1] = aabb2d.m_bounds[1];
		m_bounds[2] = 0.0f;
		m_bounds[3] = aabb2d.m_bounds[2];
		m_bounds[4] = aabb2d.m_bounds[3];
		m_bounds[5] = 0.0f;
		computeCenter();
	}
	
	public AABB3(AABB3 aabb){
		m_bounds[0] = aabb.m_bounds[0];
		m_bounds[1] = aabb.m_bounds[1];
		m_bounds[2] = aabb.m_bounds[2];
		m_bounds[3] = aabb.m_bounds[3];
		m_bounds[4] = aabb.m_bounds[4];
		m_bounds[5] = aabb.m_bounds[5];

		m_center = new Point3(aabb.m_center);
		m_halfDiagonal = new Vector3(aabb.m_halfDiagonal);
	}	

	public AABB3(Point3 p, Point3 q){
		m_bounds[0] = p.x;
		m_bounds[1] = p.y;
		m_bounds[2] = p.z;
		m_bounds[3] = q.x;
		m_bounds[4] = q.y;
		m_bounds[5] = q.z;
		computeCenter();
	}

	public AABB3(ArrayList<Point3> pointList){
		create(pointList);
	}

	/**
	 * m_center is replaced by a new object each call, so a Point3 returned earlier by getCenter
	 * keeps the old center.
	 */
	private void computeCenter(){
		m_center = getMinPt().midPoint(getMaxPt());
		m_halfDiagonal.set(getMinPt(), getMaxPt());
		m_halfDiagonal.scale(0.5f);
	}

	/**
	 * An empty list throws from get(0); computeCenter runs once after the scan.
	 */
	public void create(ArrayList<Point3> pointList){
		m_bounds[0] = pointList.get(0).x;
		m_bounds[1] = pointList.get(0).y;
		m_bounds[2] = pointList.get(0).z;
		m_bounds[3] = pointList.get(0).x;
		m_bounds[4] = pointList.get(0).y;
		m_bounds[5] = pointList.get(0).z;

		for(Point3 point: pointList){
			if (point.x < m_bounds[0])
				m_bounds[0] = point.x;
			else if (point.x > m_bounds[3])
				m_bounds[3] = point.x;

			if (point.y < m_bounds[1])
				m_bounds[1] = point.y;
			else if (point.y > m_bounds[4])
				m_bounds[4] = point.y;

			if (point.z < m_bounds[2])
				m_bounds[2] = point.z;
			else if (point.z > m_bounds[5])
				m_bounds[5] = point.z;
		}
		computeCenter();
	}
	
	/**
	 * Returns the cached object itself; changing it makes it disagree with m_bounds until the next
	 * computeCenter.
	 */
	public Point3 getCenter(){
		return m_center;
	}

	public Vector3 getHalfDiagonal(){
		return m_halfDiagonal;
	}
	
	public Point3 getMaxPt(){
		return new Point3(m_bounds[3], m_bounds[4], m_bounds[5]);	
	}

	public Point3 getMinPt(){
		return new Point3(m_bounds[0], m_bounds[1], m_bounds[2]);	
	}
	
	/**
	 * radius is the box's largest reach along the plane normal. Example: half-diagonal (1, 1, 1)
	 * with a = 1 and b = c = 0 gives radius 1, so if plane.solve gives 3 the result is OUTSIDE, -3
	 * gives WITHIN and 0.5 gives INTERSECT.
	 */
	public IntersectType intersect(Plane plane){	
		float radius = m_halfDiagonal.x * Math.abs(plane.a) + m_halfDiagonal.y * Math.abs(plane.b) +
				m_halfDiagonal.z * Math.abs(plane.c);

		/*
		 * Evaluate plane equation at center of new AABB.
		 */
		float distance = plane.solve(m_center);

		if (distance - radius > 0.0f) {
			return IntersectType.OUTSIDE;
		} else if (distance + radius < 0){
			return IntersectType.WITHIN;
		}
		
		return IntersectType.INTERSECT;
	} 

	/**
	 * Same per-axis test as AABB2 with z added; touching faces count as intersecting.
	 */
	public boolean intersect(AABB3 aabb){
		if (m_bounds[0] > aabb.m_bounds[3])
			return false;

		if (m_bounds[3] < aabb.m_bounds[0])
			return false;

		if (m_bounds[1] > aabb.m_bounds[4])
			return false;

		if (m_bounds[4] < aabb.m_bounds[1])
			return false;

		if (m_bounds[2] > aabb.m_bounds[5])
			return false;

		if (m_bounds[5] < aabb.m_bounds[2])
			return false;

		return true;
	}

	public void merge(AABB3 aabb){		
		m_bounds[0] = m_bounds[0] < aabb.m_bounds[0] ? m_bounds[0] : aabb.m_bounds[0]; 
		m_bounds[1] = m_bounds[1] < aabb.m_bounds[1] ? m_bounds[1] : aabb.m_bounds[1]; 
		m_bounds[2] = m_bounds[2] < aabb.m_bounds[2] ? m_bounds[2] : aabb.m_bounds[2]; 
		m_bounds[3] = m_bounds[3] > aabb.m_bounds[3] ? m_bounds[3] : aabb.m_bounds[3];
		m_bounds[4] = m_bounds[4] > aabb.m_bounds[4] ? m_bounds[4] : aabb.m_bounds[4];
		m_bounds[5] = m_bounds[5] > aabb.m_bounds[5] ? m_bounds[5] : aabb.m_bounds[5];
		computeCenter();
	}
	
	public void set(Point3 p, Point3 q){
		
		m_bounds[0] = p.x;
		m_bounds[1] = p.y;
		m_bounds[2] = p.z;
		m_bounds[3] = q.x;
		m_bounds[4] = q.y;
		m_bounds[5] = q.z;
		computeCenter();
	}
}
