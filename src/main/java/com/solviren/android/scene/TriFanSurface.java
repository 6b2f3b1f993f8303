package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geometry.Point3;
import com.solviren.android.geometry.Vector3;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A 3-dimensional triangle fan.
 * 
 * You construct TriFanSurfaces by calling the 'add()' function or
 * 'construct()'; each call recreates the vertex buffers.
 */
public class TriFanSurface extends GeometryNode {
  private static final String LOG_TAG = "mq.scene.TriFanSurface";

  /**
   * This is the list of vertexes, consisting of both normal & vertex
   * information.
   */
  ArrayList m_vertexList = new ArrayList();

  /**
   * The ID of the buffer which holds vertex information.
   */
  int m_vertexBuffer;

  /**
   * An empty triangle fan surface, you can manually add points to this using
   * add(Point3, Point3, Point3).
   */
  public TriFanSurface() {
    super();
    m_vertexBuffer = 0;
  }

  /**
   * Create a triangle-fan surface from three points.
   */
  public TriFanSurface(Point3 p0, Point3 p1, Point3 p2) {
    super();

    m_vertexBuffer = 0;
    add(p0, p1, p2);
  }

  /**
   * The ArrayList is expected to consist exclusively of vertices that are
   * co-planar, this function will pick the first three to calculate the normal
   * for the whole surface. Behavior is undefined for vertices that are NOT
   * co-planar.
   * 
   * <br/>
   * <br/>
   * 
   * This function will create buffers immediately, make sure ANY constructor
   * calls are made from within a GL context.
   * 
   * @param p
   *          An ArrayList of Point3 objects.
   */
  public TriFanSurface(ArrayList p) {
    // At least three points are needed, or get(2) throws. The winding of the first three decides
    // which way the shared normal faces.
    Point3 p0, p1, p2;
    PNVertex v = new PNVertex();

    p0 = (Point3) p.get(0);
    p1 = (Point3) p.get(1);
    p2 = (Point3) p.get(2);

    Vector3 a = new Vector3(p0, p1);
    Vector3 b = new Vector3(p0, p2);

    v.m_normal = a.cross(b);
    v.m_normal.normalize();

    for (int i = 0; i < p.size(); i++) {
      PNVertex pv = new PNVertex();
      // Every vertex holds the same normal object, so changing one vertex's normal changes them
      // all.
      pv.m_normal = v.m_normal;
      pv.m_vertex = (Point3) p.get(i);
      m_vertexList.add(pv);
    }
    createVertexBuffers();
  }

  /**
   * Add 'p0', 'p1' and 'p2' to this triangle fan, all sharing the normal of
   * the plane they span, and recreate the vertex buffers.
   */
  public void add(Point3 p0, Point3 p1, Point3 p2) {
    // Each call appends to the one fan drawn from the first vertex. After the first call, new
    // points form fan triangles around that vertex, not a separate triangle.
    PNVertex v = new PNVertex();

    Vector3 a = new Vector3(p0, p1);
    Vector3 b = new Vector3(p0, p2);

    v.m_normal = a.cross(b);
    v.m_normal.normalize();

    v.m_vertex = p0;
    m_vertexList.add(v);

    PNVertex v1 = new PNVertex();
    v1.m_normal = v.m_normal;
    v1.m_vertex = p1;
    m_vertexList.add(v1);

    PNVertex v2 = new PNVertex();
    v2.m_normal = v.m_normal;
    v2.m_vertex = p2;
    m_vertexList.add(v2);

    createVertexBuffers();
  }

  /**
   * Replace the vertex list and create the vertex buffers for it.
   */
  public void construct(ArrayList p) {
    // The list is kept, not copied, and must hold PNVertex objects. Point3 entries fail the cast
    // when the buffers are built.
    m_vertexList = p;
    createVertexBuffers();
  }

  /**
   * Creates the vertex buffers that are necessary for openGL to draw this
   * surface.
   */
  protected void createVertexBuffers() {
    FloatBuffer vertexBuffer;
    int count;

    int ret = GLES20.glGetError();
    if (ret != 0) {
      String err = "GL Error %d occured at top of createVertexBuffers: " + ret;
    }

    m_vertexBuffer = getVBOID();
    count = m_vertexList.size();
    // Each vertex has six components: three for vertex-position, and three
    // for normal information... thus each has a size 6 FLOAT.
    int vbSize = count * 4 * 6;
    // vbSize is in bytes, as glBufferData expects. Four vertices give 4 * 4 * 6 = 96.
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
    // Rewind so glBufferData reads from the first float.
    vertexBuffer.position(0);

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vbSize, vertexBuffer,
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
      m_vertexBuffer = -1;
    }
  }

  @Override
  public void draw(SceneState state) {
    // Drawing is skipped before any buffer exists (0) and after destroy (-1).
    if (m_vertexBuffer > 0) {
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
      GLES20.glVertexAttribPointer(state.m_vertexAttribute, 3, GLES20.GL_FLOAT,
          false, 24, 0);
      GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);
      // The count comes from the current list, so the list must still match the last uploaded
      // buffer.
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, m_vertexList.size());
    }
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }
}
