/*
 * Maps integer road-sign codes to route sign types whose toString gives the label prefix, such as
 * I- for Interstate. Codes are sparse: 1 to 5, 10, 11, 20 to 25, and 1001.
 */
package com.solviren.android.common.model;

public enum SignType {
    None(""),
    Interstate("I-"),
    US_Highway("US"),
    State_Route("SR"),
    County_Road("CR"),
    /**
     * Shares the empty label with None, so the printed text alone cannot tell the two apart.
     */
    Interstate_Business(""),
    Farm_To_Market("FM"),
    Bureau_Of_Indian_Affairs("BIA"),
    Trans_Canada_Highway("TCH"),
    Autoroute("A-"),
    /**
     * This type and Provincial_Secondary_Route both print as HWY.
     */
    Primary_Provincial_Route("HWY"),
    Provincial_Secondary_Route("HWY"),
    District_or_Regional_Route("ROUTE"),
    Yellowhead_Highway("QEW"),
    Exit_Sign("EXIT"),
    Start("START"),
    End("END");

    private String text;

    private SignType(String text){
        this.text = text;
    }

    /**
     * Codes in the gaps, such as 6 or 19, fall to None, as does any other unlisted value. Start
     * and End are never returned here.
     */
    public static SignType transformToSignType(int serverValue){
        switch(serverValue){
            case 1:
                return Interstate;
            case 2:
                return US_Highway;
            case 3:
                return State_Route;
            case 4:
                return County_Road;
            case 5:
                return Interstate_Business;
            case 10:
                return Farm_To_Market;
            case 11:
                return Bureau_Of_Indian_Affairs;
            case 20:
                return Trans_Canada_Highway;
            case 21:
                return Autoroute;
            case 22:
                return Primary_Provincial_Route;
            case 23:
                return Provincial_Secondary_Route;
            case 24:
                return District_or_Regional_Route;
            case 25:
                return Yellowhead_Highway;
            case 1001:
                return Exit_Sign;
            default:
                return None;
        }
    }

    @Override
    public final String toString(){
        // Labels are not unique, so toString output cannot be mapped back to a single constant.
        return text;
    }
}
