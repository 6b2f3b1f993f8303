package com.solviren.android.geo;

import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Point3;
import com.solviren.android.util.FileInfo;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.TileType;

public class TileInfo extends FileInfo{

	/**
	 * Tile file extension, MapQuest Vector SDK tiles are .pbf
	 */
	public static final String TILE_FILE_EXTENSION = ".pbf";

	/**
	 * Map provider creating this tile, if null, unknown
	 */
	public MapProvider mMapProvider = null;

	/**
	 * Tile type representing the contents of this tile
	 */
	public TileType tileType = null;

	/**
	 * Indicator if loader should tell listeners a tile is ready
	 */
    public boolean notifyOnLoad = true;
    
	/**
	 * Tile zoom level - basically the number of digits used to encode row, col
	 */
    public int zoomLevel;

	/**
	* Starting row for tile - 0 (northernmost) to {TILECOUNT - 1}
    *
	 * @see  MercatorTiles#TILECOUNT
	 */

    public int row;

	/**
	 * Starting column for tile 0 (westernmost) to {TILECOUNT - 1}
	 *
	 * @see MercatorTiles#TILECOUNT
 	 */
    public int col;

	/**
	 * Camera-space bounds. Only meaningful after MercatorTiles has set them.
	 */
	public AABB3 extent;

	public float distanceToCamera;

	public float projectedArea;

	public IntersectType viewIntersectType;

	// don't use these, extent is in camera coords. Use tile row/col instead
	public double baseX;
	public double baseY;
    
    /**
     * Defaults to zoom 18, the same as MercatorTiles.MAX_ZOOM_LEVEL, at row 0, col 0.
     */
    public TileInfo(){
        super("");
    	zoomLevel = 18;
    	row = 0;
    	col = 0;
        extent = new AABB3();
    }

	public TileInfo(int zoom, int row_num, int col_num){
        super("");
		zoomLevel = zoom;
		row       = row_num;
		col       = col_num;
        extent = new AABB3();
	}

	/**
	 * Copies identity and extent only. View data such as distance, area, intersect type and
	 * notifyOnLoad starts at defaults.
	 */
	public TileInfo(TileInfo tile){
        super("");
		mMapProvider = tile.mMapProvider;
		zoomLevel = tile.zoomLevel;
		row       = tile.row;
		col       = tile.col;
		extent    = new AABB3(tile.extent);
		tileType = tile.tileType;
	}
    
	@Override
	public boolean equals(Object obj) {
		TileInfo other = (TileInfo)obj;
		// Provider and type are compared by reference. Extent and view data are ignored, which
		// lets lists and sets match tiles by position.
		return zoomLevel == other.zoomLevel && row == other.row && col == other.col && tileType == other.tileType && mMapProvider == other.mMapProvider;
	}	
	
	@Override
	public String getExtension() {
		return TILE_FILE_EXTENSION;
	}
	
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal tiles hash alike.
		int result = 31 + zoomLevel;
		result = 31 * result + row;
		result = 31 * result + col;
        result = 31 * result + (tileType != null ? tileType.hashCode() : 0);
        result = 31 * result + (mMapProvider != null ? mMapProvider.hashCode() : 0);
        return result;
	}
	
	/**
	 * Does not touch extent, so the extent must be rebuilt after moving the tile.
	 */
	public void set(int zoom, int rowVal, int colVal){
		zoomLevel = zoom;
		row       = rowVal;
		col       = colVal;
	}
    
	public void setExtent(Point3 minExtent, Point3 maxExtent){
		this.extent.set(minExtent,maxExtent);
	}

    /**
     * Builds a tile representation of its contents instead of a given tile path
     * 
     * @return tile data representation
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Example: a tile with no provider and no type gives "[no config]-[no tileType]-4-8-8".
        // The column comes before the row.
        buffer.append(mMapProvider != null ? mMapProvider.name() : "[no config]").append("-")
                .append(tileType != null ? tileType.name() : "[no tileType]").append("-")
                .append(zoomLevel).append("-")
                .append(col).append("-")
                .append(row);
        return buffer.toString();
    }
}
