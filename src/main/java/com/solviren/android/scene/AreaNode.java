package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Triangulator;
import com.solviren.android.style.AreaStyle;

import java.nio.ShortBuffer;

public class AreaNode extends GeometryNode {
    private static final String LOG_TAG = "mq.scene.areanode";
    private AABB3 m_bbox;
	private AreaStyle m_style;
	private short[] m_indexStore;
	private int m_indexCount;
    TempVertexBuffer m_vertexStore;
    ShortBuffer m_shortBuffer;
	private boolean m_blending;

    private int m_vertexBuffer;
	private int m_faceBuffer;
	private boolean m_vboCreated;

	public AreaNode(Point2[] points, AreaStyle style) {
		m_bbox = new AABB3(new AABB2(points));
		m_style = style;

		/**
		 * Ensure polygon points are properly oriented for triangulation:
		 * a negative signed area means the order is reversed.
		 */

		Point2[] newPoints;
		// Twice the signed area; any negative value means reversed order and the points are copied
		// in reverse.
		if (area(points) < 0) {
			newPoints = new Point2[points.length];
			for ( int offset = 0, last = points.length-1; last >= 0; ++offset, --last ) {
				newPoints[offset] = new Point2(points[last].x, points[last].y);
			}
		} else {
			newPoints = points;
		}
		m_indexStore = new Triangulator().triangulatePolygon(newPoints);
		m_indexCount = m_indexStore.length;

        m_vertexStore = new TempVertexBuffer(points.length, false);
        Point2 p;
		// Vertices come from newPoints, not points, because the triangulator's indices refer to
		// the reordered array.
		for (int i = 0, stop = newPoints.length; i < stop; ++i) {
            p = newPoints[i];
            // TODO: Fix UVs
            m_vertexStore.add(p.x, p.y, 0f, 0.5f, 0.5f);
        }

        m_shortBuffer = createShortBuffer(m_indexCount * 2);
		m_shortBuffer.put(m_indexStore, 0, m_indexCount);

        m_vertexBuffer = -1;
	    m_faceBuffer = -1;
	    m_vboCreated = false;
	}

	/**
	 * Shoelace sum, giving twice the signed area. Example: (0,0),(1,0),(1,1),(0,1) sums 0+0+1+1 =
	 * 2, which is positive.
	 */
	private float area(Point2[] calcPoints) {
		int j = calcPoints.length - 1;
		float area = 0f;
		for (int i = 0; i < calcPoints.length; ++i) {
			area = ((calcPoints[j].x * calcPoints[i].y) - (calcPoints[j].y * calcPoints[i].x)) + area;
			j = i;
		}
		return area;
	}

	private void createVertexBuffers() {
        m_vertexBuffer = getVBOID();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, m_vertexStore.getSize(), m_vertexStore.getBuffer(), GLES20.GL_STATIC_DRAW);
        // put() left the position at m_indexCount; rewind so the upload reads from the first
        // index.
        m_shortBuffer.position(0);
        m_faceBuffer = getVBOID();
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
	    // Size is in bytes, two per unsigned short index; 6 indices upload 12 bytes.
	    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_indexCount * 2, m_shortBuffer, GLES20.GL_STATIC_DRAW);
	    checkError("bottom of createVertexBuffers");
	    m_vboCreated = true;
        // The client-side copies are dropped after upload, so this must run only once;
        // m_vboCreated guards that.
        m_vertexStore = null;
	    m_shortBuffer = null;
	}

	private void setDrawProperties(AreaStyle areaStyle, SceneState sceneState) {
	    if (areaStyle.isTextured()) {
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        // Bind the texture to this unit.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, areaStyle.getTexture().id);
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
	        GLES20.glUniform1i(sceneState.m_textureSamplerLoc, 0);

	        GLES20.glUniform1i(sceneState.m_isTexturedLoc, 1); // make shader use uniform texture
	        m_blending = true;
	        GLES20.glEnable(GLES20.GL_BLEND);
	    } else {
	    	GLES20.glUniform1i(sceneState.m_isTexturedLoc, 0); // make shader use vertex colors instead of texture
	    	GLES20.glUniform4f(sceneState.m_colorLoc, areaStyle.getColor().r, areaStyle.getColor().g, areaStyle.getColor().b, areaStyle.getColor().a);
	        // if our alpha is < 1 we need to blend
	    	if (areaStyle.getColor().a != 1f) {
	            m_blending = true;
	            GLES20.glEnable(GLES20.GL_BLEND);
	        } else {
	            m_blending = false;
	            GLES20.glDisable(GLES20.GL_BLEND);
	        }
	    }
	}

	@Override
	public void destroy() {
		// Ids are -1 until created and reset to -1 here, so deleting twice is skipped.
		if (m_vertexBuffer > 0) {
            deleteVBO(m_vertexBuffer);
            m_vertexBuffer = -1;
        }
		if (m_faceBuffer > 0) {
			deleteVBO(m_faceBuffer);
			m_faceBuffer = -1;
		}
	}

	@Override
	public void draw(SceneState sceneState) {
		if (sceneState.m_viewVolume.intersect(m_bbox) == IntersectType.OUTSIDE) {
			return;
		}

		// Buffers are created on first draw, where GL calls are issued; later draws reuse them.
		if (!m_vboCreated) {
            createVertexBuffers();
        }

		// After destroy() the ids are -1 while m_vboCreated stays true, so a destroyed node draws
		// nothing and is not uploaded again.
		if (m_vertexBuffer > 0 && m_faceBuffer > 0) {
            // Pass in the transformation matrix to the geometry.  We multiple Projection * View(Camera) * Model
            // together here to program the pre-compiled shader that this geometry will use.
            // For this we use uniformMatrix to pass the matrix into the shader.
            GLES20.glUniformMatrix4fv(sceneState.m_pvmMatrixAttribute, 1, false, sceneState.m_pvmMatrix.getAsFloatArray(), 0);

	        setDrawProperties(m_style, sceneState);

			// Each vertex holds 5 floats (x, y, z, u, v), 20 bytes; position reads only x and y,
			// skipping the constant z of 0.
			GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0 /* false */);
		    GLES20.glDisable(GLES20.GL_STENCIL_TEST);

		    // Pass in the texUV and vertices from the buffers (this is because when drawing multitexture or not, we always pass texUV coordinates.
		    GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
	        // Point to our buffers, using a stride of 5 floats per vertex.
	        // Vertices are paired x then y
	        GLES20.glVertexAttribPointer(sceneState.m_vertexAttribute, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE / Byte.SIZE, 0);
	        GLES20.glEnableVertexAttribArray(sceneState.m_vertexAttribute);
	        // enable texUVvbo coordinates
	        // s and t texture coordinates are paired here with 12 byte offset
	        GLES20.glVertexAttribPointer(sceneState.m_textureAttribute, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE / Byte.SIZE, 3 * Float.SIZE / Byte.SIZE);
	        GLES20.glEnableVertexAttribArray(sceneState.m_textureAttribute);

	        // bind and draw the faces of the model
	        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_indexCount, GLES20.GL_UNSIGNED_SHORT, 0);

	        // Blending is switched off again so the next node does not inherit it.
	        if (m_blending) { // disable blending again
	            GLES20.glDisable(GLES20.GL_BLEND);
	        }

	        checkError("bottom of draw");
	    }
	}

	@Override
	protected String getLogTag() {
		return LOG_TAG;
	}

}
