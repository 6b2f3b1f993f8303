package com.solviren.android.common.model;

import com.solviren.android.common.guidance.GuidanceExit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A maneuver is what happens at every step of a route.
 *
 */
// TODO use final variables in model
// TODO encapsulate variables in model
// TODO add Builder to model
public class Maneuver {

    // road attributes
    public static int RAIL           = 0x01;
    /**
     * Road attribute flags for roadAttributes. Each is a distinct power of two, so flags combine
     * with OR.
     */
    public static int TRANSPONDER    = 0x02;
    public static int FERRY          = 0x04;
    public static int LIMITED_ACCESS = 0x08;
    public static int STAIRS         = 0x10;
    public static int TOLL_ROAD      = 0x20;
    public static int PRIVATE_ROAD   = 0x40;
    public static int DEAD_END       = 0x80;
    public static int DIRECTION_CONDITION = 0x100;
    public static int CARPOOL        = 0x200;
    public static int TRANSIT        = 0x400;
    public static int TUNNEL         = 0x800;
    public static int UNPAVED        = 0x1000;
    public static int SCENIC         = 0x2000;
    public static int SEASONAL_CLOSURE = 0x4000;
    public static int COUNTRY_CROSSING = 0x8000;

    public String formattedTime;
    public Double distance, time;
    public TurnType turnType;
    public boolean isInitialManeuver;
    public String directionName;
    // TODO investigate if we really need this here
    public int totalTurnCost;
    /**
     * Bitmask of the flags above. For example, 0x820 means TOLL_ROAD plus TUNNEL.
     */
    public int roadAttributes;
    public String mapUrl;
    public String iconUrl;

    /**
     * Raw lists. getFirstSign casts each guidanceExits element to GuidanceExit.
     */
    public ArrayList roadInfos;

    public List guidanceExits;  // TODO rename to signs?
    public List roadShields;
    public List infoStrings;    // maneuver info signs

    public int nodeIndex;   // TODO remove these if possible
    public int shapeIndex;  // TODO remove these if possible
    public int legIndex;    // TODO remove these if possible
    public LatLng startPoint;

    public String narrative;
    public String narrativeListText;



    public ManeuverType maneuverType;

    /**
     * Returns the guidance exit at the beginning of the maneuver that matches the name of exit
     *
     * @param signName Name of the guidance exit to match
     * @return The guidance exit that matches the name provided or null if not found
     */
    // TODO find a better name for this method
    public GuidanceExit getFirstSign(String signName) {
        // Returns the first case-insensitive match in list order, or null if guidanceExits is null
        // or nothing matches. signName must be non-null because the method is called on it.
        GuidanceExit result = null;
        if (guidanceExits != null) {
            Iterator guidanceExitsIter = guidanceExits.iterator();
            while (guidanceExitsIter.hasNext()) {
                GuidanceExit currentExit = (GuidanceExit) guidanceExitsIter.next();
                if (signName.equalsIgnoreCase(currentExit.signValue)) {
                    result = currentExit;
                    break;

                }
            }
        }
        return result;
    }

    /**
     * Does the maneuver cross a country border?
     */
    public boolean hasCountryCrossing() {
        // For a single-bit flag, this equals a nonzero test. Other set bits do not affect the
        // result.
        return (roadAttributes & COUNTRY_CROSSING) == COUNTRY_CROSSING;
    }

    /**
     * Does the route contain a ferry?
     */
    public boolean hasFerry() {
        return (roadAttributes & FERRY) == FERRY;
    }

    /**
     * Does the route contain limited-access roads?
     */
    public boolean hasLimitedAccess() {
        return (roadAttributes & LIMITED_ACCESS) == LIMITED_ACCESS;
    }

    public boolean hasPrivateRoad() {
        return (roadAttributes & PRIVATE_ROAD) == PRIVATE_ROAD;
    }

    /**
     * Does the route contain scenic roads?
     */
    public boolean hasScenic() {
        return (roadAttributes & SCENIC) == SCENIC;
    }

    /**
     * Does the maneuver contain a seasonal closure?
     */
    public boolean hasSeasonalClosure() {
        return (roadAttributes & SEASONAL_CLOSURE) == SEASONAL_CLOSURE;
    }

    /**
     * Does the route contain toll roads?
     */
    public boolean hasTollRoads() {
        return (roadAttributes & TOLL_ROAD) == TOLL_ROAD;
    }

    public boolean hasTransponder() {
        return (roadAttributes & TRANSPONDER) == TRANSPONDER;
    }

    /**
     * Does the route contain tunnels?
     */
    public boolean hasTunnel() {
        return (roadAttributes & TUNNEL) == TUNNEL;
    }

    /**
     * Does the route contain unpaved roads?
     */
    public boolean hasUnpaved() {
        return (roadAttributes & UNPAVED) == UNPAVED;
    }

    /**
     * A shortcut to {@link ManeuverType#isDestination()}
     */
    public boolean isDestinationManeuver() {
        // maneuverType must be set, or this throws NullPointerException.
        return maneuverType.isDestination();
    }

    @Override
    public String toString() {
        // May return null when no narrative is set.
        return narrative;
    }
}
