/*
 * Looks up its attribute and uniform locations once, in the constructor, and copies them into the
 * shared SceneState whenever setLocations runs, on top of the base program's values. The halo
 * colour and halo width go into the state's secondary slots, so drawing code that writes secondary
 * values serves both text and lines. The time and fade duration are not published; they are
 * uploaded directly.
 */
package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Base of the three text programs: publishes the locations that text drawing shares (glyph
 * texture and sampler, text and halo colours and widths, pixel size) and uploads the fade clock.
 */
public class TextShaderNode extends ShaderNode
{
    private final int m_textureLoc;
    private final int m_samplerLoc;
    private final int m_colorLoc;
    private final int m_haloColorLoc;
    private final int m_widthLoc;
    private final int m_haloWidthLoc;
    private final int m_pixelSizeLoc;
    private final int m_timeLoc;
    private final int m_fadeDurationLoc;

    public TextShaderNode(Context context, int vertexShader, int fragmentShader)
    {
        super(context, vertexShader, fragmentShader);
        // These names must match the identifiers declared in the shader sources.
        m_textureLoc = getAttributeLocation("vtxTexture");
        m_samplerLoc = getUniformLocation("texture");
        m_colorLoc = getUniformLocation("color");
        m_haloColorLoc = getUniformLocation("haloColor");
        m_widthLoc = getUniformLocation("width");
        m_haloWidthLoc = getUniformLocation("haloWidth");
        m_pixelSizeLoc = getUniformLocation("pixelSize");
        m_timeLoc = getUniformLocation("time");
        m_fadeDurationLoc = getUniformLocation("fadeDuration");
    }

    @Override
    protected void setLocations(SceneState state)
    {
        // The base values go in first, so the text program's entries overwrite any that share a
        // slot.
        super.setLocations(state);
        state.m_textureAttribute = m_textureLoc;
        state.m_textureSamplerLoc = m_samplerLoc;
        state.m_colorLoc = m_colorLoc;
        state.m_secondaryColorLoc = m_haloColorLoc;
        state.m_widthLoc = m_widthLoc;
        state.m_secondaryWidthLoc = m_haloWidthLoc;
        state.m_pixelSizeLoc = m_pixelSizeLoc;
        // glUniform1f writes to the program currently in use, so this must run while this node's
        // program is bound. The int values are converted to float.
        GLES20.glUniform1f(m_timeLoc, state.m_time);
        GLES20.glUniform1f(m_fadeDurationLoc, state.m_fadeDuration);
    }
}
