package com.solviren.android.mapquest3d;

import com.solviren.android.mapquest3d.Geo.linear_label_properties;
import com.solviren.android.mapquest3d.Geo.linestring;
import com.solviren.android.mapquest3d.Geo.text_element;

import java.util.List;

/**
 * Line-following label primitive whose returned index and vertex counts grow with the total number
 * of characters in its labels.
 */
public class VectorLinearLabelPrimitive extends VectorPrimitive
{
	protected linear_label_properties m_properties;
	
	
	/**
	 * Sums the text lengths over all labels; labels "Main" and "St" give 6.
	 */
	private int numChars(){
		int num = 0;
		
        if (m_properties.getLabelsCount() > 0) {
            for (text_element label : (List<text_element>) m_properties.getLabelsList()) {
                num += label.getText().length();
            }
        }
        return num;

	}
	
	public VectorLinearLabelPrimitive(linear_label_properties properties){
		m_type = PrimitiveType.LINEAR_LABEL;
		m_properties = properties;
	}
	public linear_label_properties getProperties ()
    {
        return m_properties;
    }
	
	/**
	 * Stores nothing and only returns a count; 6 characters give 6 × 6 × 2 = 72.
	 */
	public int setIndexList(){
		// number of indices needed (2 triangles * 3 vertices)
		return numChars() * 6 * 2;
	}
	
    /**
     * Decodes and stores the vertices through the superclass but returns a count based on
     * characters, not vertices; 6 characters give 48.
     */
    public int setVertexList (linestring vertices)
    {
    	super.setVertexList(vertices);
    	return numChars()*4*2;
    }
    
	
}
