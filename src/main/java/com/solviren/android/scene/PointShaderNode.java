package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

/**
 * TextShader created with Point Features in mind.
 */
public class PointShaderNode extends TextShaderNode {
        /**
         * Draws point labels with a text shader. The constructor looks up the offset, visible and
         * startTime attributes and the viewportScale uniform once. Each draw activates the
         * program, puts those locations into SceneState so the children can read them, uploads the
         * combined matrix and lets every child render. It then disables the four attribute arrays
         * that this shader put into the state.
         */
        private int m_visibleLoc;
        private int m_startTimeLoc;
        private int m_offsetLoc;
        private int m_viewportScaleLoc;
        private static final String LOG_TAG = "mq.scene.PointShaderNode";
        
        public PointShaderNode(Context context, int vertexShader, int fragmentShader) {
           super(context, vertexShader, fragmentShader);
           m_offsetLoc = getAttributeLocation("offset");
           m_visibleLoc = getAttributeLocation("visible");
           m_startTimeLoc = getAttributeLocation("startTime");
           m_viewportScaleLoc = getUniformLocation("viewportScale");
        }

        @Override
        public void draw(SceneState state) {
           // Skips drawing when the program did not build or there are no labels.
           if (m_program <= 0 || m_children.size() == 0){
              return;
            }
            GLES20.glUseProgram(m_program);
            // The state must be updated before the children draw, because they read their
            // attribute locations from it.
            setLocations(state);
            state.m_pvmMatrix.getIntoFloatArray(m_tmpResult);
            GLES20.glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false,
                  m_tmpResult, 0);
            checkError("bottom of draw");

            // tell them to render into the same buffer
            for (SceneNode child : m_children){
                child.draw(state);
            }

            // descriptions of my coordinates
            GLES20.glDisableVertexAttribArray(state.m_offsetAttribute);
            GLES20.glDisableVertexAttribArray(state.m_textureAttribute);
            GLES20.glDisableVertexAttribArray(state.m_visibleAttribute);
            GLES20.glDisableVertexAttribArray(state.m_startTimeAttribute);
         }

        @Override
        protected String getLogTag(){
           return LOG_TAG;
        }

        @Override
        protected void setLocations(SceneState state){
           super.setLocations(state);
           state.m_offsetAttribute = m_offsetLoc;
           state.m_visibleAttribute = m_visibleLoc;
           state.m_startTimeAttribute = m_startTimeLoc;
           state.m_viewportScaleLoc = m_viewportScaleLoc;
           // The text scale is divided by each axis's viewport scale, for example textScaling 2
           // with an x scale of 0.5 gives 4.
           GLES20.glUniform2f(state.m_viewportScaleLoc,
              state.m_textScaling / state.m_cameraNode.m_viewportXScale,
              state.m_textScaling / state.m_cameraNode.m_viewportYScale);

        }
     }
