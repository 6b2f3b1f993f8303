package com.solviren.android.geo;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.log;
import static java.lang.Math.tan;
import static java.lang.Math.toRadians;

import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Point3;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.mapquest3d.CameraPosition;
import com.solviren.android.scene.CameraNode;
import com.solviren.android.scene.CameraNode.ViewType;
import com.solviren.android.scene.OrthoView;
import com.solviren.android.scene.ViewFrustum;
import com.solviren.android.scene.ViewVolume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class MercatorTiles {
    // WGS84 equatorial radius of earth (m)
    public static final double  RADIUS_M   = 6378137.0;
    /**
     * C2 below is half of this, about 20037508 m. World x and y run from -C2 to +C2.
     */
    public static final double  CIRCUMFERENCE   = 2.0 * PI * RADIUS_M;

    // easy conversion from meters camera to tiles in camera projection space
    public static final double C2 = PI * RADIUS_M;

    /**
     * Circumference divided by TILESIZE, which gives meters per pixel for the single zoom-0 tile.
     */
    public static final double MAX_RESOLUTION = 156543.03392804097;  // max meters per pixel at zoom level 0 (156543.0339280410156250)
    public static final int    TILESIZE       = 256;                // pixel width of a tile
    public static final int    MIN_ZOOM_LEVEL = 4;                // minimum allowable zoomlevel
    public static final int    MAX_ZOOM_LEVEL = 18;                // maximum allowable zoomlevel

    /**
     * Indexed by zoom level 0..MAX_ZOOM_LEVEL. Example: zoom 4 gives about 9783.94 m/px and 16
     * tiles per side.
     */
    public static final double [] RESOLUTIONS;
    public static       int    [] TILECOUNT;

    static {
        RESOLUTIONS = new double[MAX_ZOOM_LEVEL+1];
        TILECOUNT   = new int   [MAX_ZOOM_LEVEL+1];
        
        for (int i=0; i<=MAX_ZOOM_LEVEL; i++)
        {
            RESOLUTIONS[i] = MAX_RESOLUTION / Math.pow(2, i);
            TILECOUNT[i]   = (int)Math.pow(2, i);
        }
    }

    // base projected areas, scaled by the pixel density
    public static final float MIN_PROJECTED_AREA = 10000.0f;
    /**
     * Multiplied by pixel density in setPixelDensity.
     */
    public static final float MAX_PROJECTED_AREA = 50000.0f;

    // utility functions to compute tile rows and cols from longitude and latitude
    public int getCol(double longitude, int zoom) {
        // Example: longitude 0 at zoom 4 gives (180/360)*16 = column 8.
        return (int)floor((longitude + 180) / 360 * (1<<zoom));
    }
    public int getRow(double latitude, int zoom) {
        // Example: latitude 0 gives log(1) = 0, so (1/2)*16 = row 8 at zoom 4.
        return (int)floor((1 - log( tan(toRadians(latitude)) + 1 / cos(toRadians(latitude))) / PI) / 2 * (1<<zoom));
    }

    /**
     * At or below MIN_ZOOM_LEVEL this returns the same instance, not a copy.
     */
    public TileInfo getParent(TileInfo ti){
        // if already at lowest level, return the tile itself
        if( ti.zoomLevel <= MIN_ZOOM_LEVEL ){
            return ti;
        }

        // Integer halving maps two rows onto one. Example: row 5 becomes row 2.
        return new TileInfo(ti.zoomLevel-1,ti.row/2,ti.col/2);
    }

    /**
     * Order is NW, NE, SW, SE. Example: row 2, col 3 gives rows 4-5 and cols 6-7 one level down.
     */
    public TileInfo[] getSubTiles(TileInfo ti){

        int pl = ti.zoomLevel+1;
        int rp = ti.row*2;
        int cp = ti.col*2;

        TileInfo [] ret = {
            new TileInfo(pl,rp,cp),
            new TileInfo(pl,rp,cp+1),
            new TileInfo(pl,rp+1,cp),
            new TileInfo(pl,rp+1,cp+1)
        };
        return ret;
    }

    public TileInfo getWestNeighbor(TileInfo ti){
        // Column 0 wraps to the last column, for example 15 at zoom 4.
        if( ti.col > 0 )
            return new TileInfo(ti.zoomLevel,ti.row,ti.col-1);
        // wrap around date line
        else
            return new TileInfo(ti.zoomLevel,ti.row,TILECOUNT[ti.zoomLevel]-1);
    }

    public TileInfo getEastNeighbor(TileInfo ti){
        if( ti.col < TILECOUNT[ti.zoomLevel]-1 )
            return new TileInfo(ti.zoomLevel,ti.row,ti.col+1);
        // wrap around date line
        else
            return new TileInfo(ti.zoomLevel,ti.row,0);
    }

    public TileInfo getNorthNeighbor(TileInfo ti){
        // At the pole this returns the tile itself. addNeighbors has already marked it visited, so
        // it is not queued again.
        if( ti.row > 0 )
            return new TileInfo(ti.zoomLevel,ti.row-1,ti.col);
        // limit to north pole
        else
            return ti;
    }

    public TileInfo getSouthNeighbor(TileInfo ti){
        if( ti.row < TILECOUNT[ti.zoomLevel]-1 )
            return new TileInfo(ti.zoomLevel,ti.row+1,ti.col);
        // limit to south pole
        else
            return ti;
    }

    public MercatorTiles(){
        m_checkList = new LinkedList();
        m_visitedTiles = new HashSet();
        m_tileList = new ArrayList(128);
        m_tempCamera = new CameraNode();
        m_orthoView = new OrthoView();
        m_frustum = new ViewFrustum();
    }
    
    /**
     * Selects an optimal starting tile given the current zoom level and camera LookAt point
     * @param nodeCamera optimal camera node for selection
     * @return TileInfo appropriate location-based starting tile
     */
    private TileInfo getOptimalNearTile(CameraNode nodeCamera){

        TileInfo tStart;

        if (nodeCamera.getViewType() == ViewType.VIEW_2D)
        {
            tStart = getTile(Math.round(nodeCamera.getZoomLevel()), nodeCamera.getLookAtPt());
            setTileViewInfo(tStart, nodeCamera);
        }
        else
        {
            // In 3D, start at the finest level and coarsen until the tile covers enough screen
            // area or reaches MIN_ZOOM_LEVEL.
            tStart = getTile(MAX_ZOOM_LEVEL, nodeCamera.getLookAtPt());
            setTileViewInfo(tStart, nodeCamera);

            while (tStart.projectedArea < m_maxProjectedArea && tStart.zoomLevel > MIN_ZOOM_LEVEL)
            {
                tStart.zoomLevel--;
                tStart.row /= 2;
                tStart.col /= 2;
                // The extent must be rebuilt before setTileViewInfo, which reads it.
                setTileExtent(tStart);

                // reset the projected area for the next zoom level check
                setTileViewInfo(tStart, nodeCamera);
            }
        }

        return tStart;
    }

    /**
     * Sets the screen density to determine the min/max projected areas for zooming in and out for
     * a tile
     * 
     * @param pixelsPerInch pixel density of display
     */
    public void setPixelDensity(float pixelsPerInch)
    {
        // Example: 160 ppi gives 1.6e6 and 8e6.
        m_minProjectedArea = MIN_PROJECTED_AREA * pixelsPerInch;
        m_maxProjectedArea = MAX_PROJECTED_AREA * pixelsPerInch;
    }

    /**
     * Comparator for distance to camera
     */
    class TileComparator implements Comparator{
        
        public int compare(Object o1, Object o2) {
            final int do_less = ((TileInfo)o1).distanceToCamera < ((TileInfo)o2).distanceToCamera ? -1
                    : (((TileInfo)o1).distanceToCamera > ((TileInfo)o2).distanceToCamera ? 1 : 0);

            return do_less;
        }

    }

    /**
     * Checks if sub-tiles can adequately replace a parent tile in a tile set. Stores the sub-tile indices
     * in the replace list
     * 
     * @param parentTile parent tile to check
     * @param sortedTileList tile list holding the tiles being analyzed for reduction
     * @param replaceIndices the indices in which to replace tiles 
     * @return true if the parent tile's children are acceptable
     */
    private boolean canReplaceSubTiles(TileInfo parentTile, List sortedTileList, int [] replaceIndices)
    {
        // indexOf relies on TileInfo.equals, which matches by level, row, column, tile type and
        // provider only.
        TileInfo[] childTiles = getSubTiles(parentTile);

        int         replaceIndex = 0;

        for (TileInfo child : childTiles)
        {
            int index = sortedTileList.indexOf(child);

            if (index >= 0)
            {
                TileInfo levelCheckTile = (TileInfo)sortedTileList.get(index);

                // sub-tile exists, zoom below max threshold, abort reduce
                if (levelCheckTile.projectedArea > m_minProjectedArea)
                    return false;
            }

            // Children missing from the list store -1, which reduce skips.
            replaceIndices[replaceIndex++] = index;
        }

        return true;
    }

    /**
     * Attempts to reduce a set of sorted tiles based on whether the subdivisions meet the
     * current projected render area to avoid being overdrawn.  This is used when tilted
     * to VIEW_3D.
     * 
     * @param sortedTileList tile list sorted from near to far
     * @param currentLevel zoom level of the tiles to reduce
     * @param nodeView camera node for render calculations
     */
    private boolean reduce(List sortedTileList, int currentLevel, CameraNode nodeView)
    {
        boolean hasReduced = false;

        final int REPLACE_LIMIT = 4;

        int [] replaceIndices = new int[REPLACE_LIMIT];
        List      promotionList = new ArrayList();

        for (int tileIndex = 0; tileIndex < sortedTileList.size(); /*blank*/)
        {
            boolean promotedTile  = false;
            TileInfo candidateTile = (TileInfo)sortedTileList.get(tileIndex);

            // Only tiles at this level whose screen area is below the minimum are candidates.
            if (candidateTile.zoomLevel != currentLevel ||
                    candidateTile.projectedArea >= m_minProjectedArea ||
                    candidateTile.zoomLevel <= MIN_ZOOM_LEVEL )
            {
                // no promotion
                tileIndex++;
                continue;
            }

            TileInfo parent = new TileInfo(candidateTile.zoomLevel-1, candidateTile.row/2, candidateTile.col/2);

            if (canReplaceSubTiles(parent, sortedTileList, replaceIndices))
            {
                // Sorting puts any -1 entries first. Removing from the highest index down keeps
                // the lower indices valid.
                Arrays.sort(replaceIndices);

                for (int replaceIndex = REPLACE_LIMIT-1; replaceIndex >= 0; --replaceIndex)
                {
                    if (replaceIndices[replaceIndex] >= 0)
                        sortedTileList.remove(replaceIndices[replaceIndex]);
                }

                setTileExtent(parent);
                setTileViewInfo(parent, nodeView);
                // Parents are held back until the loop ends, so they are not scanned during this
                // pass.
                promotionList.add(parent);

                hasReduced = true;
                promotedTile = true;
            }

            // After a removal, the next tile has shifted into this index, so the index stays put.
            if (!promotedTile)
                tileIndex++;
        }

        if (promotionList.size() > 0)
        {
            sortedTileList.addAll(promotionList);
            // The list must be ordered by distance again after parents are appended.
            Collections.sort(sortedTileList, new TileComparator());
        }

        return hasReduced;
    }


    /**
     * Retrieve a tile at the given zoom level and world coordinate point.
     * @param zoomLevel zoom level of tile to retrieve
     * @param position world position of tile
     * @return tileInfo containing retrieved tile
     */
    public static TileInfo getTile(int zoomLevel, Point3 position)
    {
        TileInfo tileCurrent;

        // Only the lower bound is clamped. A zoomLevel above MAX_ZOOM_LEVEL would index past
        // TILECOUNT.
        if (zoomLevel < MIN_ZOOM_LEVEL)
            zoomLevel = MIN_ZOOM_LEVEL;

        // Example: world point (0,0) at zoom 4 gives col 8 and row 8. Rows grow southward as y
        // falls.
        final int col = (int) (TILECOUNT[zoomLevel] * ((position.x + CIRCUMFERENCE / 2) / CIRCUMFERENCE));
        final int row = (int)(TILECOUNT[zoomLevel] * ((CIRCUMFERENCE/2 - position.y)/CIRCUMFERENCE));

        tileCurrent = new TileInfo(zoomLevel, row, col);
        setTileExtent(tileCurrent);

        return tileCurrent;
    }

    
    /**
     * Builds the tile extent for the near-tile to determine camera view 
     * 
     * @param tileInfo tile to compute the extent for
     */
    private static void setTileExtent(TileInfo tileInfo)
    {
        final double minX = pixelsToMetersX(tileInfo.col * TILESIZE, tileInfo.zoomLevel);
        final double maxX = pixelsToMetersX((tileInfo.col + 1) * TILESIZE, tileInfo.zoomLevel);
        // Y decreases as the row grows, so minY is the tile's northern edge.
        final double minY = pixelsToMetersY(tileInfo.row * TILESIZE, tileInfo.zoomLevel);
        final double maxY = pixelsToMetersY((tileInfo.row + 1) * TILESIZE, tileInfo.zoomLevel);

        tileInfo.baseX = minX;
        tileInfo.baseY = minY;

        // X and y are swapped into min/max order for the box, and z spans 0 to 1.
        tileInfo.setExtent(new Point3((float)minX, (float)maxY, 0), new Point3((float)maxX, (float)minY, 1));
    }
    
    /**
     * Retrieves the information used in view volume calculations
     * 
     * @param tileInfo tile to compute the view info for
     * @param nodeView camera to compute the projected area for
     */
    private void setTileViewInfo(TileInfo tileInfo, CameraNode nodeView)
    {
        final Point3 minPt = tileInfo.extent.getMinPt();
        final Point3 maxPt = tileInfo.extent.getMaxPt();

        tileInfo.distanceToCamera = nodeView.getPosition().distanceFrom(minPt.midPoint(maxPt));

        // projectedArea only changes in VIEW_3D. In 2D it keeps its earlier value.
        if (nodeView.getViewType() == ViewType.VIEW_3D)
        {
            Point2 minScreenPt = nodeView.worldToScreen(minPt);
            Point2 midScreenPt = nodeView.worldToScreen(new Point3(maxPt.x, minPt.y, 0));
            Point2 maxScreenPt = nodeView.worldToScreen(new Point3(minPt.x, maxPt.y, 0));

            Vector2 h = new Vector2(minScreenPt, midScreenPt);
            Vector2 w = new Vector2(minScreenPt, maxScreenPt);

            // The cross product of two screen edges gives the area of the parallelogram, in square
            // pixels. The absolute value ignores winding.
            tileInfo.projectedArea = Math.abs(h.cross(w));
        }
    }

    /**
     * Builds an ordered tile list, takes close tiles first
     * for closest overdraw
     * 
     * @param cameraNode the tile configuration for the camera
     * @param viewVolume the view volume of the camera
     * @return an ordered list of tiles for rendering 
     */
    public ArrayList getTileList(CameraNode cameraNode, ViewVolume viewVolume)
    {
        // The same list is cleared and returned on every call, so callers must not keep it across
        // calls.
        m_tileList.clear();

        m_checkList.clear();
        m_visitedTiles.clear();

        TileInfo nearTile = getOptimalNearTile(cameraNode);

        // add the center tile
        nearTile.viewIntersectType = viewVolume.intersect(nearTile.extent);
        m_tileList.add(nearTile);
        m_visitedTiles.add(nearTile);
        addNeighbors(nearTile);
        // Caps the tiles added after the near tile, so the list holds at most 129 before
        // reduction.
        final int TILE_LIMIT = 128;

        // Get all visible tiles by taking the next closest tiles and checking to see if they match
        // the view frustum.  stop when we've reached the limit of max visible tiles.

        for (int tileIndex = 0; tileIndex < TILE_LIMIT; ++tileIndex)
        {
            TileInfo nextTile = getNextTile(viewVolume);

            // reached limit, no more tiles
            if (nextTile.row < 0)
                break;

            setTileViewInfo(nextTile, cameraNode);
            m_tileList.add(nextTile);
        }

        Collections.sort(m_tileList, new TileComparator());
        if ( cameraNode.getViewType() == ViewType.VIEW_3D )
        {
            TileInfo startTile = (TileInfo)m_tileList.get(0);
            int reduceLevel = startTile.zoomLevel;

            // Reduces one level at a time, from the nearest tile's level downward, until a pass
            // removes nothing.
            while (reduceLevel != 0)
            {
                if (!reduce(m_tileList, reduceLevel, cameraNode))
                    break;

                reduceLevel--;
            }
        }

        return m_tileList;
    }

    /**
     * Builds the tile list for a camera position and viewport.
     * @param pos camera position
     * @param viewportWidth viewport width
     * @param viewportHeight viewport height
     * @param tilt camera tilt
     * @param rotation camera rotation
     * @return an ordered list of tiles for rendering
     */
    public List getTileList(CameraPosition pos, int viewportWidth, int viewportHeight, float tilt, float rotation) {
        m_tempCamera.set(pos, viewportWidth, viewportHeight, tilt, rotation);
        ViewVolume view = null;
        // The 2D view uses an orthographic volume and 3D uses a frustum. Both are reused between
        // calls.
        if (m_tempCamera.getViewType() == ViewType.VIEW_2D) {
            m_orthoView.construct(m_tempCamera);
            view = m_orthoView;
        } else {
            m_frustum.construct(m_tempCamera);
            view = m_frustum;
        }
        return getTileList(m_tempCamera, view);
    }

    /**
     * Intentionally returns an empty tileInfo if the tiles are out of view and
     * no neighbors are found, instead of null.
     */
    TileInfo emptyTile = new TileInfo(0, -1, -1);

    /**
     * Finds the next closest tile available in the queue
     * 
     * @return the tile if one was found, if not returns an empty tile
     */

    private TileInfo getNextTile(ViewVolume viewVolume)
    {
        // emptyTile is shared, so callers must not modify it. Tiles outside the view are dropped
        // and their neighbors are not queued, so the search stops at the view's edge.
        TileInfo rVal = emptyTile;

        while (!m_checkList.isEmpty())
        {
            TileInfo nextCheckTile = (TileInfo)m_checkList.remove();
            setTileExtent(nextCheckTile);

            IntersectType intersectResult = viewVolume.intersect(nextCheckTile.extent);
            if (intersectResult != IntersectType.OUTSIDE)
            {
                nextCheckTile.viewIntersectType = intersectResult;
                addNeighbors(nextCheckTile);
                rVal = nextCheckTile;
                break;
            }
        }

        return rVal;
    }

    /**
     * Adds the 4 neighbors of a tile to the check list to see if they are in view
     * 
     * @param tile tile to add the neighbors for
     */
    private void addNeighbors(TileInfo tile)
    {
        // Marking each tile visited when it is queued stops tiles from being queued twice.
        TileInfo nextNeighbor = getWestNeighbor(tile);

        if (!m_visitedTiles.contains(nextNeighbor))
        {
            m_checkList.add(nextNeighbor);
            m_visitedTiles.add(nextNeighbor);
        }
        nextNeighbor = getEastNeighbor(tile);

        if (!m_visitedTiles.contains(nextNeighbor))
        {
            m_checkList.add(nextNeighbor);
            m_visitedTiles.add(nextNeighbor);
        }
        nextNeighbor = getNorthNeighbor(tile);

        if (!m_visitedTiles.contains(nextNeighbor))
        {
            m_checkList.add(nextNeighbor);
            m_visitedTiles.add(nextNeighbor);
        }
        nextNeighbor = getSouthNeighbor(tile);

        if (!m_visitedTiles.contains(nextNeighbor))
        {
            m_checkList.add(nextNeighbor);
            m_visitedTiles.add(nextNeighbor);
        }
    }

    /**
     * pixels to meters with an origin at {0,0} and +Y up instead of a normal
     * screen coord system at {0,0}, with +Y down
     *
     * @param  px   (screen coords)
     * @param  zoom
     * @return x    (world camera coordinates)
     */
    public static double pixelsToMetersX(double px, int zoom)
    {
        // Example: px 0 gives -C2 (west edge). At zoom 4, px 4096 gives +C2.
        return px * RESOLUTIONS[zoom] - C2;
    }

    public static double pixelsToMetersY(double py, int zoom) {
        return C2 - py * RESOLUTIONS[zoom];
    }

    /**
     * meters to pixels with an origin at {0,0} and +Y up instead of a normal
     * screen coord system at {0,0}, with +Y down
     * @param  meters (world camera coordinates)
     * @param  zoom
     * @return px     (screen coords)
     */
    public static int metersXToPixels(double meters, int zoom)
    {
        // Inverse of pixelsToMetersX, truncated to a whole pixel.
        return (int)((meters + C2) / RESOLUTIONS[zoom]);
    }

    public static int metersYToPixels(double meters, int zoom)
    {
        return (int)((C2 - meters) / RESOLUTIONS[zoom]);
    }

    ViewFrustum m_frustum;
    OrthoView m_orthoView;
    private CameraNode m_tempCamera;
    private Queue m_checkList;
    private Set m_visitedTiles;
    private ArrayList m_tileList;

    private float m_minProjectedArea = MIN_PROJECTED_AREA;
    private float m_maxProjectedArea = MAX_PROJECTED_AREA;

}
