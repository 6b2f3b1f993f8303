/*
 * Names the tile layer kinds; getName gives the key used to find each layer.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

public enum TileType {

    VMAP("vmap"),
    VSATHYB("vsathyb");

    private final String mName;

    TileType(String name) {
        mName = name;
    }

    public final String getName() {
        return mName;
    }
}
