/*
 * Draws a group of child scene nodes with one shared GL program and hands that program's attribute
 * and uniform locations to the children through the SceneState. The constructor looks up every
 * location once by its shader variable name. draw binds the program, copies the locations into the
 * SceneState, uploads the projection-view-model matrix, turns offsets off and sets alpha to 1,
 * then draws each child in order. Children read the locations from the SceneState, so setLocations
 * must run before they draw.
 */
package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Iterator;

public class GeometryShaderNode extends ShaderNode {
    private static final String LOG_TAG = "mq.scene.GeometryShaderNode";
    private int m_alphaLoc;
    private int m_chevronColorLoc;
    private int m_colorLoc;
    private int m_isOnewayLoc;
    private int m_isTexturedLoc;
    private int m_textureSamplerLoc;
    private int m_textureScaleLoc;
    private int m_tintFactorLoc;
    private int m_useOffsetsLoc;
    private int m_vtxOffsetLoc;
    private int m_vtxTextureLoc;
    private int m_widthLoc;

    /**
     * Each location is resolved once here, so each draw only copies stored integers into the
     * SceneState.
     */
    public GeometryShaderNode(Context context, int vertexShader, int fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.m_vtxOffsetLoc = getAttributeLocation("vtxOffset");
        this.m_vtxTextureLoc = getAttributeLocation("vtxTexture");
        this.m_textureSamplerLoc = getUniformLocation("textureSampler");
        this.m_isTexturedLoc = getUniformLocation("isTextured");
        this.m_colorLoc = getUniformLocation("color");
        this.m_chevronColorLoc = getUniformLocation("chevronColor");
        this.m_useOffsetsLoc = getUniformLocation("useOffsets");
        this.m_widthLoc = getUniformLocation("width");
        this.m_isOnewayLoc = getUniformLocation("isOneway");
        this.m_tintFactorLoc = getUniformLocation("tintFactor");
        this.m_textureScaleLoc = getUniformLocation("textureScale");
        this.m_alphaLoc = getUniformLocation("alpha");
    }

    /**
     * Shares the source node's program id and every cached location, so both nodes draw with the
     * same GL program. Children and other node state are not copied.
     */
    public GeometryShaderNode(GeometryShaderNode geometryShaderNode) {
        this.m_program = geometryShaderNode.m_program;
        this.m_vtxPosLoc = geometryShaderNode.m_vtxPosLoc;
        this.m_vtxOffsetLoc = geometryShaderNode.m_vtxOffsetLoc;
        this.m_vtxTextureLoc = geometryShaderNode.m_vtxTextureLoc;
        this.m_pvmMatrixLoc = geometryShaderNode.m_pvmMatrixLoc;
        this.m_textureSamplerLoc = geometryShaderNode.m_textureSamplerLoc;
        this.m_isTexturedLoc = geometryShaderNode.m_isTexturedLoc;
        this.m_colorLoc = geometryShaderNode.m_colorLoc;
        this.m_chevronColorLoc = geometryShaderNode.m_chevronColorLoc;
        this.m_useOffsetsLoc = geometryShaderNode.m_useOffsetsLoc;
        this.m_widthLoc = geometryShaderNode.m_widthLoc;
        this.m_isOnewayLoc = geometryShaderNode.m_isOnewayLoc;
        this.m_tintFactorLoc = geometryShaderNode.m_tintFactorLoc;
        this.m_textureScaleLoc = geometryShaderNode.m_textureScaleLoc;
        this.m_alphaLoc = geometryShaderNode.m_alphaLoc;
    }

    @Override
    public void draw(SceneState sceneState) {
        // With no children, nothing is drawn and the program is not even bound, so the current GL
        // state is left unchanged.
        if (this.m_children.size() != 0) {
            GLES20.glUseProgram(this.m_program);
            setLocations(sceneState);
            // Fills the reused m_tmpResult array instead of allocating a new matrix array on every
            // frame.
            sceneState.m_pvmMatrix.getIntoFloatArray(this.m_tmpResult);
            GLES20.glUniformMatrix4fv(sceneState.m_pvmMatrixAttribute, 1, false, this.m_tmpResult, 0);
            // These defaults hold for every child. Children such as ImageNode set alpha only when
            // theirs differs from 1 and rely on it being 1 otherwise.
            GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0);
            GLES20.glUniform1f(sceneState.m_alphaLoc, 1.0f);
            checkError("bottom of draw");
            Iterator it = this.m_children.iterator();
            while (it.hasNext()) {
                ((SceneNode) it.next()).draw(sceneState);
            }
            // Children enable these attribute arrays while drawing. They are switched off after
            // the last child so that later draws using another program do not inherit them.
            GLES20.glDisableVertexAttribArray(sceneState.m_offsetAttribute);
            GLES20.glDisableVertexAttribArray(sceneState.m_textureAttribute);
        }
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void setLocations(SceneState sceneState) {
        // The base class fills its own locations first, and then this node adds the
        // geometry-specific ones.
        super.setLocations(sceneState);
        sceneState.m_offsetAttribute = this.m_vtxOffsetLoc;
        sceneState.m_textureAttribute = this.m_vtxTextureLoc;
        sceneState.m_textureSamplerLoc = this.m_textureSamplerLoc;
        sceneState.m_isTexturedLoc = this.m_isTexturedLoc;
        sceneState.m_colorLoc = this.m_colorLoc;
        sceneState.m_chevronColorLoc = this.m_chevronColorLoc;
        sceneState.m_useOffsetsLoc = this.m_useOffsetsLoc;
        sceneState.m_widthLoc = this.m_widthLoc;
        sceneState.m_isOnewayLoc = this.m_isOnewayLoc;
        sceneState.m_tintFactorLoc = this.m_tintFactorLoc;
        sceneState.m_textureScaleLoc = this.m_textureScaleLoc;
        sceneState.m_alphaLoc = this.m_alphaLoc;
    }
}
