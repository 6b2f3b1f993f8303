package com.solviren.android.scene;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draw a simple 2D unit circle outline, helpful for things like lines with
 * rounded ends, or any other place where a rounded stop is needed.
 */
public class UnitCircleOutline extends GeometryNode {
  private static final String LOG_TAG = "mq.scene.UnitCircleOutline";

  private int m_vertexCount;
  private int m_vertexBuffer;
  private int m_bufferOffset;

  /**
   * Create a unit circle outline with 'numSegments' number of segments.
   * 
   * @param numSegments
   *          The number of segments in this circle.
   */
  public UnitCircleOutline(int numSegments) {
    // numSegments rim vertices plus a repeat of the first to close the strip. 16 segments give 17
    // vertices and 16 line pieces.
    m_vertexCount = numSegments + 1;
    float[] vertexData = new float[m_vertexCount * 3];

    m_bufferOffset = 0;

    float step = 2 * (float) Math.PI / (float) numSegments;
    float angle = 0.0f;
    float x, y;
    for (int i = 0; i < numSegments; i++) {
      x = (float) Math.cos(angle);
      y = (float) Math.sin(angle);
      addVertex(vertexData, x, y, 0.0f);
      angle += step;
    }

    // Repeat the first vertex to close the outline.
    addVertex(vertexData, 1.0f, 0.0f, 0.0f);

    // This is a byte size: three four-byte floats per vertex, so 17 vertices give 204 bytes.
    int size = m_vertexCount * 3 * 4;
    FloatBuffer buffer = this.createFloatBuffer(size);
    buffer.put(vertexData, 0, m_vertexCount * 3);
    buffer.position(0);

    m_vertexBuffer = getVBOID();
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, buffer,
        GLES20.GL_STATIC_DRAW);
    checkError("bottom of createVertexBuffers");
  }

  private void addVertex(float[] buffer, float x, float y, float z) {
    buffer[m_bufferOffset++] = x;
    buffer[m_bufferOffset++] = y;
    buffer[m_bufferOffset++] = z;
  }

  @Override
  public void destroy() {
    if (m_vertexBuffer > 0) {
      deleteVBO(m_vertexBuffer);
      // Setting -1 makes a second destroy skip the delete.
      m_vertexBuffer = -1;
    }
  }

  @Override
  public void draw(SceneState state) {
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);

    // Setup each attribute used by this class so we get the correct
    // ones for this program (draw may get called after another class
    // changed states, leaving this class missing properties).
    GLES20.glVertexAttribPointer(state.m_vertexAttribute, 3, GLES20.GL_FLOAT,
        false, 0, 0);
    GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);
    // Positions are tightly packed, hence stride 0. This buffer has no texture coordinates, so the
    // texture array that other nodes enable is turned off.
    GLES20.glDisableVertexAttribArray(state.m_textureAttribute);

    GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, m_vertexCount);
    checkError("bottom of draw");
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }
}
