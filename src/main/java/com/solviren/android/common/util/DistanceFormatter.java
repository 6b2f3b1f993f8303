/*
 * Holds one distance in meters and renders it in miles or kilometers. setMeters or setMiles store
 * the value; getDistanceData converts it to the chosen units, drops to yards or meters below
 * subUnitThreshold, and picks a singular or plural unit name; toString joins DistanceData's number
 * text with that name. The convenience methods overwrite the stored distance before formatting.
 * Unit names come from protected methods, so a subclass can replace them.
 */
package com.solviren.android.common.util;

import com.solviren.android.common.model.RouteOptions;

import java.util.Locale;

/**
 * A utility for formatting distances.
 */
public class DistanceFormatter {

    private double distanceMeters;
    private Locale locale;
    private boolean speakable;
    private RouteOptions.Units units = RouteOptions.Units.MILES;
    /**
     * Measured in the selected major unit, so the default switches to the small unit below 0.2 km
     * or 0.2 mi.
     */
    private double subUnitThreshold = 0.2;

    public DistanceFormatter() {
        locale = Locale.getDefault();
    }

    public DistanceFormatter(Locale locale) {
        this.locale = locale;
    }

    public DistanceData getDistanceData() {
        double convertedDistance;
        String unit;

        // Every units value other than KILOMETERS takes the miles branch.
        switch (units) {
            case KILOMETERS:
                convertedDistance = distanceMeters / 1000;
                if (convertedDistance < subUnitThreshold) {
                    unit = (speakable) ? meters() : metersAbbr();
                    // convert to meters, rounded to the nearest ten
                    convertedDistance = (Math.round(convertedDistance * 100));
                    convertedDistance *= 10;
                } else if ((Math.round(convertedDistance * 10) / 10.0) == 1) {
                    unit = (speakable) ? kilometer() : kilometersAbbr();
                } else {
                    unit = (speakable) ? kilometers() : kilometersAbbr();
                }
                break;
            default: // units are miles
                convertedDistance = getMiles();
                if (convertedDistance < subUnitThreshold) {
                    unit = (speakable) ? yards() : yardsAbbr();
                    // convert to yards, rounded to the nearest ten
                    convertedDistance = (Math.round(convertedDistance * 176));
                    convertedDistance *= 10;
                } else if ((Math.round(convertedDistance * 10) / 10.0) == 1) {
                    unit = (speakable) ? mile() : milesAbbr();
                } else {
                    unit = (speakable) ? miles() : milesAbbr();
                }
                break;
        }

        DistanceData data = new DistanceData();
        data.distance = convertedDistance;
        data.unitName = unit;
        return data;
    }

    public double getMeters() {
        return distanceMeters;
    }

    public double getMiles() {
        return GeoUtil.toMiles(distanceMeters);
    }

    public double getSubUnitThreshold() {
        return subUnitThreshold;
    }

    public RouteOptions.Units getUnits() {
        return units;
    }

    public boolean isSpeakable() {
        return speakable;
    }

    protected String kilometer() {
        return "kilometer";
    }

    protected String kilometers() {
        return "kilometers";
    }

    protected String kilometersAbbr() {
        return "Km";
    }

    protected String meters() {
        return "meters";
    }

    protected String metersAbbr() {
        return "M";
    }

    public String metersToString(double meters) {
        // Replaces the stored distance, so later calls see this value.
        setMeters(meters);
        return toString();
    }

    protected String mile() {
        return "mile";
    }

    protected String miles() {
        return "miles";
    }

    protected String milesAbbr() {
        return "Mi";
    }

    public DistanceData milesToDistanceData(double miles) {
        setMiles(miles);
        return getDistanceData();
    }

    public String milesToString(double miles) {
        setMiles(miles);
        return toString();
    }

    public void setMeters(double meters) {
        distanceMeters = meters;
    }

    public void setMiles(double miles) {
        distanceMeters = GeoUtil.toMeters(miles);
    }

    public void setSpeakable(boolean speakable) {
        this.speakable = speakable;
    }

    public void setSubUnitThreshold(double subUnitThreshold) {
        this.subUnitThreshold = subUnitThreshold;
    }

    public void setUnits(RouteOptions.Units units) {
        this.units = units;
    }

    @Override
    public String toString() {
        DistanceData data = getDistanceData();
        // DistanceData prints whole numbers without decimals, so 1.04 km reads 1 Km and 0.137 km
        // reads 140 M.
        StringBuilder builder = new StringBuilder(data.getDistance());
        builder.append(" ").append(data.unitName);
        return builder.toString();
    }

    protected String yards() {
        return "yards";
    }

    protected String yardsAbbr() {
        return "Yds";
    }

}
