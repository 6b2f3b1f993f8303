/*
 * Turns a vector tile's point labels into one static batch of textured quads for icons and glyphs,
 * and registers collision shapes for them. The constructor runs each label's layout tree through a
 * PrimitiveBuilder visitor, which computes quad corners and texture coordinates and groups the
 * quads by texture page (and, for text, by font options) while counting vertices and indices. The
 * constructor then writes each group into one contiguous index range of the CPU stores.
 * createVertexBuffers uploads those stores to GL buffers once. draw then issues one indexed draw
 * call per group.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;

import com.solviren.android.fonts.FreeType;
import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.labels.FontOptions;
import com.solviren.android.labels.IconAtlas;
import com.solviren.android.labels.PointCollidable;
import com.solviren.android.labels.layout.CollisionDecorator;
import com.solviren.android.labels.layout.CompositeNode;
import com.solviren.android.labels.layout.ILabelLayout;
import com.solviren.android.labels.layout.ILayoutVisitor;
import com.solviren.android.labels.layout.LayoutFactory;
import com.solviren.android.labels.layout.QuadNode;
import com.solviren.android.labels.layout.TextDecorator;
import com.solviren.android.mapquest3d.Geo;
import com.solviren.android.mapquest3d.VectorPointLabelPrimitive;
import com.solviren.android.mapquest3d.VectorTile;
import com.solviren.android.style.MapStyler;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PointTextPrimitives extends CollidablePrimitives {
    private static final String LOG_TAG = "mq.scene.PointTextPrimitives";

    public static final float SPACE_WIDTH = 16;

    /* horizontal shift per unit of glyph height applied to the top edge of slanted text */
    private static final float TEXT_SLANT_ITALIC = 0.184f;

    /**
     * 20 bytes per vertex: two shorts for the anchor position at byte 0, then dx, dy at byte 4 and
     * s, t at byte 12, matching the stride and offsets used in draw.
     */
    private static final int VERTEX_SIZE = 2 * Short.SIZE/Byte.SIZE + // 2 shorts
                            4 * Float.SIZE/Byte.SIZE;  // 4 floats


    private FreeType m_freetype;

    /**
     * Filled by the constructor and dropped to null by createVertexBuffers after upload, so they
     * hold data only between those two steps.
     */
    ByteBuffer m_vertexStore;
    ShortBuffer m_indexStore;
    /**
     * Write cursors: m_vertexOffset counts vertices written, and m_indexOffset counts shorts
     * written to m_indexStore.
     */
    private int m_vertexOffset = 0;
    private int m_indexOffset = 0;

    /**
     * Tile translation used to move label anchors into the coordinates given to collidables,
     * together with m_scale.
     */
    private Vector2 m_translate;


    /**
     * A group of quads drawn with one glDrawElements call; start and count are measured in
     * indices, not bytes, and are set by addVertices.
     */
    class PrimitiveSet {
        public int start = 0;
        public int count = 0;
        public List primitives = new ArrayList < Primitive > ();
    }

    class IconPageSet extends PrimitiveSet {
        public IconPageSet(int pageID) {
            super();
            this.pageID = pageID;
        }
        public int pageID;
    }

    class FontOptionSet extends PrimitiveSet {
        public FontOptionSet(final FontOptions options) {
            super();
            this.options = options;
        }
        public FontOptions options;
    }

    /**
     * Text quads on one glyph page, split by FontOptions in insertion order so each style gets its
     * own uniforms and draw call.
     */
    class TextPageSet {
        public int pageID;

        public TextPageSet(int pageID) {
            this.pageID = pageID;
            propertySets = new LinkedHashMap < FontOptions, FontOptionSet >();
        }
        Map propertySets;
    }

    /**
     * Icon sets keyed by texture ID; text sets keyed by glyph page ID, each holding
     * FontOptionSets.
     */
    private LinkedHashMap m_iconSets;
    private LinkedHashMap m_textSets;


    /**
     * One quad template: corner offsets dx/dy relative to the anchor, texture corners s/t, and the
     * anchor positions it is repeated at.
     */
    class Primitive {
        public float dx1;
        public float dx2;
        public float dy1;
        public float dy2;
        public float s1;
        public float t1;
        public float s2;
        public float t2;
        public Point2[] positions;

        public int pageID;
        /**
         * Collision ID for positions[0]; position i uses startCollisionID + i.
         */
        public int startCollisionID;

    }


    /**
     * Visitor that walks one label's layout tree, tracking the running offset, the active font
     * options and the collidable being assembled. It emits Primitives and counts vertices and
     * indices.
     */
    class PrimitiveBuilder implements ILayoutVisitor {
        public PrimitiveBuilder(Point2[] positions, int collisionID) {
            m_worldPositions = positions;
            m_currCollisionID = collisionID;
            m_uniqueKey = 0;
            m_cDepth = 0;
            m_labelText = "";
            m_currPosition = new Point2(0, 0);
            m_positionStack = new Stack < Point2 > ();
        }


        public void setLabelText(String labelText) {
            m_labelText = labelText;
        }

        public void visit(final QuadNode node) {
            final Point2 rootPos = m_currPosition;
            // The node's position is the accumulated composite offset plus the node's own offset;
            // m_currPosition itself is left unchanged.
            final Point2 nodePos = new Point2(rootPos, node.getOffset());
            Primitive p = new Primitive();
            p.pageID = node.texID;
            p.s1 = node.s1;
            p.t1 = node.t1;
            p.s2 = node.s2;
            p.t2 = node.t2;
            // Corners come from the overflow bounds, so the quad can extend past the node's layout
            // box (for example for a halo).
            p.dx1 = nodePos.x + node.getOverflowMin().x;
            p.dy1 = nodePos.y + node.getOverflowMin().y;
            p.dx2 = nodePos.x + node.getOverflowMax().x;
            p.dy2 = nodePos.y + node.getOverflowMax().y;
            p.positions = m_worldPositions;
            p.startCollisionID = m_currCollisionID;

            // Quads outside any TextDecorator count as icons; inside one they are filed under the
            // page, then the active FontOptions, creating either set on first use.
            if (m_currOptions == null) {
                IconPageSet iconSet = (IconPageSet) m_iconSets.get(p.pageID);

                if (iconSet == null) {
                    iconSet = new IconPageSet(p.pageID);
                    m_iconSets.put(p.pageID, iconSet);
                }
                iconSet.primitives.add(p);
            } else {
                TextPageSet textSet = (TextPageSet) m_textSets.get(p.pageID);
                if (textSet == null) {
                    textSet = new TextPageSet(p.pageID);
                    m_textSets.put(p.pageID, textSet);
                }

                FontOptionSet propSet = (FontOptionSet) textSet.propertySets.get(m_currOptions);
                if (propSet == null) {
                    propSet = new FontOptionSet(m_currOptions);
                    textSet.propertySets.put(m_currOptions, propSet);
                }
                propSet.primitives.add(p);
            }

            // The screen box uses the same corners as the quad and is tagged with the key of the
            // latest CollisionDecorator; no box is added outside a decorator.
            if (node.hasCollisionBox() && m_currCollidable != null) {
                m_currCollidable.addScreenBox(new AABB2(p.dx1, p.dy1, p.dx2, p.dy2), m_uniqueKey);
            }
            // Each world position later gets its own quad: 4 vertices and 2 triangles (6 indices).
            // For example, 3 positions add 12 vertices and 18 indices.
            m_vertexCount += (4 * m_worldPositions.length);
            m_indexCount += (6 * m_worldPositions.length);

        }

        public void visitEnter(final CompositeNode node) {
            // A copy is pushed because offset() changes m_currPosition in place; visitLeave
            // restores it, so siblings do not inherit this node's offset.
            m_positionStack.push(new Point2(m_currPosition));
            m_currPosition.offset(node.getOffset());

            if (node.hasCollisionBox() && m_currCollidable != null) {
                m_currCollidable.addScreenBox(new AABB2(m_currPosition.x + node.getMin().x, m_currPosition.y + node.getMin().y,
                    m_currPosition.x + node.getMax().x, m_currPosition.y + node.getMax().y), m_uniqueKey);

            }

        }

        /**
         * Nested decorators add to the outermost collidable, which keeps the outermost priority
         * (a combined label's). The key is taken from the most recently entered one, and
         * m_cDepth tracks the nesting.
         */
        public void visitEnter(final CollisionDecorator node) {
            if (m_currCollidable == null) {
                m_currCollidable = new PointCollidable(m_currCollisionID, node.getPriority(), node.getRepeatProximity());
                m_priority = node.getPriority();
            }
            m_uniqueKey = node.getUniqueKey();
            m_cDepth += 1;
        }

        public void visitEnter(final TextDecorator node) {
            m_currOptions = node.getFontOptions();
        }

        /**
         * Only when the outermost decorator is left is the shared collidable cloned, once per
         * world position. It is then reset so the next label starts a new one.
         */
        public void visitLeave(final CollisionDecorator node) {
            m_cDepth -= 1;
            if (m_cDepth <= 0) {
                if (m_currCollidable != null && m_currCollidable.hasBoxes()) {
                    for (Point2 p : m_worldPositions) {
                        final PointCollidable collidable = new PointCollidable(m_currCollidable);
                        // Anchors are mapped to p * m_scale + m_translate; for example, p = (10,
                        // 4) with scale 2 and translate (100, 50) gives (120, 58).
                        final Point2 pTrans = new Point2(p.x * m_scale + m_translate.x, p.y * m_scale + m_translate.y);
                        collidable.setWorldPosition(pTrans);
                        // IDs are handed out in position order, for example 5, 6 and 7 for three
                        // positions, matching the startCollisionID + i mapping used for vertices
                        // in addVertices.
                        collidable.setID(m_currCollisionID++);
                        collidable.setLabel(m_labelText);
                        collidable.setPriority(m_priority);
                        addCollidable(collidable);
                    }
                }
                m_currCollidable = null;
                m_uniqueKey = 0;
            }
        }

        /**
         * The guard keeps an unbalanced leave from throwing on an empty stack.
         */
        public void visitLeave(final CompositeNode node) {
            if (!m_positionStack.empty()) {
                m_currPosition = (Point2) m_positionStack.pop();
            }
        }

        /**
         * Quads visited after this are filed as icons again.
         */
        public void visitLeave(final TextDecorator node) {
            m_currOptions = null;
        }

        private Point2 m_currPosition;
        private Stack m_positionStack;

        private FontOptions m_currOptions;

        private PointCollidable m_currCollidable;
        private int m_currCollisionID; // advanced for each collidable added
        private int m_uniqueKey;
        private int m_cDepth;

        private String m_labelText;

        private Point2[] m_worldPositions;
    }


    /**
     * Runs in two phases: layout visits count geometry and group primitives, and then buffers
     * sized from those counts are filled group by group.
     */
    public PointTextPrimitives(final VectorTile tile, final MapStyler styler, final FreeType ft,
        IconAtlas iconAtlas, float lineWidth) {
        super(tile);
        m_freetype = ft;
        m_iconSets = new LinkedHashMap();
        m_textSets = new LinkedHashMap();
        m_translate = new Vector2((float) tile.m_translateX, (float) tile.m_translateY);

        LayoutFactory factory = new LayoutFactory(m_tile, styler, ft, iconAtlas);

        int collisionID = 0;
        // Labels whose layout is null produce no geometry and use no collision IDs.
        for (VectorPointLabelPrimitive pointPrim : (List<VectorPointLabelPrimitive>) tile.getPointLabelPrimitives()) {
            Geo.point_label_properties props = pointPrim.getProperties();
            ILabelLayout layout = factory.getPointLabelLayout(props);
            if (layout != null) {
                PrimitiveBuilder pointVisitor = new PrimitiveBuilder(pointPrim.getVertexList(), collisionID);
                pointVisitor.setLabelText(buildLabelDebugText(props));
                layout.accept(pointVisitor);
                // The next label continues numbering where this one stopped, so collision IDs stay
                // unique across the tile.
                collisionID = pointVisitor.m_currCollisionID;
            }
        }

        // All icon sets are written before all text sets, each into its own contiguous index
        // range.
        createVisibilityBuffers(m_vertexCount);
        m_vertexStore = createByteBuffer(VERTEX_SIZE * m_vertexCount);
        m_indexStore = createShortBuffer(Short.SIZE / Byte.SIZE * m_indexCount);
        Collection icons = m_iconSets.values();
        for (Object obj : icons) {
            IconPageSet set = (IconPageSet) obj;
            addVertices(set, false);
        }
        Collection textSets = m_textSets.values();
        for (Object obj : textSets) {
            TextPageSet set = (TextPageSet) obj;
            Collection optionSets = set.propertySets.values();
            for (Object obj2 : optionSets) {
                FontOptionSet propSet = (FontOptionSet) obj2;
                addVertices(propSet, propSet.options.getSlanted());
            }
        }
    }


    /**
     * Appends one 20-byte vertex and ties vertex index m_vertexOffset to collision ID collisionID.
     */
    private void addVertex(Point2 pos, float dx, float dy,
        float s, float t, int collisionID) {

        // Once the counted capacity is reached, the vertex is not written and the offset does not
        // advance.
        if (m_vertexOffset >= m_vertexCount) {
            String errString = "Exceeding maximum estimated vertex count " + m_vertexCount + " in tile!";
        } else {
            // The anchor is cast to short, which truncates toward zero (12.7 becomes 12);
            // per-corner offsets keep full float precision.
            m_vertexStore.putShort((short) pos.x);
            m_vertexStore.putShort((short) pos.y);

            m_vertexStore.putFloat(dx);
            m_vertexStore.putFloat(dy);
            m_vertexStore.putFloat(s);
            m_vertexStore.putFloat(t);

            mapVertex(collisionID, m_vertexOffset);
            m_vertexOffset += 1;
        }
    }

    /**
     * Writes every quad of the set for every anchor position and records the set's index range.
     * The primitive list is released afterwards, so each set is written exactly once.
     */
    private void addVertices(PrimitiveSet ps, boolean slanted) {
        ps.start = m_indexOffset;
        for (Object obj : ps.primitives) {
            Primitive p = (Primitive) obj;
            for (int cIdx = 0; cIdx < p.positions.length; ++cIdx) {
                final int vertIndex = m_vertexOffset;
                final int collidableIndex = cIdx + p.startCollisionID;
                // For slanted text the dy2 edge is shifted sideways in proportion to the quad
                // height; for example, dy1 = 0 and dy2 = 10 shift it by 0.184 × −10 = −1.84.
                final float xShiftForSlantedText = slanted ? TEXT_SLANT_ITALIC * (p.dy1 - p.dy2) : 0;

                // Corner order is (dx1,dy1), (dx2,dy1), (dx2,dy2), (dx1,dy2), with the texture
                // corners following the same pattern.
                addVertex(p.positions[cIdx], p.dx1, p.dy1, p.s1, p.t1, collidableIndex);
                addVertex(p.positions[cIdx], p.dx2, p.dy1, p.s2, p.t1, collidableIndex);
                addVertex(p.positions[cIdx], p.dx2 + xShiftForSlantedText, p.dy2, p.s2, p.t2, collidableIndex);
                addVertex(p.positions[cIdx], p.dx1 + xShiftForSlantedText, p.dy2, p.s1, p.t2, collidableIndex);

                // Two triangles (0,1,2) and (0,2,3) cover the quad; indices are stored as 16-bit
                // values and drawn as GL_UNSIGNED_SHORT.
                m_indexStore.put((short) vertIndex);
                m_indexStore.put((short) (vertIndex + 1));
                m_indexStore.put((short) (vertIndex + 2));

                m_indexStore.put((short) vertIndex);
                m_indexStore.put((short) (vertIndex + 2));
                m_indexStore.put((short) (vertIndex + 3));

                m_indexOffset += 6;

            }
        }
        // For example, a set of 2 primitives with 3 positions each starting at index 12 gets start
        // 12 and count 36.
        ps.count = m_indexOffset - ps.start;
        ps.primitives = null;
    }

    /**
     * Concatenates the text of every element of every label with no separator, so "Main" and "St"
     * give "MainSt".
     */
    private String buildLabelDebugText(Geo.point_label_properties props) {
        StringBuilder builder = new StringBuilder();
        List < Geo.label_properties > labels = props.getLabelsList();
        Iterator < Geo.label_properties > labelItr = labels.iterator();
        while (labelItr.hasNext()) {
            Geo.label_properties prop = labelItr.next();
            List < Geo.text_element > elements = prop.getTextElementsList();
            Iterator < Geo.text_element > elementItr = elements.iterator();
            while (elementItr.hasNext()) {
                Geo.text_element element = elementItr.next();
                builder.append(element.getText());
            }
        }
        return builder.toString();
    }


    /**
     * With no counted vertices, the stores are dropped and m_vboCreated stays false, so draw does
     * nothing.
     */
    public void createVertexBuffers() {
        if (m_vertexCount <= 0) {
            m_vertexStore = null;
            m_indexStore = null;
            return;
        }

        checkError("top of createVertexBuffers");

        m_vertexBuffer = getVBOID();
        int bufferSize = VERTEX_SIZE * m_vertexCount;
        // The puts left the position at the end; rewinding lets glBufferData read from the first
        // byte.
        m_vertexStore.rewind();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferSize, m_vertexStore, GLES20.GL_STATIC_DRAW);

        if (m_indexCount > 0) {
            m_faceBuffer = getVBOID();
            int indexSize = (Short.SIZE / Byte.SIZE) * m_indexCount;
            m_indexStore.rewind();
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexSize, m_indexStore, GLES20.GL_STATIC_DRAW);
        }

        checkError("bottom of createVertexBuffers");

        // The CPU copies are released after upload, so this method is meant to run once per
        // instance.
        m_vboCreated = true;
        m_vertexStore = null;
        m_indexStore = null;
    }


    /**
     * Sets per-style uniforms: text and halo colours, weights and a per-pixel scale.
     */
    private void setDrawProperties(FontOptions options, SceneState state) {
        Color4 color = options.getTextColor();
        Color4 secondary = options.getHaloColor();
        GLES20.glUniform4f(state.m_colorLoc, color.r, color.g, color.b, color.a);
        GLES20.glUniform4f(state.m_secondaryColorLoc, secondary.r, secondary.g, secondary.b, secondary.a);
        // Weight and halo size are mapped from 0–255 to 0–1; for example, 128 becomes about 0.502.
        GLES20.glUniform1f(state.m_widthLoc, options.getTextWeight() / 255f);
        GLES20.glUniform1f(state.m_secondaryWidthLoc, options.getHaloSize() / 255f);
        final float MAGIC_FACTOR = 0.15625f;
        // For example, text size 16 at pixel density 2 gives 0.15625 / 32 = 0.0048828125.
        final float scale = MAGIC_FACTOR / (options.getTextSize() * state.m_pixelDensity);
        GLES20.glUniform1f(state.m_pixelSizeLoc, scale);

    }

    /**
     * Nothing is drawn until createVertexBuffers has uploaded data; super.draw runs before any
     * attributes are set.
     */
    public void draw(SceneState state) {
        if (!m_vboCreated) {
            return;
        }
        super.draw(state);

        if (m_vertexBuffer > 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);

            // These three attributes read interleaved data from the vertex buffer with a 20-byte
            // stride at offsets 0, 4 and 12, matching VERTEX_SIZE.
            GLES20.glVertexAttribPointer(state.m_vertexAttribute, 2, GLES20.GL_SHORT, false, 20, 0);
            GLES20.glEnableVertexAttribArray(state.m_vertexAttribute);

            GLES20.glVertexAttribPointer(state.m_offsetAttribute, 2, GLES20.GL_FLOAT, false, 20, 4);
            GLES20.glEnableVertexAttribArray(state.m_offsetAttribute);

            GLES20.glVertexAttribPointer(state.m_textureAttribute, 2, GLES20.GL_FLOAT, false, 20, 12);
            GLES20.glEnableVertexAttribArray(state.m_textureAttribute);

            // The array buffer is unbound because the next two attributes are read from
            // client-side buffers, which GL ES uses only when no array buffer is bound.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            GLES20.glVertexAttribPointer(state.m_visibleAttribute, 1, GLES20.GL_UNSIGNED_BYTE, false, 0, m_visibleBuffer);
            GLES20.glEnableVertexAttribArray(state.m_visibleAttribute);

            GLES20.glVertexAttribPointer(state.m_startTimeAttribute, 1, GLES20.GL_FLOAT, false, 0, m_animationBuffer);
            GLES20.glEnableVertexAttribArray(state.m_startTimeAttribute);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);

            // Width uniforms are zeroed for the icon pass; the text pass sets them per style in
            // setDrawProperties.
            GLES20.glUniform1f(state.m_widthLoc, 0f);
            GLES20.glUniform1f(state.m_secondaryWidthLoc, 0f);
            Collection icons = m_iconSets.values();
            for (Object obj : icons) {
                IconPageSet set = (IconPageSet) obj;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // An icon set's pageID is bound directly as the GL texture name.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, set.pageID);
                GLES20.glUniform1i(state.m_textureSamplerLoc, 0);
                // start is in indices, so the byte offset is start × 2; for example, start 12
                // gives offset 24.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, set.count, GLES20.GL_UNSIGNED_SHORT, set.start * (Short.SIZE / Byte.SIZE));
            }

            Collection textSets = m_textSets.values();
            for (Object obj : textSets) {

                TextPageSet set = (TextPageSet) obj;
                // Text page IDs are resolved to GL textures through FreeType; a negative result
                // skips every style on that page.
                int textureId = m_freetype.loadGLTextureForPage(set.pageID);
                if (textureId < 0) continue;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(state.m_textureSamplerLoc, 0);
                Collection optionSets = set.propertySets.values();
                for (Object obj2 : optionSets) {
                    FontOptionSet propSet = (FontOptionSet) obj2;
                    this.setDrawProperties(propSet.options, state);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, propSet.count, GLES20.GL_UNSIGNED_SHORT, propSet.start * (Short.SIZE / Byte.SIZE));
                }
            }
            checkError("bottom of draw");
        }

    }

    protected String getLogTag() {
        return LOG_TAG;
    }

}
