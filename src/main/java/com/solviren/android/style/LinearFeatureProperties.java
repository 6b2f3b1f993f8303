/*
 * Wraps linear geometry properties, a zoom level and an optional route highlight type into one
 * value. Its equals and hashCode depend only on seven property fields (admin level, linear class,
 * oneway, ramp, restricted, roadway level, toll), the zoom and the route type. Features that agree
 * on those compare equal even when other fields of their properties differ. A route feature is
 * built from a highlight type alone and gets the default properties, so route features in practice
 * differ only by zoom and type.
 */
package com.solviren.android.style;

import com.solviren.android.mapquest3d.Geo;

/**
 * An immutable wrapper for linear feature properties.
 */
public final class LinearFeatureProperties {

    /**
     * The RouteHighlightType enum describes the types of route highlighting.
     */
    public enum RouteHighlightType {
        HighlightRoute,
        ConsumedRoute,
        NoSpeedDataRoute,
        FreeFlowRoute,
        SlowRoute,
        StopAndGoRoute,
        ClosedRoute,
        RestOfRoute,
        PedestrianRoute,
        TransitRoute,
        BusRoute,
        BicycleRoute
    }

    private final Geo.linear_properties props;
    private final int zoomLevel;
    private final RouteHighlightType routeHighlightType;

    /**
     * A constructor utilizing linear properties.
     * @param props The core linear properties
     * @param zoom The zoom level
     */
    public LinearFeatureProperties(final Geo.linear_properties props, final int zoom) {
        this.props = props;
        this.zoomLevel = zoom;
        // A null route type marks a plain feature: getRoute returns false and getRouteClass
        // returns "".
        this.routeHighlightType = null;
    }

    /**
     * A constructor utilizing a RouteHighlightType to describe a route feature; default linear properties are used.
     * @param routeHighlightType The route's highlighting style type
     * @param zoom The zoom level
     */
    public LinearFeatureProperties(final RouteHighlightType routeHighlightType, final int zoom) {
        // Every route feature gets the same default properties, so its seven compared fields
        // always match those of other route features.
        this.props = Geo.linear_properties.getDefaultInstance();
        this.zoomLevel = zoom;
        this.routeHighlightType = routeHighlightType;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) { return true; }
        if(obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }

        final LinearFeatureProperties other = (LinearFeatureProperties) obj;

        // Each field is compared with !=, so primitives are compared by value and object-valued
        // fields by reference.
        if (this.props.getAdminLevel() != other.props.getAdminLevel()) {
            return false;
        }

        if (this.props.getLinearClass() != other.props.getLinearClass()) {
            return false;
        }

        if (this.props.getOneway() != other.props.getOneway()) {
            return false;
        }
        if (this.props.getRamp() != other.props.getRamp()) {
            return false;
        }
        if (this.props.getRestricted() != other.props.getRestricted()) {
            return false;
        }
        if (this.props.getRoadwayLevel() != other.props.getRoadwayLevel()) {
            return false;
        }
        if (this.props.getToll() != other.props.getToll()) {
            return false;
        }
        if (this.zoomLevel != other.zoomLevel) {
            return false;
        }
        // Compares enum constants by identity; two null types are equal.
        if (this.routeHighlightType != other.routeHighlightType) {
            return false;
        }

        return true;
    }

    public final Geo.linear_properties getProps() {
        return this.props;
    }

    public final int getZoomLevel() {
        return zoomLevel;
    }

    public final boolean getRoute() {
        return routeHighlightType != null;
    }

    /**
     * Returns the constant's name, for example "SlowRoute" for SlowRoute, or "" when no type was
     * given.
     */
    public final String getRouteClass() {
        return (routeHighlightType != null) ? routeHighlightType.name() : "";
    }

    /**
     * Mixes the same fields that equals compares, with multiplier 31, so equal objects hash alike.
     * Null object fields add 0 and booleans add 1231/1237.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + props.getAdminLevel();
        result = prime * result + ((props.getLinearClass() == null) ? 0 : props.getLinearClass().hashCode());
        result = prime * result + ((props.getOneway()) ? 1231 : 1237);
        result = prime * result + ((props.getRamp()) ? 1231 : 1237);
        result = prime * result + ((props.getRestricted()) ? 1231 : 1237);
        result = prime * result + ((props.getRoadwayLevel() == null) ? 0 : props.getRoadwayLevel().hashCode());
        result = prime * result + ((props.getToll()) ? 1231 : 1237);
        result = prime * result + zoomLevel;
        result = prime * result + ((routeHighlightType != null) ? routeHighlightType.hashCode() : 0);

        return result;
    }
}
