package com.solviren.android.geometry;

/** Triangulates polygon using ear clipping algorithm.*/
public class Triangulator {
	/**
	 * Triangulates polygon.
	 * @param poly Polygon by which is calculated triangulation.
	 * @return Array of indexes into poly describing triangles. 
	 */
	public short[] triangulatePolygon(Point2 poly[]) {
		// Fewer than three vertices return null, not an empty array.
		if( poly.length < 3 )
			return null;
		
		// A polygon of n vertices yields n-2 triangles with three indices each. Indices are stored
		// as short, so vertex numbers must stay at or below 32767.
		short triangles[] = new short[3 * (poly.length-2)];
		
		if( poly.length == 3 ) {
			/* Special case: return poly if poly is a triangle */
			triangles[0] = 0;
			triangles[1] = 1;
			triangles[2] = 2;
			return triangles;
		}

		// Working state lives in fields, so one instance must not triangulate two polygons at
		// once.
		m_poly = poly;
		
		int triCount = 0;
		int last = poly.length-1;
		/* nr. vertices still in the polygon */
		int vertexCount = poly.length;
		
		/* Each vertex contained in circular doubly linked list. Link using
		 * indexes into the array m_vertices.   Note vertex nr. i is located at
		 * array index i.
		 */
		m_vertices = new TriVertex[ poly.length ];
		
		m_firstConvex = m_firstReflex = m_firstEar = -1;
		m_lastConvex = m_lastReflex = m_lastEar = -1;

		/* separate poly vertices into two sets - reflex and convex vertices */
		for (int i = 0; i <= last; i++ ) {
			int neighbor1 = ((i > 0) ? (i-1) : last);
			int neighbor2 = ((i < last) ? (i+1) : 0);		
			m_vertices[i] = new TriVertex(neighbor1, neighbor2);
			// isConvex also stores the flag on the vertex. A vertex whose isLeft result is zero
			// goes to the reflex set.
			if( isConvex(i) )
				insertConvex(i);
			else
				insertReflex(i);
		}

		// With no reflex vertex the polygon is fanned from vertex 0. Five vertices give (0,1,2),
		// (0,2,3), (0,3,4).
		if( m_firstReflex != -1 ) {
			int v = m_firstConvex;
			while( v != -1 ) {
				if( isEar(v) )
					insertEndE(v);
				v = m_vertices[v].nextS;
			}
			/* Make circular linked list */
			m_vertices[m_firstEar].prevEar = m_lastEar;
			m_vertices[m_lastEar].nextEar = m_firstEar;
		} else {
			for (int i=1; i < last; i++ ) {
				triangles[triCount++] = 0;
				triangles[triCount++] = (short)i;
				triangles[triCount++] = (short)(i+1);
			}
			return triangles;
		}

		int v1 = 0, vnext = 0;
		/* main loop */
		while (true) { /* an ear exists - cut it off */
			// The clipped ear is always m_firstEar, and its current neighbors in the shrinking
			// polygon form the triangle.
			v1 = m_vertices[m_firstEar].prevVertex;
			vnext = m_vertices[m_firstEar].nextVertex;
			triangles[triCount++] = (short)v1;
			triangles[triCount++] = (short)m_firstEar;
			triangles[triCount++] = (short)vnext;

			removeVertex(m_firstEar);

			/* poly is a triangle */
			if(--vertexCount == 3) break;
			
			TriVertex v1v = m_vertices[v1];
			// Neighbors that are not ears yet are reclassified; an existing ear is tested again
			// and dropped from the ear list if it no longer is one.
			if( !v1v.isEar ) {
				boolean wasReflex = !v1v.isConvex;
				/* reclassify v1, add/remove from linked lists */
				if( isConvex(v1) ) {
					/* did v1 change from reflex to convex */
					if( wasReflex )
						removeReflex(v1);
					/* an ear ? */
					if( isEar(v1) )
						insertBeforeE(v1);
				}
			} else if( !isEar(v1) ) {
				unlinkEar(v1);
			}
			v1 = vnext;
			
			TriVertex v1v1 = m_vertices[v1];
			if( !v1v1.isEar ) {
				boolean wasReflex = !v1v1.isConvex;
				/* reclassify v1, add/remove from linked lists */
				if( isConvex(v1) ) {
					/* did v1 change from reflex to convex */
					if( wasReflex )
						removeReflex(v1);
					/* an ear ? */
					if( isEar(v1) )
						insertAfterE(v1);
				}
			} else if( !isEar(v1) ) {
				unlinkEar(v1);
			}

			// Both neighbor insertions are placed relative to the clipped ear, so they must happen
			// before it is unlinked here. Afterwards vnext, if it just became an ear, is the next
			// one clipped.
			removeEar();
		}
		// Unlink the last clipped ear so that m_firstEar names one of the three remaining
		// vertices.
		removeEar();
		v1 = m_vertices[m_firstEar].prevVertex;
		vnext = m_vertices[m_firstEar].nextVertex;
		triangles[triCount++] = (short)v1;
		triangles[triCount++] = (short)m_firstEar;
		triangles[triCount++] = (short)vnext;
		return triangles;
	}    
	    
	/* First convex vertex, -1 if none */
	private int m_firstConvex;
	/* Last convex vertex, -1 if none */
	private int m_lastConvex;
	
	private int m_firstReflex;
	private int m_lastReflex;
    
	private int m_firstEar;
	private int m_lastEar;

	private TriVertex m_vertices[];
	private Point2 m_poly[];
	
	
	/**
	 * Returns true if the given point lies strictly inside the triangle va, vb, vc.
	 * @param index Index of tested vertex.
	 * @return True if the point lies strictly inside the triangle.
	 */
	private boolean insideTriangle(int index, int va, int vb, int vc) {
		// Any zero result counts as not inside; only three strictly positive results do.
		boolean result = false;
	    float fTest1 = m_poly[index].isLeft(m_poly[va], m_poly[vb]);
	    
	    if (fTest1 < 0) { /* Exterior of triangle*/
	    	/* reject */
		} else {
			float fTest2 = m_poly[index].isLeft(m_poly[vb], m_poly[vc]);
	        if (fTest2 < 0) { /* Exterior of triangle*/
	        	/* reject */
			} else {
		        float fTest3 = m_poly[index].isLeft(m_poly[vc], m_poly[va]);
				if(fTest3 < 0) { /* Exterior of triangle*/
		        	/* reject */
				} else {
					if ((fTest1 > 0) && (fTest2 > 0) && (fTest3 > 0)) /* strictly inside */
						result = true;
				}
			}
		}
	    return result;
	}
	
    /**
     * Classifies vertex as convex or reflex and returns true if it is convex.
     * @param index Index of vertex.
     */	
	private boolean isConvex(int index) {
		TriVertex v = m_vertices[index];
		float fTest = m_poly[index].isLeft(m_poly[v.prevVertex], m_poly[v.nextVertex]);
		v.isConvex = (fTest < 0);
		return v.isConvex;
	}
	
	/* A vertex is an ear if no reflex vertex lies inside the triangle it forms with its neighbors */
	private boolean isEar(int index) {
		boolean result = true;
		TriVertex v = m_vertices[index];
		// Only reflex vertices are tested, since only they can lie inside a candidate ear. With
		// none, every vertex is an ear. The flag is stored on the vertex as a side effect.
		if(m_firstReflex != -1) {
			v.isEar = true;
			int j = m_firstReflex;
			while (j != -1) {
				if (insideTriangle(j, v.prevVertex, index, v.nextVertex)) {
		    		v.isEar = false;
		    		break;
		    	}
		    	j = m_vertices[j].nextS;
			}
	    	result = v.isEar;
		} else {
			v.isEar = true;
		}
		
		return result;
	}
	
	/**
	 * Adds the given vertex index as an ear.
 	 */
	private void insertEndE(int index) {
		// The first ear links to itself. The list is closed into a ring after the initial scan.
		if (m_firstEar == -1) {
			m_firstEar = index;
	    	m_lastEar = index;
	    }
		m_vertices[m_lastEar].nextEar = index;
		m_vertices[index].prevEar = m_lastEar;
		m_lastEar = index;
	}
	
	/**
	 * Inserts vertex index into the ear list after the first ear.
	 */
	private void insertAfterE(int index) {
		// Needs a non-empty ear ring. With one ear, eNext is m_firstEar itself and the two form a
		// ring.
		int eNext = m_vertices[m_firstEar].nextEar;
		TriVertex v = m_vertices[index];		
		v.prevEar = m_firstEar;
		v.nextEar = eNext;
		m_vertices[m_firstEar].nextEar = index;
    	m_vertices[eNext].prevEar = index;
	}
	

	/**
	 * Inserts vertex index into the ear list before the first ear.
	 */
	private void insertBeforeE(int index) {
		int ePrev = m_vertices[m_firstEar].prevEar;
		TriVertex v = m_vertices[index];
		v.prevEar = ePrev;
    	v.nextEar = m_firstEar;
    	m_vertices[m_firstEar].prevEar = index;
    	m_vertices[ePrev].nextEar = index;
	}
	
	private void insertConvex(int v)
	{
		if( m_firstConvex == -1 ) {
			m_firstConvex = v;
		} else {
			m_vertices[m_lastConvex].nextS = v;
			m_vertices[v].prevS = m_lastConvex;
		}
		m_lastConvex = v;
	}
	
	/*
	 * Adds vertex index to the set of reflex vertices
	 * @param index Index of vertex to be added to same.
	 */
	private void insertReflex(int v)
	{
		if( m_firstReflex == -1 ) {
			m_firstReflex = v;
		} else {
			m_vertices[m_lastReflex].nextS = v;
			m_vertices[v].prevS = m_lastReflex;
		}
		m_lastReflex = v;	
	}
	
	/**
	 * Remove the first ear from the ear list.
	 */
	private void removeEar() {
    	// With a single ear, prev and next are the ear itself and m_firstEar does not change.
    	int ePrev = m_vertices[m_firstEar].prevEar;
		int eNext = m_vertices[m_firstEar].nextEar;
		
		/* Delete the first ear. */
		m_vertices[ePrev].nextEar = eNext; 
    	m_vertices[eNext].prevEar = ePrev;
    	m_firstEar = eNext;
    }

	/**
	 * Remove the given vertex, which is not the first ear, from the ear list.
	 */
	private void unlinkEar(int index) {
		int ePrev = m_vertices[index].prevEar;
		int eNext = m_vertices[index].nextEar;
		m_vertices[ePrev].nextEar = eNext;
		m_vertices[eNext].prevEar = ePrev;
	}
	
	/**
	 * Remove the given vertex from the reflex set
	 */
	private void removeReflex(int index)
	{
		if( index == m_firstReflex ) {
			m_firstReflex = m_vertices[index].nextS;
			if( m_firstReflex != -1 )
				m_vertices[m_firstReflex].prevS = -1;
			m_vertices[index].nextS = -1;
		} else if( index == m_lastReflex ) {
			m_lastReflex = m_vertices[index].prevS;
			if( m_lastReflex != -1 )
				m_vertices[m_lastReflex].nextS = -1;
			m_vertices[index].prevS = -1;
		} else {
			int previous = m_vertices[index].prevS;
			int next = m_vertices[index].nextS;
			m_vertices[previous].nextS = next;
			m_vertices[next].prevS = previous;
			m_vertices[index].nextS = -1;
			m_vertices[index].prevS = -1;
		}
	}
	/**Remove the vertex index from the polygon
	 * @param index Index of vertex to be removed.
	 */
	private void removeVertex(int index) {
		// Only the neighbors are relinked. The removed vertex keeps its own links and its ear
		// entry, which removeEar drops.
		int previous = m_vertices[index].prevVertex;
		int next = m_vertices[index].nextVertex;
		m_vertices[previous].nextVertex = next;
    	m_vertices[next].prevVertex = previous;
	}
	
	class TriVertex {
		int prevVertex;
		int nextVertex;
		int nextS; /*double linked list for either reflex or convex lists*/
		int prevS;
		int nextEar; /* double linked list for ears */
		int prevEar;
	    boolean isEar = false;
	    boolean isConvex = false;
		
		TriVertex(int prevVertex, int nextVertex) {
			this.prevVertex = prevVertex;
			this.nextVertex = nextVertex;
			// -1 marks a missing link in the set and ear lists.
			this.nextS = -1;
			this.prevS = -1;
			this.nextEar = -1;
			this.prevEar = -1;
		}
	}
}
