/*
 * Scene-graph node that sets shader material state and then draws its children. Before the
 * children draw, draw either binds a valid texture and flags the shader as textured, or sets the
 * diffuse colour as the flat colour. Children then render with those uniforms in place unless they
 * set their own. The material setters copy colour components into colours the node owns.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import java.util.ArrayList;

public class PresentationNode extends SceneNode {

    private static final String LOG_TAG = "mq.scene.PresentationNode";

    /**
     * Starts as a fresh LoadedTexture, whose valid flag decides which branch draw takes.
     */
    protected TextureLoader.LoadedTexture m_texture;

    protected Color4 m_materialAmbient;
    protected Color4 m_materialDiffuse;
    protected Color4 m_materialSpecular;
    protected Color4 m_materialEmission;

    protected float m_materialShininess;

    /**
     * Shininess defaults to 1, and every colour starts as a new Color4.
     */
    public PresentationNode() {
        m_nodeType = SceneNodeType.SCENE_PRESENTATION;
        m_texture = new TextureLoader.LoadedTexture();
        m_materialAmbient = new Color4();
        m_materialDiffuse = new Color4();
        m_materialSpecular = new Color4();
        m_materialEmission = new Color4();
        m_materialShininess = 1;
    }

    public void draw(SceneState state) {
        final int isTexturedLoc = state.m_isTexturedLoc;
        final int colorLoc = state.m_colorLoc;

        // Textured path: unit 0 is bound and the sampler and the textured flag are set; the colour
        // uniform is left unchanged.
        if (m_texture.valid) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_texture.id);
            GLES20.glUniform1i(state.m_textureSamplerLoc, 0);
            GLES20.glUniform1i(isTexturedLoc, 1);

        } else {

            // Untextured path: the diffuse colour is the only material value sent to the shader.
            GLES20.glUniform1i(isTexturedLoc, 0);
            GLES20.glUniform4f(colorLoc, m_materialDiffuse.r, m_materialDiffuse.g, m_materialDiffuse.b, m_materialDiffuse.a);

        }

        checkError("bottom of draw");

        // Children draw after the uniforms are set, so they see this node's texture or colour
        // state.
        for (SceneNode node : (ArrayList<SceneNode>) m_children) {
            node.draw(state);
        }
    }

    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The Color4 setters copy the four components instead of keeping the caller's object, so later
     * changes to that object do not affect the node.
     */
    public void setMaterialAmbient(float r, float g, float b, float a) {
        m_materialAmbient.r = r;
        m_materialAmbient.g = g;
        m_materialAmbient.b = b;
        m_materialAmbient.a = a;
    }

    public void setMaterialAmbient(Color4 color) {
        m_materialAmbient.r = color.r;
        m_materialAmbient.g = color.g;
        m_materialAmbient.b = color.b;
        m_materialAmbient.a = color.a;
    }

    public void setMaterialAmbientAndDiffuse(float r, float g, float b, float a) {
        setMaterialAmbient(r, g, b, a);
        setMaterialDiffuse(r, g, b, a);
    }

    public void setMaterialAmbientAndDiffuse(Color4 color) {
        setMaterialAmbient(color);
        setMaterialDiffuse(color);
    }

    public void setMaterialDiffuse(float r, float g, float b, float a) {
        m_materialDiffuse.r = r;
        m_materialDiffuse.g = g;
        m_materialDiffuse.b = b;
        m_materialDiffuse.a = a;
    }

    public void setMaterialDiffuse(Color4 color) {
        m_materialDiffuse.r = color.r;
        m_materialDiffuse.g = color.g;
        m_materialDiffuse.b = color.b;
        m_materialDiffuse.a = color.a;
    }

    public void setMaterialEmission(float r, float g, float b, float a) {
        m_materialEmission.r = r;
        m_materialEmission.g = g;
        m_materialEmission.b = b;
        m_materialEmission.a = a;
    }

    public void setMaterialEmission(Color4 color) {
        m_materialEmission.r = color.r;
        m_materialEmission.g = color.g;
        m_materialEmission.b = color.b;
        m_materialEmission.a = color.a;
    }

    public void setMaterialShininess(float exponent) {
        m_materialShininess = exponent;
    }

    public void setMaterialSpecular(float r, float g, float b, float a) {
        m_materialSpecular.r = r;
        m_materialSpecular.g = g;
        m_materialSpecular.b = b;
        m_materialSpecular.a = a;
    }

    public void setMaterialSpecular(Color4 color) {
        m_materialSpecular.r = color.r;
        m_materialSpecular.g = color.g;
        m_materialSpecular.b = color.b;
        m_materialSpecular.a = color.a;
    }

    /**
     * Unlike the colour setters, this keeps the caller's texture object itself.
     */
    public void setTexture(TextureLoader.LoadedTexture texture) {
        m_texture = texture;
    }

}
