package com.solviren.android.common.util;

import com.solviren.android.common.model.RouteOptions;

import java.util.Formatter;
import java.util.Locale;

/**
 * Speed formatter class.
 * <p/>
 * Use setMetersPerSecond or setMilesPerHour/setKilometersPerHour to define the speed.  Then choose
 * the way this speed should be represented using setUnits.  Use setSpeakable to indicate that the
 * speed will be used in a speech synthesizer, use toString to get a printable speed.
 *
 */
public class SpeedFormatter {

    /**
     * The locale affects only number formatting. Unit names come from the protected methods, which
     * subclasses can override.
     */
    protected Locale locale;
    protected double metersPerSecond;
    protected boolean speakable;
    /**
     * The speed is held only as meters per second. Every other unit is derived from it on demand.
     */
    protected RouteOptions.Units units = RouteOptions.Units.MILES;

    public SpeedFormatter() {
        this.locale = Locale.getDefault();
    }

    public SpeedFormatter(Locale locale) {
        this.locale = locale;
    }

    /**
     * Return the kilometers-per-hour represented by this Speed object.
     *
     * @return the kilometers-per-hour represented by this Speed object.
     */
    public double getKilometersPerHour() {
        // m/s times 3600 gives meters per hour, and dividing by 1000 gives km/h. For example, 10
        // m/s is 36 km/h.
        return metersPerSecond * 3600 / 1000;
    }

    /**
     * Return the meters-per-second represented by this Speed object.
     *
     * @return the meters-per-second represented by this Speed object.
     */
    public double getMetersPerSecond() {
        return metersPerSecond;
    }

    /**
     * Return the miles-per-hour represented by this Speed object.
     *
     * @return the miles-per-hour represented by this Speed object.
     */
    public double getMilesPerHour() {
        // Meters per hour are passed to GeoUtil.toMiles.
        return GeoUtil.toMiles(metersPerSecond * 3600);
    }

    /**
     * Return the speed that displayed through speakers or on the screen.
     *
     * @return the represented speed in the units set with setUnits().
     * @see #setUnits(RouteOptions.Units)
     */
    public double getSpeedInUnits() {
        double unitSpeed = 0d;

        // Any units value other than KILOMETERS or MILES leaves the speed at 0. A null units value
        // throws NullPointerException from the switch.
        switch (units) {
            case KILOMETERS:
                unitSpeed = getKilometersPerHour();
                break;


            case MILES:
                unitSpeed = getMilesPerHour();
                break;
        }

        return unitSpeed;
    }

    /**
     * Return the units the represented speed will be displayed in.
     *
     * @return units the represented speed will be displayed in.
     * @see RouteOptions.Units
     */
    public RouteOptions.Units getUnits() {
        return units;
    }

    /**
     * Indicated if the representation of the speed will be spelled out.
     * <p/>
     * If true, "30 miles per hour".  If false, "30 mph".
     *
     * @return true if the representation of the speed will be spelled out
     * @see #setSpeakable(boolean)
     */
    public boolean isSpeakable() {
        return speakable;
    }

    protected String kilometersPerHour() {
        return "kilometers per hour";
    }

    protected String kilometersPerHourAbbr() {
        return "kph";
    }

    protected String metersPerSecond() {
        return "meters per second";
    }

    protected String metersPerSecondAbbr() {
        return "mps";
    }

    /**
     * This overwrites the stored speed, so the formatter keeps this value after the call.
     */
    public String metersPerSecondToString(double meters) {
        setMetersPerSecond(meters);
        return toString();
    }

    protected String milesPerHour() {
        return "miles per hour";
    }

    protected String milesPerHourAbbr() {
        return "mph";
    }

    /**
     * This overwrites the stored speed, so the formatter keeps this value after the call.
     */
    public String milesPerHourToString(double miles) {
        setMilesPerHour(miles);
        return toString();
    }

    /**
     * Set the speed represented by this Speed object in kilometers-per-hour
     *
     * @param kph the speed in kilometers-per-hour to set.
     */
    public void setKilometersPerHour(double kph) {
        // This is the inverse of getKilometersPerHour. For example, 36 km/h becomes 10 m/s.
        this.metersPerSecond = 1000 * kph / 3600;
    }

    /**
     * Set the speed represented by this Speed object, in meters-per-second.
     *
     * @param mps the speed in meters-per-second to set.
     */
    public void setMetersPerSecond(double mps) {
        this.metersPerSecond = mps;
    }

    /**
     * Set the speed represented by this Speed object in miles-per-hour.
     *
     * @param mph the speed in miles-per-hour to set.
     */
    public void setMilesPerHour(double mph) {
        // Miles are converted to meters, then divided by 3600 seconds per hour.
        this.metersPerSecond = GeoUtil.toMeters(mph) / 3600;
    }

    /**
     * Indicate if the representation of the speed should be spelled out, or abbreviated.
     * <p/>
     * If true "20 miles per hour".  If false "20 mph".
     *
     * @param speakable set true if the representation should be spelled out, false for
     *         abbreviations.
     * @see #isSpeakable()
     */
    public void setSpeakable(boolean speakable) {
        this.speakable = speakable;
    }

    /**
     * Set the units the represented speed should be displayed in.
     *
     * @param units units the represented speed should be displayed in.
     * @see RouteOptions.Units
     */
    public void setUnits(RouteOptions.Units units) {
        this.units = units;
    }

    /**
     * Return the representation of this speed in the set units.
     *
     * @return the representation of this speed in the set units.
     * @see RouteOptions.Units
     * @see #setUnits(RouteOptions.Units)
     */
    @Override
    public String toString() {
        String units = "";
        double unitSpeed = 0d;

        // Other units leave the speed at 0 and the unit name empty.
        switch (this.units) {
            case KILOMETERS:
                unitSpeed = getKilometersPerHour();
                units = speakable ? kilometersPerHour() : kilometersPerHourAbbr();
                break;


            case MILES:
                unitSpeed = getMilesPerHour();
                units = speakable ? milesPerHour() : milesPerHourAbbr();
                break;
        }

        Formatter stringMaker = new Formatter(locale);
        // %.0f rounds to a whole number using the given locale. For example, 29.6 mph prints as
        // "30 mph".
        stringMaker.format("%.0f %s", unitSpeed, units);
        // The text is read before close(), because Formatter.toString() throws
        // FormatterClosedException once the formatter is closed.
        String result = stringMaker.toString();
        stringMaker.close();
        return result;
    }

}
