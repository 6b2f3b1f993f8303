/*
 * Base node of a scene graph. Each node keeps an ordered list of children, a count of how many
 * parents hold it, a priority for sorting siblings and a switch for GL error checks. draw and
 * update recurse through the children in list order, so calling sort first puts lower priorities
 * ahead.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SceneNode
{
	private static final String LOG_TAG = "mq.scene.SceneNode";
	
    protected String m_name;
    /**
     * Number of parents holding this node through addChild; removeChildren lowers it again.
     */
    protected int m_referenceCount = 0;
    protected int m_priority = 0;

    public enum SceneNodeType
    {
        SCENE_BASE,
        SCENE_PRESENTATION,
        SCENE_TRANSFORM,
        SCENE_GEOMETRY,
        SCENE_CAMERA,
    };

    /**
     * Stays SCENE_BASE unless a subclass changes it.
     */
    protected SceneNodeType m_nodeType = SceneNodeType.SCENE_BASE;
    protected ArrayList<SceneNode> m_children = new ArrayList<SceneNode>();

    public void addChild(SceneNode node)
    {
        m_children.add(node);
        node.m_referenceCount++;
    }

    // manually destroy a node
    public void destroy()
    {
        // default impl does nothing
    }

    protected void checkError(String where)
    {
        if (m_errorChecking)
        {
            // glGetError returns one recorded error and clears it.
            int errorCode = GLES20.glGetError();
            String errorMsg;
            if (errorCode != GLES20.GL_NO_ERROR)
            {
                if (m_name != null)
                {
                    getLogTag();
                    errorMsg = "GL Error " + String.valueOf(errorCode) + ": " + m_name + ", " + where;
                }
                else
                {
                    getLogTag();
                    errorMsg = "GL Error " + String.valueOf(errorCode) + ": " + where;
                }
            }
        }
    }

    public void draw(SceneState state)
    {
        ArrayList children = getChildren();
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            SceneNode cur = (SceneNode)i.next();
                  cur.draw(state);
        }
    }

    /**
     * Returns the live list, so changes made through it bypass the reference counts kept by
     * addChild and removeChildren.
     */
    public ArrayList<SceneNode> getChildren() {
        return m_children;
    }

    public boolean getErrorChecking()
    {
        return m_errorChecking;
    }

    protected String getLogTag()
    {
        return LOG_TAG;
    }

    public String getName()
    {
        return m_name;
    }

    public SceneNodeType getNodeType()
    {
        return m_nodeType;
    }

    public int getPriority()
    {
        return m_priority;
    }
    
    /**
     * Lowers every child's reference count before emptying the list; destroy is not called on the
     * children.
     */
    public void removeChildren()
    {
        for (Iterator i = m_children.iterator(); i.hasNext();)
        {
            SceneNode cur = (SceneNode)i.next();
            cur.m_referenceCount--;
        }
        m_children.clear();
    }

    public void setErrorChecking(boolean check)
    {
        m_errorChecking = check;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    public void sort()
    {
        Collections.sort(m_children, new NodeComparator());
    }

    public void update()
    {
        ArrayList children = getChildren();
        for (Iterator i = children.iterator(); i.hasNext();)
        {
            SceneNode cur = (SceneNode)i.next();
            cur.update();
        }
    }

    /**
     * Error checking is on for every node unless setErrorChecking turns it off.
     */
    private static final boolean DEFAULT_ERROR_CHECKING = true;
    private boolean m_errorChecking = DEFAULT_ERROR_CHECKING;

    /**
     * Sorts by ascending priority despite the parameter names: priorities 9999 and 0 put the 0
     * node first.
     */
    class NodeComparator implements Comparator {

        public int compare(Object rhs, Object lhs)
        {
            return (((SceneNode)rhs).getPriority() - ((SceneNode)lhs).getPriority());
        }
    }
}
