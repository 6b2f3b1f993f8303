/*
 * Each constant carries the lower-case key used to find its style. getName returns that key,
 * whereas name() gives the upper-case constant.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

/**
 * The map's styles. The names are the keys of the config's style "stylename" map.
 */
public enum StyleType {

    MAP("map"),
    HYB("hyb"),
    NIGHT("night");

    private final String mName;

    StyleType(String name) {
        mName = name;
    }

    public final String getName() {
        return mName;
    }
}
