package com.solviren.android.scene;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draw a simple 2D unit circle, helpful for things like lines with rounded
 * ends, or any other place where a rounded stop is needed.
 */
public class TexturedUnitCircle extends GeometryNode {
  private static final String LOG_TAG = "mq.scene.TexturedUnitCircle";

  private int m_vertexCount;
  private int m_vertexBuffer;
  private int m_bufferOffset;

  /**
   * Create a unit circle with 'numSegments' number of segments, optionally
   * inverting the v-texture coordinate.
   * 
   * @param numSegments
   *          The number of segments in this circle.
   * @param invertVCoords
   *          If True, flip the v-texture coordinate.
   */
  public TexturedUnitCircle(int numSegments, boolean invertVCoords) {
    // One center vertex, numSegments rim vertices and a repeat of the first rim vertex to close
    // the fan. 16 segments give 18 vertices.
    m_vertexCount = numSegments + 2;
    float[] vertexData = new float[m_vertexCount * 5];

    m_bufferOffset = 0;
    // The center maps to the middle of the texture.
    addVertex(vertexData, 0.0f, 0.0f, 0.0f, 0.5f, 0.5f);

    float step = 2 * (float) Math.PI / (float) numSegments;
    float angle = 0.0f;
    float x, y;
    for (int i = 0; i < numSegments; i++) {
      x = (float) Math.cos(angle);
      y = (float) Math.sin(angle);

      float v;
      if (invertVCoords) {
        // Once y exceeds 0.5, v is pinned to 0 here, or to 1 in the other branch.
        v = 0.5f + y > 1 ? 0 : 0.5f - y;
      } else {
        v = 0.5f + y > 1 ? 1 : 0.5f + y;
      }

      addVertex(vertexData, x, y, 0.0f, x + 0.5f, v);
      angle += step;
    }
    // Repeat the first rim vertex to close the fan.
    addVertex(vertexData, 1.0f, 0.0f, 0.0f, 1.5f, 0.5f);

    // This is a byte size: five four-byte floats per vertex, so 18 vertices give 18 * 5 * 4 = 360
    // bytes.
    int size = m_vertexCount * 5 * 4;
    FloatBuffer buffer = this.createFloatBuffer(size);
    buffer.put(vertexData, 0, m_vertexCount * 5);
    buffer.position(0);

    m_vertexBuffer = getVBOID();
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, buffer,
        GLES20.GL_STATIC_DRAW);
    checkError("bottom of createVertexBuffers");
  }

  private void addVertex(float[] buffer, float x, float y, float z, float u,
      float v) {
    buffer[m_bufferOffset++] = x;
    buffer[m_bufferOffset++] = y;
    buffer[m_bufferOffset++] = z;
    buffer[m_bufferOffset++] = u;
    buffer[m_bufferOffset++] = v;
  }

  @Override
  public void destroy() {
    // Setting -1 makes a second destroy skip the delete.
    if (m_vertexBuffer > 0) {
      deleteVBO(m_vertexBuffer);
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
        false, 5 * 4, 0);
    GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);
    // Texture coordinates start 12 bytes in, after the three position floats, and use the same
    // 20-byte stride.
    GLES20.glVertexAttribPointer(state.m_textureAttribute, 2, GLES20.GL_FLOAT,
        false, 5 * 4, 12);
    GLES20.glEnableVertexAttribArray(state.m_textureAttribute);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, m_vertexCount);
    checkError("bottom of draw");
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }
}
