package com.solviren.android.labels;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.scene.CameraNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A collidable object that handles rotation of a set of bounding
 * boxes around a central point.
 */
public class PointCollidable extends Collidable
{
    private Point2 m_worldPosition;             // obb centre in world coords
    private Vector2 m_centerOffset;             // offset from world position to outer box centre
    private int m_uniqueKey;                    // key that uniquely identifies this object.
    private float m_scaleFactor;                // the last used scaling factor for this collidable
    
    private List m_screenBoxes;                 // OBB2s center-positioned on the screen
    /**
     * This list runs parallel to m_screenBoxes: entry n is the offset of box n. addScreenBox
     * always appends to both lists together.
     */
    private List m_screenOffsets;               // screen offsets for each OBB2 to centre them on screen.

    /** Constructs a new PointCollidable object with the given collision ID,
     * priority weighting, and repeat merge proximity, but associated with
     * the origin (0,0). 
     * @see com.solviren.android.geometry.Point2
     */
    public PointCollidable(int collisionID, int priority, float repeatProximity) {
        this(collisionID, priority, repeatProximity, new Point2());
    }
    
    /** Constructs a new PointCollidable object with the given collision ID,
     * priority weighting, and repeat merge proximity, positioned at the
     * given point in world coordinates.
     * @see com.solviren.android.geometry.Point2
     */
    public PointCollidable(int collisionID, int priority, float repeatProximity, Point2 worldPos) {
        super(collisionID, priority, repeatProximity);
        m_worldPosition = worldPos;
        // A key of 0 means no key, and isRepeat never matches while it is 0.
        m_uniqueKey = 0;
        // Starting at 1.0 means the first updateCamera with another factor resizes the boxes by
        // that factor divided by 1.0.
        m_scaleFactor = 1.0f;           // 1.0 is initial scaling factor

        m_screenBoxes = new ArrayList();
        m_screenOffsets = new ArrayList();
    }
    
    /** Builds a new PointCollidable object from the given source object:
     * copies the bounds, centre and position, and builds new lists holding
     * the source's boxes and offsets.
     * @param source the PointCollidable object to copy from.
     */
    public PointCollidable (PointCollidable source)
    {
        // copy the base properties
        super(source.m_id, source.m_priority, source.m_repeatProximity);
        m_uniqueKey = source.m_uniqueKey;
        m_scaleFactor = source.m_scaleFactor;
        m_outerBounds = new AABB2(source.m_outerBounds);
        m_center = new Point2(source.m_center);
        m_centerOffset = new Vector2(source.m_centerOffset);
        m_worldPosition = new Point2(source.m_worldPosition);
        
        // create new ArrayLists for this object.
        m_screenBoxes = new ArrayList(source.m_screenBoxes.size());
        for (Iterator i = source.m_screenBoxes.iterator(); i.hasNext(); ) {
            OBB2 obb = (OBB2)i.next();
            // Each copy gets its own boxes, since updateCamera moves and scales them.
            m_screenBoxes.add(new OBB2(obb));
        }

        m_screenOffsets = new ArrayList(source.m_screenOffsets.size());
        for (Iterator i = source.m_screenOffsets.iterator(); i.hasNext(); ) {
            Vector2 v = (Vector2)i.next();
            // Sharing the offsets does not matter within this class, which never changes them
            // after they are added.
            m_screenOffsets.add(v); // the offset instance is shared with the source
        }
    }
    
    /** Adds a new screenspace OBB2-defined box to the present Collidable definition.
     * Automatically updates the outer bounds AABB2 to match the new box. 
     * @param primitiveBox the OBB2 to add.
     */
    public void addScreenBox(AABB2 primitiveBox) 
    {
        OBB2 obb = new OBB2(primitiveBox);
        m_screenBoxes.add(obb);
        // The box centre at the time it is added becomes its offset. updateCamera rebuilds each
        // centre from the screen position, this offset and the scale factor.
        m_screenOffsets.add(obb.m_center.asVector());

        // The first box is kept as the outer bounds without a copy. Later merges therefore also
        // grow the caller's AABB2, and changes the caller makes to it show up here.
        if (m_outerBounds == null) {
            m_outerBounds = primitiveBox;
            m_center = obb.m_center;
        }
        else {
            m_outerBounds.merge(primitiveBox);
            m_center = m_outerBounds.getCenter();
        }
        // The centre offset is recomputed after every add, so it always matches the centre of the
        // merged outer bounds.
        m_centerOffset = m_center.asVector();
    }
    
    /** Adds a new screenspace OBB2-defined box to the present Collidable definition.
     * Automatically updates the outer bounds to match the new box.
     * @param primitiveBox the OBB2 to add
     * @param uniqueKey a key that uniquely identifies this collidable
     */
    public void addScreenBox(AABB2 primitiveBox, int uniqueKey)
    {
        this.addScreenBox(primitiveBox);
        // Only the last key set is kept.
        m_uniqueKey = uniqueKey;
    }

    /**
     * Intersection test between the present Collidable and some external Collidable.
     * @param collidable
     * @return true if the two collidables intersect
     */
    public boolean doesCollide(Collidable collidable) 
    {
        // A positive checkRepeat result counts as a collision before any geometry is tested.
        if (checkRepeat(collidable))
            return true;
        
        // test for an overlap before we try to do a box check.
        if (!collidable.boundsIntersect(m_outerBounds))
            return false;
        
        // check each box for intersections
        for (Iterator i = m_screenBoxes.iterator(); i.hasNext(); ) 
        {
            if (collidable.intersect((OBB2)i.next()))
                return true;
        }
        return false;
    }

    /** Returns the list of box objects in the present collidable object.
     * The bounding boxes have not been rotated.
     * @return the list of bounding boxes.
     */
    public List getBoxes() { 
        return m_screenBoxes; 
    }

    /** Returns true if this Collidable contains OBBs or boxes
     * that it can test for intersections.
     */
    public boolean hasBoxes() {
        return (m_screenBoxes.size() > 0);
    }

    /**
     * Returns true if this collidable has the given unique key.
     * @see Collidable#hasKey(int)
     */
    public boolean hasKey(int uniqueKey)
    {
        return (m_uniqueKey == uniqueKey);
    }
    
    /**
     * Returns true if the supplied OBB intersects with this collidable.
     * @param obb the OBB to use in the intersection test.
     */
    public boolean intersect(OBB2 obb)
    {
        for (Iterator i = m_screenBoxes.iterator(); i.hasNext(); )
        {
            if (((OBB2)i.next()).overlap(obb))
                return true;
        }
        return false;
    }

    /** Repeat test between here and an external collidable object.
     * @param collidable The Collidable object to check for repeats.
     * @return true if the Collidable has a label ID that matches
     * this object
     */
    public boolean isRepeat(Collidable collidable) 
    {
        // Objects without a key (0) are never repeats, even of other objects with key 0.
        return (m_uniqueKey != 0 && collidable.hasKey(m_uniqueKey));
    }
    
    /** Sets the world position for this collidable object.
     * @param position the new world position
     */
    public void setWorldPosition(Point2 position) {
        m_worldPosition = position;
    }

    /** Updates this Collidable's screen coordinates to match the specified
     * camera State matrix. 
     @param scaleFactor The scaling factor for the collidable. All size-related attributes are
        multiplied by this amount. 
     */
    public void updateCamera(CameraNode camera, float scaleFactor, float rotationAngle) 
    {
        // update this collidable to match the new camera values
        Point2 curr_screen_pos = camera.worldToScreen(m_worldPosition);
        
        // The boxes keep their scaled size between calls, so only the ratio to the last factor is
        // applied. Example: going from 1.0 to 1.5 scales by 1.5, going from 1.5 to 3.0 scales by
        // 2.0, and a repeat call at 3.0 does not scale.
        boolean updateScale = (m_scaleFactor != scaleFactor);
        float diffFactor = 1.0f;
        if (updateScale) {
            // compute difference in scaling
            diffFactor = scaleFactor / m_scaleFactor;
            m_scaleFactor = scaleFactor;
        }
        
        // move all OBB2 objects to their new position and scale
        Iterator i1 = m_screenBoxes.iterator();
        Iterator i2 = m_screenOffsets.iterator();
        // The loop stops at the shorter list. The two lists normally have the same length.
        for (; i1.hasNext() && i2.hasNext(); )
        {
            OBB2 box = (OBB2)i1.next();
            Vector2 offset = (Vector2)i2.next();
            // The position uses the absolute factor on the offset, while the size uses only the
            // change in factor.
            box.moveTo(new Point2(curr_screen_pos, offset, scaleFactor));
            if (updateScale)
                box.scale(diffFactor);
        }
        
        // move AABB2 outer bounds to new position as well
        if (m_outerBounds != null && m_center != null) {
            m_center = new Point2(curr_screen_pos, m_centerOffset, scaleFactor);
            if (updateScale)
                m_outerBounds.moveAndScale(m_center, diffFactor);
            else
                m_outerBounds.moveTo(m_center);
        }
    }
}
