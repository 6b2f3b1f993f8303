/*
 * Keeps a tile's collidable labels and, after the base primitives draw, copies each label's
 * visibility and fade start time into buffers indexed by vertex offset. Every collidable added is
 * bound to one shared listener that only raises a dirty flag. mapVertex records which offsets
 * belong to each collidable ID, and createVisibilityBuffers must run before draw has anything to
 * write. The copy runs only when the scene state signals a label update and the flag is set.
 */
package com.solviren.android.scene;

import android.util.SparseArray;

import com.solviren.android.labels.Collidable;
import com.solviren.android.labels.ICollisionListener;
import com.solviren.android.labels.ICollisionTile;
import com.solviren.android.mapquest3d.VectorTile;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class CollidablePrimitives extends PrimitivesNode
	implements ICollisionTile
{
	private static final String LOG_TAG = "mq.scene.CollidablePrimitives";

	/**
	 * Returned unchanged by getCollidables, whatever view volume is passed.
	 */
	protected List m_collidables = new ArrayList();
	
	protected FloatBuffer m_animationBuffer;
	protected ByteBuffer  m_visibleBuffer;
	
	/**
	 * Keys are collidable IDs; each value is a list of Integer offsets, since one ID can map to
	 * several vertices.
	 */
	private SparseArray m_collisionMap = new SparseArray();
	protected boolean   m_hasCollisionUpdate = false;
	
	/**
	 * Only records that something changed, so the buffer writes wait for the next draw on the GL
	 * thread.
	 */
	private ICollisionListener m_listener = new ICollisionListener()
    {
        @Override
        public void onCollisionUpdate() 
        { 
            m_hasCollisionUpdate = true;
        }
    };
	
    public CollidablePrimitives(VectorTile vectorTile)
	{
		super(vectorTile);
	}
    
	@Override
	protected String getLogTag()
	{
		return LOG_TAG;
	}
	
	/**
	 * Retrieve the single collision detection listener
	 * @return single listener instance
	 */
	public ICollisionListener getListener()
	{
		return m_listener;
	}
		
	public void addCollidable(Collidable c)
	{
	    c.bindListener(getListener());
		m_collidables.add(c);
	}
	
	/**
	 * Map from uid to vertex buffer offset
	 */
	public void mapVertex(int uid, int offset)
	{
		// A repeated offset for the same uid is appended again rather than ignored.
		List offsets = (List) m_collisionMap.get(uid);
		if (offsets == null)
		{
			offsets = new ArrayList();
			m_collisionMap.put(uid, offsets);
		}
		offsets.add(offset);	
	}
	
	public void createVisibilityBuffers(int nLabels)
	{
		m_visibleBuffer = createByteBuffer(nLabels);
		// Four float entries are allocated per label for the start time.
		m_animationBuffer = createFloatBuffer(nLabels * 4);
	}
	

	@Override
	public void draw(SceneState ss)
	{
		super.draw(ss);
		// Copy active ones into the buffers
		if (ss.m_labelUpdateReady && m_hasCollisionUpdate)
		{
            for (Object o : m_collidables)
            {
                Collidable collidable = (Collidable) o;
                if (collidable.hasStatusUpdate())
                {
                    collidable.setFade(ss.m_time, ss.m_fadeDuration);
                    // The same offset indexes both buffers, so offset 5 writes visible[5] and
                    // animation[5].
                    List indices = (List) m_collisionMap.get(collidable.getID());
                    if (indices != null)
                    {
                        for (Object io : indices)
                        {
                            Integer i = (Integer) io;
                            // Indices beyond the buffer are skipped
                            if (i < m_visibleBuffer.capacity())
                            {

                                m_visibleBuffer.put(i, collidable.getStatus() ? (byte) 1 : 0);
                                m_animationBuffer.put(i, collidable.getStartTime());

                            }
                        }
                    }
                    // Cleared so later passes skip this collidable until its status changes again.
                    collidable.clearStatusUpdate();
                }
            }
            // Reset after the pass; a later status change sets it again through the listener.
            m_hasCollisionUpdate = false;
		}
		checkError("after collision update");
	}

	@Override
	public List getCollidables(ViewVolume vv)
	{
		return m_collidables;
	}
}
