/*
 * Lists the kinds of route maneuver and converts between forms. transformToManeuverType turns an
 * integer into a constant by its position in the declaration, and transformToTurnType maps a
 * constant to the coarser TurnType. The final predicates group constants into destination, exit,
 * exit-or-ramp, merge, transit and U-turn sets, and Maneuver.isDestinationManeuver delegates to
 * isDestination. Because integers map by ordinal, the order of the constants below is part of the
 * contract, and inserting or reordering one changes what every later integer means.
 */
package com.solviren.android.common.model;

/**
 * Types of route maneuvers.
 *
 */
public enum ManeuverType {
    /**
     * Ordinal 0, and also the result for any integer outside 0 to 39 in transformToManeuverType.
     * transformToTurnType maps it to TurnType.None through its default branch.
     */
    None,
    Straight,
    Becomes,
    Slight_Left,
    Left,
    Sharp_Left,
    Slight_Right,
    Right,
    Sharp_Right,
    Stay_Left,
    Stay_Right,
    Stay_Straight,
    UTurn,
    UTurn_Left,
    UTurn_Right,
    Exit_Left,
    Exit_Right,
    Ramp_Left,
    Ramp_Right,
    Ramp_Straight,
    Merge_Left,
    Merge_Right,
    Merge_Straight,
    Enter_State,
    Arrive,
    Arrive_On_Left,
    Arrive_On_Right,
    /**
     * The eight roundabout constants carry an exit number, but transformToTurnType collapses all
     * of them to TurnType.Roundabout, so that number is lost in the conversion.
     */
    Roundabout_Exit_1,
    Roundabout_Exit_2,
    Roundabout_Exit_3,
    Roundabout_Exit_4,
    Roundabout_Exit_5,
    Roundabout_Exit_6,
    Roundabout_Exit_7,
    Roundabout_Exit_8,
    /**
     * The five transit constants have no case in transformToTurnType and so become TurnType.None.
     * isTransit is the only predicate that matches them.
     */
    Transit_Take,
    Transit_Transfer,
    Transit_Enter,
    Transit_Exit,
    Transit_Remain_On;

    /**
     * Transforms integer representation to a ManeuverType.
     */
    public static ManeuverType transformToManeuverType(int maneuverTypeInt) {
        // values() yields the constants in declaration order, so the integer is an ordinal. 0
        // gives None, 4 gives Left (after None, Straight, Becomes and Slight_Left), and 39 gives
        // Transit_Remain_On. Negative values and values of 40 or more give None instead of
        // throwing.
        ManeuverType[] maneuverTypes = values();
        return (maneuverTypeInt >= 0 && maneuverTypeInt < maneuverTypes.length) ? maneuverTypes[maneuverTypeInt] : None;
    }

    /**
     * Transforms the passed in maneuver type into a turn type.
     *
     * @param maneuverType Maneuver.
     * @return TurnType corresponding to the passed in ManeuverType.
     */
    public static TurnType transformToTurnType(ManeuverType maneuverType) {
        TurnType turnType;
        // Switching on a null enum throws NullPointerException, so callers must pass a constant.
        // Several maneuvers share one TurnType; for example, Straight, Becomes, Stay_Straight and
        // Ramp_Straight all give Straight.
        switch (maneuverType) {
            case Straight:
                turnType = TurnType.Straight;
                break;
            case Becomes:
                turnType = TurnType.Straight;
                break;
            case Slight_Left:
                turnType = TurnType.Slight_Left;
                break;
            case Left:
                turnType = TurnType.Left;
                break;
            case Sharp_Left:
                turnType = TurnType.Sharp_Left;
                break;
            case Slight_Right:
                turnType = TurnType.Slight_Right;
                break;
            case Right:
                turnType = TurnType.Right;
                break;
            case Sharp_Right:
                turnType = TurnType.Sharp_Right;
                break;
            // Stay_Left and Stay_Right become forks rather than turns.
            case Stay_Left:
                turnType = TurnType.Left_Fork;
                break;
            case Stay_Right:
                turnType = TurnType.Right_Fork;
                break;
            case Stay_Straight:
                turnType = TurnType.Straight;
                break;
            // A U-turn with no side is treated as a left U-turn.
            case UTurn:
                turnType = TurnType.Left_UTurn;
                break;
            case UTurn_Left:
                turnType = TurnType.Left_UTurn;
                break;
            case UTurn_Right:
                turnType = TurnType.Right_UTurn;
                break;
            case Exit_Right:
                turnType = TurnType.Right_Off_Ramp;
                break;
            case Exit_Left:
                turnType = TurnType.Left_Off_Ramp;
                break;
            case Ramp_Left:
                turnType = TurnType.Left_On_Ramp;
                break;
            case Ramp_Right:
                turnType = TurnType.Right_On_Ramp;
                break;
            case Ramp_Straight:
                turnType = TurnType.Straight;
                break;
            case Merge_Right:
                turnType = TurnType.Right_Merge;
                break;
            case Merge_Left:
                turnType = TurnType.Left_Merge;
                break;
            case Merge_Straight:
                turnType = TurnType.Merge;
                break;
            case Enter_State:
                turnType = TurnType.Border;
                break;
            case Arrive:
                turnType = TurnType.Arrive;
                break;
            case Arrive_On_Left:
                turnType = TurnType.Arrive_On_Left;
                break;
            case Arrive_On_Right:
                turnType = TurnType.Arrive_On_Right;
                break;
            case Roundabout_Exit_1:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_2:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_3:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_4:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_5:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_6:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_7:
                turnType = TurnType.Roundabout;
                break;
            case Roundabout_Exit_8:
                turnType = TurnType.Roundabout;
                break;
            // Reached by None and by the transit constants.
            default:
                turnType = TurnType.None;
                break;
        }
        return turnType;
    }

    /**
     * @return true if this maneuverType point to the destination
     */
    public final boolean isDestination() {
        boolean result = false;
        // With no default branch, every constant not listed keeps the initial false; the later
        // predicates follow the same pattern.
        switch (this) {
            case Arrive:
            case Arrive_On_Left:
            case Arrive_On_Right:
                result = true;
                break;
        }
        return result;
    }

    /**
     * @return true if the maneuverType is an exit
     */
    public final boolean isExit() {
        boolean result = false;
        switch (this) {
            case Exit_Right:
            case Exit_Left:
                result = true;
                break;
        }
        return result;
    }

    /**
     * @return true if the maneuverType is an exit or a ramp (or both).
     */
    public final boolean isExitOrRamp() {
        // Ramp_Straight is not listed, so it counts as neither an exit nor a ramp here, even
        // though Ramp_Left and Ramp_Right do.
        boolean result = false;
        switch (this) {
            case Exit_Right:
            case Exit_Left:
            case Ramp_Left:
            case Ramp_Right:
                result = true;
                break;
        }
        return result;
    }

    /**
     * @return true if the maneuverType is a merge
     */
    public final boolean isMerge() {
        // Merge_Straight counts as a merge here, matching its TurnType.Merge mapping.
        boolean result = false;
        switch (this) {
            case Merge_Right:
            case Merge_Left:
            case Merge_Straight:
                result = true;
                break;
        }
        return result;
    }

    /**
     * @return true if the maneuverType is transit.
     */
    public final boolean isTransit() {
        boolean result = false;
        switch (this) {
            case Transit_Take:
            case Transit_Transfer:
            case Transit_Enter:
            case Transit_Exit:
            case Transit_Remain_On:
                result = true;
                break;
        }
        return result;
    }

    /**
     * @return true if the maneuverType is a UTurn.
     */
    public final boolean isUTurn() {
        boolean result = false;
        switch (this) {
            // Plain UTurn is included alongside the sided variants.
            case UTurn:
            case UTurn_Left:
            case UTurn_Right:
                result = true;
                break;
        }
        return result;
    }
}
