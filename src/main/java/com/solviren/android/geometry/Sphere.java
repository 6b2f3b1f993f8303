package com.solviren.android.geometry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sphere class implements 3D sphere.
 * Sphere is defined by its center point and radius
 */
public class Sphere {
	/* Center of sphere*/
	public Point3 center;
	/* Radius of sphere*/
	public float  radius;
	
	/** Initializes sphere with default arguments.
	 */
	public Sphere()
	{
		center = new Point3(0.0f,0.0f,0.0f);
		radius = 1.0f;
	}
	
	/**
	 * Initializes sphere with center point and radius.
	 * @param c Center of sphere.
	 * @param r Radius of sphere.
	 */
    public Sphere(Point3 c, float r)
    {
    	center = new Point3(c);
        radius = r;
    }
    
	/**
	 * Initializes sphere by deep copying of given sphere.
	 * @param sphere Sphere to copy.
	 */
    public Sphere(Sphere sphere)
    {
        center = new Point3(sphere.center);
        radius = sphere.radius;
    }
    
	/**
	 * Initializes sphere that bounds given set of points.
	 * @param _points List of points.
	 */
    public Sphere(ArrayList _points)
    {
    	// Initial sphere spans the longest of the per-axis extreme point pairs
        Point3 minPtX, maxPtX,						// init line for X
				minPtY, maxPtY,						// init line for Y
				minPtZ, maxPtZ,						// init line for Z				
				_currentPoint;						// pointer on point for every point

		float	_widthX,							// useful for line width for X
				_widthY,							// useful for line width for Y
				_widthZ;							// useful for line width for Z

		Iterator _iterator;
		
		// length of the chosen line, i.e. the initial diameter
		float _calculatedDistance = 0;

		// get first element
		_iterator = _points.iterator();
		// The list must hold at least one element and every element must be a Point3. get(0)
		// throws on an empty list. The loop visits the first point again, which changes nothing.
		minPtX = minPtY = minPtZ = maxPtX = maxPtY = maxPtZ =(Point3) _points.get(0);

		// compare min and max point for line for X Y Z from every point
		while(_iterator.hasNext()) {
			_currentPoint = (Point3)_iterator.next();

			// else-if is enough because min never exceeds max on an axis, so one point cannot beat
			// both.
			if(_currentPoint.x < minPtX.x)		minPtX    = _currentPoint;
			else if(_currentPoint.x > maxPtX.x)	maxPtX    = _currentPoint;
			
			if(_currentPoint.y < minPtY.y)		minPtY    = _currentPoint;
			else if(_currentPoint.y > maxPtY.y)	maxPtY    = _currentPoint;

			if(_currentPoint.z < minPtZ.z)		minPtZ    = _currentPoint;
			else if(_currentPoint.z > maxPtZ.z)	maxPtZ    = _currentPoint;
		}

		// get vector for every line to compare width of this lines.
		Vector3 _vectorX = new Vector3(minPtX, maxPtX);
		Vector3 _vectorY = new Vector3(minPtY, maxPtY);
		Vector3 _vectorZ = new Vector3(minPtZ, maxPtZ);
		
		// call norm  to get width of line for every vector 
		_widthX = _vectorX.norm();
		_widthY = _vectorY.norm();
		// On ties X wins over Y and Y wins over Z, as the >= tests below show.
		_widthZ = _vectorZ.norm();

		// check which line is the longest to choose it for the initial sphere
		if(_widthX >= _widthY && _widthX >= _widthZ)		// if line for X is the longest
		{
			// get center of line
			center = minPtX.midPoint(maxPtX);
			// length of line is the diameter
			_calculatedDistance = _widthX;
		}
		else if(_widthY >= _widthZ)							// if line for Y is the longest
		{
			// get center of line
			center = minPtY.midPoint(maxPtY);
			// length of line is the diameter
			_calculatedDistance = _widthY;
		}
		else												// line for Z is the longest
		{
			// get center of line
			center = minPtZ.midPoint(maxPtZ);
			// length of line is the diameter
			_calculatedDistance = _widthZ;
		}
			
		// get radius and squared radius
		radius  = _calculatedDistance * 0.5f;
		// Example: points (0,0,0), (4,0,0), (0,2,0) give spans 4, 2 and 0, so the X line wins with
		// center (2,0,0) and radius 2. The pass below then grows the sphere for (0,2,0).
		float radiusSquared = radius * radius;
		Vector3 _diffVector = new Vector3() ;
		
		// loop through every point and grow the sphere to include points lying outside it
		_iterator = _points.iterator();
		while(_iterator.hasNext())
		{
			_currentPoint = (Point3)_iterator.next();

			// Distance is measured from the center as already moved by earlier points. The result
			// depends on point order, and it bounds all points but need not be the smallest such
			// sphere.
			_diffVector.set(center, _currentPoint);

			float _distance = _diffVector.normSquared();
			// Comparing squares skips the square root for points already inside.
			if(_distance <= radiusSquared)	continue;		// if is point in sphere do nothing

			_distance = (float)Math.sqrt(_distance);	// distance from center of sphere to the point
			// Here _distance > radius >= 0, so the radius only grows and the shift factor never
			// divides by zero. The radius must be updated before the shift because the factor uses
			// the new radius. Example: radius 2 and a point at 2.83 give radius 2.41 and a factor
			// of about 0.15.
			radius    = (radius + _distance) * 0.5f;		// new radius covers old sphere and the point
			radiusSquared = radius * radius;

			// shift center toward the point
			center.set(center, _diffVector, (_distance - radius) / _distance);
		}
    }

    /**
	 * Calculate squared float.
	 * @param value Number.
	 * @return Squared number.
	 */
    private float  sqr(float value)
	{
		return value*value;
	}

    /**
	 * Check intersection between sphere and box (box can be interpreted as spatial box).
	 * @param boundingBox Input bounding box.
	 * @return True if sphere and box intersect, false in other way.
	 */
    boolean intersect(AABB3 boundingBox)
	{
		//	Sum squared distances from the center to the box along each axis,
		//	rejecting early when the center is farther than radius on any axis.

		Point3 minPt = boundingBox.getMinPt();
		// Assumes minPt is not greater than maxPt on any axis. A center inside the box adds
		// nothing on every axis and yields true.
		Point3 maxPt = boundingBox.getMaxPt();

		float sideOff;			//	DISTANCE from a side
		float distance = 0.0f;	//	Sum of 'distances' from sides

		//	X-axis
		sideOff = center.x - minPt.x;
		if(sideOff < 0.0f)		// if from the less  on x-axis
		{//	Combine all offsets
			// A single axis gap larger than radius already exceeds the total, so return before
			// adding the rest.
			if(sideOff < - radius) return false;	//	Outside
			distance += sqr(sideOff);
		}
		else
		{
			sideOff = center.x - maxPt.x;
			if(sideOff > 0.0f)	// if from the more  on x-axis
			{//	Combine all offsets
				if(sideOff > radius) return false;	//	Outside
				distance += sqr(sideOff);
			}
		}

		//	Y-axis
		sideOff = center.y - minPt.y;
		if(sideOff < 0.0f)		// if from the less  on y-axis
		{//	Combine all offsets
			if(sideOff < - radius) return false;	//	Outside
			distance += sqr(sideOff);
		}
		else
		{
			sideOff = center.y - maxPt.y;
			if(sideOff > 0.0f)	// if from the more  on y-axis
			{//	Combine all offsets
				if(sideOff > radius) return false;	//	Outside
				distance += sqr(sideOff);
			}
		}

		//	Z-axis
		sideOff = center.z - minPt.z;
		if(sideOff < 0.0f)		// if from the less  on z-axis
		{//	Combine all offsets
			if(sideOff < - radius) return false;	//	Outside
			distance += sqr(sideOff);
		}
		else
		{
			sideOff = center.z - maxPt.z;
			if(sideOff > 0.0f)	// if from the more  on z-axis
			{//	Combine all offsets
				if(sideOff > radius) return false;	//	Outside
				distance += sqr(sideOff);
			}
		}

		// Example: unit box [0,1]^3 and center (2,2,0.5) give gaps 1 and 1, which sum to 2. Radius
		// 1.5 intersects (2 <= 2.25). Radius 1.2 passes each axis test but fails here (2 > 1.44).
		// Touching counts as intersecting.
		if(distance > sqr(radius))	return false;
		return true;
	}

    /**
	 * Check intersection of two spheres.
	 * @param other Reference to other sphere.
	 * @return True if two spheres intersect, false in other way.
	 */
    public boolean intersect(Sphere other)
	{
		float _disdanceSquared  = new Vector3(this.center,other.center).normSquared();
		// Touching spheres count as intersecting. Comparing squares avoids a square root.
		return _disdanceSquared <= sqr(this.radius + other.radius);
	}

    /**
	 * Merge this sphere with other and return new merged sphere.
	 * The resulting sphere encloses both spheres.
	 * @param other Reference to other sphere.
	 * @return This sphere merged with other sphere.
	 */
    public Sphere merge(Sphere other)
	{
		Vector3 _vector = new Vector3(this.center, other.center);
		float _disdanceSquared = _vector.normSquared();

		float _radiusDiff = (other.radius - this.radius);

		//	If a sphere is contained (includey coincide), save the bigger one
		if(_radiusDiff * _radiusDiff >= _disdanceSquared)
		{
			if(_radiusDiff >= 0.0f) return new Sphere(other);
			return new Sphere(this);
		}

		//	Interect the two sphere, or ther are disjoint.
		//	Distance between the two <center>s in world.
		float disdance = (float)Math.sqrt(_disdanceSquared);

		//	New center lies on the line between the two centers, shifted
		//	toward the bigger sphere by the difference of radii.
		Point3 resultCenter = new Point3(this.center, _vector, (_radiusDiff+disdance)/(2.0f * disdance));
		float resultRadius = (disdance + other.radius + radius)*0.5f;

		return new Sphere(resultCenter, resultRadius);
	}

}
