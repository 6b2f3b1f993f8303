package com.solviren.android.labels;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.style.LabelStyle;

import java.util.ArrayList;
import java.util.List;

/** Class that holds a collection of PointCollidable objects and
 * handles per-position adjustments of scale and translation. Also
 * supports building different label types from underlying Collidable
 * data, such as repeated labels, labels with boxes around text 
 * components, etc.
 * 
 */
public class PointCollisionBuilder 
{
    // data for point collidable builders
    private LabelStyle.CollisionMode m_mode;      // collision mode
    private List m_collidables;                 // cld objects to be placed at each point in m_positions.
    private Point2[] m_positions;               // positions to repeat the given label/collidables at

    // position values
    private Vector2 m_translate;                // translation values for the position
    /**
     * The short constructor passes a scale of 1 and a translate of (0,0), so every generated world
     * position equals its given position.
     */
    private float m_scale;                      // scaling factor for the position (default = 1.0)
    
    // collidable initialisation values
    private int m_priority;
    private float m_repeatProximity;
    /**
     * Each collidable reserves positions.length consecutive IDs. Example: with a start of 10,
     * three positions and two collidables, the first collidable gets IDs 10 to 12 and the second
     * gets 13 to 15.
     */
    private int m_startCollisionID;                 // collision ID start value.
    
    // values used by builders
    private AABB2 m_currBox;
    private PointCollidable m_currCollidable;
    private int m_cldIndex;
    private int m_posIndex;
    
    public PointCollisionBuilder(LabelStyle.CollisionMode mode, int priority, int zindex, Point2[] positions, int usedCollisionIDs, float maxProx) {
        this(mode, priority, zindex, positions, usedCollisionIDs, maxProx, new Vector2(0.0f, 0.0f), 1.0f);
    }

    public PointCollisionBuilder(LabelStyle.CollisionMode mode, int priority, int zindex, Point2[] positions, int usedCollisionIDs, float maxProx, Vector2 translate, float scale)
    {
        m_mode = mode;
        m_priority = priority;
        m_positions = positions;
        m_startCollisionID = usedCollisionIDs;
       
        m_repeatProximity = maxProx;
        m_translate = translate;
        m_scale = scale;
        
        // initialise subcollidables
        m_collidables = new ArrayList();
        this.rewind();
    }
    
    /** Adds the given box to the last created collidable. If no collidables
     * have been created, creates a new collidable to add the box to.
     * Depending on the collision mode, this function may combine the given
     * box with the previous one.
     */
    public void addBox(AABB2 box, int labelID)
    {
        // create a new collidable if:
        // 1) we're in multiple boxes mode
        // 2) this is the first collidable being created.
        if (m_mode == LabelStyle.CollisionMode.MULTI_COLLISION || m_currCollidable == null) {
            // A new collidable is made for every box in MULTI_COLLISION mode, and only for the
            // first box in the other modes.
            m_currCollidable = new PointCollidable(m_startCollisionID, m_priority, m_repeatProximity); 
            m_collidables.add(m_currCollidable);
            m_startCollisionID += m_positions.length; // reserve collision IDs for each position.
        }
        
        // if we're not using multiple boxes, combine the collision box with the previous one.
        if (m_mode == LabelStyle.CollisionMode.SINGLE_BOX && m_currBox != null) {
            // In SINGLE_BOX mode this grows the AABB2 already handed to the collidable as its
            // outer bounds. No new box is added.
            m_currBox.merge(box);
        }
        else {
            // set current box to given box, and add it to the current collidable
            m_currBox = box;
            // A labelID of 0 or less leaves the collidable without a key, so repeat detection
            // stays off for it.
            if (labelID > 0)
                m_currCollidable.addScreenBox(m_currBox, labelID);
            else
                m_currCollidable.addScreenBox(m_currBox);
        }
        
        // Rewind the collidable and position indices to 0.
        this.rewind();
    }
    
    // advances the current collidable index to the next collidable to be built.
    public void advance() 
    {
        // we increment the position index when we go back to the first
        // collidable in the list.
        ++m_cldIndex;
        // Iteration yields every collidable at position 0, then every collidable at position 1,
        // and so on.
        if (m_cldIndex >= m_collidables.size()) {
            m_cldIndex = 0;
            ++m_posIndex;
        }
    }
    
    public int getCollidableCount() {
        return m_collidables.size();
    }
    
    /** Returns true if there are more collidables that can be returned
     * from this builder.
     */
    public boolean hasNext() {
        // With no positions or no collidables, this is false straight away.
        return ( m_posIndex<m_positions.length && m_cldIndex<m_collidables.size() );
    }
    
    public PointCollidable nextCollidable()
    {
        // check if we can go to another collidable. If we can't, return null.
        if (this.hasNext() == false)
            return null;
        
        // World position = position * scale + translate. Example: (2,3) with a scale of 0.5 and a
        // translate of (10,0) gives (11,1.5).
        Point2 pos = new Point2(
                m_positions[m_posIndex].x * m_scale + m_translate.x,
                m_positions[m_posIndex].y * m_scale + m_translate.y 
        );
        
        // create a clone of the current collidable, and update its position.
        PointCollidable returnObj = new PointCollidable((PointCollidable)m_collidables.get(m_cldIndex));
        returnObj.setWorldPosition(pos);
        returnObj.setID(returnObj.getID() + m_posIndex);
        
        this.advance(); // move to next position/collidable.
        return returnObj;
    }

    /** Resets the internal position/collidable indices to 0.
     */
    public void rewind() {
        m_cldIndex = 0;
        m_posIndex = 0;
    }

};
