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
import com.solviren.android.labels.OBBCollidable;
import com.solviren.android.mapquest3d.Geo;
import com.solviren.android.mapquest3d.VectorLinearLabelPrimitive;
import com.solviren.android.mapquest3d.VectorTile;
import com.solviren.android.style.LabelStyle;
import com.solviren.android.style.LinearLabelFeatureProperties;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.RenderStyle;
import com.solviren.android.style.TextProperties;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Builds one vertex and index stream for the two-point linear labels of a tile, grouped into draw
 * buckets by code page, style and text index, with one collidable per displayed label placement.
 */
public class LineTextPrimitives extends CollidablePrimitives {

    // region Constants and fields

    private ByteBuffer m_byteBuffer;

    private static final String LOG_TAG = "mq.scene.LineTextPrimitives";

    private FreeType m_freetype;

    private MapStyler m_mapStyler;

    private ByteBufferPool m_byteBufferPool;

    private IndexBufferPool m_indexBufferPool;

    private ShortBuffer m_shortBuffer;

    private float m_zoomLevelScale;

    ArrayList m_tempPrimitives = new ArrayList();

    ArrayList m_drawPrimitives;

    private float m_pixelDensity;

    private ShortBuffer m_indexBuffer;

    private static final float TEXT_SLANT_ITALIC = 0.184f;

    /**
     * Bytes per vertex: six shorts (start point, end point, offset) make 12 bytes, and three
     * floats (texture u and v, line position) make another 12.
     */
    private static final int VertexSize = 24;

    private static final float DEFAULT_TEXT_SCALE = 1.0f / 64.0f;

    private static final float COLOR_SCALE = 1.0f / 255.0f;

    /**
     * Offsets are stored as shorts in tenths, so 1.25 becomes 12, and magnitudes must stay under
     * 3276.7 to fit.
     */
    private static final float OFFSET_SCALE = 10.0f;

    // set of 2 points to use when defining offset for line drawing
    Point2 m_offsetPts[];

    // Working vectors to avoid creating new ones on the fly
    Vector2 m_offset;

    Vector2 m_baseline;

    Vector2 m_normal;

    Vector2 m_ortho;

    // endregion


    // region Public methods

    public LineTextPrimitives(VectorTile tile, MapStyler mapStyler, FreeType freetype, float density, ByteBufferPool byteBufferPool,
            IndexBufferPool indexBufferPool) {
        super(tile);

        m_freetype = freetype;
        m_pixelDensity = density;

        m_mapStyler = mapStyler;

        // Workout scaling from the tile scale to the zoom level scale.
        m_zoomLevelScale = CameraNode.getMetersPerDIP(tile.m_tile.zoomLevel) / m_scale;

        m_offsetPts = new Point2[2];
        m_offsetPts[0] = new Point2();
        m_offsetPts[1] = new Point2();
        m_ortho = new Vector2();

        m_offset = new Vector2();
        m_baseline = new Vector2();
        m_normal = new Vector2();

        // determine an upper bound for the capacity of the buffers.
        int labelCount = 0;

        for (VectorLinearLabelPrimitive llp : (List<VectorLinearLabelPrimitive>) tile.getLinearLabelPrimitives()) {
            if (llp.getVertexList().length == 2) {
                for (Geo.text_element elt : (List<Geo.text_element>) llp.getProperties().getLabelsList()) {
                    // Counts characters to size the buffers: four vertices per character, so 10
                    // characters need 40 × 24 = 960 bytes.
                    // Case transforms can lengthen the text, so reserve for the longest form.
                    String text = elt.getText();
                    labelCount += Math.max(text.length(), Math.max(text.toUpperCase(Locale.US).length(), text.toLowerCase(Locale.US).length()));
                }
            }
        }
        if (labelCount != 0) {
            m_byteBufferPool = byteBufferPool;
            m_byteBuffer = m_byteBufferPool.pollOrCreate(labelCount * 4 * VertexSize);

            m_indexBufferPool = indexBufferPool;
            m_indexBuffer = m_indexBufferPool.pollOrCreate();
            m_indexCount = 0;

            // create buffers for label visibility, four vertices per character.
            createVisibilityBuffers(labelCount * 4);

            // note, to be in keeping with text labels, we'll create a collidable for each label, not label * glyph

            int goodCount = 0;
            int skippedCount = 0;

            int idx = 0;
            for (VectorLinearLabelPrimitive llp : (List<VectorLinearLabelPrimitive>) tile.getLinearLabelPrimitives()) {
                int npts = llp.getVertexList().length;
                // Only lines with exactly two points are placed; the shader interpolates between
                // exactly two end points.
                if (npts != 2) continue;

                Geo.linear_label_properties props = llp.getProperties();
                LabelStyle lpStyle = m_mapStyler.getLinearLabelStyle(new LinearLabelFeatureProperties(props, m_tile.zoomLevel));
                OBB2 obb = llp.getBoundingBox();

                if (lpStyle != null && obb != null) {
                    if (lpStyle.getDisplay()) {
                        for (int i = 0; i < props.getLabelsList().size(); i++) {
                            // skip labels that are not styled, their text properties are null
                            if (lpStyle.getTextProperties(i) != null) {
                                // The idx passed last is the placement index shared by this
                                // label's vertices and its collidable, not the text index i.
                                boolean fits = addTextAlongLine(llp.getVertexList(), props.getDrawOrder(), props.getLabels(i).getText(), i, lpStyle,
                                        idx);
                                if (fits) {
                                    goodCount++;
                                } else {
                                    skippedCount++;
                                }
                            } else {
                                String logMsg = "Ignoring label[" + i + "]: " + props.getLabels(i) + ", because it is not styled";
                            }
                        }

                        // generate a placement label id and a label string
                        int id = 0;
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < props.getLabelsCount(); i++) {
                            String text = props.getLabels(i).getText();
                            // The same algorithm as String.hashCode over the label texts, so the
                            // same texts in the same order give the same id.
                            id = 31 * id + text.hashCode();      // accumulate text hashes
                            if (i > 0) {
                                builder.append(" / ");
                            }
                            builder.append(text);
                        }

                        // The collidable is added whether or not any text fitted, and repeat
                        // proximity is converted from DIPs to pixels.
                        OBBCollidable collidable = new OBBCollidable(idx, lpStyle.getDrawPriority(), lpStyle.getRepeatProximity() * m_pixelDensity, id, obb);
                        collidable.setLabel(props.getLabels(0).getText());
                        addCollidable(collidable);

                        // Counts only displayed primitives, so placement indices stay dense and
                        // match the collidable order.
                        ++idx;
                    }
                }
            }
            if (skippedCount > 0) {
                String logMsg = "Process Labels: " + "tile " + tile.m_tile.toString() + " scale = " + tile.m_scale + " Linear Labels: Fit "
                        + goodCount + " labels. Could not fit " + skippedCount + " labels";
            }

            // combine individual primitives.
            // The will be combined into fewer draw lists.
            combinePrimitives();
        }
    }

    @Override
    public void createVertexBuffers() {
        if (m_vertexCount <= 0) {
            releaseTempBuffers();
        } else {
            // vertex buffer
            ((Buffer) m_byteBuffer).position(0);
            m_vertexBuffer = getVBOID();
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, m_vertexCount * VertexSize, m_byteBuffer, GLES20.GL_STATIC_DRAW);

            // index buffer
            ((Buffer) m_shortBuffer).position(0);
            m_faceBuffer = getVBOID();
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
            // Two bytes per unsigned short index.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_indexCount * 2, m_shortBuffer, GLES20.GL_STATIC_DRAW);

            // load textures
            for (Primitive p : (ArrayList<Primitive>) m_drawPrimitives) {
                // Each draw bucket covers a single code page, so it needs exactly one texture.
                p.m_textureID = m_freetype.loadGLTextureForPage(p.m_codePageID);
            }

            checkError("bottom of createVertexBuffers");

            m_vboCreated = true;

            // The CPU copies go back to their pools after upload; both fields are null afterwards.
            releaseTempBuffers();
        }
    }

    @Override
    public void draw(SceneState state) {
        if (!m_vboCreated) {
            return;
        }

        super.draw(state);

        if (m_vertexBuffer <= 0 || m_faceBuffer <= 0) {
            return;
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);

        // Attribute byte offsets match the addVertex write order: 0 start point, 4 end point, 8
        // offset, 12 texture, 20 line position.
        GLES20.glVertexAttribPointer(state.m_vertexAttribute, 2, GLES20.GL_SHORT, false, VertexSize, 0);
        GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);

        GLES20.glVertexAttribPointer(state.m_endPosLoc, 2, GLES20.GL_SHORT, false, VertexSize, 4);
        GLES20.glEnableVertexAttribArray(state.m_endPosLoc);

        GLES20.glVertexAttribPointer(state.m_offsetAttribute, 2, GLES20.GL_SHORT, false, VertexSize, 8);
        GLES20.glEnableVertexAttribArray(state.m_offsetAttribute);

        GLES20.glVertexAttribPointer(state.m_textureAttribute, 2, GLES20.GL_FLOAT, false, VertexSize, 12);
        GLES20.glEnableVertexAttribArray(state.m_textureAttribute);

        GLES20.glVertexAttribPointer(state.m_interpolationAttribute, 1, GLES20.GL_FLOAT, false, VertexSize, 20);
        GLES20.glEnableVertexAttribArray(state.m_interpolationAttribute);
        // Unbinds the array buffer because the next two attributes read from client-side buffers;
        // with a buffer bound, their pointer would be taken as an offset.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // set up the placement visibility bits
        GLES20.glVertexAttribPointer(state.m_visibleAttribute, 1, GLES20.GL_UNSIGNED_BYTE, false, 0, m_visibleBuffer);
        GLES20.glEnableVertexAttribArray(state.m_visibleAttribute);

        // set up the placement start times
        GLES20.glVertexAttribPointer(state.m_startTimeAttribute, 1, GLES20.GL_FLOAT, false, 0, m_animationBuffer);
        GLES20.glEnableVertexAttribArray(state.m_startTimeAttribute);

        // scale the text size together with map zoom so that map scaling looks more natural
        float tileZ = m_tile.zoomLevel;
        float cameraZ = state.m_cameraNode.getZoomLevel();
        float textScale = 0.75f;
        if (cameraZ > tileZ) {
            // Each zoom level of difference changes the scale by 0.33: one level in gives 0.42,
            // one level out gives 1.08.
            textScale = 0.75f - ((cameraZ - tileZ) * 0.33f);
        } else if (cameraZ < tileZ) {
            textScale = 0.75f + ((tileZ - cameraZ) * 0.33f);
        }
        textScale *= state.m_userTextScaleFactor;

        // provide the text scale for the shader
        GLES20.glUniform1f(state.m_scaleLoc, textScale);

        // upright direction for 3D text label
        Vector3 cameraUpDirection = state.m_cameraNode.getViewUp();
        GLES20.glUniform3f(state.m_cameraUpLoc, cameraUpDirection.x, cameraUpDirection.y, cameraUpDirection.z);

        RenderStyle prevStyle = null;
        int prevIndex = -1;
        int prevTextureID = -1;

        // Render the buckets.

        // For each bucket bind the texture, set the uniforms, then draw the elements.
        for (Primitive p : (ArrayList<Primitive>) m_drawPrimitives) {
            // set uniforms if style or text index changes
            if (p.m_style != prevStyle || p.m_textIndex != prevIndex) {
                RenderStyle rs = p.m_style;
                if (rs instanceof LabelStyle) {
                    LabelStyle labelStyle = (LabelStyle) rs;
                    TextProperties textProps = labelStyle.getTextProperties(p.m_textIndex);
                    setDrawProperties(textProps, state);
                }
                prevStyle = p.m_style;
                prevIndex = p.m_textIndex;
            }

            // bind the texture if it changes
            if (p.m_textureID != prevTextureID) {
                GLES20.glUniform1i(state.m_textureSamplerLoc, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, p.m_textureID);
                prevTextureID = p.m_textureID;
            }

            // The index offset is in bytes, two per short.
            GLES20.glDrawElements(p.m_type, p.m_count, GLES20.GL_UNSIGNED_SHORT, p.m_index * 2);
        }

        checkError("bottom of draw");
    }

    @Override
    public List getCollidables(ViewVolume frustum) {
        // If tile is within frustum, just return all the vector labels.
        // Don't test all the labels again - if tile intersects frustum we know the labels do too.
        if (m_tile.viewIntersectType == IntersectType.WITHIN) {
            // Returns the internal list itself rather than a copy.
            return m_collidables;
        } else {
            List<Collidable> culledList = new ArrayList<Collidable>();

            // only report the labels that intersect the frustum
            for (Collidable collidable : (List<Collidable>) m_collidables) {
                OBBCollidable obb = (OBBCollidable) collidable;
                boolean isOutside = frustum.outside(obb.getWorldBox());
                if (isOutside) {
                    // Labels outside the frustum are marked off and left out of the result.
                    collidable.setStatus(false);
                } else {
                    culledList.add(collidable);
                }
            }
            return culledList;
        }
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    // endregion


    // region Private methods

    private void addCharsAlong(Point2[] line, float lineLen, LineInterpolator interpolator, float lineStart, float scaledMeterFontSize,
            StringMetrics stringMetrics, int codePageID, int idx, boolean isItalic) {

        List<CharMetrics> charMetrics = stringMetrics.getCharacters();

        // The baseline runs from the first glyph's start to the last glyph's end, so curved
        // interpolation gives the whole label one direction.
        float x0 = lineStart + charMetrics.get(0).x * scaledMeterFontSize;
        Point2 start = interpolator.positionAt(x0);
        x0 = lineStart + charMetrics.get(charMetrics.size() - 1).x * scaledMeterFontSize;
        Point2 end = interpolator.positionAt(x0 + charMetrics.get(charMetrics.size() - 1).width * scaledMeterFontSize);

        m_baseline.set(start, end, true);
        // Glyph metrics are multiplied by these vectors, which is where the font size is applied.
        m_baseline.scale(Math.abs(scaledMeterFontSize));

        // The baseline rotated 90 degrees counterclockwise gives the up direction for ascent and
        // descent.
        m_normal.set(-m_baseline.y, m_baseline.x);

        // normalizes glyph positions along the line
        float oo_lineLen = 1.0f / lineLen;

        Point2 pt0 = line[0];
        Point2 pt1 = line[1];

        Vector2 offset = new Vector2();

        for (CharMetrics cm : (List<CharMetrics>) stringMetrics.getCharacters()) {
            // skip zero width characters and characters of other code pages
            if (cm.width == 0 || cm.pageID != codePageID) {
                // Zero-width characters get no quad but still advance later glyphs through their
                // x; glyphs of other pages are emitted in that page's own pass.
                continue;
            }

            float paddedWidth = cm.width + 2 * cm.extra_space;

            // character's position along the line, relative to the line's centre
            float glyphPos0 = oo_lineLen * (lineStart + (cm.x + cm.horizontal_bearing_x) * scaledMeterFontSize) - 0.5f;
            float italic = 0;
            if (isItalic)
                italic = TEXT_SLANT_ITALIC * (cm.ascent + cm.descent);

            // Captured before the four addVertex calls because each one advances m_vertexCount.
            int idxEnd = m_vertexCount;

            offset.set(italic * m_baseline.x, italic * m_baseline.y);
            offset.add(m_normal, cm.ascent + cm.extra_space);
            // Corners go top-left, top-right, bottom-right, bottom-left, and the indices below
            // rely on that order.
            addVertex(pt0, pt1, glyphPos0, offset, cm.x1, cm.y1, idx);

            offset.set((italic + paddedWidth) * m_baseline.x, (italic + paddedWidth) * m_baseline.y);
            offset.add(m_normal, cm.ascent + cm.extra_space);
            addVertex(pt0, pt1, glyphPos0, offset, cm.x2, cm.y1, idx);

            offset.set(paddedWidth * m_baseline.x, paddedWidth * m_baseline.y);
            offset.add(m_normal, -1.0f * (cm.descent + cm.extra_space));
            addVertex(pt0, pt1, glyphPos0, offset, cm.x2, cm.y2, idx);

            offset.set(0, 0);
            offset.add(m_normal, -1.0f * (cm.descent + cm.extra_space));
            addVertex(pt0, pt1, glyphPos0, offset, cm.x1, cm.y2, idx);

            // Two triangles, (0,1,2) and (0,2,3), cover the quad; indices are cast to short and
            // read as unsigned, so a tile must stay under 65536 vertices.
            addIndex(idxEnd);
            addIndex(idxEnd + 1);
            addIndex(idxEnd + 2);

            addIndex(idxEnd);
            addIndex(idxEnd + 2);
            addIndex(idxEnd + 3);
        }
    }

    private void addIndex(int index) {
        m_indexBuffer.put((short) index);
        m_indexCount++;
    }

    private boolean addTextAlongLine(Point2[] line, int drawOrder, String text, int idx, LabelStyle lpStyle, int placementIndex) {
        boolean fits = false;

        if (text.length() > 0) {
            fits = addTextStyleAlongLine(line, drawOrder, text, idx, lpStyle, placementIndex);
        }

        return fits;
    }

    private boolean addTextStyleAlongLine(Point2[] line, int drawOrder, String text, int idx, LabelStyle lpStyle, int placementIndex) {
        // Here idx is the text index within the style, not the placement index.
        TextProperties textProps = lpStyle.getTextProperties(idx);

        // the transformation is applied before getStringMetrics() is called.
        switch (textProps.getTransform()) {
            case UPPERCASE:
                // Locale.US keeps case mapping independent of the device locale, and the transform
                // comes before measuring so width matches the drawn glyphs.
                text = text.toUpperCase(Locale.US);
                break;
            case LOWERCASE:
                text = text.toLowerCase(Locale.US);
                break;
            default:
                break;
        }

        // For example, text size 12 with a zoom level scale of 2 gives 12 / 64 × 2 = 0.375 per
        // metric unit.
        final float meterFontSize = DEFAULT_TEXT_SCALE * m_zoomLevelScale * textProps.getTextSize();

        boolean isItalic = textProps.getTextStyle().equals(TextProperties.TextStyle.ITALIC);

        StringMetrics metrics = m_freetype.getStringMetrics(text, textProps.getTextWeight());

        Point2[] drawLine = line;

        // if the line has an offset, apply it to the line
        // NOTE text offset values are in DIPs. They must be converted to meters for use here
        if (textProps.getOffsetX() != 0.0f || textProps.getOffsetY() != 0.0f) {
            // get normal
            m_ortho.set(line[1].y - line[0].y, line[0].x - line[1].x);
            m_ortho.normalize();

            // project offset onto normal
            float offsetX = m_zoomLevelScale * textProps.getOffsetX();
            float offsetY = m_zoomLevelScale * textProps.getOffsetY();
            // Rotates the offset into the line's frame: for a line along +x, an offset of (3, 4)
            // moves both points by (−3, −4).
            float projOffsetX = offsetY * m_ortho.x + offsetX * m_ortho.y;
            float projOffsetY = -offsetX * m_ortho.x + offsetY * m_ortho.y;

            // add projection to offset the original points
            m_offsetPts[0].set(line[0].x + projOffsetX, line[0].y + projOffsetY);
            m_offsetPts[1].set(line[1].x + projOffsetX, line[1].y + projOffsetY);
            // m_offsetPts is reused between calls, so drawLine holds its values only until the
            // next offset label.
            drawLine = m_offsetPts;
        }

        LineInterpolator line_interpolate = new LineInterpolator(drawLine);
        float line_len = line_interpolate.totalLength();
        float text_len = metrics.textLength() * meterFontSize;

        // Text may be up to about 2% longer than the line; lineStart then goes slightly negative
        // so the text stays centred.
        if (line_len * 1.02f > text_len && text_len > 0) {
            SortedSet<Integer> uniqueIDS = new TreeSet<Integer>();
            for (CharMetrics m : (List<CharMetrics>) metrics.getCharacters()) {
                uniqueIDS.add(m.pageID);
            }

            // will need a primitive for each unique ID because the code page ID is associated with a texture.
            for (int codePageID : uniqueIDS) {
                Primitive p = new Primitive();
                p.m_style = lpStyle;
                p.m_textIndex = idx;
                p.m_indexed = true;
                p.m_type = GLES20.GL_TRIANGLES;
                p.m_drawPriority = drawOrder;
                p.m_codePageID = codePageID;

                // now add the glyph triangles - two per character.
                int indexCount = m_indexCount;

                // The primitive's index range is everything addCharsAlong appended during this
                // call.
                addCharsAlong(drawLine, line_len, line_interpolate, (line_len - text_len) * 0.5f, meterFontSize, metrics, codePageID, placementIndex,
                        isItalic);
                p.m_index = indexCount;
                p.m_count = m_indexCount - indexCount;

                m_tempPrimitives.add(p);
            }
            return true;
        } else {
            String logMsg = text + " Does NOT FIT: line length = " + line_len + " text_length = " + text_len + " npts = " + drawLine.length;
        }
        return false;
    }

    private void addVertex(Point2 pt0, Point2 pt1, float glyphPos0, Vector2 offset, float tx, float ty, int idx) {
        m_byteBuffer.putShort((short) pt0.x);
        m_byteBuffer.putShort((short) pt0.y);
        m_byteBuffer.putShort((short) pt1.x);
        m_byteBuffer.putShort((short) pt1.y);
        m_byteBuffer.putShort((short) (offset.x * OFFSET_SCALE));
        m_byteBuffer.putShort((short) (offset.y * OFFSET_SCALE));
        m_byteBuffer.putFloat(tx);
        m_byteBuffer.putFloat(ty);
        m_byteBuffer.putFloat(glyphPos0);
        // Called before the count advances, so it receives this vertex's own index.
        mapVertex(idx, m_vertexCount);
        m_vertexCount++;
    }

    // compare the draw priority to sort the draw order, and the texture ID to reduce GL calls.

    class PrimitiveComparator implements Comparator {
        public int compare(Primitive p1, Primitive p2) {
            // Order: style draw priority, then code page, then text index, then primitive draw
            // priority.
            if (p1.m_style.getDrawPriority() == p2.m_style.getDrawPriority())
                return p1.m_codePageID == p2.m_codePageID ? p1.m_textIndex == p2.m_textIndex ? p1.m_drawPriority - p2.m_drawPriority : p1.m_textIndex
                        - p2.m_textIndex : p1.m_codePageID - p2.m_codePageID;
            else
                return p1.m_style.getDrawPriority() - p2.m_style.getDrawPriority();
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compare((Primitive) o1, (Primitive) o2);
        }
    }

    // combine individual primitives prepared for each style, so there is a minimal number of draw calls.

    private void combinePrimitives() {
        // for performance, should sort the draw buckets here by texture ID,
        // but its not necessary if primitives are already created in this order.

        m_drawPrimitives = new ArrayList();
        // Index ranges are copied into a fresh buffer so that each bucket forms one contiguous
        // run; m_indexCount now counts indices in that new buffer.
        m_shortBuffer = m_indexBufferPool.pollOrCreate();
        m_indexCount = 0;

        Primitive drawPrimitive = null;
        int codePageId = -1;
        int textIndex = -1;
        RenderStyle style = null;

        // Combine index ranges for primitives with the same texture IDs and draw properties.
        for (Primitive p : (ArrayList<Primitive>) m_tempPrimitives) {
            // only create a new draw call if the texture changes OR the draw style changes OR the index into the draw style changes.
            // (they all have to be the same)
            if (p.m_codePageID != codePageId || p.m_style != style || p.m_textIndex != textIndex) {
                if (drawPrimitive != null) {
                    // close off the existing bucket.
                    m_drawPrimitives.add(drawPrimitive);
                }

                // push the new primitive to the draw bucket array and
                // initialise the draw bucket with the working bucket data
                drawPrimitive = new Primitive();
                drawPrimitive.m_indexed = p.m_indexed;
                drawPrimitive.m_type = p.m_type;
                drawPrimitive.m_drawPriority = p.m_drawPriority;
                drawPrimitive.m_style = p.m_style;
                drawPrimitive.m_index = m_indexCount;
                drawPrimitive.m_count = 0;
                drawPrimitive.m_codePageID = p.m_codePageID;
                drawPrimitive.m_textureID = p.m_textureID;
                drawPrimitive.m_textIndex = p.m_textIndex;

                // update the state for the next draw primitive
                codePageId = p.m_codePageID;
                textIndex = p.m_textIndex;
                style = p.m_style;
            }

            // Add the primitive to the buffer. It will be drawn in the same draw call as the others in the bucket.
            int istart = p.m_index;
            int iend = istart + p.m_count;

            for (int i = p.m_index; i < iend; i++) {
                // Absolute get leaves the source buffer's position alone.
                m_shortBuffer.put(m_indexBuffer.get(i));
                m_indexCount++;
            }

            // Modify the current bucket to include the new primitive.
            int currentCount = drawPrimitive.m_count;
            drawPrimitive.m_count = currentCount + p.m_count;
        }

        if (drawPrimitive != null) {
            // close off the existing bucket.
            m_drawPrimitives.add(drawPrimitive);
        }
        // After this no more text can be added: the source index buffer is back in the pool and
        // the temporary list is gone.
        m_indexBufferPool.offer(m_indexBuffer);
        m_indexBuffer = null;
        m_tempPrimitives = null;
    }

    private void releaseTempBuffers() {
        // A tile whose labels have no text took nothing from the pools.
        if (m_byteBuffer == null)
            return;
        m_byteBufferPool.offer(m_byteBuffer);
        m_indexBufferPool.offer(m_shortBuffer);
        m_byteBuffer = null;
        m_shortBuffer = null;
    }

    // setup the render state after binding the texture
    private void setDrawProperties(TextProperties textProps, SceneState state) {
        GLES20.glUniform4f(state.m_colorLoc, textProps.getTextColor().r, textProps.getTextColor().g, textProps.getTextColor().b,
                textProps.getTextColor().a);
        GLES20.glUniform4f(state.m_secondaryColorLoc, textProps.getHaloColor().r, textProps.getHaloColor().g, textProps.getHaloColor().b,
                textProps.getHaloColor().a);
        // Weight and halo size are divided by 255, so a weight of 128 becomes about 0.502.
        GLES20.glUniform1f(state.m_widthLoc, textProps.getTextWeight() * COLOR_SCALE);
        GLES20.glUniform1f(state.m_secondaryWidthLoc, textProps.getHaloSize() * COLOR_SCALE);
    }

    // endregion

    class Primitive {

        public int m_drawPriority;

        public int m_codePageID;

        public int m_count;

        public int m_index;

        public boolean m_indexed;

        public RenderStyle m_style;

        public int m_textIndex;

        public int m_textureID;

        public int m_type;
    }
}
