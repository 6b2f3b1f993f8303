/*
 * Every field is public and shared across the frame's nodes. Each location field holds whatever
 * the most recent shader node's setLocations wrote, so a location is only meaningful while that
 * node's program is in use. Nodes further down the tree read these values rather than querying GL
 * themselves.
 */
package com.solviren.android.scene;

import com.solviren.android.geometry.Matrix4x4;

/**
 * What the scene nodes share while a frame draws: the GL attribute and uniform locations of the
 * program in use (each shader node publishes its own before its children draw) and the frame's
 * camera values, filled by init and CameraNode.setViewVolume.
 */
public class SceneState
{
    // attribute locations
    public int m_vertexAttribute;
    /**
     * Drawing code must read these after its own shader node has published them, because another
     * program's values may still be here.
     */
    public int m_offsetAttribute;
    public int m_textureAttribute;
    public int m_visibleAttribute;
    public int m_startTimeAttribute;
    public int m_interpolationAttribute;

    // uniform locations
    public int m_pvmMatrixAttribute;
    public int m_textureSamplerLoc;
    public int m_isTexturedLoc;
    public int m_colorLoc;
    public int m_secondaryColorLoc;
    public int m_chevronColorLoc;
    public int m_useOffsetsLoc;
    public int m_widthLoc;
    public int m_secondaryWidthLoc;
    public int m_isOnewayLoc;
    public int m_tintFactorLoc;
    public int m_textureScaleLoc;
    public int m_alphaLoc;
    public int m_viewportScaleLoc;
    public int m_scaleLoc;
    public int m_curveLoc;
    public int m_cameraUpLoc;
    public int m_visibleLoc;
    public int m_startTimeLoc;
    public int m_endPosLoc;
    public int m_pixelSizeLoc;

    // the frame
    public Matrix4x4 m_pvmMatrix = new Matrix4x4();
    public ViewVolume m_viewVolume;
    public CameraNode m_cameraNode;
    public float m_pixelDensity = 1.0f;
    /**
     * These three values are derived in CameraNode.setViewVolume from the user factors stored by
     * init, so init must run first in a frame for new factors to apply.
     */
    public float m_metersPerDIP;
    public float m_lineWidthScaling;
    public float m_textScaling = 1.0f;
    public float m_userLineWidthScaleFactor = 1.0f;
    public float m_userTextScaleFactor = 1.0f;
    /**
     * TextShaderNode uploads this value as a float uniform.
     */
    public int m_time;
    /**
     * init does not set this value, so it keeps its previous value between frames.
     */
    public int m_fadeDuration;
    public boolean m_labelUpdateReady;
    public boolean m_drawImageOnly;
    public boolean m_useDesatColors;

    /** Starts a frame: the user's line and text scales and the wrapped time. */
    public void init(float userLineWidthScaleFactor, float userTextScaleFactor, int time)
    {
        m_userLineWidthScaleFactor = userLineWidthScaleFactor;
        m_userTextScaleFactor = userTextScaleFactor;
        m_time = time;
        // Reset at the start of every frame.
        m_labelUpdateReady = false;
    }
}
