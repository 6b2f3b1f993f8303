/*
 * Draws one map tile as a textured square. Each constructor builds a matrix that moves and scales
 * the child unit square to the tile's extent, and holds a GL texture that is either given or
 * uploaded from a bitmap. draw binds that texture to unit 0 and applies the tile matrix after the
 * scene's projection-view-model matrix. It then draws the children with those uniforms in place;
 * destroy releases the texture.
 */
package com.solviren.android.scene;

import android.graphics.Bitmap;

import com.solviren.android.geo.TileInfo;
import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.geometry.Point3;

import java.util.ArrayList;
import java.util.Iterator;

import static android.opengl.GLES20.*;

public class RasterTile extends SceneNode
{
	private static final String LOG_TAG = "mq.scene.RasterTile";

    private TextureLoader.LoadedTexture m_texture;
    private Matrix4x4 m_tileTransform;
 
    public RasterTile(TexturedUnitSquare shape, TileInfo info, TextureLoader.LoadedTexture texture)
    {
        // compute tile placement
        Point3 center = info.extent.getCenter();
        m_tileTransform = new Matrix4x4();
        m_tileTransform.translate(center.x, center.y, 0.);
        Point3 minPt = info.extent.getMinPt();
        Point3 maxPt = info.extent.getMaxPt();
        // scale to the tile extent, slightly enlarged
        m_tileTransform.scale(1.002f * (maxPt.x - minPt.x), 1.002f * (maxPt.y - minPt.y), 1.0);
        m_texture = texture;
        addChild(shape);
    }
    
    public RasterTile(TexturedUnitSquare shape, TileInfo info, Bitmap bitmap)
    {
        // compute tile placement
        Point3 center = info.extent.getCenter();
        m_tileTransform = new Matrix4x4();
        m_tileTransform.translate(center.x, center.y, 0.0);
        Point3 minPt = info.extent.getMinPt();
        Point3 maxPt = info.extent.getMaxPt();
        // scale to the tile extent, slightly enlarged
        m_tileTransform.scale(1.002f * (maxPt.x - minPt.x), 1.002f * (maxPt.y - minPt.y), 1.0);
        // Uses a mipmapped minify filter, a linear magnify filter and edge clamping on both axes.
        m_texture = TextureLoader.loadFromBitmap(bitmap, true, GL_LINEAR_MIPMAP_LINEAR, GL_LINEAR, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE);
        addChild(shape);
    }


    public void destroy()
    {
    	// Only the first entry is read, because the count passed to glDeleteTextures is 1.
    	int[] textures = new int[2];
    	textures[0] = m_texture.id;
    	textures[1] = 0;
        glDeleteTextures(1, textures, 0);
    }
    
    public void draw(SceneState state)
    {
        // texture
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, m_texture.id);
        // Sampler value 0 matches the GL_TEXTURE0 unit made active above.
        glUniform1i(state.m_textureSamplerLoc, 0);
        glUniform1i(state.m_isTexturedLoc, 1);
        // transform
        Matrix4x4 mat = new Matrix4x4(state.m_pvmMatrix);
        mat.postMultiply(m_tileTransform);
        glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false, mat.getAsFloatArray(), 0);
        // turn off line drawing mode
        glUniform1i(state.m_useOffsetsLoc, 0);
        glUniform1i(state.m_isOnewayLoc, 0);
        checkError("bottom of draw");
        // draw the children of this node
        ArrayList children = getChildren();
        for (Iterator i = children.iterator(); i.hasNext();) {
            SceneNode cur = (SceneNode)i.next();
            cur.draw(state);
        }
    }

    @Override
    protected String getLogTag()
    {
        return LOG_TAG;
    }
}
