package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

import com.solviren.android.geometry.Matrix4x4;

import java.util.ArrayList;

/**
 * SkyBox is a class to create a sky box.
 * 
 */
public class SkyBox extends SceneNode {
	/** LOG_TAG is a const string tag used for the log entries. */
	private static final String LOG_TAG = "mq.scene.SkyBox";
	
	/** m_skyboxTransform is a transform node that holds the skybox geometry. */
	private TransformNode m_skyboxTransform;

	/**
	 * SkyBox is a constructor for the skybox class.  Only 6 textures are required.
	 * 
	 * @param context the application's context id
	 * @param bottom the resource id for the bottom image texture
	 * @param front the resource id for the front image texture
	 * @param left the resource id for the left image texture
	 * @param right the resource id for the right image texture
	 * @param top the resource id for the top image texture
	 * @param back the resource id for the back image texture
	 */
	public SkyBox(Context context, int bottom, int front, int left, int right, int top, int back) {
		// One square instance is shared by all six faces; the faces differ only in transform and
		// texture.
		TexturedUnitSquare square = new TexturedUnitSquare(4, true);
		
		m_skyboxTransform = new TransformNode();
		
		PresentationNode pn1 = new PresentationNode();
		
		// Clamp-to-edge keeps linear filtering from sampling the opposite edge, which would show
		// seams where faces meet.
		pn1.setTexture(TextureLoader.loadFromResource(context, bottom, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
		
		PresentationNode pn2 = new PresentationNode();
		pn2.setTexture(TextureLoader.loadFromResource(context, front, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
		
		PresentationNode pn3 = new PresentationNode();
		pn3.setTexture(TextureLoader.loadFromResource(context, left, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
		
		PresentationNode pn4 = new PresentationNode();
		pn4.setTexture(TextureLoader.loadFromResource(context, right, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));

		PresentationNode pn5 = new PresentationNode();
		pn5.setTexture(TextureLoader.loadFromResource(context, top, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
		
		PresentationNode pn6 = new PresentationNode();
		pn6.setTexture(TextureLoader.loadFromResource(context, back, true, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE));
		
		// Only the bottom face gets material colours; the other faces keep PresentationNode's
		// defaults.
		pn1.setMaterialAmbient(new Color4(0.5f, 0.5f, 0.5f));
		pn1.setMaterialDiffuse(new Color4(0.75f, 0.75f, 0.75f));
		pn1.setMaterialSpecular(new Color4(0.6f, 0.6f, 0.6f));
		pn1.setMaterialShininess(50.0f);

		// Each face transform moves the square 0.5 along one axis so that the six faces enclose a
		// unit cube around the origin. The rotations turn the square to lie on that side.
		TransformNode tn1 = new TransformNode();
		tn1.translate(0, 0.5f, 0);
		tn1.rotate(90.0f, 1, 0, 0);
		
		TransformNode tn2 = new TransformNode();
		tn2.translate(-0.5f, 0, 0);
		tn2.rotate(90.0f, 0, 1, 0);
		tn2.rotate(90.0f, 0, 0, 1);
		
		TransformNode tn3 = new TransformNode();
		tn3.translate(0.5f, 0, 0);
		tn3.rotate(-90.0f, 0, 1, 0);
		tn3.rotate(-90.0f, 0, 0, 1);
		
		TransformNode tn4 = new TransformNode();
		tn4.translate(0, -0.5f, 0);
		tn4.rotate(180.0f, 0, 0, 1);
		tn4.rotate(90.0f, 1, 0, 0);
		
		TransformNode tn5 = new TransformNode();
		tn5.translate(0, 0, 0.5f);
		tn5.rotate(180.0f, 1, 0, 0);
		
		TransformNode tn6 = new TransformNode();
		tn6.translate(0, 0, -0.5f);

		addChild(m_skyboxTransform);
		
		m_skyboxTransform.addChild(tn1);
		tn1.addChild(pn1);
		pn1.addChild(square);

		m_skyboxTransform.addChild(tn2);
		tn2.addChild(pn2);
		pn2.addChild(square);
		
		m_skyboxTransform.addChild(tn3);
		tn3.addChild(pn3);
		pn3.addChild(square);
		
		m_skyboxTransform.addChild(tn4);
		tn4.addChild(pn4);
		pn4.addChild(square);
		
		m_skyboxTransform.addChild(tn5);
		// The +z face shows the back texture and the -z face the top texture. Swap the transform
		// and texture pairings together if you change them.
		tn5.addChild(pn6);
		pn6.addChild(square);
		
		m_skyboxTransform.addChild(tn6);
		tn6.addChild(pn5);
		pn5.addChild(square);

		
	}
	
	/**
	 * draw is a method to render the node's children with the given scene's state.
	 * 
	 * @param state the current scene state
	 */
	@Override
	public void draw(SceneState state)
	{
		// The sky box gets its own near 1, far 100 projection. Scaled by 50, its faces lie 25
		// units out, and the farthest corner is about 25 * 1.73 + 5 ≈ 48, well inside the far
		// plane.
		Matrix4x4 proj = state.m_cameraNode.getUpdatedProjectionMatrix(1.0f, 100.0f);
				
		state.m_pvmMatrix.set(proj);
		state.m_pvmMatrix.postMultiply(state.m_cameraNode.getViewMatrix());
		
		// keep the box centered near the camera
		m_skyboxTransform.loadIdentity();
		// Re-centring on the camera every frame keeps the box at a fixed distance, so the viewer
		// can never reach its walls.
		m_skyboxTransform.translate(state.m_cameraNode.getPosition().x, state.m_cameraNode.getPosition().y, state.m_cameraNode.getPosition().z - 5.0f);

		// Scaling the unit cube by 50 puts each face 25 units from the centre.
		m_skyboxTransform.scale(50.0f, 50.0f, 50.0f);
				
		// The only child is m_skyboxTransform.
		for (SceneNode node : (ArrayList<SceneNode>) m_children) {
			node.draw(state);			
		}

		// reset the pvm matrix to the original projection * view
		// so other objects will be drawn with the correct transformation
		state.m_pvmMatrix.set(state.m_cameraNode.getProjectionMatrix());
		// This must come after the children draw. It restores the camera's normal projection in
		// place of the sky-box-only near and far planes.
		state.m_pvmMatrix.postMultiply(state.m_cameraNode.getViewMatrix());
				
		checkError("bottom of draw");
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
