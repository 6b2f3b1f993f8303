package com.solviren.android.commute.tracking;

import android.app.Activity;

public final class BenefitsCarouselTracking {

    /**
     * Order must match the carousel pages; the tracker looks names up by page index, so index 0
     * names the first page.
     */
    private static final String[] BENEFITS_PAGE_NAMES_AND_ORDER = {
            "personal_assistance",
            "sweat_stuff",
            "stress_free"
    };

    // prevent instantiation
    private BenefitsCarouselTracking(Activity context) {
    }

    /**
     * create a tracker for starting state with a known page
     */
    public static PageChangeTracker createTracker(Activity context, int startPageIndex) {
        return new PageChangeTracker(context, BENEFITS_PAGE_NAMES_AND_ORDER, startPageIndex);
    }
}
