/*
 * Declares four callbacks with no default bodies, so an implementer must handle every one. The two
 * style callbacks both receive the rebuilt scene tile, while dataLoaded receives the parsed data
 * tile.
 */
package com.solviren.android.mapquest3d;

/**
 * Told about the map's tiles: new tiles are ready to draw, a tile's data was parsed, or a tile's
 * scene was built again for a changed or newly loaded style.
 */
public interface TileListener {
    void tilesLoaded();

    void dataLoaded(VectorTile dataTile);

    void styleChanged(TilePrimitives sceneTile);

    void styleLoaded(TilePrimitives sceneTile);
}
