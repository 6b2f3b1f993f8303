/*
 * Builds GPU geometry for the text labels that run along curved lines in one vector tile, and
 * draws it. The constructor sizes a vertex buffer from all the label text, then lays each styled
 * text's glyph quads along a straightened copy of its line. It records one Primitive per font
 * texture page, and all texts of one feature share a single Collidable. createVertexBuffers must
 * run after construction: it uploads the buffers, loads the page textures and returns the pooled
 * buffers. draw does nothing until that upload has happened, and then sends each primitive's
 * resampled curve so the shader can bend the quads onto it.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.fonts.CharMetrics;
import com.solviren.android.fonts.FreeType;
import com.solviren.android.fonts.StringMetrics;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.LineInterpolator;
import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.geometry.Vector3;
import com.solviren.android.labels.Collidable;
import com.solviren.android.labels.ICollisionTile;
import com.solviren.android.labels.OBBCollidable;
import com.solviren.android.mapquest3d.Geo;
import com.solviren.android.mapquest3d.VectorLinearLabelPrimitive;
import com.solviren.android.mapquest3d.VectorTile;
import com.solviren.android.style.LabelStyle;
import com.solviren.android.style.LinearLabelFeatureProperties;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.RenderStyle;
import com.solviren.android.style.TextProperties;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public class CurveTextPrimitives extends PrimitivesNode implements ICollisionTile
{
    private static final String LOG_TAG = "mq.scene.CurveTextPrimitives";

    /**
     * Upper bound on the resampled curve points per label: m_labelCurvePts has this many slots,
     * and createUniformPointSpacing asks for at most this many (fewer than 8 input points gives at
     * most 14).
     */
    private static final int MAX_CURVE_PTS = 16;

    /**
     * Bytes per vertex: two floats (point count and along) take 8 bytes, two shorts (offset) take
     * 4, and two floats (texture u and v) take 8, so 20 in all, matching the attribute offsets 0,
     * 8 and 12 in draw.
     */
    private static int VertexSize = 20;
    private ByteBuffer m_byteBuffer;
    private ShortBuffer m_shortBuffer;
    private FreeType m_freetype;
    private float m_pixelDensity;
    private IndexBufferPool m_indexBufferPool;
    private ByteBufferPool m_byteBufferPool;
    private float m_zoomLevelScale;
    MapStyler m_mapStyler;

    ArrayList<Collidable> m_collidables;

    ArrayList<Primitive> m_primitives = new ArrayList<Primitive>();

    /**
     * Orders primitives ascending by their style's draw priority, and by the primitive's own draw
     * priority when the style priorities are equal.
     */
    class PrimitiveComparator implements Comparator<Primitive>
    {
        @Override
        public int compare(Primitive obj1, Primitive obj2)
        {
            int result = 0;
            if (obj1.m_style.getDrawPriority() == obj2.m_style.getDrawPriority())
            {
                result = obj1.m_drawPriority - obj2.m_drawPriority;
            }
            else
            {
                result = obj1.m_style.getDrawPriority() - obj2.m_style.getDrawPriority();
            }
            return result;
        }
    }

    /**
     * Scratch curve for the label being built; each Primitive copies it out before the next label
     * overwrites it.
     */
    Point2 m_labelCurvePts[];
    /**
     * Straight line from the origin to (line_length, 0); glyphs are laid out along it, and the
     * shader maps their along fraction onto the real curve.
     */
    Point2 m_horizontalPts [];
    private int m_labelID;

    /**
     * Equals 1/64; together with the zoom scale and the style's text size it forms textScale,
     * which turns glyph metrics into tile units.
     */
    private static final float DEFAULT_TEXT_SCALE = 0.015625f;
    /**
     * Top glyph corners are pushed along the line by this factor times the glyph height.
     */
    private static final float TEXT_SLANT_ITALIC  = 0.184f;

    public CurveTextPrimitives(VectorTile tile, MapStyler mapStyler, FreeType freetype, float pixelDensity, ByteBufferPool byteBufferPool, IndexBufferPool indexBufferPool)
    {
        super(tile);

        m_freetype = freetype;
        m_pixelDensity = pixelDensity;
        m_collidables = new ArrayList<Collidable>();
        // Meters per DIP at the tile's zoom, divided by m_scale; converts screen-unit text sizes
        // and offsets into tile coordinates.
        m_zoomLevelScale = CameraNode.getMetersPerDIP(tile.m_tile.zoomLevel) / m_scale;
        
        // First pass only counts characters to size the vertex buffer; it uses the same
        // more-than-two-points filter as the second pass, so the count covers every text that can
        // be built.
        int nChars = 0;
        for (VectorLinearLabelPrimitive primitive: (List<VectorLinearLabelPrimitive>) tile.getLinearLabelPrimitives())
        {
            Point2 points[] = primitive.getVertexList();
            if (points.length > 2)
            {
                Geo.linear_label_properties properties = primitive.getProperties();
                
                for (Geo.text_element element: (List<Geo.text_element>) properties.getLabelsList())
                {
                    String text = element.getText();
                    // Case transforms can lengthen the text, so reserve for the longest form.
                    nChars += Math.max(text.length(), Math.max(text.toUpperCase(Locale.US).length(), text.toLowerCase(Locale.US).length()));
                }
            }            
        }

        // With no characters m_byteBuffer stays null and m_vertexCount stays 0, so
        // createVertexBuffers returns early and releaseTempBuffers gives nothing back.
        if (nChars != 0)
        {
            m_byteBufferPool = byteBufferPool;
            // Each character can take four vertices of VertexSize bytes; for example, 10
            // characters reserve 10 * 4 * 20 = 800 bytes.
            m_byteBuffer = m_byteBufferPool.pollOrCreate(nChars * 4 * VertexSize);
            m_indexBufferPool = indexBufferPool;
            m_shortBuffer = m_indexBufferPool.pollOrCreate();
            m_indexCount = 0;

            m_horizontalPts = new Point2[2];
            m_horizontalPts[0] = new Point2(0.0f, 0.0f);
            m_horizontalPts[1] = new Point2();

            m_labelCurvePts = new Point2[MAX_CURVE_PTS];
            for (int i = 0; i < MAX_CURVE_PTS; ++i)
            {
                m_labelCurvePts[i] = new Point2();
            }

            m_mapStyler            = mapStyler;
            m_labelID = 0;

            // Counted per text element, not per feature.
            int nFit = 0;
            int nNotFit = 0;
            for (VectorLinearLabelPrimitive primitive: (List<VectorLinearLabelPrimitive>) tile.getLinearLabelPrimitives())
            {
                Point2 points[] = primitive.getVertexList();
                if (points.length > 2)
                {
                    Geo.linear_label_properties properties = primitive.getProperties();

                    LabelStyle style = m_mapStyler.getLinearLabelStyle(new LinearLabelFeatureProperties(properties, m_tile.zoomLevel));

                    OBB2 box = primitive.getBoundingBox();
                    // A feature with no bounding box is skipped entirely and gets no collidable.
                    if (box == null)
                    {
                        String msg = "OBB for curved text is null for label = " + properties.getLabels(0);
                    }
                    else if (style != null && style.getDisplay())
                    {
                        // Combines the text hash codes in order as 31 * hash + h, so features
                        // carrying the same texts in the same order get the same hash for repeat
                        // detection.
                        int hash = 0;

                        StringBuilder labels = new StringBuilder();
                        int nLabels = properties.getLabelsCount();
                        for (int i = 0; i < nLabels; ++i)
                        {
                            String text = properties.getLabels(i).getText();
                            int h = text.hashCode();
                            hash = 31 * hash + h;
                            if (i > 0)
                            {
                                labels.append(" / ");
                            }
                            labels.append(text);
                        }

                        // The repeat proximity is scaled to pixels, for example 50 at density 2
                        // gives 100; m_labelID advances once per feature, not per text.
                        OBBCollidable collidable = new OBBCollidable(m_labelID, style.getDrawPriority(), style.getRepeatProximity() * m_pixelDensity, hash, box);
                        collidable.setLabel(labels.toString());
                        m_labelID++;
                        boolean bDrawAny = false;
                        // Text element i is styled by the style's TextProperties at the same
                        // index; texts with no properties are skipped and count neither as fitted
                        // nor as not fitted.
                        for (int i = 0; i < properties.getLabelsList().size(); ++i)
                        {
                            if (style.getTextProperties(i) != null)
                            {
                                String label = properties.getLabels(i).getText();

                                if (addTextAlongLine(primitive.getVertexList(), collidable, properties.getDrawOrder(), label, i, style))
                                {
                                    nFit++;
                                    bDrawAny = true;
                                }
                                else
                                {
                                    nNotFit++;
                                }
                            }
                            else
                            {
                                String msg = "Ignoring label[" + i + "]: " + properties.getLabels(i) + ", because it is not styled";
                            }
                        }

                        // Only features with at least one placed text join collision, and so every
                        // primitive's collidable is one in m_collidables.
                        if (bDrawAny)
                        {
                            m_collidables.add(collidable);
                        }
                    }
                }
            }

            if (nNotFit > 0)
            {
                String msg = "Process Labels: tile " + tile.m_tile.toString() + " scale = " + tile.m_scale + " Linear Labels: Fit " + nFit + " labels. Could not fit " + nNotFit + " labels";
            }
        }
    }

    /**
     * Emits one textured quad per glyph of the given page, placed along the horizontal helper
     * line. lineDir runs from the first glyph's start to the last glyph's end and is scaled by
     * |textScale|, and lineUp is lineDir rotated 90 degrees counterclockwise. Corner offsets are
     * built from these two vectors.
     */
    private void addCharsAlong(int nPts, float length, LineInterpolator line, float startLength, float textScale, StringMetrics metrics, int pageID, boolean italic)
    {
        List<CharMetrics> chars = metrics.getCharacters();

        float firstOffset = startLength + chars.get(0).x * textScale;
        Point2 ptStart = line.positionAt(firstOffset);

        int lastCharIndex = chars.size() - 1;
        float lastOffset = startLength + chars.get(lastCharIndex).x * textScale + chars.get(lastCharIndex).width * textScale;
        Point2 ptEnd = line.positionAt(lastOffset);

        Vector2 lineDir = new Vector2(ptStart, ptEnd, true);
        lineDir.scale(Math.abs(textScale));

        Vector2 lineUp = new Vector2(-lineDir.y, lineDir.x);

        // length is above zero here, because the caller only gets this far when the line is longer
        // than a positive text length.
        float invlength = 1.0f / length;

        Vector2 offset = new Vector2();
        for (CharMetrics ch: (List<CharMetrics>) metrics.getCharacters())
        {
            // Zero-width glyphs such as spaces emit no quad, but their advance still moves the
            // glyphs after them; glyphs on other pages wait for that page's call.
            if (ch.pageID == pageID && ch.width != 0)
            {
                float charstartLength = startLength + textScale * (ch.x + ch.horizontal_bearing_x);
                // For example, with a line length of 100, a start of 20 and a scaled glyph start
                // of 10, along = 30 / 100 - 0.5 = -0.2.
                float along = charstartLength * invlength - 0.5f; // in [-0.5, 0.5], the distance from the middle of the label along the line
                float slant  = 0.0f;
                if (italic)
                {
                    slant  = TEXT_SLANT_ITALIC * (ch.ascent + ch.descent);
                }
                // extra_space pads the quad on both sides, as well as above the ascent and below
                // the descent.
                float width    = ch.width + 2.0f * ch.extra_space;

                // The quad's indices are taken relative to the vertex count before its four
                // vertices are added.
                int baseIndex = m_vertexCount;

                //TL
                offset.set(lineDir.x * slant, lineDir.y * slant);
                // Top-left corner: the padded ascent above the baseline, moved forward by the
                // slant.
                offset.add(lineUp, ch.ascent + ch.extra_space);
                addVertex(nPts, along, offset, ch.x1, ch.y1);

                //TR
                offset.set(lineDir.x * (slant + width), lineDir.y * (slant + width));
                offset.add(lineUp, ch.ascent + ch.extra_space);
                addVertex(nPts, along, offset, ch.x2, ch.y1);

                //BR
                offset.set(lineDir.x * width, lineDir.y * width);
                // The bottom corners get no slant, so italic glyphs lean forward from their
                // baseline.
                offset.add(lineUp, -1.0f * (ch.descent + ch.extra_space));
                addVertex(nPts, along, offset, ch.x2, ch.y2);

                //BL
                offset.set(0.0f, 0.0f);
                offset.add(lineUp, -1.0f * (ch.descent + ch.extra_space));
                addVertex(nPts, along, offset, ch.x1, ch.y2);

                // Two triangles (TL, TR, BR) and (TL, BR, BL) cover the quad.
                addIndex((short)(baseIndex + 0));
                addIndex((short)(baseIndex + 1));
                addIndex((short)(baseIndex + 2));

                addIndex((short)(baseIndex + 0));
                addIndex((short)(baseIndex + 2));
                addIndex((short)(baseIndex + 3));
            }
        }
    }

    /**
     * m_indexCount is used as the start and count of each primitive and as the upload size.
     */
    private void addIndex(short index)
    {
        m_shortBuffer.put(index);
        m_indexCount++;
    }

    /**
     * Empty text is reported as not fitting.
     */
    private boolean addTextAlongLine(Point2[] points, Collidable collidable, int drawOrder, String text, int textIndex, LabelStyle style)
    {
        boolean bDraw = false;

        if (text.length() > 0)
        {
            bDraw = addTextStyleAlongLine(points, collidable, drawOrder, text, textIndex, style);
        }

        return bDraw;
    }

    private boolean addTextStyleAlongLine(Point2[] points, Collidable collidable, int drawPriority, String text, int textIndex, LabelStyle style)
    {
        boolean bDraw = false;

        TextProperties textProperties = style.getTextProperties(textIndex);

        // Case transforms can change the length, which is why the constructor reserved space for
        // the longest form.
        switch(textProperties.getTransform())
        {
            case UPPERCASE:
                text = text.toUpperCase(Locale.US);
                break;
            case LOWERCASE:
                text = text.toLowerCase(Locale.US);
                break;
            default:
                break;
        }

        Point2[] offsetPoints = new Point2[points.length];

        if (textProperties.getOffsetX() != 0 || textProperties.getOffsetY() != 0)
        {
            Vector2 normal = new Vector2();
            // Sums each segment's (dy, -dx) normal, so longer segments weigh more. For example, a
            // line from (0,0) to (10,0) gives (0,-10), which normalizes to (0,-1).
            for (int i = 1; i < points.length; ++i)
            {
                Point2 p0 = points[i];
                Point2 p1 = points[i - 1];
                Vector2 v = new Vector2(p0.y - p1.y, p1.x - p0.x);
                normal.add(v);
            }
            normal.normalize();

            // The whole line is shifted by one constant vector: OffsetY moves along the normal and
            // OffsetX along (normal.y, -normal.x). For the normal (0,-1), a positive OffsetX moves
            // the line toward -x.
            float dx = normal.x * m_zoomLevelScale * textProperties.getOffsetY();
            float dy = normal.y * m_zoomLevelScale * textProperties.getOffsetY();

            dx += normal.y * m_zoomLevelScale * textProperties.getOffsetX();
            dy += -normal.x * m_zoomLevelScale * textProperties.getOffsetX();

            for (int i = 0; i < points.length; ++i)
            {
                offsetPoints[i] = new Point2(points[i].x + dx, points[i].y + dy);
            }
            points = offsetPoints;
        }

        LineInterpolator line = new LineInterpolator(points);
        float line_length = line.totalLength();
        // The resampling density comes from the original point count, while the lengths are
        // measured on the offset line.
        int nPts = createUniformPointSpacing(points.length, line);

        float textScale = m_zoomLevelScale * textProperties.getTextSize() * DEFAULT_TEXT_SCALE;
        boolean italic = textProperties.getTextStyle().equals(TextProperties.TextStyle.ITALIC);

        StringMetrics metrics = m_freetype.getStringMetrics(text, textProperties.getTextWeight());
        float text_length = metrics.textLength() * textScale;

        // A 2% slack lets slightly long text through: a line of 100 accepts text shorter than 102.
        // Text with no advance is rejected.
        if (line_length * 1.02f > text_length && text_length > 0.0f)
        {
            bDraw = true;

            // The helper line has the same length as the curve, so distances along it become along
            // fractions directly.
            m_horizontalPts[1].set(line_length, 0.0f);
            LineInterpolator horizontalLine = new LineInterpolator(m_horizontalPts);

            // Find the pages
            SortedSet<Integer> pageSet = new TreeSet<Integer>();
            for (CharMetrics ch: (List<CharMetrics>) metrics.getCharacters())
            {
                pageSet.add(ch.pageID);
            }

            for (int pageID: pageSet)
            {
                Primitive prim = new Primitive();
                prim.m_style = style;
                prim.m_textIndex = textIndex;
                prim.m_indexed = true;
                prim.m_type = GLES20.GL_TRIANGLES;
                prim.m_drawPriority = drawPriority;
                prim.m_code_page_id = pageID;
                prim.m_collidable = collidable;

                // Each primitive keeps its own copy, since m_labelCurvePts is reused by the next
                // label.
                prim.m_curve = new float[nPts * 2];
                for (int i = 0, j = 0; i < nPts; ++i)
                {
                    prim.m_curve[j++] = m_labelCurvePts[i].x;
                    prim.m_curve[j++] = m_labelCurvePts[i].y;
                }

                int startIndex = m_indexCount;

                // Centers the text: a line of 100 with text of 60 starts at 20.
                addCharsAlong(nPts, line_length, horizontalLine, 0.5f * (line_length - text_length), textScale, metrics, pageID, italic);

                int endIndex = m_indexCount;

                // Measured in indices, not bytes; draw doubles m_index for the byte offset.
                prim.m_index = startIndex;
                prim.m_count = endIndex - startIndex;

                m_primitives.add(prim);
            }
        }
        else
        {
            String msg = text + " Does NOT FIT:  line length = " + line_length + " text_length = " + text_length + " npts = " + points.length + " Tile= " + m_tile.toString();
        }

        return bDraw;
    }

    /**
     * Writes one 20-byte vertex. The point count is stored as a float so the shader knows how much
     * of the curve uniform to use, and offsets are stored as shorts times 10, giving 0.1 precision
     * within about plus or minus 3276.7.
     */
    private void addVertex(int nPts, float along, Vector2 offset, float u, float v)
    {
        m_byteBuffer.putFloat((float)nPts);
        m_byteBuffer.putFloat(along);
        m_byteBuffer.putShort((short)(offset.x * 10.0f));
        m_byteBuffer.putShort((short)(offset.y * 10.0f));
        m_byteBuffer.putFloat(u);
        m_byteBuffer.putFloat(v);
        m_vertexCount++;
    }

    /**
     * Fewer than 8 input points doubles the count (3 gives 6), otherwise it is 16. Spacing is
     * length / (n - 1), so the first point is at 0 and the last at the full length; for example, a
     * length of 150 with 6 points gives a point every 30.
     */
    private int createUniformPointSpacing(int npts, LineInterpolator line)
    {
        int nCurvePts;

        if (npts < 8)
        {
            nCurvePts = npts * 2;
        }
        else
        {
            nCurvePts = MAX_CURVE_PTS;
        }

        float separation = line.totalLength() / (nCurvePts - 1);

        float pos = 0.0f;
        for (int i = 0; i < nCurvePts; ++i)
        {
            // The slot takes the Point2 returned by positionAt, in place of the preallocated one.
            m_labelCurvePts[i] = line.positionAt(pos);
            pos += separation;
        }

        return nCurvePts;
    }

    /**
     * Hands both buffers back to their pools and clears the fields, so a second call does nothing.
     */
    private void releaseTempBuffers()
    {
        // A tile whose labels have no text took nothing from the pools.
        if (m_byteBuffer == null)
        {
            return;
        }
        m_byteBufferPool.offer(m_byteBuffer);
        m_indexBufferPool.offer(m_shortBuffer);
        m_byteBuffer  = null;
        m_shortBuffer = null;
    }

    /**
     * Text weight and halo size, as values from 0 to 255, are scaled to widths between 0 and 1.
     */
    private void setDrawProperties(TextProperties textProperties, SceneState state)
    {
        GLES20.glUniform4f(state.m_colorLoc, textProperties.getTextColor().r, textProperties.getTextColor().g, textProperties.getTextColor().b, textProperties.getTextColor().a);
        GLES20.glUniform4f(state.m_secondaryColorLoc, textProperties.getHaloColor().r, textProperties.getHaloColor().g, textProperties.getHaloColor().b, textProperties.getHaloColor().a);
        GLES20.glUniform1f(state.m_widthLoc, (float)(textProperties.getTextWeight() / 255.0f));
        GLES20.glUniform1f(state.m_secondaryWidthLoc, (float)(textProperties.getHaloSize() / 255.0f));
    }

    @Override
    public void createVertexBuffers()
    {
        // When no text fit, no GL buffers are made and m_vboCreated stays false, so draw skips
        // this node.
        if (m_vertexCount <= 0)
        {
            releaseTempBuffers();
            return;
        }

        // Create the vertex buffer
        m_byteBuffer.position(0);

        // The rewinds before each upload are needed because the puts left each buffer positioned
        // at its end, and glBufferData reads from the current position; the uploads send
        // m_vertexCount * 20 bytes of vertices and m_indexCount * 2 bytes of shorts.
        m_vertexBuffer = getVBOID();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, m_vertexCount * VertexSize, m_byteBuffer, GLES20.GL_STATIC_DRAW);

        // Create the face buffer
        m_shortBuffer.position(0);

        m_faceBuffer = getVBOID();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_indexCount * 2, m_shortBuffer, GLES20.GL_STATIC_DRAW);

        // Load the texture
        for (Primitive primitive: m_primitives)
        {
            // Each primitive binds the texture of its own glyph page.
            primitive.m_textureID = m_freetype.loadGLTextureForPage(primitive.m_code_page_id);
        }

        checkError("bottom of createVertexBuffers");

        m_vboCreated = true;

        // After release the geometry exists only in the GL buffers, so this method cannot upload
        // it again.
        releaseTempBuffers();
    }

    @Override
    public void draw(SceneState state)
    {
        if (m_vboCreated)
        {
            super.draw(state);

            for (Collidable collidable: m_collidables)
            {
                // Fades restart only when the collision pass has changed a label's status.
                if (collidable.hasStatusUpdate())
                {
                    collidable.setFade(state.m_time, state.m_fadeDuration);
                    collidable.clearStatusUpdate();
                }
            }

            if (m_vertexBuffer > 0 && m_faceBuffer > 0)
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);

                // Position, offset and texture attributes read at byte offsets 0, 8 and 12 of each
                // 20-byte vertex, matching addVertex.
                GLES20.glVertexAttribPointer(state.m_vertexAttribute, 2, GLES20.GL_FLOAT, false, VertexSize, 0);
                GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);

                GLES20.glVertexAttribPointer(state.m_offsetAttribute, 2, GLES20.GL_SHORT, false, VertexSize, 8);
                GLES20.glEnableVertexAttribArray(state.m_offsetAttribute);

                GLES20.glVertexAttribPointer(state.m_textureAttribute, 2, GLES20.GL_FLOAT, false, VertexSize, 12);
                GLES20.glEnableVertexAttribArray(state.m_textureAttribute);

                // Shrinks text as the camera zooms in past the tile's zoom and enlarges it when
                // zoomed out. For tile zoom 14, a camera at 15 gives 0.75 - 0.33 = 0.42 and one at
                // 13 gives 1.08, each then times the user factor.
                float zoomLevel = state.m_cameraNode.getZoomLevel();
                float scale = 0.75f;
                if (zoomLevel > m_tile.zoomLevel)
                {
                    scale -= (zoomLevel - m_tile.zoomLevel) * 0.33f;
                }
                else if (zoomLevel < m_tile.zoomLevel)
                {
                    scale += (m_tile.zoomLevel - zoomLevel) * 0.33f;
                }
                scale *= state.m_userTextScaleFactor;
                GLES20.glUniform1f(state.m_scaleLoc, scale);

                Vector3 viewUp = state.m_cameraNode.getViewUp();
                GLES20.glUniform3f(state.m_cameraUpLoc, viewUp.x, viewUp.y, viewUp.z);

                // Last style, text index and texture set; the null and -1 start values force setup
                // on the first visible primitive, and later repeats skip redundant GL calls.
                RenderStyle style = null;
                int textIndex     = -1;
                int textureID     = -1;
                for (Primitive primitive: m_primitives)
                {
                    // Only draw labels that are visible or still fading
                    Collidable collidable = primitive.m_collidable;
                    boolean status = collidable.getStatus();
                    // Hidden labels that are still fading are drawn with visible set to 0 and
                    // their fade start time.
                    if (status || collidable.isFading(state.m_time))
                    {
                        GLES20.glUniform1i(state.m_visibleLoc, status ? 1 : 0);
                        GLES20.glUniform1i(state.m_startTimeLoc, collidable.getStartTime());

                        if (primitive.m_style != style || primitive.m_textIndex != textIndex)
                        {
                            // Only a LabelStyle sets colors and widths; with any other style the
                            // earlier uniforms stay in effect.
                            if (primitive.m_style instanceof LabelStyle)
                            {
                                setDrawProperties(((LabelStyle)primitive.m_style).getTextProperties(primitive.m_textIndex), state);
                            }

                            style     = primitive.m_style;
                            textIndex = primitive.m_textIndex;
                        }

                        if (primitive.m_textureID != textureID)
                        {
                            GLES20.glUniform1i(state.m_textureSamplerLoc, 0);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, primitive.m_textureID);
                            textureID = primitive.m_textureID;
                        }

                        // The curve is sent for every primitive because it differs per label; its
                        // count is the number of x,y pairs.
                        GLES20.glUniform2fv(state.m_curveLoc, primitive.m_curve.length / 2, primitive.m_curve, 0);

                        GLES20.glDrawElements(primitive.m_type, primitive.m_count, GLES20.GL_UNSIGNED_SHORT, primitive.m_index * 2);
                    }
                }
                checkError("bottom of draw");
            }
        }
    }

    @Override
    public List getCollidables(ViewVolume viewVolume)
    {
        ArrayList<Collidable> collidables;

        // A tile wholly inside the view returns the internal list itself; otherwise collidables
        // outside the view are set hidden and left out.
        if (m_tile.viewIntersectType == IntersectType.WITHIN)
        {
            collidables = m_collidables;
        }
        else
        {
            collidables = new ArrayList<Collidable>();
            for (Collidable collidable: m_collidables)
            {
                OBBCollidable obbCollidable = (OBBCollidable)collidable;
                if (viewVolume.outside(obbCollidable.getWorldBox()))
                {
                    collidable.setStatus(false);
                }
                else
                {
                    collidables.add(collidable);
                }
            }
        }

        return collidables;
    }

    @Override
    protected String getLogTag()
    {
        return LOG_TAG;
    }

    /**
     * One draw call: an index range into the shared face buffer, its glyph page and texture, its
     * style and text index, its copy of the label curve and the collidable that decides whether it
     * is visible.
     */
    class Primitive
    {
        public boolean   m_indexed;
        public int       m_count;
        public int       m_index;
        public int       m_type;
        public int       m_code_page_id;
        public int       m_drawPriority;
        public RenderStyle m_style;
        public int       m_textureID;
        public float []  m_curve;
        public int       m_textIndex;
        public Collidable m_collidable;
    }
}
