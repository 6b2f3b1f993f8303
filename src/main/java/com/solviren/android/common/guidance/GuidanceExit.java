/*
 * Holds one exit's sign fields; toString joins the exit number and sign text with an arrow.
 */
package com.solviren.android.common.guidance;

public class GuidanceExit {
	public String exitNumber;
	public String signText;	
	public String stdSignText;
	public String signValue;
	public String exitDirection;

    @Override
    public String toString() {

        return exitNumber + " --> " + signText;

    }

}
