/*
 * Holds one requested camera change: the target position, whether to animate, the animation type,
 * duration in the code's units, and whether motion is linear.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.common.model.AbstractModel;

class ViewChangeEvent extends AbstractModel
{

    public boolean m_animate;

    public MapQuest3DSurfaceView.AnimationType m_type;

    public int m_duration;

    public boolean m_linear;

    public CameraPosition m_cameraPosition;

    public ViewChangeEvent(boolean animate, 
            CameraPosition cameraPosition, 
            com.solviren.android.mapquest3d.MapQuest3DSurfaceView.AnimationType type, 
            int duration, boolean linear)
    {
        m_animate = animate;
        m_linear = linear;
        m_type = type;
        m_duration = duration;
        // Builds a new CameraPosition from the argument instead of keeping the caller's reference.
        m_cameraPosition = new CameraPosition(cameraPosition);
    }
}
