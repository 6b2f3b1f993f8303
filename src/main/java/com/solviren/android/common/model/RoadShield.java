package com.solviren.android.common.model;

/**
 * Road shield data, used to construct road shield overlay images.
 *
 */
// TODO use private final to ensure immutability
public class RoadShield {

    /** The shield text */
    public String text = "";

    /** An indication of its general direction of travel. */
    public SignDirection direction = SignDirection.None;

    /** An indication of its sign type (interstate, US Route, etc...). */
    public SignType signType = SignType.None;

    /** An indication of its translated turn type. */
    public TurnType turnType = TurnType.None;

    /** Any text that would appear with the shield on a normal highway sign (such as "North" or "Nord" in Canada). */
    public String extraText = "";

    /** The url of the shield image to download (if available). */
    public String url = "";

    @Override
    public String toString() {
        // Always returns an empty string, whatever the field values are. The String fields default
        // to "" and the enum fields to None, never null.
        return "";
    }
}
