/*
 * Holds a route's maneuvers, locations, distance, time, bounding box and shape data;
 * processCompressedData decodes the compressed shape string into the routeData list.
 */
package com.solviren.android.common.model;

import java.util.List;

public class RouteResult {
	protected static final String LOG_TAG = "mq.android.model.RouteResult";

    public List maneuvers;
    public List locations;
    public Double distance;
    public Double time;
    public BoundingBox boundingBox;

    public String compressedRouteData;
	public List routeData;

	public String shapeFormat;
	public boolean error = false;

    /**
     * Decodes compressedRouteData into routeData according to shapeFormat.
     */
    public void processCompressedData() {
    	// The format match ignores case. A null or unmatched shapeFormat leaves routeData
    	// unchanged, so shapeFormat and compressedRouteData must be set before this call.
    	if("cmp".equalsIgnoreCase(shapeFormat)) {
        	this.routeData = new ShapeTransform().decodeCompressed(this.compressedRouteData);                                        
        } else if("cmp6".equalsIgnoreCase(shapeFormat)) {
        	this.routeData = new ShapeTransform(6).decodeCompressed(this.compressedRouteData);                                                   
        } 
    }

}
