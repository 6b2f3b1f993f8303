/*
 * Builds and draws a route as offset line strips coloured by progress and traffic. create projects
 * the route's points into Mercator space relative to their centre and records each segment's arc
 * length. It then splits the shape into a consumed part, congestion runs and the rest of the
 * route, each keyed by its style list; update redoes this split for a new position. The pieces for
 * each style list are written into one pooled vertex buffer and recorded as Primitives sorted by
 * draw priority. draw uploads a pending buffer to a VBO, hands the buffer back to the pool and
 * draws every Primitive under stencil tests.
 */
package com.solviren.android.scene;

import android.util.Pair;

import com.solviren.android.common.model.CongestionInfo;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geometry.ClosestPoint2;
import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.geometry.Point2;
import com.solviren.android.style.LineStyle;
import com.solviren.android.style.LinearFeatureProperties;
import com.solviren.android.style.MapStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import static android.opengl.GLES20.*;

public class RouteHighlight extends GeometryNode
{
	private static final String LOG_TAG = "mq.scene.routehighlight";

    /**
     * Orders primitives by ascending draw priority, so lower-priority lines draw first; the Object
     * overload routes the raw Comparator to the typed one.
     */
    class PrimitiveComparator implements Comparator {

        public int compare(Primitive one, Primitive two) {
            return one.m_style.getDrawPriority() - two.m_style.getDrawPriority();
        }

        @Override
        public int compare(Object one, Object two) {
            return compare((Primitive) one, (Primitive) two);
        }
    }
    
    /**
     * A run of the shape drawn in one style: an optional interpolated startPoint, then shape
     * points startIndex through endIndex inclusive, then an optional endPoint. A null end is left
     * out, and an endIndex below startIndex adds no shape points, leaving only the two ends.
     */
    public static final class HighlightSegment
    {
    	public Point2 startPoint;
    	public int    startIndex;
    	public int	  endIndex;
    	public Point2 endPoint;

    	public HighlightSegment(Point2 startPt, int startIdx, int endIdx, Point2 endPt)
    	{
    		this.startPoint = startPt; 
    		this.startIndex = startIdx;
    		this.endIndex = endIdx;
    		this.endPoint = endPt;
    	}	
    }

    /**
     * A range of m_count vertices starting at vertex m_index, drawn as one triangle strip with
     * m_style; several Primitives can share one range with different styles.
     */
    public class Primitive
    {
        public int m_index;
        public int m_count;
        // style
        public LineStyle m_style;

        public Primitive(Primitive other)
        {
        	this.m_index = other.m_index;
        	this.m_count = other.m_count;
        	this.m_style = other.m_style;
        }
        
        public Primitive(int index, int count, LineStyle style)
        {
            m_index = index;
            m_count = count;
            m_style = style;
        }
    }

    // buffer info
    private TempVertexBuffer m_vertexStore;
    /**
     * m_vertexStore is borrowed from this pool while vertices are built and offered back after
     * upload, which leaves the field null.
     */
    private TempVertexBufferPool m_vertexBufferPool;
    /**
     * GL id of the uploaded vertex buffer; -1 means none.
     */
    private int m_vertexBuffer;
    /**
     * Set when new vertices wait in m_vertexStore; draw uploads them and clears the flag.
     */
    private boolean m_updateVBO;

    // used for batching
    List m_primitives;

    // offset vertex style line stuff
    OffsetLineCreator m_offsetLineCreator;
    /**
     * Shape points in Mercator units relative to mShapeCenterPoint; only the first
     * m_currentShapeCount entries are current, since the arrays are reused while they are large
     * enough.
     */
    private Point2[] m_pts;
    /**
     * Scratch list for one segment: up to every shape point plus the two interpolated ends, hence
     * two more slots than m_pts.
     */
    private Point2[] m_tempPts;
    /**
     * Capacity of the three arrays; they are reallocated only when a route needs more points.
     */
    private int m_ptListSize;
    private Point2 mShapeCenterPoint;
    private float[] m_shapeSegmentLengths;  // distance of each segment of the shape, m_shapeSegmentLengths[i] - segment starting with m_pts[i] and ending with m_pts[i+1]
    /**
     * Pedestrian routes use the pedestrian style after the current position and skip congestion.
     */
    private boolean m_pedestrian;

    /**
     * Guards the vertex store and m_primitives while createSegments rebuilds them and updateStyles
     * replaces them.
     */
    private Object lock = new Object();
    
    /**
     * Most shape points that fit in one vertex buffer; longer routes are thinned by reduceShape.
     */
    private final int m_maxShapeCount;
    private int m_currentShapeCount;
    
    private List m_freeFlowStyles;
    private List m_slowStyles;
    private List m_stopGoStyles;
    private List m_closedStyles;
    private List m_consumedStyle;
    private List m_noSpeedStyle;
    private List m_restOfRouteStyle;
    private List m_pedestrianRouteStyle;

    /**
     * Maps each style list to the HighlightSegments drawn with it; List keys compare by content,
     * so style lists with equal elements share one entry.
     */
    HashMap m_segmentMap;
    
    private float m_textureScale;
    
    public RouteHighlight(MapStyler mapStyler, TempVertexBufferPool bufferPool)
    {
        setName("RouteHighlight");
        // With SceneNode.sort, priority 9999 places this node after nodes left at the default 0.
        setPriority(9999);
        m_ptListSize = 0;
        m_vertexBuffer = -1;
        m_updateVBO = false;
        m_vertexBufferPool = bufferPool;
        m_offsetLineCreator = new OffsetLineCreator(null, 0.5f);
        // Must exist before updateStyles runs below, which reads its size; because the list is
        // still empty, that first call only stores the style lists.
        m_primitives = new ArrayList();
        m_textureScale = 1.0f;
        m_segmentMap = new HashMap();
        m_transform = new Matrix4x4();
        m_tmpTransform = new Matrix4x4();
        m_tmpResult = new float[16];
        
        updateStyles(mapStyler);
        
        // borrow a vertex buffer to size the maximum shape count
        if (m_vertexStore == null)
            m_vertexStore = m_vertexBufferPool.pollOrCreate();
        else {
            m_vertexStore.reset();
        }
        m_vertexStore.setCompression(false);
        int roughLineSize = 1000;
        // Reserves about 1000 vertices and allows two per shape point, with at least 2. For
        // example, a buffer of 10000 vertices gives (10000 - 1000) / 2 = 4500 points. The count is
        // read with compression off, and compression is turned back on before the buffer returns
        // to the pool.
        m_maxShapeCount = Math.max(2, (m_vertexStore.getMaxVertexCount() - roughLineSize) / 2);
        
        m_vertexStore.setCompression(true);
        m_vertexBufferPool.offer(m_vertexStore);
        m_vertexStore = null;
    }

	/**
	 * Splits the shape after startPoint into one HighlightSegment per congestion run, in the given
	 * order, styled by each run's severity. startPoint lies on the segment ending at shape index
	 * startSegment, and run lengths are in the units of m_shapeSegmentLengths. Returns the first
	 * shape index not yet covered and the point where the last run ends.
	 */
	private Pair addCongestionInfo(List congestionInfo, Point2 startPoint, int startSegment) {
        int startIndex = startSegment, endIndex = 0;
        Point2 startPt = startPoint, endPt = null;
        float remainder = remainderBefore(startPoint, startSegment);
        ListIterator li = congestionInfo.listIterator();
        while (li.hasNext()) {
            CongestionInfo cInfo = (CongestionInfo)li.next();
            // The run ends before the next shape point. For example, with 100 left to that point
            // and a run of 30, t = 0.3 puts the end 30% of the way there and leaves 70 for the
            // next run. endIndex startIndex - 1 keeps shape points out of this segment.
            if (remainder > cInfo.length) {
                // the run ends before the next shape point
                Point2 nextPt = m_pts[startIndex];
                float t = cInfo.length / remainder;
                endPt = new Point2(startPt.x + t * (nextPt.x - startPt.x), startPt.y + t * (nextPt.y - startPt.y));
                addNewSegment(getLineStyles(cInfo.severity), new HighlightSegment(startPt, startIndex, startIndex - 1, endPt));
                remainder -= cInfo.length;
                startPt = endPt;
                continue;
            }
            // Otherwise positionAt walks past whole segments; the next run starts at the first
            // shape point after the interpolated end, with the distance still left up to that
            // point.
            InterpolatorInfo iInfo = positionAt(startIndex, remainder, cInfo.length);
            endPt = iInfo.position;
            endIndex = iInfo.endIndex;
            HighlightSegment cSegment = new HighlightSegment(startPt, startIndex, endIndex, endPt);
            addNewSegment(getLineStyles(cInfo.severity), cSegment);
            startIndex = endIndex + 1;
            remainder = iInfo.remainderDistance;
            startPt = endPt;   
        }
        return new Pair(startIndex, startPt);
    }

    /**
     * Distance along the shape from startPoint, which lies on the segment ending at index, to
     * m_pts[index].
     */
    private float remainderBefore(Point2 startPoint, int index)
    {
        // Starting at or past the last point leaves nothing before it; callers pass an index of at
        // least 1, so index - 1 is valid.
        if (index >= m_currentShapeCount)
            return 0.0f;
        Point2 a = m_pts[index - 1];
        Point2 b = m_pts[index];
        double full = Math.hypot(b.x - a.x, b.y - a.y);
        if (full <= 0.0)
            return 0.0f;
        // Scales the segment's arc length by the projected fraction still ahead: an arc length of
        // 200 with 4 of 10 projected units remaining gives 80.
        return (float)(m_shapeSegmentLengths[index - 1] * Math.hypot(b.x - startPoint.x, b.y - startPoint.y) / full);
    }

    /**
     * Appends the vertices of every segment for one style list as one contiguous range, then adds
     * one Primitive per style over that whole range. An empty list, meaning every style is hidden,
     * adds neither vertices nor primitives.
     */
    private void addHighlightSegments(List segments, List styles)
    {
        if (styles.isEmpty())
            return;
    	int primitiveAllocationSize = 0;
        // The range starts where the previous style list's vertices ended.
        int segmentStartOffset = m_vertexStore.getVertexCount();

        int i=0;
        ListIterator li = segments.listIterator();
        while (li.hasNext()) {
	    	HighlightSegment curSegment = (HighlightSegment)li.next();

            // add the interpolated start point ahead of the shape points
            int region = 0;
            if (curSegment.startPoint != null) {
                m_tempPts[region++] = curSegment.startPoint;
            }
            for (i = curSegment.startIndex; i <= curSegment.endIndex; i++) {
                m_tempPts[region++] = m_pts[i];
            }
            if (curSegment.endPoint != null) {
            	m_tempPts[region++] = curSegment.endPoint;
            }
            // create returns the number of vertices it wrote, which is summed into the range
            // length; the texture scale comes from the first style only.
            primitiveAllocationSize += m_offsetLineCreator.create(region, m_tempPts, ((LineStyle)styles.get(0)).getTextureScale() * m_textureScale, true);
        }
        
        li = styles.listIterator();
	    while (li.hasNext()) {
	        Primitive primitive = new Primitive(segmentStartOffset, primitiveAllocationSize, (LineStyle)li.next());
	        m_primitives.add(primitive);            
	    }
   }
    
    private void addNewSegment(List styles, HighlightSegment segment)
    {
    	if (styles != null) {
	        ArrayList segments = (ArrayList)m_segmentMap.get(styles);
	        if (segments == null) {
	        	segments = new ArrayList();
	            m_segmentMap.put(styles, segments);
	        }
	        segments.add( segment);
    	}
    }

    /**
     * Rebuilds m_segmentMap for the current split, then refills the vertex store and the primitive
     * list from it under the lock. With a position, the route from the start to the closest shape
     * point is consumed, and congestion runs follow from there. Whatever they leave uncovered gets
     * the rest-of-route or pedestrian style.
     */
    private void createSegments(Point2 currentPosition, List congestionInfo)
	{
    	if (m_pts ==  null || m_pts.length == 0)
    		return;
        m_segmentMap.clear();
        
        int offset = 0;
        Point2 lastPoint = m_pts[0];
        
        if (currentPosition != null) {
	        // find this location's index along the shape
        	Point2 pt = new Point2(currentPosition.x - mShapeCenterPoint.x, currentPosition.y - mShapeCenterPoint.y);
	        // cp.index is used as the shape point just before the closest point, so the consumed
	        // segment covers points 0 to offset and ends at cp.point.
	        ClosestPoint2 cp = pt.distanceFrom(m_currentShapeCount, m_pts);
	        offset = cp.index;
	        lastPoint = cp.point;
	        
	        // do consumed route
	        HighlightSegment curSegment = new HighlightSegment(null, 0, offset, lastPoint);
	        addNewSegment(m_consumedStyle, curSegment);
        }
        
        // do congestion
        if (congestionInfo != null && congestionInfo.size() > 0) {
        	// Congestion starts at the shape point after lastPoint; subtracting 1 keeps offset as
        	// the last point already covered.
        	Pair segmentEnd = addCongestionInfo(congestionInfo, lastPoint, offset + 1);
        	offset = (Integer)segmentEnd.first - 1;
        	lastPoint = (Point2)segmentEnd.second;
        }
        
        // do rest of shape
        if (offset < (m_currentShapeCount - 1)) {
            HighlightSegment curSegment = new HighlightSegment(lastPoint, offset + 1, (m_currentShapeCount - 1), null);
            addNewSegment(m_pedestrian ? m_pedestrianRouteStyle : m_restOfRouteStyle, curSegment);
        }
        
        synchronized (lock) {
            // clear out our buffer
            if (m_vertexStore == null)
                m_vertexStore = m_vertexBufferPool.pollOrCreate();
            else
            	m_vertexStore.reset();
            m_primitives.clear();
            
            Set segments = m_segmentMap.entrySet();
            Iterator itr = segments.iterator();
            while (itr.hasNext()) {
                Map.Entry segment = (Map.Entry)itr.next();
                addHighlightSegments((List)segment.getValue(), (List)segment.getKey());
            }

            // HashMap order is unspecified; the stable sort gives a fixed order by draw priority
            // and keeps map order among equal priorities.
            Collections.sort(m_primitives, new PrimitiveComparator());
        }
    }
	
    /**
     * Drops styles whose getDisplay() is false; returns a new list, which is empty when all styles
     * are hidden.
     */
    private List filterDisplayNone(List styles) 
    {
        List filteredList = new ArrayList();
        Iterator itr = styles.iterator();
        while (itr.hasNext()) {
            LineStyle style = (LineStyle)itr.next();
            if (style.getDisplay())
                filteredList.add(style);
        }
        
        return filteredList;
	}

	private List getLineStyles(int severity)
    {
        List styles;

        // Severity -1 means no speed data, 0 free flow, 1 slow and 2 stop and go; any other value,
        // such as 3 or -2, uses the closed styles.
        if (severity == -1)
            styles = m_noSpeedStyle;
        else if (severity == 0)
            styles = m_freeFlowStyles;
        else if (severity == 1)
            styles = m_slowStyles;
        else if (severity == 2)
            styles = m_stopGoStyles;
        else
            styles = m_closedStyles;
        return styles;
    }
	
	/**
	 * Uses up startDistance, the distance still left to m_pts[startIndex], then whole segments,
	 * then interpolates inside the next segment. Example with lengths 50, 80, 40 over four points,
	 * startIndex 1, startDistance 20 and segmentDistance 120: 100 is left at point 1 and segment 1
	 * takes 80. The last 20 lands halfway along segment 2, giving endIndex 2 and 20 left to point
	 * 3. Running past the end returns the last point with 0 left.
	 */
	private InterpolatorInfo positionAt(int startIndex, float startDistance, float segmentDistance)
    {
        // walk down the shape until we reach our segment
        int i = startIndex;
        float distLeft = segmentDistance;
        int end = m_currentShapeCount - 1;
        float segDist = 0;
        
        distLeft -= startDistance;

        while (i < end)
        {
            segDist = m_shapeSegmentLengths[i];
            if (segDist > distLeft)
            {
                break;
            }
            i++;
            distLeft -= segDist;
        }
        if (i >= end)
        {
            int j = end;
            return new InterpolatorInfo(j, 0.0f, m_pts[j]);
        }
        else
        {
            // interpolate along segment from i to i+1 based on distLeft and segDist

            Point2 startPt = m_pts[i];
            Point2 endPt = m_pts[i + 1];
            float x = startPt.x + (distLeft / segDist) * (endPt.x - startPt.x);
            float y = startPt.y + (distLeft / segDist) * (endPt.y - startPt.y);
            Point2 outputPoint = new Point2(x, y);
            return new InterpolatorInfo(i, segDist - distLeft, outputPoint);
        }
    }
	
    /**
     * Halves the point list, keeping even indices, until it fits m_maxShapeCount; the last point
     * survives only when the count is odd. For example, 7 points keep 0, 2, 4 and 6, while 6
     * points keep 0, 2 and 4. Updates m_currentShapeCount and returns null if no pass was needed.
     */
    private List reduceShape(List pts) 
    {
        List outputPoints = null;
        while (m_currentShapeCount > m_maxShapeCount) { //Reduce the number because we'll overflow our buffer.
            outputPoints = new ArrayList(m_currentShapeCount/2 + 1);
            int i;
            for (i=0; i < m_currentShapeCount - 1; i+=2) {
                outputPoints.add(pts.get(i));
            }
            if (i == m_currentShapeCount - 1)
                outputPoints.add(pts.get(i));
            m_currentShapeCount = outputPoints.size();
            pts = outputPoints;
        }
        return outputPoints;
    }
    
    private void setDrawProperties(LineStyle style, SceneState state)
    {
        // texture
        TextureLoader.LoadedTexture texture = style.getTexture();
        if (texture != null && style.isTextured() && texture.valid) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, texture.id);
            glUniform1i(state.m_textureSamplerLoc, 0);
            glUniform1i(state.m_isTexturedLoc, 1);
        } else {
            glUniform1i(state.m_isTexturedLoc, 0);
            glUniform4f(state.m_colorLoc, style.getColor().r, style.getColor().g, style.getColor().b, style.getColor().a);
        }
        // width support
        glUniform1i(state.m_isOnewayLoc, 0);
        // The scaling is a percentage: width 8 at a scaling of 150 gives 12.
        float width = style.getWidth() * (state.m_lineWidthScaling / 100.0f);
        glUniform1i(state.m_useOffsetsLoc, 1);
        glUniform1f(state.m_widthLoc, width);

        // only draw where the draw priority is greater than the stored stencil value
        glStencilFunc(GL_GREATER, style.getDrawPriority(), 0xffffffff);

        // enable blending for translucent styles
        if (style.getColor().a != 1.0f) {
            // Blending stays enabled until draw turns it off after its last primitive.
            glEnable(GL_BLEND);
        }
    }

    /**
     * Replaces the VBO with the contents of m_vertexStore. When getVBOID gives no usable id, the
     * store and m_updateVBO stay as they are, so a later draw retries the upload.
     */
    private void updateVertexBuffers()
    {
        // delete our VBO if it exists
        if (m_vertexBuffer >= 0)
        {
            deleteVBO(m_vertexBuffer);
        }
        // allocate our VBO
        m_vertexBuffer = getVBOID();

        if (m_vertexBuffer > 0)
        {
            // transfer our vertex data
            glBindBuffer(GL_ARRAY_BUFFER, m_vertexBuffer);
            glBufferData(GL_ARRAY_BUFFER, m_vertexStore.getSize(), m_vertexStore.getBuffer(), GL_STATIC_DRAW);
            checkError("bottom of updateVertexBuffers");

            m_updateVBO = false;
            
            //Return the temp vertex buffer
            m_vertexStore.setCompression(true);
            m_vertexBufferPool.offer(m_vertexStore);
            m_vertexStore = null;
        }
    }

    /**
     * Loads a new route: thins the points if needed, sizes the arrays and borrows a vertex buffer.
     * It stores each point relative to the extent centre with its segment arc length, then builds
     * the segments with no consumed part.
     */
    public void create(List shapePoints, List congestionInfo, boolean pedestrian)
    {
        m_currentShapeCount = shapePoints.size();
        if (m_currentShapeCount > m_maxShapeCount) {//Reduce the number because we'll overflow our buffer.
            shapePoints = reduceShape(shapePoints);
        }
        // The arrays only grow; a shorter route reuses them.
        if (m_currentShapeCount > m_ptListSize) {
            m_pts = new Point2[m_currentShapeCount];
            m_tempPts = new Point2[m_currentShapeCount + 2];
            m_shapeSegmentLengths = new float[m_currentShapeCount];
            m_ptListSize = m_currentShapeCount;
        }

        if (m_vertexStore != null) { // a previous vertex store is still pending; flush it
            updateVertexBuffers();
        }
        // The upload above also returns the pending store to the pool; otherwise this poll would
        // overwrite the only reference to it.
        m_vertexStore= m_vertexBufferPool.pollOrCreate();
        m_vertexStore.setCompression(false);
        m_offsetLineCreator.setVertexStore(m_vertexStore);
        

        // center the shape on the center of its extent
        LatLngExtent extent = new LatLngExtent(shapePoints);
        mShapeCenterPoint = MercatorProjection.transform2(extent.getCenter());
        m_transform.setIdentity();
        // Points are stored as offsets from the centre, so the floats stay small; m_transform adds
        // the centre back at draw time.
        m_transform.translate(mShapeCenterPoint.x, mShapeCenterPoint.y, 0.0);
        ListIterator li = shapePoints.listIterator();
        LatLng prev = null;
        int ptIndex = 0;
        int segIndex = 0;
        while (li.hasNext()) {
            LatLng cur = (LatLng)li.next();
            Point2 pt = MercatorProjection.transform2(cur);
            pt.x -= mShapeCenterPoint.x;
            pt.y -= mShapeCenterPoint.y;
            m_pts[ptIndex++] = pt;
            if (prev != null) {
                // Lengths come from the geographic points, not the projected ones; entry i is the
                // distance from point i to point i + 1.
                m_shapeSegmentLengths[segIndex++] = prev.arcDistance(cur);
            }
            prev = cur;
        }
        
        m_pedestrian = pedestrian;
        // No position is known yet, so nothing is marked consumed; m_updateVBO makes the next draw
        // upload the result.
        createSegments(null, congestionInfo);
        m_updateVBO = true;
    }
    
    @Override
    public void destroy()
    {
        // An id of 0 or below means no VBO; resetting the field to -1 keeps a later upload from
        // deleting it again.
        if (m_vertexBuffer > 0)
        {
            deleteVBO(m_vertexBuffer);
            m_vertexBuffer = -1;
        }
    }

    @Override
    public void draw(SceneState state)
    {
        if (m_updateVBO)
        {
            updateVertexBuffers();
            // No buffer id yet, so this frame is skipped and the upload retried on the next one.
            if (m_vertexBuffer <= 0)
            {
                return;
            }
        }

        // Reuses m_tmpTransform and m_tmpResult on every frame instead of allocating new ones.
        m_tmpTransform.set(state.m_pvmMatrix);
        m_tmpTransform.postMultiply(m_transform);
        m_tmpTransform.getIntoFloatArray(m_tmpResult);
        glUniformMatrix4fv(state.m_pvmMatrixAttribute, 1, false, m_tmpResult, 0);
        // activate the position VBO, which is the interleaved positions and offsets for our line data
        glBindBuffer(GL_ARRAY_BUFFER, m_vertexBuffer);
        // Each 20-byte vertex holds position floats at bytes 0-7, two offset shorts at bytes 8-11
        // and texture coordinates at bytes 12-19.
        glVertexAttribPointer(state.m_vertexAttribute, 2, GL_FLOAT, false, 20, 0); // 5 floats * 4 bytes
        glEnableVertexAttribArray(state.m_vertexAttribute);
        // offsets
        glVertexAttribPointer(state.m_offsetAttribute, 2, GL_SHORT, false, 20, 8); // 5 floats * 4 bytes, then an offset of 2 floats in bytes
        glEnableVertexAttribArray(state.m_offsetAttribute);
        // texture
        glVertexAttribPointer(state.m_textureAttribute, 2, GL_FLOAT, false, 20, 12); // 5 floats * 4 bytes, then an offset of 3 floats in bytes
        glEnableVertexAttribArray(state.m_textureAttribute);
        
        // all of our primitives of a particular style use the stencil buffer to indicate already drawn pixels
        // so overlap of the same line doesn't result in increasing opacity for translucent styles
        // drawn pixels get the style's draw priority written to the stencil
        glStencilOp(GL_KEEP, GL_REPLACE, GL_REPLACE);
        glEnable(GL_STENCIL_TEST);

        // draw all of our primitives
        ListIterator li = m_primitives.listIterator();
        // With GREATER and REPLACE, a pixel written by a priority-3 style rejects other priority-3
        // primitives but accepts priority 5; the ascending sort draws lower priorities first.
        while (li.hasNext())
        {
            Primitive cur = (Primitive)li.next();
            setDrawProperties(cur.m_style, state);
            glDrawArrays(GL_TRIANGLE_STRIP, cur.m_index, cur.m_count);
        }
        glDisable(GL_BLEND);
        glDisable(GL_STENCIL_TEST);
        checkError("bottom of draw");

    }

    @Override
    protected String getLogTag()
    {
        return LOG_TAG;
    }
    
    /**
     * Recomputes the split for the given position, marking the route up to the closest shape point
     * as consumed; pedestrian routes ignore congestionInfo. It relies on the points set by create
     * and flags the rebuilt vertices for upload on the next draw.
     */
    public void update(LatLng currentPosition, List congestionInfo) {
        if (m_vertexStore == null) {
            m_vertexStore = m_vertexBufferPool.pollOrCreate();
        } else {
            m_vertexStore.reset();
        }
        m_vertexStore.setCompression(false);
        m_offsetLineCreator.setVertexStore(m_vertexStore);
        
        if (m_pedestrian)
        	createSegments(MercatorProjection.transform2(currentPosition), null);
        else
        	createSegments(MercatorProjection.transform2(currentPosition), congestionInfo);
        
        m_updateVBO = true;
    }
    
    /**
     * Maps the first style of an old list to the whole new list; an empty old list adds nothing.
     */
    private void putFirst(Map styleMap, List oldStyles, List newStyles) {
        if (!oldStyles.isEmpty())
            styleMap.put(oldStyles.get(0), newStyles);
    }

    /**
     * Reloads the styles for every part of the route, drops hidden ones and restyles existing
     * primitives without rebuilding their vertices. A primitive whose style was first in its old
     * list becomes one copy per new style over the same range. Primitives holding later styles
     * from that list are dropped, so no range is duplicated. Example: with old slow styles [A, B]
     * and new [C, D, E], A's primitive becomes C, D and E, and B's is removed.
     */
    public synchronized void updateStyles(MapStyler mapStyler) {

        final List consumedStyles = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.ConsumedRoute, 0)));
        final List noSpeedStyles = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.NoSpeedDataRoute, 0)));
        final List freeFlowStyles = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.FreeFlowRoute, 0)));
        final List slowStyles = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.SlowRoute, 0)));
        final List stopGoStyles = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.StopAndGoRoute, 0)));
        final List closedStyles = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.ClosedRoute, 0)));
        final List restOfRouteStyle = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.RestOfRoute, 0)));
        final List pedestrianRouteStyle = filterDisplayNone(mapStyler.getLineStyles(new LinearFeatureProperties(LinearFeatureProperties.RouteHighlightType.PedestrianRoute, 0)));

        //Update the styles in the primitive style map without destroying the primitive list.

        synchronized (lock) {
            if (m_primitives.size() > 0) {
                
                Map styleMap = new HashMap();
                putFirst(styleMap, m_consumedStyle, consumedStyles);
                putFirst(styleMap, m_noSpeedStyle, noSpeedStyles);
                putFirst(styleMap, m_freeFlowStyles, freeFlowStyles);
                putFirst(styleMap, m_slowStyles, slowStyles);
                putFirst(styleMap, m_stopGoStyles, stopGoStyles);
                putFirst(styleMap, m_closedStyles, closedStyles);
                putFirst(styleMap, m_restOfRouteStyle, restOfRouteStyle);
                putFirst(styleMap, m_pedestrianRouteStyle, pedestrianRouteStyle);

                List tempPrimitives =  new ArrayList(m_primitives.size());
            
                Iterator itr = m_primitives.iterator();
                while (itr.hasNext()) {
            
                    final Primitive oldPrimitive = (Primitive)itr.next();
                    List styles = (List)styleMap.get(oldPrimitive.m_style);
            
                    if (styles != null) {
                        Iterator styleItr = styles.iterator();
                        while (styleItr.hasNext()) {
                            Primitive newPrimitive = new Primitive(oldPrimitive);
                            newPrimitive.m_style = (LineStyle)styleItr.next();
                            tempPrimitives.add(newPrimitive);
                        }
                    }
                }
            
                Collections.sort(tempPrimitives, new PrimitiveComparator());
                
                m_primitives = tempPrimitives;   // swap in the rebuilt list in a single assignment
            }
        }
        
        m_consumedStyle = consumedStyles;
        m_noSpeedStyle = noSpeedStyles;
        m_freeFlowStyles = freeFlowStyles;
        m_slowStyles = slowStyles;
        m_stopGoStyles = stopGoStyles;
        m_closedStyles = closedStyles;
        m_restOfRouteStyle = restOfRouteStyle;
        m_pedestrianRouteStyle = pedestrianRouteStyle;
    }
    
    /**
     * Result of positionAt: endIndex is the last whole shape point passed, remainderDistance is
     * the distance from position to the next shape point, and position is the interpolated point.
     */
    public class InterpolatorInfo
    {
        public int endIndex;
        public float remainderDistance;
        public Point2 position;

        public InterpolatorInfo(int endIndex, float remainderDistance, Point2 position)
        {
            this.endIndex = endIndex;
            this.remainderDistance = remainderDistance;
            this.position = position;
        }
    }

    /**
     * Translation back to the shape centre, plus scratch space used by draw.
     */
    private Matrix4x4 m_transform;
    private Matrix4x4 m_tmpTransform;
    private float[] m_tmpResult;
}
