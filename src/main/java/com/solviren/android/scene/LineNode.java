/*
 * Turns a polyline into GPU vertex data and draws it in the style's colour or texture. A style
 * that is not displayed makes the node empty. A line that would be one pixel wide or less becomes
 * a GL line strip. A wider line becomes a triangle strip built by OffsetLineCreator. Vertices wait
 * in a TempVertexBuffer until the first visible draw, which uploads them to a VBO and releases the
 * CPU copy. Each draw culls by bounding box, sets uniforms from the style, and binds a 20-byte
 * interleaved vertex layout.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Point2;
import com.solviren.android.style.LineStyle;

public class LineNode extends GeometryNode {
    private static final String LOG_TAG = "mq.scene.linenode";
    private AABB3 m_bbox;
    private boolean m_empty;
    private LineStyle m_style;
    private float m_textureScale;
    private int m_type;
    private int m_vertexBuffer;
    private int m_vertexCount;
    private boolean m_vboCreated;
    private TempVertexBuffer m_vertexStore;

    public LineNode(Point2[] points, LineStyle lineStyle, SceneState sceneState) {
        this.m_bbox = new AABB3(new AABB2(points));
        this.m_style = lineStyle;
        this.m_textureScale = lineStyle.getTextureScale();
        // The choice is written into the style object itself, so other nodes sharing the style see
        // it too. For example, width 0.5 × scale 1 × density 3 gives 1.5, which is over 1 pixel,
        // so triangles are used.
        this.m_style.asTriangles = this.m_style.getLargestWidth() * sceneState.m_userLineWidthScaleFactor * sceneState.m_pixelDensity > 1.0f;
        this.m_empty = false;
        if (!this.m_style.getDisplay()) {
            this.m_empty = true;
        } else if (!this.m_style.asTriangles) {
            // points must hold at least one point, because points[0] is read here and the bounding
            // box is built from the same array.
            this.m_vertexStore = new TempVertexBuffer(points.length, false);
            Point2 previous = points[0];
            int pointCount = points.length;
            float textureDistance = 0.0f;
            this.m_vertexStore.add(previous.x, previous.y, 0.0f, 0.0f, 0.0f, 0.5f, textureDistance);
            for (int i = 1; i < pointCount; i++) {
                Point2 point = points[i];
                // The texture coordinate is the scaled distance along the line. Points (0,0) and
                // (3,4) with scale 0.1 give 0.5 at the second vertex.
                textureDistance += previous.distanceFrom(point) * this.m_textureScale;
                this.m_vertexStore.add(point.x, point.y, 0.0f, 0.0f, 0.0f, 0.5f, textureDistance);
                previous = point;
            }
            this.m_type = GLES20.GL_LINE_STRIP;
        } else {
            int pointCount = points.length;
            this.m_vertexStore = new TempVertexBuffer((pointCount * 2) + 128, false);
            new OffsetLineCreator(this.m_vertexStore, 0.0f).create(pointCount, points, this.m_textureScale, false);
            this.m_type = GLES20.GL_TRIANGLE_STRIP;
        }
        // An empty node has no store and so draws zero vertices.
        this.m_vertexCount = this.m_vertexStore == null ? 0 : this.m_vertexStore.getVertexCount();
        this.m_vboCreated = false;
    }

    /**
     * Runs in draw, when the GL context is current. Setting the store to null drops the CPU copy,
     * and the created flag stops any second upload even if the buffer id was not positive.
     */
    private void createVertexBuffers() {
        this.m_vertexBuffer = getVBOID();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.m_vertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.m_vertexStore.getSize(), this.m_vertexStore.getBuffer(), GLES20.GL_STATIC_DRAW);
        checkError("bottom of createVertexBuffers");
        this.m_vboCreated = true;
        this.m_vertexStore = null;
    }

    private void setDrawProperties(LineStyle lineStyle, SceneState sceneState) {
        TextureLoader.LoadedTexture texture = lineStyle.getTexture();
        // Falls back to a flat colour when the style is untextured or its texture failed to load.
        if (!lineStyle.isTextured() || !texture.valid) {
            GLES20.glUniform1i(sceneState.m_isTexturedLoc, 0);
            GLES20.glUniform4f(sceneState.m_colorLoc, lineStyle.getColor().r, lineStyle.getColor().g, lineStyle.getColor().b, lineStyle.getColor().a);
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
            GLES20.glUniform1i(sceneState.m_textureSamplerLoc, 0);
            GLES20.glUniform1i(sceneState.m_isTexturedLoc, 1);
        }
        float widthAtZoom = lineStyle.getWidthAtZoom(sceneState.m_cameraNode.getZoomLevel());
        if (this.m_type != GLES20.GL_TRIANGLE_STRIP) {
            GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0);
            // glLineWidth rejects widths of zero or less with GL_INVALID_VALUE, so a zero width
            // becomes a tiny positive one.
            if (widthAtZoom == 0.0f) {
                widthAtZoom = 0.01f;
            }
            GLES20.glLineWidth(widthAtZoom * (sceneState.m_pixelDensity * sceneState.m_userLineWidthScaleFactor));
        } else {
            // The scene scaling value is a percentage. For example, width 4 at 150 gives a width
            // uniform of 6.
            float lineWidthScaling = widthAtZoom * (sceneState.m_lineWidthScaling / 100.0f);
            GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 1);
            GLES20.glUniform1f(sceneState.m_widthLoc, lineWidthScaling);
        }
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        // Blending is enabled only for translucent colour or an alpha texture. draw disables it
        // again after every line.
        if (lineStyle.getColor().a != 1.0f || texture.alpha) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
    }

    @Override
    public void destroy() {
        // The id is set to -1 after deletion, so a second destroy does not delete the buffer
        // again.
        if (this.m_vertexBuffer > 0) {
            deleteVBO(this.m_vertexBuffer);
            this.m_vertexBuffer = -1;
        }
    }

    @Override
    public void draw(SceneState sceneState) {
        // Empty or off-screen lines skip everything, including the upload to the GPU.
        if (!this.m_empty && sceneState.m_viewVolume.intersect(this.m_bbox) != IntersectType.OUTSIDE) {
            if (!this.m_vboCreated) {
                createVertexBuffers();
            }
            // If the buffer id from the upload is not positive, the line is never drawn.
            if (this.m_vertexBuffer > 0) {
                GLES20.glUniformMatrix4fv(sceneState.m_pvmMatrixAttribute, 1, false, sceneState.m_pvmMatrix.getAsFloatArray(), 0);
                setDrawProperties(this.m_style, sceneState);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.m_vertexBuffer);
                // The 20-byte stride holds position as 2 floats at byte 0, offset as 2 shorts at
                // byte 8, and texture as 2 floats at byte 12. The offset is bound only when the
                // program exposes that attribute.
                GLES20.glVertexAttribPointer(sceneState.m_vertexAttribute, 2, GLES20.GL_FLOAT, false, 20, 0);
                GLES20.glEnableVertexAttribArray(sceneState.m_vertexAttribute);
                if (sceneState.m_offsetAttribute >= 0) {
                    GLES20.glVertexAttribPointer(sceneState.m_offsetAttribute, 2, GLES20.GL_SHORT, false, 20, 8);
                    GLES20.glEnableVertexAttribArray(sceneState.m_offsetAttribute);
                }
                GLES20.glVertexAttribPointer(sceneState.m_textureAttribute, 2, GLES20.GL_FLOAT, false, 20, 12);
                GLES20.glEnableVertexAttribArray(sceneState.m_textureAttribute);
                GLES20.glDrawArrays(this.m_type, 0, this.m_vertexCount);
                GLES20.glDisable(GLES20.GL_BLEND);
                checkError("bottom of draw");
            }
        }
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }
}
