package com.solviren.android.scene;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * ShaderNode manages compiling a Vertex and a Fragment shader for OpenGL ES 2.0.
 * ShaderNode should be used as the parent node for any geometry you want to render
 * with the compiled shader.
 * 
 */
public class ShaderNode extends SceneNode
{
	/**
	 * LOG_TAG is a const string tag used for the log entries. 
	 */
	private static final String LOG_TAG = "mq.scene.ShaderNode";

	/**
	 * m_program is the id for the shader program.
	 */
	protected int    m_program;
	
	/**
	 * m_pvmMatrixLoc is the attribute location for the pvm matrix uniform.
	 */
	protected int    m_pvmMatrixLoc;
	
	/**
	 * m_tmpResult is a temporary matrix used for copying floats between a Matrix4x4 object
	 * and a float buffer.
	 */
	protected float[] m_tmpResult;
	
	/**
	 * m_vtxPosLoc is the attribute location for the vtxPos parameter.
	 */
	protected int    m_vtxPosLoc;

	/**
	 * Instantiates a new ShaderNode
	 */
	public ShaderNode()
	{
		// With m_program left at 0, draw renders nothing until a subclass supplies a linked
		// program.
		m_program = 0;
		// Sixteen floats hold one 4x4 matrix for the glUniformMatrix4fv upload in draw.
		m_tmpResult = new float[16];
	}
	
	/**
	 * ShaderNode is the constructor for the ShaderNode class.  It compiles and links the shaders
	 * given the two file ids as parameters.
	 * 
	 * @param context the application's context id
	 * @param vertexShader the resource id for the vertex shader
	 * @param fragmentShader the resource id for the fragment shader.
	 */
	public ShaderNode(Context context, int vertexShader, int fragmentShader)
	{
		// Compile the vertex shader.
		String label = "Vertex Shader" + context.getResources().getResourceName(vertexShader);
		// The resource id parameter is reused to hold the compiled shader id. loadShader throws
		// instead of returning 0, so a failed compile never reaches glAttachShader.
		vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, readTextFileFromRawResource(context, vertexShader));
		
		// Compile the fragment shader.
		label = "Fragment shader" + context.getResources().getResourceName(fragmentShader);
		fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, readTextFileFromRawResource(context, fragmentShader));

		// Create and link the shader program.
		m_program = GLES20.glCreateProgram();

		// glCreateProgram returns 0 when it fails, and that path throws rather than leaving a
		// half-built node.
		if (m_program != 0) {
			GLES20.glAttachShader(m_program, vertexShader);
		    GLES20.glAttachShader(m_program, fragmentShader);
		    GLES20.glLinkProgram(m_program);
		
		    // Check the token parameter to see if the link completed successfully.
		    final int[] linkStatus = new int[1];
		    // A link status of 0 means the link failed.
		    GLES20.glGetProgramiv(m_program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		
		    // If the link failed, delete the program.
		    if (linkStatus[0] == 0) {
		        String error = "Could not link shaders " + linkStatus[0];
		        error = GLES20.glGetShaderInfoLog(m_program);
		        
		        // The program is deleted and m_program is cleared before throwing, so no unlinked
		        // program id stays on the node.
		        GLES20.glDeleteProgram(m_program);
		        m_program = 0;
		        throw new RuntimeException("Error linking shader program.");
		    }
		}
		else {
			throw new RuntimeException("Error creating shader program.");
		}
		// Attribute and uniform locations can only be queried after a successful link, so the
		// lookups below must stay after it.
		GLES20.glUseProgram(m_program);

		// Either lookup returns -1 when the name is absent or unused by the shader, and that value
		// is stored as is.
		m_vtxPosLoc  = getAttributeLocation("vtxPos");
		m_pvmMatrixLoc = getUniformLocation("pvmMatrix");
		m_tmpResult  = new float[16];
	}

	/**
	 * loadShader is a method to compile a shader source program into an OpenGL shader.
	 * 
	 * @param type the type of shader to create
	 * @param shaderSrc the source code of the shader
	 * @return the id of the newly compiled shader.
	 */
	private int loadShader(int type, String shaderSrc) {
	    int shader = GLES20.glCreateShader(type);

	    if (shader != 0) {
	        GLES20.glShaderSource(shader, shaderSrc);
	        GLES20.glCompileShader(shader);
	        
	        // Get the compilation status.
	        final int[] compileStatus = new int[1];
	        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

	        // If the compilation failed, delete the shader.
	        if (compileStatus[0] == 0) {
	            String error = "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader);
	            GLES20.glDeleteShader(shader);
	            shader = 0;
	        }
	    }
	    
	    if (shader == 0) {
	    	throw new RuntimeException("Error creating shader.");
	    }
	    
	    return shader;
	    
	}
	
	private static String readTextFileFromRawResource(final Context context,
		    final int resourceId)
		{
			final InputStream inputStream = context.getResources().openRawResource(resourceId);
			final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String nextLine;
			final StringBuilder body = new StringBuilder();
			try
			{
				// readLine strips line terminators, so each line gets its '\n' back. Without it, a
				// // comment in the shader would swallow the rest of the source.
				while ((nextLine = bufferedReader.readLine()) != null)
				{
					body.append(nextLine);
					body.append('\n');
				}
			}
			catch (IOException e)
			{
				// A read error yields null rather than partial source.
				return null;
			}
			
		    return body.toString();
		}

	/**
	 * destroy is a method to destroy the shaders and any attached objects.
	 */
	@Override
	public void destroy() {
    	// The > 0 test skips both 0 (never created) and -1 (already destroyed), so calling destroy
    	// twice is harmless.
    	if (m_program > 0) {
    		GLES20.glDeleteProgram(m_program);
    		
    		// -1 marks the program as destroyed, and the m_program > 0 check in draw then skips
    		// rendering.
    		m_program = -1;
    	}
	}

	/**
	 * draw is a method to activate the shader and render all of the node's children.
	 * 
	 * @param state the current scene state
	 */
	@Override
	public void draw(SceneState state)
	{
		// Nothing is bound when there is no program or nothing to draw.
		if ((m_program > 0) && (m_children.size() != 0)) {
			GLES20.glUseProgram(m_program);

			// This must run before the upload, because the uniform location comes from
			// state.m_pvmMatrixAttribute, which setLocations writes.
			setLocations(state);
			state.m_pvmMatrix.getIntoFloatArray(m_tmpResult);
			// glUniform calls target the current program, so the upload has to follow
			// glUseProgram.
			GLES20.glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false, m_tmpResult, 0);

			// Children draw with this program current and with this shader's locations in state.
			for (SceneNode node : (ArrayList<SceneNode>) m_children) {
				node.draw(state);
			}
		}
	}
	
	/**
	 * getAttributeLocation is a method to get the attribute location for the named parameter.
	 * 
	 * @param attributeName the parameter name
	 * @return the attribute location.
	 */
	protected int getAttributeLocation(String attributeName)
	{
		// gets an attribute handle.
		int loc = GLES20.glGetAttribLocation(m_program, attributeName);

		// A missing name only builds a message, and -1 is still returned to the caller.
		if (loc < 0) {
			String error = " " + attributeName + " not found = " + loc;
		}
		
		return loc;
	}

	@Override
	protected String getLogTag() {
		return LOG_TAG;
	}

	/**
	 * getUniformLocation is a method to get the uniform location for the named parameter.
	 * 
	 * @param uniformName the parameter name
	 * @return the uniform location.
	 */
	protected int getUniformLocation(String uniformName)
	{
		// gets a uniform handle.
		int loc = GLES20.glGetUniformLocation(m_program, uniformName);
		
		if (loc < 0) {
			// As with attributes, a missing uniform still returns -1.
			String error = " " + uniformName + " not found = " + loc;
		}
		
		return loc;
	}

	/**
	 * setLocations is a method to update the scene state's member variables.  It allows
	 * all of the nodes to use the same scene state.
	 * 
	 * @param state the scene state to update.
	 */
	protected void setLocations(SceneState state)
	{
		// Both locations are written together so that every child reads this shader's locations
		// from the shared state.
		state.m_vertexAttribute = m_vtxPosLoc;
	    state.m_pvmMatrixAttribute = m_pvmMatrixLoc;
		
	}
}
