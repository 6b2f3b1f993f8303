/*
 * Base scene node for drawable geometry. It makes direct, native-order NIO buffers for GL uploads,
 * generates and deletes single GL buffer objects, and draws by recursing into its children.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class GeometryNode extends SceneNode
{
    private static final String LOG_TAG = "mq.scene.GeometryNode";

    public GeometryNode()
    {
        m_nodeType = SceneNodeType.SCENE_GEOMETRY;
    }

    protected ByteBuffer createByteBuffer(int nBuf)
    {
        // GL upload calls read from direct buffers, and native byte order keeps multi-byte values
        // readable by the GPU.
        return ByteBuffer.allocateDirect(nBuf).order(ByteOrder.nativeOrder());
    }

    protected FloatBuffer createFloatBuffer(int byteCount)
    {
        return createByteBuffer(byteCount).asFloatBuffer();
    }

    protected IntBuffer createIntBuffer(int byteCount)
    {
        return createByteBuffer(byteCount).asIntBuffer();
    }

    protected ShortBuffer createShortBuffer(int byteCount)
    {
        return createByteBuffer(byteCount).asShortBuffer();
    }

    protected void deleteVBO(int id)
    {
        // Only the first array element, the given id, is deleted.
        GLES20.glDeleteBuffers(1, new int[]{id, 0}, 0);
    }

    @Override
    public void draw(SceneState state)
    {
        for (SceneNode node: (ArrayList<SceneNode>) m_children)
        {
            node.draw(state);
        }
    }

    /** Sets the node's opacity, 0..1; geometry without an alpha of its own ignores it. */
    public void setAlpha(float alpha)
    {
    }

    @Override
    protected String getLogTag()
    {
        return LOG_TAG;
    }

    protected int getVBOID()
    {
        // Generates one buffer name; 0 is returned when generation produced none.
        int [] result = new int [] {0,0};
        GLES20.glGenBuffers(1, result, 0);
        return result[0];
    }
}
