package com.solviren.android.common.model;

public enum RouteType {
    /** fastest route calculated type */
	FASTEST("fastest"),
     /** shortest route calculated type */
	SHORTEST("shortest"),
    /** pedestrian route calculated type */
	PEDESTRIAN("pedestrian"),
     /** multi-modal (public transportation) calculated route type */
	MULTIMODAL("multimodal"),
     /** bicycle route calculated type */
	BICYCLE("bicycle");

    private final String value;

    RouteType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Matches ignoring case, so "Fastest" and "FASTEST" both give FASTEST; null or unrecognised
     * text returns null and the caller must pick a fallback.
     */
    public static RouteType create(String v) {
        if (FASTEST.value.equalsIgnoreCase(v)) {
            return FASTEST;
        } else if (SHORTEST.value.equalsIgnoreCase(v)) {
            return SHORTEST;
        } else if (PEDESTRIAN.value.equalsIgnoreCase(v)) {
            return PEDESTRIAN;
        } else if (MULTIMODAL.value.equalsIgnoreCase(v)) {
            return MULTIMODAL;
        } else if (BICYCLE.value.equalsIgnoreCase(v)) {
            return BICYCLE;
        } else {
            return null;
        }
    }
}
