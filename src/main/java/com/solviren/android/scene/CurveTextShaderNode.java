package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Shader node for curved text. It publishes the extra attribute and uniform locations through
 * SceneState, so child primitives bind to this program.
 */
public class CurveTextShaderNode extends TextShaderNode
{
    private static final String LOG_TAG = "mq.scene.CurveTextShaderNode";

    private int m_offsetLoc;
    private int m_scaleLoc;
    private int m_curveLoc;
    private int m_cameraUpLoc;
    private int m_visibleLoc;
    private int m_startTimeLoc;

    /**
     * Locations are looked up once here; the program is linked by the superclass constructor.
     */
    public CurveTextShaderNode(Context context, int vertexShader, int fragmentShader)
    {
        super(context, vertexShader, fragmentShader);

        m_offsetLoc = getAttributeLocation("vtxOffset");
        m_scaleLoc  = getUniformLocation("textScale");
        m_curveLoc  = getUniformLocation("curve");
        m_cameraUpLoc  = getUniformLocation("cameraUp");
        m_visibleLoc = getUniformLocation("visible");
        m_startTimeLoc = getUniformLocation("startTime");
    }

    @Override
    public void draw(SceneState state)
    {
        // Don't continue if there's no program to use
        if (m_program <= 0 || m_children.size() == 0)
        {
            return;
        }

        // Set the program to use
        GLES20.glUseProgram(m_program);

        // Set the scene to be drawn
        setLocations(state);

        // Prepare and send in required matrices
        state.m_pvmMatrix.getIntoFloatArray(m_tmpResult);
        // The projection-view-model matrix is uploaded once for all children.
        GLES20.glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false, m_tmpResult, 0);

        checkError("bottom of draw");

        // Draw the children. These draw functions will, in turn, draw all their
        // children and so on thereby building the scene graph
        for (SceneNode node: (ArrayList<SceneNode>) m_children)
        {
            node.draw(state);
        }

        // Do some housekeeping of the draw calls that are now over
        GLES20.glDisableVertexAttribArray(state.m_offsetAttribute);
        GLES20.glDisableVertexAttribArray(state.m_textureAttribute);
    }

    @Override
    protected String getLogTag()
    {
        return LOG_TAG;
    }

    @Override
    protected void setLocations(SceneState state)
    {
        // Base locations first, then the curve-text specific ones that CurveTextPrimitives.draw
        // reads.
        super.setLocations(state);

        state.m_offsetAttribute = m_offsetLoc;
        state.m_scaleLoc  = m_scaleLoc;
        state.m_curveLoc  = m_curveLoc;
        state.m_cameraUpLoc  = m_cameraUpLoc;
        state.m_visibleLoc = m_visibleLoc;
        state.m_startTimeLoc = m_startTimeLoc;
    }
}
