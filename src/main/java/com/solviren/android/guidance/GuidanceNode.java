/*
 * Plain mutable node record with public fields; toString shows only the maneuver type.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.ManeuverType;

import java.util.List;

public class GuidanceNode {
    public int nodeType;
    public int turnCost;
    public ManeuverType maneuverType;
    public List linkIds;
    public List infoStrings;
    
    /**
     * Throws NullPointerException if maneuverType was never set.
     */
    public String toString() {
        return maneuverType.toString();
    }
}
