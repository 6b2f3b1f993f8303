package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geometry.Point3;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * An indexed triangle surface built from a vertex list and a face list of
 * vertex indices.
 */
public class TriSurface extends GeometryNode {
  private static final String LOG_TAG = "mq.scene.TriSurface";

  /**
   * The ArrayList object which holds all of the elements of this TriSurface
   * mapped to indexes by their position in the ArrayList.
   */
  ArrayList m_faceList;

  /**
   * The ArrayList object which holds all of the vertices used by this
   * TriSurface. Their position in the ArrayList stands for their index in the
   * m_faceList.
   */
  ArrayList m_vertexList;

  /**
   * The count of elements in m_faceList, stored for calling
   * glDrawElements(GL_TRIANGLES, count, GL_UNSIGNED_SHORT, (void*)0)
   */
  int m_faceListCount;

  /**
   * The two buffer objects used when drawing the Triangles in this class.
   */
  int m_vertexBuffer;
  int m_faceBuffer;

  /**
   * Creates an empty vertex and face list, which allows items to be added at
   * run-time.
   */
  public TriSurface() {
    super();
    m_vertexBuffer = 0;
    m_faceBuffer = 0;
    m_faceList = new ArrayList();
    m_vertexList = new ArrayList();
  }

  /**
   * Adds the three points as one triangular face, appending each point to the
   * vertex list unless addVertex finds a match.
   */
  void add(Point3 v1, Point3 v2, Point3 v3) {
    m_faceList.add(Short.valueOf(addVertex(v1)));
    m_faceList.add(Short.valueOf(addVertex(v2)));
    m_faceList.add(Short.valueOf(addVertex(v3)));
  }

  /**
   * Searches for the vertex 'v', and either returns the index of the matching
   * vertex if it exists, or appends the vertex and returns the index of the
   * added vertex.
   */
  protected short addVertex(Point3 v) {
    short i = 0;
    for (Object obj : m_vertexList) {
      if (v.equals(obj)) {
        return i;
      }
      i++;
    }
    PNVertex n = new PNVertex(v);
    m_vertexList.add(n);
    // Indices are stored as short. Vertex 40000 becomes -25536, but GL_UNSIGNED_SHORT reads it
    // back as 40000, so up to 65536 vertices can be addressed.
    i = (short) (m_vertexList.size() - 1);

    return i;
  }

  /**
   * Assign new vertex and face list objects to this TriSurface. The vertex
   * buffers are not created here.
   */
  void construct(ArrayList vertices, ArrayList faces) {
    // Nothing is uploaded here. draw renders only after createVertexBuffers has set both buffer
    // IDs. Vertices must be PNVertex and faces Short to pass the casts there.
    m_vertexList = vertices;
    m_faceList = faces;
  }

  /**
   * You can assign some rows x cols of vertices to the TriSurface by passing
   * the data to this function. The number of faces added will be
   * 2 * (rows - 1) * (cols - 1).
   */
  void constructRowColFaceList(int cols, int rows) {
    // The grid is row-major, with vertex (column i, row j) at j * cols + i, and the vertex list
    // must already hold cols * rows vertices. Faces are appended to any existing ones. For cols 3
    // and rows 2, the only cell gives indices 1, 0, 3 and 1, 3, 4.
    int i, j;
    for (i = 0; i < cols - 1; i++) {
      for (j = 0; j < rows - 1; j++) {

        m_faceList.add(Short.valueOf((short) (j * cols + i + 1)));
        m_faceList.add(Short.valueOf((short) (j * cols + i)));
        m_faceList.add(Short.valueOf((short) ((j + 1) * cols + i)));

        m_faceList.add(Short.valueOf((short) (j * cols + i + 1)));
        m_faceList.add(Short.valueOf((short) ((j + 1) * cols + i)));
        m_faceList.add(Short.valueOf((short) ((j + 1) * cols + i + 1)));

      }
    }
  }

  /**
   * Creates the vertex and index buffers for the current vertex and face
   * lists.
   */
  protected void createVertexBuffers() {
    ShortBuffer faceBuffer;
    FloatBuffer vertexBuffer;
    int ret;

    ret = GLES20.glGetError();
    if (ret != 0) {
      String err = "GL Error %d occured at top of createVertexBuffers: " + ret;
    }

    m_vertexBuffer = getVBOID();
    // Each vertex has six components: three for vertex-position, and three
    // for normal information... thus each has a size 6 FLOAT.
    int vbSize = m_vertexList.size() * 4 * 6;
    vertexBuffer = createFloatBuffer(vbSize);
    for (Object obj : m_vertexList) {
      PNVertex v = (PNVertex) obj;
      vertexBuffer.put(v.m_vertex.x);
      vertexBuffer.put(v.m_vertex.y);
      vertexBuffer.put(v.m_vertex.z);

      vertexBuffer.put(v.m_normal.x);
      vertexBuffer.put(v.m_normal.y);
      vertexBuffer.put(v.m_normal.z);
    }
    vertexBuffer.position(0);

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vbSize, vertexBuffer,
        GLES20.GL_STATIC_DRAW);

    m_faceBuffer = getVBOID();
    // draw uses this stored count, so faces added after this call are not drawn until the buffers
    // are rebuilt.
    m_faceListCount = m_faceList.size();
    // Two bytes per index, so 12 indices give 24 bytes.
    int fbSize = m_faceListCount * 2;
    faceBuffer = createShortBuffer(fbSize);
    for (Object obj : m_faceList) {
      faceBuffer.put(((Short) obj).shortValue());
    }
    faceBuffer.position(0);

    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, fbSize, faceBuffer,
        GLES20.GL_STATIC_DRAW);

    ret = GLES20.glGetError();
    if (ret != 0) {
      String err = "GL Error %d occured at bottom of createVertexBuffers: " + ret;
    }
  }

  @Override
  public void destroy() {
    if (m_vertexBuffer > 0) {
      deleteVBO(m_vertexBuffer);
      // Setting -1 keeps draw from using the deleted buffers and makes a second destroy skip the
      // delete.
      m_vertexBuffer = -1;
    }
    if (m_faceBuffer > 0) {
      deleteVBO(m_faceBuffer);
      m_faceBuffer = -1;
    }
  }

  @Override
  public void draw(SceneState state) {
    if (m_vertexBuffer > 0 && m_faceBuffer > 0) {
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
      // The 24-byte stride skips the normal, so only position feeds the vertex attribute.
      GLES20.glVertexAttribPointer(state.m_vertexAttribute, 3, GLES20.GL_FLOAT,
          false, 24, 0);
      GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);

      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_faceListCount,
          GLES20.GL_UNSIGNED_SHORT, 0);
      checkError("bottom of draw");
    }
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }
}
