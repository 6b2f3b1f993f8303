/*
 * Fits a box around points and tests overlap and containment; also gives the centre and a
 * comma-separated text form. Every comparison assumes ul is north-west and lr south-east, that is
 * ul.lat >= lr.lat and ul.lng <= lr.lng.
 */
package com.solviren.android.common.model;

import java.util.List;

/**
 * Box given by its upper-left and lower-right corners.
 */
public class BoundingBox {

    public LatLng ul;
    public LatLng lr;

    public BoundingBox() {
    }

    public BoundingBox(LatLng ul, LatLng lr) {
        this.ul = ul;
        this.lr = lr;
    }

    /**
     * Tracks the north, south, west and east extremes, with the first point seeding all four.
     * Points (10,20) and (5,30) give ul (10,20) and lr (5,30). A null or empty list gives both
     * corners at (0,0).
     */
    public static BoundingBox calculateBoundingBoxGeoPoint(List<LatLng> geopoints) {
        float north=0,east=0,south=0,west=0;
        if(geopoints!=null && geopoints.size()>0) {
            boolean first = true;
            for (LatLng gp : geopoints) {
                //init values
                if(first){
                    north=gp.lat;
                    south=gp.lat;
                    east=gp.lng;
                    west=gp.lng;
                    first=false;
                }
                // else-if is enough because, once seeded, north is never below south and west
                // never east of east.
                if (gp.lat > north) {
                    north = gp.lat;
                } else if (gp.lat < south) {
                    south = gp.lat;
                }
                if (gp.lng < west) {
                    west = gp.lng;
                } else if (gp.lng > east) {
                    east = gp.lng;
                }
            }
        }
        return new BoundingBox(new LatLng(north,west),new LatLng(south,east));
    }

    /**
     * Edges that only touch count as intersecting. There are no null checks, so both boxes need
     * both corners set.
     */
    public static boolean intersect(BoundingBox b0, BoundingBox b1) {
        return (b1.ul.lat >= b0.lr.lat &&
                b1.lr.lat <= b0.ul.lat &&
                b1.ul.lng <= b0.lr.lng &&
                b1.lr.lng >= b0.ul.lng);
    }

    /**
     * Returns false rather than throwing when a box or corner is missing; a shared edge still
     * counts as contained.
     */
    public boolean contains(BoundingBox bb) {
        if (bb != null &&
                bb.ul != null && bb.lr != null &&
                this.ul != null && this.lr != null) {
            return (this.ul.lat >= bb.ul.lat &&
                    this.ul.lng <= bb.ul.lng &&
                    this.lr.lat <= bb.lr.lat &&
                    this.lr.lng >= bb.lr.lng);
        }
        return false;
    }

    public boolean contains(LatLng point) {
        return (point.lat <= this.ul.lat &&
                point.lat >= this.lr.lat &&
                point.lng <= this.lr.lng &&
                point.lng >= this.ul.lng);
    }

    /**
     * Plain midpoint of the corners; null when either corner is unset.
     */
    public LatLng getCenter() {
        return this.ul!=null&&this.lr!=null ? new LatLng(
                (this.ul.lat + this.lr.lat) / 2,
                (this.ul.lng + this.lr.lng) / 2) : null;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * nwse true gives "north,west,south,east"; false puts longitude before latitude for each
     * corner. Gives "" when a corner is missing.
     */
    public String toString(boolean nwse) {
        if(this.ul!=null && this.lr!=null) {
            StringBuilder sb = new StringBuilder();
            if (nwse) {
                sb.append(this.ul.lat).append(",")
                        .append(this.ul.lng).append(",")
                        .append(this.lr.lat).append(",")
                        .append(this.lr.lng);
            } else {
                sb.append(this.ul.lng).append(",")
                        .append(this.ul.lat).append(",")
                        .append(this.lr.lng).append(",")
                        .append(this.lr.lat);
            }
            return sb.toString();
        }
        return "";
    }
}
