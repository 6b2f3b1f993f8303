/*
 * Builds a tree of nodes, each with an optional selector, a style-property set that is created on
 * first merge, and an ordered list of children. Callers grow the tree with addChild and fill nodes
 * through mergeStyleProperties, and toString prints the whole subtree recursively with growing
 * indentation.
 */
package com.solviren.android.style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple Node class used in 'chaining' StyleProperties.
 * 
 */
public class ChainNode
{
	private static final String SPACES = "   ";
	
    /**
     * Stays null until the first mergeStyleProperties call, so getStyleProperties can return null.
     */
    private StyleProperties m_styleProperties = null;
    private Selector m_selector;
    private ArrayList<ChainNode> m_children;
    
    public ChainNode()
    {
    	m_selector = null;
    	m_children = new ArrayList();
    }
    
    public ChainNode(Selector selector)
    {
    	m_selector = selector;
    	m_children = new ArrayList();
    }
    
    public void addChild(ChainNode child)
    {
    	m_children.add(child);
    }

    public List<ChainNode> getChildren()
	{
		// Returns the live child list, not a copy, so changes made through it alter the tree.
		return m_children;
	}

	public Selector getSelector()
	{
		return m_selector;
	}

	public StyleProperties getStyleProperties()
	{
		return m_styleProperties;
	}
	
	/**
	 * Takes on the given properties.
	 * @param props the props of the StyleProperties to be merged in
	 */
	public void mergeStyleProperties( StyleProperties props )
	{
		if (m_styleProperties == null) {
			m_styleProperties = new StyleProperties();
		}
		// Each call adds the given properties to the same accumulated set.
		m_styleProperties.putAll(props);
	}

	public void setSelector(Selector selector)
	{
		m_selector = selector;
	}
	
	public String toString()
	{
		return toString("");
	}
	
	public String toString(String indent)
	{
		StringBuilder builder = new StringBuilder(64);
		String str = "ChainNode [";
		builder.append(str);
		if (m_styleProperties != null) {
			builder.append(m_styleProperties.toString());
		} else {
			builder.append("StyleProperties [NULL]");
		}
		
		if (m_selector != null) {
			builder.append(", ").append(m_selector.toString());
		} else {
		    builder.append(", Selector [NULL]");
		}
		
		Iterator iterator = m_children.iterator();
		int i=0;
		while (iterator.hasNext()) {
			ChainNode child = (ChainNode) iterator.next();
			// Children are numbered from 1 and each nested level adds SPACES to the indent, so a
			// root's child line has no indent and a grandchild's line has three spaces.
			builder.append("\n" + indent + "CHILD:").append(++i).append(child.toString(indent + SPACES));
	    }
		builder.append("]");
		
		return builder.toString();
	}
    
}
