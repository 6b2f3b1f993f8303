/*
 * Abstract base for tile geometry nodes, holding the tile info, GL buffer IDs, vertex and index
 * counts, and a transform built from the tile's translation and scale. Subclasses fill the counts
 * and create buffers in createVertexBuffers. draw combines the scene's projection-view-model
 * matrix with the tile transform and uploads the result. destroy frees whichever buffers exist.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geo.TileInfo;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.mapquest3d.VectorTile;

public abstract class PrimitivesNode extends GeometryNode {

    private static final String LOG_TAG = "mq.scene.PrimitivesNode";

    protected final TileInfo m_tile;

    /**
     * A buffer ID of −1 means no buffer; destroy and subclasses treat only values above 0 as live.
     */
    protected int m_vertexBuffer;
    protected int m_faceBuffer;
    protected int m_vertexCount;
    protected int m_indexCount;

    protected boolean m_vboCreated;

    protected float m_scale;
    protected Matrix4x4 m_tileTransform;
    /**
     * Scratch objects reused on every draw instead of being allocated per frame.
     */
    private Matrix4x4 m_tmpTransform;
    private float[] m_tmpResult;

    public PrimitivesNode(VectorTile tile) {
        m_tile = tile.getTileInfo();

        m_vertexBuffer = -1;
        m_faceBuffer = -1;
        m_vertexCount = 0;
        m_indexCount = 0;

        m_vboCreated = false;

        m_scale = tile.m_scale;
        m_tileTransform = new Matrix4x4();
        m_tileTransform.translate(tile.m_translateX, tile.m_translateY, 0);
        m_tileTransform.scale(m_scale, m_scale, 1);

        m_tmpTransform = new Matrix4x4();
        m_tmpResult = new float[16];
    }

    public abstract void createVertexBuffers();

    /**
     * Each buffer is deleted only if it exists and is then reset to −1, so repeated calls do
     * nothing.
     */
    public void destroy() {
        if (m_vertexBuffer > 0) {
            deleteVBO(m_vertexBuffer);
            m_vertexBuffer = -1;
        }

        if (m_faceBuffer > 0) {
            deleteVBO(m_faceBuffer);
            m_faceBuffer = -1;
        }
    }

    /**
     * The tile transform is post-multiplied onto a copy of the scene matrix, so the shared state
     * matrix is left unchanged.
     */
    public void draw(SceneState state) {
        m_tmpTransform.set(state.m_pvmMatrix);
        m_tmpTransform.postMultiply(m_tileTransform);
        m_tmpTransform.getIntoFloatArray(m_tmpResult);

        final int pvmLoc = state.m_pvmMatrixAttribute;
        GLES20.glUniformMatrix4fv(pvmLoc, 1, false, m_tmpResult, 0);

        checkError("after tile transform");
    }

    protected String getLogTag() {
        return LOG_TAG;
    }

    public TileInfo getTile() {
        return m_tile;
    }

    public void updateTileVisibility(IntersectType type) {
        m_tile.viewIntersectType = type;
    }

}
