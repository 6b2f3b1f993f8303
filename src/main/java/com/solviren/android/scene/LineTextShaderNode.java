/*
 * Draws text laid along lines with its own shader program. The constructor looks up the program's
 * attribute and uniform locations once, by the names used in the shader source. Each draw makes
 * the program current, then copies those locations into the shared SceneState, uploads the
 * projection-view matrix and draws every child. The children read the locations from that state,
 * so the order matters: the state must be filled before any child draws. Afterwards the attribute
 * arrays the children enabled are switched off again.
 */
package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

import java.util.ArrayList;

public class LineTextShaderNode extends TextShaderNode {

    // region Constants and fields

    private static final String LOG_TAG = "mq.scene.LineTextShaderNode";

    private int m_interpolationLoc;

    private int m_endPosLoc;

    private int m_offsetLoc;

    private int m_pixelSizeLoc;

    private int m_scaleLoc;

    private int m_cameraUpLoc;

    private int m_visibleLoc;

    private int m_startTimeLoc;

    // endregion


    // region Public methods

    public LineTextShaderNode(Context context, int vertexResource, int fragmentResource) {
        super(context, vertexResource, fragmentResource);

        m_interpolationLoc = getAttributeLocation("interpolation");
        m_endPosLoc = getAttributeLocation("endPos");
        m_offsetLoc = getAttributeLocation("vtxOffset");

        m_visibleLoc = getAttributeLocation("visible");
        m_startTimeLoc = getAttributeLocation("startTime");

        // pixel size, text scale, camera up vector
        m_pixelSizeLoc = getUniformLocation("pixelSize");
        m_scaleLoc = getUniformLocation("textScale");
        m_cameraUpLoc = getUniformLocation("cameraUp");
    }

    @Override
    public void draw(SceneState state) {
        // Returns before touching any GL state when there is no program or nothing to draw.
        if (m_program <= 0 || m_children.size() == 0) {
            return;
        }
        // The program must be current before the matrix upload, because glUniform calls apply to
        // the current program.
        GLES20.glUseProgram(m_program);

        // Publish the shader locations to the scene state.
        setLocations(state);

        // 'upload' the projection view matrix to the GPU
        state.m_pvmMatrix.getIntoFloatArray(m_tmpResult);
        GLES20.glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false, m_tmpResult, 0);
        checkError("bottom of draw");

        // Draw the children.
        for (SceneNode child : (ArrayList<SceneNode>) m_children) {
            // Each child binds its own buffers and enables its arrays, using the locations
            // published into state above.
            child.draw(state);
        }

        // disable vertex attributes here
        GLES20.glDisableVertexAttribArray(state.m_interpolationAttribute);
        // Disables the arrays that children enabled, so later shader nodes do not read stale
        // attribute pointers.
        GLES20.glDisableVertexAttribArray(state.m_textureAttribute);
        GLES20.glDisableVertexAttribArray(state.m_endPosLoc);
        GLES20.glDisableVertexAttribArray(state.m_offsetAttribute);

        GLES20.glDisableVertexAttribArray(state.m_visibleAttribute);
        GLES20.glDisableVertexAttribArray(state.m_startTimeAttribute);
        checkError("after disable vertex attribute arrays");
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    // endregion


    // region Private methods

    @Override
    protected void setLocations(SceneState state) {
        // Publishes the parent node's locations first, then adds the line-text ones.
        super.setLocations(state);

        // Vertex attributes
        state.m_interpolationAttribute = m_interpolationLoc;
        state.m_endPosLoc = m_endPosLoc;
        state.m_offsetAttribute = m_offsetLoc;

        state.m_visibleAttribute = m_visibleLoc;
        state.m_startTimeAttribute = m_startTimeLoc;

        // Shader uniforms
        state.m_scaleLoc = m_scaleLoc;
        state.m_cameraUpLoc = m_cameraUpLoc;
        state.m_pixelSizeLoc = m_pixelSizeLoc;
    }

    // endregion
}
