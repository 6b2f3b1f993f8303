package com.solviren.android.common.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Cloneable so callers can take a copy of these options; clone() gives the copy its own avoids
 * set, and every other field is an enum, int or String.
 */
public class RouteOptions implements Cloneable {
    public RouteType type = RouteType.FASTEST;

    /**
     * The value to identify a compiled manuever as an avoid maneuver.
     */
    public int avoidManeuverDuration = -1;

    /**
     * The direction preference for the location, or -1 for none.
     */
    public int direction = -1;

    public String locale = "en_US";

    public Units units = Units.MILES;

    /**
     * Value can be "0" use, "1" ignore, or 2 "never use"
     */
    public UseTrafficInfluence useTrafficInfluence = UseTrafficInfluence.YES;

    /**
     * Stays null until the first addAvoid; hasAvoid and removeAvoid treat null as an empty set.
     */
    public Set avoids;

    /**
     * Distance units.
     * <p/>
     * <pre>
     * Miles (m)
     * Kilometers (k)
     * </pre>
     */
    public static enum Units {

        /**
         * miles units
         */
        MILES("m"),
        /**
         * kilometers units
         */
        KILOMETERS("k");

        private final String value;

        private Units(String v) {
            value = v;
        }

        public final String value() {
            return value;
        }

    }

    /**
     * use this class when filtering maneuvers
     * from a route.
     */
    public static enum Avoid {
        HIGHWAYS("Limited Access"), TOLL_ROAD("Toll Road"), FERRY("Ferry"),
        UNPAVED("Unpaved"), SEASONAL_CLOSURE("Approximate Seasonal Closure"), COUNTRY_CROSSING("Country border crossing");

        private final String value;

        Avoid(String v) {
            value = v;
        }

        public final String value() {
            return value;
        }

        /**
         * Matches the display text exactly and case-sensitively, unlike RouteType.create; null or
         * unknown text returns null.
         */
        public static Avoid create(String v) {
            if (HIGHWAYS.value.equals(v)) {
                return HIGHWAYS;
            } else if (TOLL_ROAD.value.equals(v)) {
                return TOLL_ROAD;
            } else if (FERRY.value.equals(v)) {
                return FERRY;
            } else if (UNPAVED.value.equals(v)) {
                return UNPAVED;
            } else if (SEASONAL_CLOSURE.value.equals(v)) {
                return SEASONAL_CLOSURE;
            } else if (COUNTRY_CROSSING.value.equals(v)) {
                return COUNTRY_CROSSING;
            } else {
                return null;
            }
        }
    }

    /**
     * Traffic influence options.
     * <p/>
     * <pre>
     * USE (0)
     * IGNORE (1)
     * NEVER (2)
     * </pre>
     */
    public static enum UseTrafficInfluence {
        YES(0), NO(1), NEVER(2);

        private final int value;

        private UseTrafficInfluence(int v) {
            value = v;
        }

        /**
         * Only 0, 1 and 2 are recognised; any other code returns null rather than a default.
         */
        public static UseTrafficInfluence create(int v) {
            switch (v) {
                case 0:
                    return YES;
                case 1:
                    return NO;
                case 2:
                    return NEVER;
                default:
                    return null;
            }
        }

        public final int value() {
            return value;
        }
    }

    /**
     * Add an "Avoid" value to the list of values to avoid.
     *
     * @param a The Avoid type to add
     */
    public void addAvoid(Avoid a) {
        if (avoids == null) {
            // EnumSet.of throws NullPointerException for a null argument, so a null Avoid is
            // rejected here.
            avoids = EnumSet.of(a);
        } else {
            avoids.add(a);
        }

    }

    /**
     * Determine if a particular Avoids value exists in the avoid list.
     *
     * @param a The value to search for.
     * @return true if the value exists, false otherwise.
     */
    public boolean hasAvoid(Avoid a) {
        return avoids == null ? false : avoids.contains(a);
    }

    /**
     * Remove an avoid value from the avoids list.
     * This does nothing if value is not found in list
     *
     * @param a Avoid value to remove
     */
    public void removeAvoid(Avoid a) {
        if (avoids != null) {
            avoids.remove(a);
        }
    }

    @Override
    public RouteOptions clone() {
        RouteOptions o = null;
        try {
            // Cannot throw here because this class implements Cloneable, so o is non-null below.
            o = (RouteOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Copying keeps the clone from sharing the original's set, so adding an avoid to one
        // leaves the other unchanged.
        if (avoids != null) {
            o.avoids = EnumSet.copyOf(avoids);
        }
        return o;
    }

}
