package com.solviren.android.scene;

import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;

import java.util.ArrayList;

/**
 * A simple class that adds an axis aligned bounding box to a SceneNode so it can
 * quickly determine whether or not to draw its children.  This could be extended
 * to include recomputing the BBox and other cleanup if that becomes necessary.
 */
public class AABBNode extends SceneNode {
    private static final String LOG_TAG = "mq.scene.AABBNode";
    protected AABB3 m_bbox = new AABB3();

    /**
     * Node-specific draw method. Check to see if we're inside the viewing volume and if so, draw our children.
     * @param sceneState Global scene state from parent {@link Scene}
     */
    public void draw(SceneState sceneState) {
        // Children are drawn when the view volume fully or partly contains the box; only OUTSIDE
        // skips the whole subtree.
        if (sceneState.m_viewVolume.intersect(m_bbox) != IntersectType.OUTSIDE ) {
            SceneNode node;
            // The child count is read once, so children must not be added or removed while this
            // loop runs.
            for (int i = 0, stop = m_children.size(); i < stop; ++i) {
                node = m_children.get(i);
                node.draw(sceneState);
            }
        }
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The box only grows; children must be merged in here or they can be culled even while
     * visible.
     */
    public void merge(AABB3 bbox) {
        m_bbox.merge(bbox);
    }
}
