package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geometry.Matrix4x4;

/**
 * This SceneNode creates a transformed space for all of it's children. You'll
 * need a new TransformNode instance for each object you want to manipulate
 * separately from another--each TransformNode maintains it's own matrix
 * information, and will correctly limit changes to only itself and it's own
 * descendants in the SceneGraph tree.
 */
public class TransformNode extends SceneNode {
  private static final String LOG_TAG = "mq.scene.TransformNode";

  protected Matrix4x4 m_matrix;

  public TransformNode() {
    super();
    m_nodeType = SceneNodeType.SCENE_TRANSFORM;
    m_matrix = new Matrix4x4();
  }

  @Override
  public void draw(SceneState state) {
    // Keep a copy so the parent's matrix can be restored after the children draw. Without it,
    // siblings drawn later would inherit this node's transform.
    Matrix4x4 origM = new Matrix4x4(state.m_pvmMatrix);
    state.m_pvmMatrix.postMultiply(this.m_matrix);

    // The combined matrix is uploaded before any child draws, so the children use it. Nested
    // TransformNodes upload their own in turn.
    GLES20.glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false,
        state.m_pvmMatrix.getAsFloatArray(), 0);
    checkError("bottom of draw");

    // Children draw in list order, all under this node's matrix.
    for (Object child : m_children) {
      ((SceneNode) child).draw(state);
    }
    state.m_pvmMatrix.set(origM);
    GLES20.glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false,
        state.m_pvmMatrix.getAsFloatArray(), 0);
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }

  /**
   * Reset the matrix of this SceneNode to identity. useful for starting
   * transformation calculations fresh each render pass.
   */
  public void loadIdentity() {
    m_matrix.setIdentity();
  }

  /**
   * Add a rotation about the given axis, specified by four floating point
   * values.
   */
  public void rotate(float angle, float x, float y, float z) {
    // Transforms accumulate on m_matrix until loadIdentity resets it.
    m_matrix.rotate(angle, x, y, z);
  }

  /**
   * Add a rotation about the X axis.
   */
  public void rotatex(float angle) {
    m_matrix.rotatex(angle);
  }

  /**
   * Add a rotation about the Y axis.
   */
  public void rotatey(float angle) {
    m_matrix.rotatey(angle);
  }

  /**
   * Add a rotation about the Z axis-- this is a rotation within the 2D plane.
   */
  public void rotatez(float angle) {
    m_matrix.rotatez(angle);
  }

  /**
   * Scale along X, Y, and Z axes by the required amounts.
   */
  public void scale(float sx, float sy, float sz) {
    m_matrix.scale(sx, sy, sz);
  }

  /**
   * Add translation components to this transformation matrix.
   */
  public void translate(float x, float y, float z) {
    m_matrix.translate(x, y, z);
  }
}
