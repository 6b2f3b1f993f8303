/*
 * Holds an offer's title, description and URL, each stored as given by its setter, with no check
 * for null or format.
 */
package com.solviren.android.common.model;

/**
 * An offer of a place, as the place details list it.
 */
public class Offer {

    private String mTitle;
    private String mDescription;
    private String mUrl;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
