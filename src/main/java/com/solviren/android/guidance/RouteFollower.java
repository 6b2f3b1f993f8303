package com.solviren.android.guidance;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.util.GeoUtil;

import java.util.List;

/**
 * Use this class to move along a route defined by a Guidance object.
 */
public class RouteFollower {
    private static final String LOG_TAG = "mq.guidance.RouteFollower";

    private Guidance guidance;
    /**
     * Index of the shape point that starts the segment holding routePosition;
     * partialSegmentDistance is measured from that point.
     */
    private int currentShapeIndex;
    private LatLng routePosition;
    private float heading;
    private double partialSegmentDistance;
    private double routeSpeed;
    /**
     * Stored only; log() discards every message whatever this flag holds.
     */
    private boolean debugEnabled = false;
    private boolean pastEnd = false;
    private double distanceFromRoute;

    public RouteFollower() {
    }

    public RouteFollower(Guidance guidance) {
        this.guidance = guidance;
    }

    private void log(String msg) {
        // Debug output is not emitted.
    }
    /**
     * Advances along a route.
     * @param distToMove Distance to move; a negative value moves back along the route.
     * @return true for success false otherwise
     */
    public boolean advanceAlongRoute(double distToMove) {
        LatLng nextPoint, currentPoint;
        List<LatLng> routeShape;
        int nextIndex, deltaIndex, routeShapeCount;
        final int ofStart = -1, ofEnd = 1;

        // pastEnd is reset on every call and holds only the outcome of the latest move.
        this.pastEnd = false;

        if (guidance == null) return false;   // No route exists.

        routeShapeCount = guidance.getRouteShapeCount();
        if (routeShapeCount == 0) return false;  // No route exists.

        // Lowered to the last index for the end check, then reloaded at line 501. The check uses
        // the guidance's own shape index, not this follower's.
        routeShapeCount--;
        if (guidance.getCurrentShapeIndex() >= routeShapeCount) {
            this.pastEnd = true;
            return false;
        }

        // Nothing to do if there is no movement.
        if (distToMove == 0.0) {
            // A zero move returns before position and heading are touched.
            return true;
        }

        routeShape = guidance.getRouteShape();
        routeShapeCount = guidance.getRouteShapeCount();

        // If we are already at the end of the route then just set the current point to
        // the end and set the heading based on the last two points in the route.
        if (this.currentShapeIndex >= routeShapeCount - 1) {
            // Reads the second-last point, so the shape must hold at least two points here.
            this.currentShapeIndex = routeShapeCount - 1;
            // Get our current point.
            currentPoint = routeShape.get(this.currentShapeIndex);

            // Set our current position equal to the last point in the route.
            this.routePosition = currentPoint;

            // Set our heading to be the heading from the second to last point in the route
            // to the last point in the route.
            currentPoint = routeShape.get(routeShapeCount - 2);
            this.heading = GeoUtil.bearingTo(currentPoint, this.routePosition);
        }

        // If distance is less than zero, set deltaIndex to move back along route from last point
        if (distToMove < 0) {
            // A negative distance is made positive and walks toward the start of the route
            // instead.
            distToMove = -distToMove;
            deltaIndex = ofStart;
        }
        else {
            deltaIndex = ofEnd;
        }

        double distToNegate;
        int segmentIndex = currentShapeIndex;
        // Determine the nextIndex based on deltaIndex
        while (true) {
            nextIndex = segmentIndex + deltaIndex;

            // Check if the next point index is before the start of the route or the
            // current point is the end
            if (nextIndex < 0 ||
                segmentIndex >= routeShapeCount - 1) {
                this.pastEnd = true;
                break;
            }

            // Compute the distance from the current position to the next shape point.
            nextPoint = routeShape.get(nextIndex);
            // Measured from the current position, not the segment start, so the first pass covers
            // only what is left of the current segment.
            distToNegate = GeoUtil.distanceTo(this.routePosition, nextPoint);

            // If we have travelled this distance then subtract out the distance and
            // advance the offset to the next index.  Otherwise we have
            // found the end point and remaining delta will be used to get the position on the
            // link that defines the route.
            if (distToMove < distToNegate) {
                break;
            }

            segmentIndex = nextIndex;
            this.routePosition = routeShape.get(segmentIndex);
            this.partialSegmentDistance = 0.0;
            distToMove -= distToNegate;
        }

        // Example: on a 100-long segment with partial 30, a move of 20 is less than the remaining
        // 70. The loop stops, partial becomes 50, and p = 0.5 places the position at the midpoint.
        if (deltaIndex > 0) {
            this.partialSegmentDistance += distToMove;
            if (segmentIndex < routeShapeCount - 1) {
                currentPoint = routeShape.get(segmentIndex);
                nextPoint = routeShape.get(segmentIndex + 1);
                double lengthSegment = GeoUtil.distanceTo(currentPoint, nextPoint);
                // A zero-length segment leaves the position unchanged rather than dividing by
                // zero.
                if (lengthSegment > 0) {
                    double p = this.partialSegmentDistance / lengthSegment;
                    this.routePosition = GeoUtil.interpolate(currentPoint, nextPoint, (float) p);
                }

                this.heading = GeoUtil.bearingTo(routeShape.get(segmentIndex),
                                                        routeShape.get(segmentIndex + 1));
            }
        }
        else {
           // Moving backwards shortens the distance from the segment start; going behind that
           // start continues on the previous segment.
           this.partialSegmentDistance -= distToMove;
           if (this.partialSegmentDistance < 0 && segmentIndex > 0) {
               segmentIndex--;
               this.partialSegmentDistance += GeoUtil.distanceTo(routeShape.get(segmentIndex),
                                                                 routeShape.get(segmentIndex + 1));
           }
           // Behind the route's start the position stays at the start.
           if (this.partialSegmentDistance < 0) {
               this.partialSegmentDistance = 0;
           }
           if (segmentIndex < routeShapeCount - 1) {
               // Interpolate the position on the link from its start point.
               currentPoint = routeShape.get(segmentIndex);
               nextPoint = routeShape.get(segmentIndex + 1);
               double lengthSegment = GeoUtil.distanceTo(currentPoint, nextPoint);
               if (lengthSegment > 0) {
                   double p = this.partialSegmentDistance / lengthSegment;
                   this.routePosition = GeoUtil.interpolate(currentPoint, nextPoint, (float) p);
               }

               // When moving backwards, the heading points from the segment's end point toward
               // its start point.
               this.heading = GeoUtil.bearingTo(nextPoint, currentPoint);
           }
        }

        this.currentShapeIndex = segmentIndex;
        return true;
    }

    /**
     * Advances along a route.
     * @param speed Speed per hour.
     * @param updateInterval Time in seconds taken to advance along the route.
     * @return true for success false otherwise
     */
    public boolean advanceAlongRoute(float speed, float updateInterval) {
        // Converts a per-hour speed to distance for the interval. For example, 60 per hour over 1
        // s gives 60 * 1 / 3600 = 0.0167.
        return advanceAlongRoute(updateInterval * speed / 3600.0f);
    }

    public void finalize() {
        log("finalize called");
    }

    /**
     * Gets the current shape index of the current route's progress
     */
    public int getCurrentShapeIndex() {
        return currentShapeIndex;
    }

    public double getDistanceFromRoute() {
        return distanceFromRoute;
    }

    public Guidance getGuidance() {
        return guidance;
    }

    /**
    * Gets route heading
    */
    public float getHeading() {
        return heading;
    }

    public double getPartialSegmentDistance() {
        return partialSegmentDistance;
    }

    /**
     * Assumes a heading in [0, 360). For example, 30 gives 210 and 200 gives 20.
     */
    public float getReciprocalHeading() {
        float reciprocal = heading;
        if (reciprocal >= 180) {
            reciprocal -= 180;
        }
        else {
            reciprocal += 180;
        }

        return reciprocal;
    }

    public LatLng getRoutePosition() {
        // Returns a copy so callers cannot move the follower's position. A position must have been
        // set first, or this throws a NullPointerException.
        return new LatLng(routePosition.lat, routePosition.lng);
    }

    public double getRouteSpeed() {
        // A negative speed is reported as 0.
        if (routeSpeed >= 0) {
            return routeSpeed;
        }
        else {
            return 0.0;
        }
    }

    public boolean isPastEnd() {
        return this.pastEnd;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setGuidance(Guidance guidance) {
        this.guidance = guidance;
    }

    /**
     * Set the LatLng position along the route, along with the current shape index.
     * @param currentShapeIndex The index to use.
     */
    public void setRoutePosition(int currentShapeIndex) {
        // The index must lie inside the shape; at the last point the previous heading is kept.
        int shapeCount = guidance.getRouteShapeCount();
        List<LatLng> shape = guidance.getShape();
        this.currentShapeIndex = currentShapeIndex;
        this.routePosition = shape.get(this.currentShapeIndex);
        if (this.currentShapeIndex < shapeCount - 1) {
            this.heading = GeoUtil.bearingTo(shape.get(this.currentShapeIndex), shape.get(this.currentShapeIndex +
                    1));
        }
        this.partialSegmentDistance = 0;
        this.distanceFromRoute = 0;
    }
    /**
     * Snap and set the LatLng position to the closest position along the route.
     * @param startIndex Starts finding the closest point at this array index (inclusive).
     * @param candidate The position to snap.
     */
    public void setRoutePosition(int startIndex, LatLng candidate) {
        List<LatLng> shape;
        int endIndex;
        int shapeCount;

        shape = guidance.getShape();

        shapeCount = guidance.getRouteShapeCount();

        // Determine if the current leg the final leg.
        if (guidance.isFinalLeg()) {
            // Yes, so the end is the path count.
        } else {
            // No, so compute the shape count to the last shape of the current leg.
            shapeCount =  guidance.getLegShapeIndex(guidance.getCurrentLegIndex() + 1) + 1;
        }

        // Set the end index to 20 shape points after the starting index.
        endIndex = startIndex + 20;
        // But if the end index is past the path size then constrain it to the shape array size.
        if (endIndex > shapeCount) {
            endIndex = shapeCount;
        }

        // Make sure the start index is only moved back if the end index
        // has been moved forward to not exceed the shape count.
        while ((endIndex - startIndex) < 2) {
            if (endIndex < shapeCount) {
                endIndex++;
            }
            else {
                startIndex--;
            }
        }

        // Get the list of LatLng points to use in the search.
        List<LatLng> searchList = shape.subList(startIndex, endIndex);
        log(String.format("Route search window start=%d end=%d", startIndex, endIndex));

        int searchIndex[] = new int[] {0};

        this.routePosition = GeoUtil.closestPoint(candidate, searchList, searchList.size(), searchIndex);

        // Set the current shape index to the search index plus the start of the search subset (startIndex).
        this.currentShapeIndex = searchIndex[0] + startIndex;
        // Heading along the current link.
        if (this.currentShapeIndex < shapeCount - 1) {
            this.heading = GeoUtil.bearingTo(shape.get(this.currentShapeIndex), shape.get(this.currentShapeIndex + 1));
        }

        // Distance from the segment's start point to the snapped position, matching what
        // advanceAlongRoute continues from.
        this.partialSegmentDistance = GeoUtil.distanceTo(shape.get(this.currentShapeIndex), this.routePosition);

        this.distanceFromRoute = GeoUtil.distanceTo(this.routePosition, candidate);
    }

    /**
     * Snap and set the LatLng position to the closest position along the route.
     * @param candidate The position to snap.
     */
    public void setRoutePosition(LatLng candidate) {
        int shapeCount;
        int searchIndex[] = new int[] {0};

        shapeCount = guidance.getRouteShapeCount();

        // Determine if the current leg the final leg.
        if (guidance.isFinalLeg()) {
            // Yes, so the end is the path count.
        } else {
            // No, so compute the shape count to the last shape of the current leg.
            shapeCount =  guidance.getLegShapeIndex(guidance.getCurrentLegIndex() + 1) + 1;
        }

        List<LatLng> shape = guidance.getShape();

        this.routePosition = GeoUtil.closestPoint(candidate, shape, shapeCount, searchIndex);

        // Set the current shape index to the search index.
        this.currentShapeIndex = searchIndex[0];
        // Heading along the current link.
        if (this.currentShapeIndex < shapeCount - 1) {
            this.heading = GeoUtil.bearingTo(shape.get(this.currentShapeIndex), shape.get(this.currentShapeIndex + 1));
        }

        this.partialSegmentDistance = GeoUtil.distanceTo(shape.get(this.currentShapeIndex), this.routePosition);

        this.distanceFromRoute = GeoUtil.distanceTo(this.routePosition, candidate);
    }
}
