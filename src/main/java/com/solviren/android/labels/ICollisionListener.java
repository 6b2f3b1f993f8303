/*
 * A single argument-free callback, so the listener must read the new state from the objects it
 * watches.
 */
package com.solviren.android.labels;

/**
 * Told that a collision pass changed which labels are shown: a collidable tells its tile when its
 * status changes, and the labeler tells the renderer when a pass has a result to publish.
 */
public interface ICollisionListener
{
    void onCollisionUpdate();
}
