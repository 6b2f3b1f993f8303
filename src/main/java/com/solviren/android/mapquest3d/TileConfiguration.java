/*
 * Holds the tile cache settings as plain public fields with no checks or defaults, so the numbers
 * start at zero and the directory at null until a caller sets them.
 */
package com.solviren.android.mapquest3d;

/**
 * Sizes and place of the tile caches: tiles held as data and as scenes, the file cache in MB and
 * its directory.
 */
public class TileConfiguration {
    public int dataTileCacheSize;
    public int sceneTileCacheSize;
    public float fileCacheSize;
    public String fileCacheDirectory;
}
