/*
 * Read-only view of a followed route: it offers only getters for the shape points and the leg and
 * shape indices into them, so callers cannot change progress through it.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.LatLng;

import java.util.List;

/**
 * A route being followed: its shape and the progress along it, leg by leg. RouteFollower walks it.
 */
public interface Guidance {

    int getRouteShapeCount();

    int getCurrentShapeIndex();

    List<LatLng> getRouteShape();

    List<LatLng> getShape();

    boolean isFinalLeg();

    int getLegShapeIndex(int legIndex);

    int getCurrentLegIndex();
}
