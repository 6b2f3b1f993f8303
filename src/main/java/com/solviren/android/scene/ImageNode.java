/*
 * Draws a bitmap as a textured unit square child, placed in the scene by a per-node transform.
 * There are three ways to build one: fitted to a world-space box with a fixed size, sized in DIPs
 * at a point with a rotation, or screen-aligned so it turns toward the camera, optionally anchored
 * at its bottom centre. The texture is either shared or uploaded from the bitmap, and only an
 * uploaded texture is deleted in destroy. Each draw combines the scene matrix with the node
 * transform, adds billboard rotation and DIP scaling where needed, draws the children, and then
 * restores blend, matrix and alpha for sibling nodes.
 */
package com.solviren.android.scene;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.mapquest3d.ImageOverlay;
import com.solviren.android.util.OnZoomListener;

import java.util.Iterator;

public class ImageNode extends GeometryNode {
    private static final String LOG_TAG = "mq.scene.imagenode";
    private float m_alpha;
    private Vector2 m_baseOffset;
    private AABB3 m_bbox;
    private int m_dipHeight;
    private int m_dipWidth;
    private boolean m_fixedSize;
    private boolean m_hasBaseOffset;
    private boolean m_localTexture;
    private float m_prevMetersPerDIP;
    private boolean m_screenAligned;
    private TextureLoader.LoadedTexture m_texture;
    private Matrix4x4 m_transform;
    private OnZoomListener m_zoomListener;

    /**
     * Translates to the box centre, rotates, and scales by the box extents. For a box from (10,20)
     * to (14,26), that is a translation of (12,23) and a scale of (4,6). The box is also kept for
     * view-volume culling.
     */
    public ImageNode(AABB2 box, float rotation, TexturedUnitSquare texturedUnitSquare, Bitmap bitmap, TextureLoader.LoadedTexture loadedTexture) {
        this.m_bbox = new AABB3(box);
        this.m_fixedSize = true;
        this.m_screenAligned = false;
        this.m_hasBaseOffset = false;
        Point2 center = box.getCenter();
        this.m_transform = new Matrix4x4();
        this.m_transform.translate(center.x, center.y, 0.0d);
        if (rotation != 0.0f) {
            this.m_transform.rotatez(rotation);
        }
        Point2 minPt = box.getMinPt();
        Point2 maxPt = box.getMaxPt();
        this.m_transform.scale(maxPt.x - minPt.x, maxPt.y - minPt.y, 1.0d);
        this.m_alpha = 1.0f;
        // loadedTexture must not be null. When it is not valid, the bitmap is uploaded with
        // trilinear minification and clamped edges, and this node then owns the texture.
        if (!loadedTexture.valid) {
            this.m_texture = TextureLoader.loadFromBitmap(bitmap, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
            this.m_localTexture = true;
        } else {
            this.m_texture = loadedTexture;
            this.m_localTexture = false;
        }
        addChild(texturedUnitSquare);
    }

    /**
     * No box is kept, so this node is never culled. Its size comes from the DIP dimensions at draw
     * time. Unlike the box constructor, the rotation is applied negated.
     */
    public ImageNode(Point2 position, int dipWidth, int dipHeight, float rotation, TexturedUnitSquare texturedUnitSquare, Bitmap bitmap, TextureLoader.LoadedTexture loadedTexture) {
        this.m_bbox = null;
        this.m_fixedSize = false;
        this.m_screenAligned = false;
        this.m_hasBaseOffset = false;
        this.m_transform = new Matrix4x4();
        this.m_transform.translate(position.x, position.y, 0.0d);
        if (rotation != 0.0f) {
            this.m_transform.rotatez(-rotation);
        }
        this.m_dipWidth = dipWidth;
        this.m_dipHeight = dipHeight;
        this.m_alpha = 1.0f;
        if (!loadedTexture.valid) {
            this.m_texture = TextureLoader.loadFromBitmap(bitmap, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
            this.m_localTexture = true;
        } else {
            this.m_texture = loadedTexture;
            this.m_localTexture = false;
        }
        addChild(texturedUnitSquare);
    }

    /**
     * For BOTTOM_CENTER, the offset is half the height in DIPs along y. For example, a height of
     * 40 gives (0,20), which becomes 40 m at 2 metres per DIP in draw.
     */
    public ImageNode(Point2 position, int dipWidth, int dipHeight, ImageOverlay.OriginBase originBase, TexturedUnitSquare texturedUnitSquare, Bitmap bitmap, TextureLoader.LoadedTexture loadedTexture) {
        this.m_bbox = null;
        this.m_fixedSize = false;
        this.m_screenAligned = true;
        if (originBase == ImageOverlay.OriginBase.BOTTOM_CENTER) {
            this.m_hasBaseOffset = true;
            this.m_baseOffset = new Vector2(0.0f, dipHeight * 0.5f);
        } else {
            this.m_hasBaseOffset = false;
        }
        this.m_transform = new Matrix4x4();
        this.m_transform.translate(position.x, position.y, 0.0d);
        this.m_dipWidth = dipWidth;
        this.m_dipHeight = dipHeight;
        this.m_alpha = 1.0f;
        if (!loadedTexture.valid) {
            this.m_texture = TextureLoader.loadFromBitmap(bitmap, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
            this.m_localTexture = true;
        } else {
            this.m_texture = loadedTexture;
            this.m_localTexture = false;
        }
        addChild(texturedUnitSquare);
    }

    @Override
    public void destroy() {
        // Only a texture uploaded by this node is deleted; a shared texture is left to its owner.
        if (this.m_localTexture) {
            int[] textureIds = new int[2];
            textureIds[0] = this.m_texture.id;
            GLES20.glDeleteTextures(1, textureIds, 0);
        }
    }

    @Override
    public void draw(SceneState sceneState) {
        // The listener fires only when the scale changes. setZoomListener resets the previous
        // value to -1, so the first draw after that always reports.
        if (this.m_zoomListener != null && sceneState.m_metersPerDIP != this.m_prevMetersPerDIP) {
            this.m_prevMetersPerDIP = sceneState.m_metersPerDIP;
            this.m_zoomListener.zoomChanged(this.m_name, this.m_prevMetersPerDIP);
        }
        // Nodes sized in DIPs have no box, so they skip the visibility test and always draw.
        if (this.m_bbox == null || sceneState.m_viewVolume.intersect(this.m_bbox) != IntersectType.OUTSIDE) {
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            // The source factor is ONE, so the texture colours are expected to be premultiplied by
            // alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_texture.id);
            GLES20.glUniform1i(sceneState.m_textureSamplerLoc, 0);
            GLES20.glUniform1i(sceneState.m_isTexturedLoc, 1);
            // Alpha is set only when it differs from 1 and is put back to 1 after drawing, which
            // keeps the default that the parent shader node set.
            if (this.m_alpha != 1.0f) {
                GLES20.glUniform1f(sceneState.m_alphaLoc, this.m_alpha);
            }
            // The copy keeps the shared scene matrix unchanged. For screen-aligned images, the
            // rotations undo the camera heading and tilt the square by 90 minus the elevation to
            // face the camera, but only when the elevation is under 90.
            Matrix4x4 imageMatrix = new Matrix4x4(sceneState.m_pvmMatrix);
            imageMatrix.postMultiply(this.m_transform);
            if (this.m_screenAligned) {
                imageMatrix.rotatez(-sceneState.m_cameraNode.getHeading());
                if (sceneState.m_cameraNode.getElevation() < 90.0f) {
                    imageMatrix.rotatex(90.0f - sceneState.m_cameraNode.getElevation());
                }
                if (this.m_hasBaseOffset) {
                    // Applied after the rotations, so the offset lies in the plane of the turned
                    // image and lifts it by half its height.
                    imageMatrix.translate(sceneState.m_metersPerDIP * this.m_baseOffset.x, sceneState.m_metersPerDIP * this.m_baseOffset.y, 0.0d);
                }
            }
            if (!this.m_fixedSize) {
                // Converts DIPs to metres at the current zoom. For example, 32×32 DIPs at 0.5 m
                // per DIP gives a 16×16 metre square.
                imageMatrix.scale(this.m_dipWidth * sceneState.m_metersPerDIP, this.m_dipHeight * sceneState.m_metersPerDIP, 1.0d);
            }
            GLES20.glUniformMatrix4fv(sceneState.m_pvmMatrixAttribute, 1, false, imageMatrix.getAsFloatArray(), 0);
            // The textured square uses neither width offsets nor the oneway marking.
            GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0);
            GLES20.glUniform1i(sceneState.m_isOnewayLoc, 0);
            checkError("bottom of draw");
            Iterator it = this.m_children.iterator();
            while (it.hasNext()) {
                ((SceneNode) it.next()).draw(sceneState);
            }
            // Restores blending and the plain scene matrix so that sibling nodes drawn afterwards
            // are not affected by this image's transform.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUniformMatrix4fv(sceneState.m_pvmMatrixAttribute, 1, false, sceneState.m_pvmMatrix.getAsFloatArray(), 0);
            if (this.m_alpha != 1.0f) {
                GLES20.glUniform1f(sceneState.m_alphaLoc, 1.0f);
            }
        }
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void setAlpha(float alpha) {
        this.m_alpha = alpha;
    }

    /**
     * -1 forces a zoomChanged call on the next draw.
     */
    public void setZoomListener(OnZoomListener onZoomListener) {
        this.m_zoomListener = onZoomListener;
        this.m_prevMetersPerDIP = -1.0f;
    }

    /**
     * Rebuilds the transform with translation and negated rotation only, matching the DIP-sized
     * constructors. Scaling still comes from the DIP size during draw.
     */
    public void updatePosition(Point2 position, float rotation) {
        this.m_transform = new Matrix4x4();
        this.m_transform.translate(position.x, position.y, 0.0d);
        if (rotation != 0.0f) {
            this.m_transform.rotatez(-rotation);
        }
    }
}
