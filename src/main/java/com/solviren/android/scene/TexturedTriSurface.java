package com.solviren.android.scene;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * TexturedTriSurface is a class to render vertices and faces to the GLES20/OpenGL state machine.
 * 
 */
class TexturedTriSurface extends GeometryNode {
	/** LOG_TAG is a const string tag used for the log entries. */
	private static final String LOG_TAG = "mq.scene.TexturedTriSurface";

	/** m_faceBuffer is the face index buffer id. */
	int m_faceBuffer;
	
	/** m_faceList is an array of the faces by vertex index. */
	ArrayList m_faceList;

	/** m_faceListCount is a counter for how many face indices are to be rendered. */
	int m_faceListCount;
	
	/** m_vertexBuffer is the vertex buffer id. */
	int m_vertexBuffer;
	
	/** m_vertexList is an array of the vertices including position, normal and texture s and t. */
	ArrayList m_vertexList;

	
	/**
	 * Creates an instance of TexturedTriSurface
	 */
	public TexturedTriSurface() {
		m_vertexBuffer = 0;
		m_faceBuffer = 0;
		
		m_faceList = new ArrayList();
		m_vertexList = new ArrayList();
	}
	
	/**
	 * Vertices are laid out column by column, so index = col * numRows + row. Each cell becomes
	 * two triangles. Example, numRows 3: cell (0,0) gives (1,0,3) and (1,3,4). Indices above 32767
	 * wrap negative as shorts but read back correctly as GL_UNSIGNED_SHORT, up to 65535.
	 */
	void constructRowColFaceList(int numRows, int numCols) {
		for (int row = 0; row < (numRows - 1); ++row) {
			for (int col = 0; col < (numCols - 1); ++col) {
				short v00 =	(short) ((col * numRows) + row + 1);
				short v01 =	(short) ((col * numRows) + row + 0);
				short v10 =	(short) ((col * numRows) + row + numRows);
				short v11 =	(short) ((col * numRows) + row + numRows + 1);
				
				m_faceList.add(v00);
				m_faceList.add(v01);
				m_faceList.add(v10);
				
				m_faceList.add(v00);
				m_faceList.add(v10);
				m_faceList.add(v11);
			}
		}
	}
	
	/**
	 * createVertexBuffers creates and loads the vertex and face into the GL STATE
	 */
	protected void createVertexBuffers() {
		int glError = GLES20.glGetError();
			    
		if (glError != GLES20.GL_NO_ERROR) {
			String error = "GL Error %d occured at top of createVertexBuffers: " + glError;
		}

		m_vertexBuffer = getVBOID();
				
		// Each vertex is 8 floats of 4 bytes, which is 32 bytes. The same count is passed to
		// glBufferData as bytes.
		int plainOldSize = m_vertexList.size() * 32;
		FloatBuffer buf = createFloatBuffer(plainOldSize);
		Iterator it = m_vertexList.iterator();
		while (it.hasNext()) {
			PNTVertex pntVertex = (PNTVertex) it.next();
			buf.put(pntVertex.m_vertex.x);
			buf.put(pntVertex.m_vertex.y);
			buf.put(pntVertex.m_vertex.z);
			buf.put(pntVertex.m_normal.x);
			buf.put(pntVertex.m_normal.y);
			buf.put(pntVertex.m_normal.z);
			buf.put(pntVertex.s);
			buf.put(pntVertex.t);

		}
		
		// glBufferData reads from the buffer's position, so it is rewound first.
		buf.position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, plainOldSize, buf, GLES20.GL_STATIC_DRAW);
		
		m_faceBuffer = getVBOID();
		m_faceListCount = m_faceList.size();
		// Two bytes per unsigned short index.
		plainOldSize = m_faceListCount * 2;
		
		ShortBuffer ibuf = createShortBuffer(plainOldSize);
		Iterator itor = m_faceList.iterator();
		while (itor.hasNext()) {
			Short faceIndex = (Short) itor.next();
			ibuf.put(faceIndex.shortValue());
		}
		
		ibuf.position(0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, plainOldSize, ibuf, GLES20.GL_STATIC_DRAW);
		
		glError = GLES20.glGetError();
	    
		if (glError != GLES20.GL_NO_ERROR) {
			String error = "GL Error %d occured at bottom of createVertexBuffers: " + glError;
		}
	}

	/**
	 * destroy is a method to free allocated OpenGL buffers.
	 */
	@Override
	public void destroy() {
    	// -1 marks a freed buffer, and the > 0 checks here and in draw skip it.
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
	 * draw is a method to bind the node's buffers and render its geometry.
	 * 
	 * @param state the scene's current state
	 */
	@Override
	public void draw(SceneState state) {
		if ((m_vertexBuffer > 0) && (m_faceBuffer > 0)) {
			// bind to the buffer
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);

			// set the vertex pointer to the vertex buffer
			GLES20.glVertexAttribPointer(state.m_vertexAttribute, 3, GLES20.GL_FLOAT, false, 32, 0);
			GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);

			GLES20.glVertexAttribPointer(state.m_textureAttribute, 2, GLES20.GL_FLOAT, false, 32, 24);
			GLES20.glEnableVertexAttribArray(state.m_textureAttribute);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
			
			// The count is in indices, three per triangle.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_faceListCount, GLES20.GL_UNSIGNED_SHORT, 0);
			
			// clean up.
			GLES20.glDisableVertexAttribArray(state.m_textureAttribute);

			checkError("bottom of draw");
		}
	}

	/**
	 * Returns a tag used to identify log entries.
	 * 
	 * @return a log tag
	 */
	@Override
	protected String getLogTag() {
		return LOG_TAG;
	}
}
