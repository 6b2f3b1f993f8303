/*
 * Maps integer direction codes 1 to 8 to compass directions and prints each one as its short sign
 * label through toString.
 */
package com.solviren.android.common.model;

public enum SignDirection {
    None(""),
    North("NORTH"),
    North_West("NW"),
    North_East("NE"),
    South("SOUTH"),
    South_East("SE"),
    South_West("SW"),
    West("WEST"),
    East("EAST"),
    Start("START"),
    End("END");

    private String text;

    private SignDirection(String text){
        this.text = text;
    }

    /**
     * Any code outside 1 to 8, such as 0 or 9, yields None. Start and End are never returned here.
     */
    public static SignDirection transformToSignDirection(int serverValue){
        switch(serverValue){
            case 1:
                return North;
            case 2:
                return North_West;
            case 3:
                return North_East;
            case 4:
                return South;
            case 5:
                return South_East;
            case 6:
                return South_West;
            case 7:
                return West;
            case 8:
                return East;
            default:
                return None;
        }
    }

    @Override
    public final String toString(){
        // For example, transformToSignDirection(2) prints as NW, and None prints as an empty
        // string.
        return text;
    }
}
