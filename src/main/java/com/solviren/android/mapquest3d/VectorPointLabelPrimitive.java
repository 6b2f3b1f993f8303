/*
 * Point label primitive that counts its characters once in the constructor and gathers the
 * vertices of several delta-encoded linestrings into a single array.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.geometry.Point2;
import com.solviren.android.mapquest3d.Geo.label_properties;
import com.solviren.android.mapquest3d.Geo.linestring;
import com.solviren.android.mapquest3d.Geo.point_label_properties;
import com.solviren.android.mapquest3d.Geo.text_element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VectorPointLabelPrimitive extends VectorPrimitive
{
	protected point_label_properties m_properties;
	protected int m_numChars;
	/**
	 * The character count adds up the text lengths of every text element of every label.
	 */
	public VectorPointLabelPrimitive(point_label_properties properties){
		m_type = PrimitiveType.POINT_LABEL;
		m_properties = properties;
		m_numChars = 0;
		for(label_properties lp : (List<label_properties>) m_properties.getLabelsList()){
			for(text_element t : (List<text_element>) lp.getTextElementsList()){
				m_numChars += t.getText().length();
			}
		}
	}
	
	public int getNumCharacters(){
		return m_numChars;
	}
	
	public point_label_properties getProperties(){
		return m_properties;
	}
	
	/**
	 * The list must hold at least one linestring, because the first one sizes the initial
	 * capacity. Each linestring is decoded from its own origin and appended in order. The result
	 * is vertices × (characters + 1): two 3-point linestrings and 5 characters give 6 × 6 = 36.
	 */
	public int setVertexList (List vertices)
    {
		
		List<Point2> vertex_list = new ArrayList<Point2>(((linestring)vertices.get(0)).getDeltaXCount());
		
		for(linestring ls : (List<linestring>)vertices){
			vertex_list.addAll(Arrays.asList(super.parseLineString(ls)));
		}
		m_vertexList = new Point2[vertex_list.size()];
		
		vertex_list.toArray(m_vertexList);
		
        return m_vertexList.length * (m_numChars + 1);
    }
	

}
