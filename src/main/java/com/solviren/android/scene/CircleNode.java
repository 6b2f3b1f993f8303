package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.geometry.Point2;
import com.solviren.android.style.AreaStyle;
import com.solviren.android.style.LineStyle;
import com.solviren.android.style.RenderStyle;

import java.util.ArrayList;

/**
 * Draws an area or circle.
 * The nodes are arranged thus:
 * CircleNode
 *   UnitCircle or UnitCircleoutline  The base shape is a circle with center (0,0) and radius = 1.0
 *
 * Scaling of the parent is assumed to be uniform x and y.
 */
public class CircleNode extends GeometryNode
{
    private AABB3       m_bbox;
    /** The transformation matrix for the circle */
	private Matrix4x4   m_transform;
	private RenderStyle m_style;
    private int         m_dipRadius;
    private boolean     m_usePixels = false;
    private boolean     m_blending;
    
	private static final String LOG_TAG = "mq.scene.circlenode";
	
	/**
	 * Circle constructor
	 * @param a_bbox The 2D bounding box
	 * @param rot    The counter-clockwise rotation of the circle in radians
	 */
	public CircleNode(AABB2 a_bbox, float rot, AreaStyle style, TexturedUnitCircle circle)
	{
    	update(a_bbox, rot, style, circle);
	}
	
	public CircleNode(Point2 a_center, int dipRadius, float rot, AreaStyle style, TexturedUnitCircle circle)
    {
        update(a_center, dipRadius, rot, style, circle);
    }
		
	public CircleNode(AABB2 a_bbox, float rot, LineStyle style, UnitCircleOutline circle)
	{
		update(a_bbox, rot, style, circle);
	}
	
	private void setDrawProperties(AreaStyle style, SceneState ss)
	{
		if (style.isTextured())
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, style.getTexture().id);
			// Sampler unit 0 matches the GL_TEXTURE0 unit made active above.
			GLES20.glUniform1i(ss.m_textureSamplerLoc, 0); // texture unit 0
			GLES20.glUniform1i(ss.m_isTexturedLoc, 1);
		}
        else
        {
			GLES20.glUniform1i(ss.m_isTexturedLoc, 0);
			GLES20.glUniform4f(ss.m_colorLoc, style.getColor().r, style.getColor().g, 
					           style.getColor().b, style.getColor().a);
            // Only a translucent fill color enables blending. Textured areas never enable it here.
            if (style.getColor().a != 1.0f)
            {
                m_blending = true;
                GLES20.glEnable(GLES20.GL_BLEND);
            }
        }
		
		// By default, turn off stencil test
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		
		// Default oneway to off and offsets
		GLES20.glUniform1i(ss.m_useOffsetsLoc, 0); // dont use offsets by default
		GLES20.glUniform1i(ss.m_isOnewayLoc, 0); // no oneway by default
	}

	private void setDrawProperties(LineStyle style, SceneState ss)
	{
		// A texture that is not valid falls back to the flat color.
		TextureLoader.LoadedTexture texture = style.getTexture();
		// Select either the texture or the color
		if (style.isTextured() && texture.valid)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
			GLES20.glUniform1i(ss.m_textureSamplerLoc, 0); // texture unit 0
			GLES20.glUniform1i(ss.m_isTexturedLoc, 1);
		}
		else
		{
			GLES20.glUniform1i(ss.m_isTexturedLoc, 0);
			GLES20.glUniform4f(ss.m_colorLoc, style.getColor().r, style.getColor().g, 
					           style.getColor().b, style.getColor().a);
		}	
		
		// Use offsets for lines wider than 1, otherwise set line width in glu.
        // Line width is specified in dips.
		float lineWidth = style.getWidth();
		// Widths up to 1 use GL line width. Wider lines are drawn by the shader with offsets,
		// scaled by a percentage. For example, width 4 at 150% scaling gives 6.
		if (lineWidth <= 1.0f)
		{
			GLES20.glUniform1i(ss.m_useOffsetsLoc, 0); // dont use offsets
			// glLineWidth rejects widths of zero or less, so a zero width becomes a hairline.
			if (lineWidth == 0.0f)
				lineWidth = 0.01f; // fake 0 width lines
			// The width is doubled and scaled by density. For example, width 1 at density 2 gives
			// 4 pixels.
			GLES20.glLineWidth(lineWidth * 2.0f * ss.m_pixelDensity);
		}
		else
		{
			// Scale the line width by the line width scaling percentage
			float width = lineWidth * (ss.m_lineWidthScaling / 100.0f);
			GLES20.glUniform1i(ss.m_useOffsetsLoc, 1); 
			GLES20.glUniform1f(ss.m_widthLoc, width);
		}
		
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		// This checks the color alpha even when the line is textured.
		if (style.getColor().a != 1.0f)
		{
		    m_blending = true;
		    GLES20.glEnable(GLES20.GL_BLEND);
		}
	}
	
	/**
	 * Draw the circle through its unit circle child.
	 */
	@Override
	public void draw(SceneState ss)
	{
	    // A null box marks a circle sized in DIPs, whose world extent depends on metersPerDIP, so
	    // it is never culled. Boxed circles are skipped only when fully outside the view volume.
	    if (m_bbox == null || ss.m_viewVolume.intersect(m_bbox) != IntersectType.OUTSIDE) 
	    {
    		GLES20.glUniformMatrix4fv(ss.m_pvmMatrixAttribute, 1, false, ss.m_pvmMatrix.getAsFloatArray(), 0);
    
            // Reset per draw so that only blending enabled by this node's own style is turned off
            // afterwards.
            m_blending = false;
    		// Set draw properties
    		if (m_style instanceof LineStyle)
    			setDrawProperties((LineStyle) m_style, ss);
    		else if (m_style instanceof AreaStyle)
    		    setDrawProperties((AreaStyle) m_style, ss);
    
    		// Multiply by the modelview matrix from the parents
    		Matrix4x4 parentTransform = new Matrix4x4(ss.m_pvmMatrix);
    		// The parent matrix is copied so that ss.m_pvmMatrix itself stays unchanged for
    		// siblings and for the restore below.
    		parentTransform.postMultiply(m_transform);
            // In pixel mode the DIP radius is turned into world meters at the current zoom on
            // every draw.
            if (m_usePixels) parentTransform.scale(ss.m_metersPerDIP * m_dipRadius, ss.m_metersPerDIP * m_dipRadius, 1.0);

    		GLES20.glUniformMatrix4fv(ss.m_pvmMatrixAttribute, 1, false, parentTransform.getAsFloatArray(), 0);  
    		// Now draw the unit circle (son)
    		for (SceneNode son : (ArrayList<SceneNode>) m_children)
                son.draw(ss);
        
            // Blending is disabled only if this node enabled it, so state set elsewhere is left
            // alone.
            if (m_blending)
                GLES20.glDisable(GLES20.GL_BLEND);
    
            // Don't leave the modelview matrix modified
            GLES20.glUniformMatrix4fv(ss.m_pvmMatrixAttribute, 1, false, ss.m_pvmMatrix.getAsFloatArray(), 0);
	    }
	}

	@Override
	protected String getLogTag()
	{
		return LOG_TAG;
	}
	
	public void update(AABB2 a_bbox, float rot, AreaStyle style, TexturedUnitCircle circle)
	{
		// Children are cleared so that repeated updates replace the unit circle rather than
		// stacking several.
		removeChildren(); 
		m_bbox = new AABB3(a_bbox);
		m_style = style;
		
        Point2 center = a_bbox.getCenter();
        m_transform = new Matrix4x4();
        m_transform.translate(center.x, center.y, 0.0);
        // Rotate first (OpenGL rotation about z is counter-clockwise when looking down the -z axis)
        if (rot != 0.0f)
            m_transform.rotatez(rot); 
        Point2 maxPt = a_bbox.getMaxPt();
        // The half-extents of the box are the radii. For example, a box from (0,0) to (4,2) has
        // center (2,1) and scale (2,1), which gives an ellipse.
        m_transform.scale(maxPt.x - center.x, maxPt.y - center.y, 1.0);
        addChild(circle);
	}
	
	public void update(AABB2 a_bbox, float rot, LineStyle style, UnitCircleOutline circle)
	{
		removeChildren(); 
        m_bbox = new AABB3(a_bbox);
        m_style = style;

        Point2 center = a_bbox.getCenter();
        m_transform = new Matrix4x4();
        m_transform.translate(center.x, center.y, 0.0);
        // Rotate first (OpenGL rotation about z is counter-clockwise when looking down the -z axis)
        if (rot != 0.0f)
            m_transform.rotatez(rot); 
        Point2 maxPt = a_bbox.getMaxPt();
        m_transform.scale(maxPt.x - center.x, maxPt.y - center.y, 1.0);
        addChild(circle);
	}
	
    public void update(Point2 a_center, int dipRadius, float rot, AreaStyle style, TexturedUnitCircle circle)
    {
        removeChildren(); 
        // Without a box, draw does no culling for this node.
        m_bbox = null;
        // Tells draw to multiply by metersPerDIP times the DIP radius.
        m_usePixels = true;
        m_style = style;
        
        m_transform = new Matrix4x4();
        m_transform.translate(a_center.x, a_center.y, 0.0);
        // Rotate first (OpenGL rotation about z is counter-clockwise when looking down the -z axis)
        if (rot != 0.0f)
            m_transform.rotatez(rot); 
        m_dipRadius = dipRadius;
        Point2 maxPt = new Point2(a_center.x + m_dipRadius, a_center.y + m_dipRadius);
        // The difference is dipRadius on both axes, so the scale is uniform.
        m_transform.scale(maxPt.x - a_center.x, maxPt.y - a_center.y, 1.0);
        addChild(circle);
    }

}
