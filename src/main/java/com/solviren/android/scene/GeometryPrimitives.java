/*
 * Turns one vector tile into GPU-ready geometry and draws it. The constructor takes a vertex store
 * and an index buffer from the given pools. It then appends a textured square for each decodable
 * tile image, and indexed triangles for each group of area primitives that share a style. Each
 * group of lines that share a style list becomes either GL_LINES indices or offset triangle
 * strips. Every Primitive records its type, range and style, and the list is sorted by draw
 * priority. createVertexBuffers must then upload the data to VBOs and return the pooled buffers
 * before draw has any effect. draw walks the primitives and caches blend, stencil and line-mode
 * state in fields so that GL calls repeat only when the style changes.
 */
package com.solviren.android.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.solviren.android.geometry.Point2;
import com.solviren.android.mapquest3d.Geo;
import com.solviren.android.mapquest3d.VectorAreaPrimitive;
import com.solviren.android.mapquest3d.VectorImagePrimitive;
import com.solviren.android.mapquest3d.VectorLinePrimitive;
import com.solviren.android.mapquest3d.VectorTile;
import com.solviren.android.style.AreaFeatureProperties;
import com.solviren.android.style.AreaStyle;
import com.solviren.android.style.ImageStyle;
import com.solviren.android.style.LineStyle;
import com.solviren.android.style.LinearFeatureProperties;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.RenderStyle;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeometryPrimitives extends PrimitivesNode {

    private static final String LOG_TAG = "mq.scene.GeometryPrimitives";

    /**
     * Default miter threshold handed to OffsetLineCreator; addOffsetLines replaces it with 0.707
     * for groups that include a oneway-overlay style.
     */
    private static final float MITER_THRESHOLD = -0.25f;

    /**
     * Filled and sorted by the constructor, then walked in order by draw; holds Primitive objects
     * only.
     */
    ArrayList m_primitives = new ArrayList();

    MapStyler m_mapStyler;

    private TempVertexBufferPool m_vertexBufferPool;
    private IndexBufferPool m_indexBufferPool;
    /**
     * Shared by every add method: areas, lines and image squares all append to this one store, so
     * each primitive's range is an offset into it.
     */
    private TempVertexBuffer m_vertexStore;
    private ShortBuffer m_shortBuffer;
    private float m_textureScale;

    // storage for loading geometry
    private Point2[] m_pts;
    private OffsetLineCreator m_offsetLineCreator;
    /**
     * addIndex casts to short, so indices are kept below 32768 to stay within the positive range
     * of a Java short.
     */
    private static final int MaxIndex = 32768;
    /**
     * Integer ids of textures uploaded lazily by the ImageStyle draw path; destroy deletes each of
     * them.
     */
    ArrayList m_textureIDs;
    /**
     * Depends only on the tile's zoom level and is fixed at construction; the line draw path
     * divides it by the scene's line width scaling.
     */
    private final float m_zoomChevronFactor;

    private int m_maxVertexCount;
	private boolean m_blendingEnabled;
	private boolean m_stencilEnabled;
	private boolean m_drawAsTriangles;


public GeometryPrimitives(VectorTile tile, MapStyler mapStyler, TempVertexBufferPool vertexBufferPool, IndexBufferPool indexBufferPool, SceneState sceneState)
{
    super(tile);

    // Texture coordinates are positions times m_textureScale, so a distance equal to the tile
    // extent's width maps to m_scale texture units.
    float textureDim = m_tile.extent.getMaxPt().x - m_tile.extent.getMinPt().x;
    m_textureScale = m_scale / textureDim;

    m_vertexBufferPool = vertexBufferPool;
	if(null == m_vertexStore) {
        // The store stays owned by this node until releaseTempBuffers offers it back to the pool.
        m_vertexStore = m_vertexBufferPool.pollOrCreate();
    } else {
		m_vertexStore.reset();
	}

    m_indexBufferPool = indexBufferPool;
    m_shortBuffer = m_indexBufferPool.pollOrCreate();

	// the tile supplies the maximum vertex count; geometry beyond the index limit is truncated
	m_maxVertexCount = tile.m_maxVertexCount;
	// Scratch points reused by every getVertexList call, sized by the tile's reported maximum
	// vertex count.
	m_pts = new Point2[m_maxVertexCount];
	for (int i = 0; i < m_maxVertexCount; i++) {
		m_pts[i] = new Point2();
	}
	m_offsetLineCreator = new OffsetLineCreator(m_vertexStore, MITER_THRESHOLD);
	m_mapStyler = mapStyler;

    // For example, zoom 17 gives 23.39 and zoom 18 gives 11.695; each zoom step halves the factor.
    m_zoomChevronFactor = (float) (23.39 / Math.pow(2.0, m_tile.zoomLevel - 17));

	m_textureIDs = new ArrayList();
	for (VectorImagePrimitive image : (List<VectorImagePrimitive>) tile.getImagePrimitives()) {
		byte[] img = image.get();
		// Images whose bytes do not decode give a null bitmap and are skipped. Decoded bitmaps are
		// held in the style until their first draw uploads them as a texture.
		Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
		if (bitmap != null) {
			ImageStyle imageStyle = new ImageStyle();
			imageStyle.setDrawPriority(0);
			TextureLoader.LoadedTexture t = new TextureLoader.LoadedTexture();
			imageStyle.setTexture(t);
			imageStyle.setBitmap(bitmap);
			// Only bitmaps with an alpha channel ask for blending in the image draw path.
			imageStyle.setBlending(bitmap.hasAlpha());
			addTexturedSquare(imageStyle);
		}
	}

	// texture the polygons
	HashMap<AreaStyle, ArrayList> areaMap = new HashMap<AreaStyle, ArrayList>();
    // Polygons are grouped by the style the styler returns, so each group becomes one indexed
    // range; a null style or one with display off drops the polygon.
    for (VectorAreaPrimitive p : (List<VectorAreaPrimitive>) tile.getAreaPrimitives()) {
		AreaFeatureProperties properties = new AreaFeatureProperties(p.getProperties(), m_tile.zoomLevel);
		AreaStyle areaStyle = m_mapStyler.getAreaStyle(properties);
		if (areaStyle != null && areaStyle.getDisplay()) {
			ArrayList list = areaMap.get(areaStyle);
			if (list == null) {
				list = new ArrayList();
				areaMap.put(areaStyle, list);
			}
			list.add(p);
		}
	}

	// The area pass and the GL_LINES pass both append to the index buffer starting from zero; each
	// primitive's m_index is the count at the moment it begins.
	m_indexCount = 0;
	if (areaMap.size() > 0) {
		for (Object entry1 : areaMap.entrySet()) {
			Map.Entry entry = (Map.Entry) entry1;
			ArrayList polys = (ArrayList) entry.getValue();
			addIndexedTriangles(polys, (AreaStyle) entry.getKey());
		}
	}

	// build line primitives
	float pix = sceneState.m_userLineWidthScaleFactor * sceneState.m_pixelDensity;
	HashMap<List<LineStyle>, ArrayList> lineMap = new HashMap<List<LineStyle>, ArrayList>();

	List<VectorLinePrimitive> lines = (List<VectorLinePrimitive>) tile.getLinearPrimitives();
	for (VectorLinePrimitive p : lines) {
		Geo.linear_properties properties = p.getProperties();
		LinearFeatureProperties linearProperties = new LinearFeatureProperties(properties, m_tile.zoomLevel);

		List<LineStyle> styles = m_mapStyler.getLineStyles(linearProperties);
		if (styles != null && !styles.isEmpty()) {
			for (int i = 0; i < styles.size(); i++) {
				LineStyle style = styles.get(i);
				float width = style.getWidthAtZoom(m_tile.zoomLevel);
				// A line goes to triangles once its on-screen width exceeds one pixel. For
				// example, width 0.6 with pix 2.0 gives 1.2, so triangles; width 0.4 gives 0.8, so
				// GL_LINES. The flag is written onto the style objects themselves.
				style.asTriangles = width * pix > 1.f;
			}
			ArrayList list = lineMap.get(styles);
			if (list == null) {
				list = new ArrayList();
				lineMap.put(styles, list);
			}
			list.add(p);
		}
	}

	// Only the first style of a group decides its mode. All GL_LINES groups are emitted before any
	// strip groups, and since Collections.sort is stable, that order holds among equal priorities.
	for (Object entry1 : lineMap.entrySet()) {
		Map.Entry entry = (Map.Entry) entry1;
		List<LineStyle> styles = (List<LineStyle>) entry.getKey();
		if (!styles.get(0).asTriangles)
			addIndexedLines((ArrayList) entry.getValue(), styles.get(0));
	}

	for (Object entry1 : lineMap.entrySet()) {
		Map.Entry entry = (Map.Entry) entry1;
		List<LineStyle> styles = (List<LineStyle>) entry.getKey();
		if (styles.get(0).asTriangles)
			addOffsetLines((ArrayList) entry.getValue(), styles);
	}

	// Captured before releaseTempBuffers nulls the store; createVertexBuffers checks it to decide
	// whether anything is uploaded.
	m_vertexCount = m_vertexStore.getVertexCount();
	Collections.sort(m_primitives, new PrimitiveComparator());

	// get rid of large vertex arrays
	// the primitive lists are left for later
	for (int ind = 0; ind < m_maxVertexCount; ind++)
		m_pts[ind] = null;
	// After this, the add methods have no scratch points, so they can run only during
	// construction.
	m_pts = null;
}

private void addIndex(int index)
{
	// Also advances m_indexCount, which both sizes the index upload and marks where the next
	// primitive's range starts.
	m_shortBuffer.put((short)index);
	m_indexCount++;
}

private void addIndexedLines(ArrayList lines, LineStyle style)
{
    int startIndex = m_indexCount;
    Iterator iter = lines.iterator();
    while (iter.hasNext()) {
        VectorLinePrimitive line = (VectorLinePrimitive)iter.next();
		// Lines with fewer than two points contribute nothing.
		int count = line.getVertexList(m_pts);
		if (count < 2)
			continue;

		short offset = (short) m_vertexStore.getVertexCount();

		Point2 pt1 = m_pts[0];
		m_vertexStore.add(pt1.x, pt1.y, 1.0f, 0.5f, 0.0f); // offsets for lines are handled by openGL, no need to worry about adding them here
		float dist = 0.0f;

		for (int i = 1; i < count; i++) {
			Point2 pt2 = m_pts[i];
			// The last texture component accumulates scaled distance along the line. For example,
			// segments of 3 and 4 units give 0, 3k and 7k, where k is m_textureScale times the
			// style scale.
			dist += pt1.distanceFrom(pt2) * m_textureScale * style.getTextureScale();
			m_vertexStore.add(pt2.x, pt2.y, 0.0f, 0.5f, dist); // offsets for lines are handled by openGL, no need to worry about adding them here

			pt1 = pt2;
		}

		// The line's vertices are already in the store when either limit stops the loop, so they
		// stay there without indices. The check uses count*2 as an upper bound on the 2*(count-1)
		// indices actually added.
		if (offset + count >= MaxIndex) {
			break;
		}
		if (m_indexCount + count*2 > IndexBufferPool.MAX_BUFFER_SIZE) {
			break;
		}

		// Each segment adds the pair (i, i+1). For example, 4 points give o,o+1, o+1,o+2, o+2,o+3,
		// which is six indices.
		for (int i = 0; i < count-1; i++) {
			addIndex(offset);
			addIndex(offset+1);
			offset++;
		}
	}

    // A primitive is added even when no line produced indices, in which case m_count is zero.
    Primitive prim = new Primitive();
	prim.m_indexed = true;
    prim.m_type = GLES20.GL_LINES;
	prim.m_index = startIndex;
	prim.m_count = m_indexCount - startIndex;
    prim.m_style = style;
    m_primitives.add(prim);
}

// add commands to render a polygon stored in the tile
private void addIndexedTriangles(ArrayList polygons, AreaStyle style)
{
	int startIndex = m_indexCount;
	boolean overflow = false;
	// Planar mapping: each vertex's texture coordinate is its position times this scale.
	float scale = m_textureScale * style.getTextureScale(); // texture scale for this tile * style scale
	Iterator iterP = polygons.iterator();
	while (iterP.hasNext()) {
		VectorAreaPrimitive polygon = (VectorAreaPrimitive)iterP.next();
		int offset = m_vertexStore.getVertexCount();
		int count = polygon.getVertexList(m_pts);

		// Vertices are appended before the index checks, so a rejected polygon still uses up
		// vertex slots.
		for(int i=0; i<count; i++) {
			m_vertexStore.add(m_pts[i].x, m_pts[i].y, 0.0f, m_pts[i].x * scale, m_pts[i].y * scale);
		}

		// skip bad polygon data
		if (polygon.getIndexList().length % 3 != 0) {
           	continue;
        }

		// Every index must lie in [0, count), since it is relative to this polygon's own first
		// vertex.
		boolean validIndices = true;
		for (int ind : polygon.getIndexList()) {
			if (ind < 0 || ind >= count) {
				validIndices = false;
				break;
			}
		}
		if (!validIndices) {
			continue;
		}

		// Once the pooled index buffer would overflow, this polygon and all later ones in the
		// group are left out.
		if (m_indexCount + polygon.getIndexList().length > IndexBufferPool.MAX_BUFFER_SIZE) {
			break;
		}

		for(int ind : polygon.getIndexList()) {
			if (ind + offset >= MaxIndex) {
				overflow = true;
				break;
			}
			addIndex(ind + offset);
		}
		if (overflow)
			break;
	}

	Primitive prim = new Primitive();
	prim.m_indexed = true;
	prim.m_type = GLES20.GL_TRIANGLES;
	prim.m_index = startIndex;
	prim.m_count = m_indexCount - startIndex;
	prim.m_style = style;
	m_primitives.add(prim);
}


/**
 * @param style all styles drawn for these lines
 */
private void addOffsetLines(ArrayList lines, List<LineStyle> style)
{
	// If any style in the group uses the oneway overlay, every line in the group is built with the
	// 0.707 threshold.
	boolean isOneway = false;
	for (LineStyle s : style)
		isOneway = s.getUseOnewayOverlay() || isOneway;

	int startIndex = m_vertexStore.getVertexCount();
	int count = 0;
	Iterator iter = lines.iterator();
    while (iter.hasNext()) {
        VectorLinePrimitive line = (VectorLinePrimitive)iter.next();
		int n = line.getVertexList(m_pts);

		float miterThres = MITER_THRESHOLD;
		if (isOneway)
			miterThres = 0.707f;
		m_offsetLineCreator.setMiterThreshold(miterThres);
		// The returned counts are summed into one vertex range starting at startIndex. The texture
		// scale comes from the first style only.
		count += m_offsetLineCreator.create(n, m_pts, m_textureScale * style.get(0).getTextureScale(), true);
    }

	Iterator iterS = style.iterator();
	// Each style gets its own non-indexed strip primitive over the same vertex range, so the same
	// geometry is drawn once per style with that style's width and color.
	while (iterS.hasNext()) {
		RenderStyle s = (RenderStyle)iterS.next();
		Primitive prim = new Primitive();
		prim.m_indexed = false;
		prim.m_type = GLES20.GL_TRIANGLE_STRIP;
		prim.m_index = startIndex;
		prim.m_count = count;
		prim.m_style = s;
		m_primitives.add(prim);
	}
}

private void addTexturedSquare(ImageStyle style)
{
	int startIndex = m_vertexStore.getVertexCount();
	// The square spans the extent plus one unit, scaled by m_scale, with y negated. For example,
	// an extent of 0..255 with m_scale 256 gives Sx 1 and Sy -1.
	float x = m_tile.extent.getMaxPt().x + 1.0f - m_tile.extent.getMinPt().x;
	float y = m_tile.extent.getMaxPt().y + 1.0f - m_tile.extent.getMinPt().y;
	float Sx = x/m_scale;
	float Sy = -1*y/m_scale;
	// Two triangles, (0,0)(0,Sy)(Sx,Sy) and (0,0)(Sx,Sy)(Sx,0). Texture coordinates are inset to
	// 0.001 and 0.999 at the edges.
	m_vertexStore.add(0, 0, 0, 0.001f, 0.001f);
	m_vertexStore.add(0, Sy, 0, 0.001f, 0.999f);
	m_vertexStore.add(Sx, Sy, 0, 0.999f, 0.999f);
	m_vertexStore.add(0, 0, 0, 0.001f, 0.001f);
	m_vertexStore.add(Sx, Sy, 0, 0.999f, 0.999f);
	m_vertexStore.add(Sx, 0, 0, 0.999f, 0.001f);

	Primitive prim = new Primitive();
	prim.m_indexed = false;
	prim.m_type = GLES20.GL_TRIANGLES;
	prim.m_index = startIndex;
	prim.m_count = 6;
	prim.m_style = style;
	m_primitives.add(prim);
}

private void releaseTempBuffers() {
    if (m_vertexStore != null) {
        m_vertexBufferPool.offer(m_vertexStore);
    }
    if (m_shortBuffer != null) {
        m_indexBufferPool.offer(m_shortBuffer);
    }
    // Nulling the fields keeps a second call from offering the same buffers to the pools twice.
    m_vertexStore = null;
    m_shortBuffer = null;
}

private void setDrawProperties(AreaStyle style, SceneState sceneState)
{
    // apply fading based on current zoom level
    float fade = style.getFadeAtZoom(sceneState.m_cameraNode.getZoomLevel());

    // check if a texture is loaded for this style
    TextureLoader.LoadedTexture texture = style.getTexture();
    // A textured style passes alpha 0 when the texture has alpha, which forces blending on.
    if(style.isTextured() && texture.valid) {
        updateBlending(fade, texture.alpha?0.0f:1.0f);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
        GLES20.glUniform1i(sceneState.m_textureSamplerLoc, 0);
        // set isTextured
        GLES20.glUniform1i(sceneState.m_isTexturedLoc, 1);
    } else {
        // set isTextured
        GLES20.glUniform1i(sceneState.m_isTexturedLoc, 0);

        // The untextured color's alpha is multiplied by the zoom fade, and blending follows the
        // same two factors.
        updateBlending(fade, style.getColor().a);
        // set color
        GLES20.glUniform4f(sceneState.m_colorLoc, style.getColor().r, style.getColor().g, style.getColor().b, fade * style.getColor().a);
    }

    // set stencil
    GLES20.glStencilFunc(GLES20.GL_GREATER, style.getDrawPriority(), 0xFFFFFFFF);

    // Draws pass the stencil test only where this priority is greater than the stored value.
    // draw's stencil op then replaces the stored value with it.
    if (!m_stencilEnabled) {
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        m_stencilEnabled = true;
    }

    // disable offsets and oneway overlay
    GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0);
    GLES20.glUniform1i(sceneState.m_isOnewayLoc, 0);
}

// image styles: the tile bitmap is uploaded as a texture on first use
private void setDrawProperties(ImageStyle style, SceneState sceneState)
{
    // check if a texture is loaded for this style
    if(!style.getTexture().valid) {
        // First use uploads the bitmap with mipmaps, recycles it and records the id for destroy.
        // Later draws reuse the loaded texture.
        if(style.getBitmap() != null) {
            Bitmap bmap = style.getBitmap();
            TextureLoader.LoadedTexture texture = TextureLoader.loadFromBitmap(bmap, true,
                    GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
            bmap.recycle();
            style.setTexture(texture);
            m_textureIDs.add(texture.id);
        }
    }

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, style.getTexture().id);
    GLES20.glUniform1i(sceneState.m_textureSamplerLoc, 0);
    // set isTextured
    GLES20.glUniform1i(sceneState.m_isTexturedLoc, 1);

    // disable offsets and oneway overlay
    GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0);
    GLES20.glUniform1i(sceneState.m_isOnewayLoc, 0);

    // blending for tile images
    if(style.useBlending() && !m_blendingEnabled) {
        GLES20.glEnable(GLES20.GL_BLEND);
        m_blendingEnabled = true;
    } else if(!style.useBlending() && m_blendingEnabled) {
        GLES20.glDisable(GLES20.GL_BLEND);
        m_blendingEnabled = false;
    }

    // set stencil
    GLES20.glStencilFunc(GLES20.GL_GREATER, 1, 0xFFFFFFFF);
    if (!m_stencilEnabled) {
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        m_stencilEnabled = true;
    }
}

private void setDrawProperties(LineStyle style, SceneState sceneState)
{
    // apply fading based on current zoom level
    float fade = style.getFadeAtZoom(sceneState.m_cameraNode.getZoomLevel());

    // check if a texture is loaded for this style
    TextureLoader.LoadedTexture texture = style.getTexture();
    if(style.isTextured() && texture.valid) {
        updateBlending(fade, texture.alpha?0.0f:1.0f);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
        GLES20.glUniform1i(sceneState.m_textureSamplerLoc, 0);
        // set isTextured
        GLES20.glUniform1i(sceneState.m_isTexturedLoc, 1);
    } else {
        // set isTextured
        GLES20.glUniform1i(sceneState.m_isTexturedLoc, 0);

        Color4 color;
        // The desaturated color is used when the scene requests it; the chevron color is set
        // alongside the line color.
        if(sceneState.m_useDesatColors) {
            color = style.getDesatColor();
        } else {
            color = style.getColor();
        }

        Color4 chevronColor = style.getChevronColor();

        updateBlending(fade, color.a);

        // set color
        GLES20.glUniform4f(sceneState.m_colorLoc, color.r, color.g, color.b, fade * color.a);

        GLES20.glUniform4f(sceneState.m_chevronColorLoc, chevronColor.r, chevronColor.g, chevronColor.b, fade * chevronColor.a);
    }

    float width = style.getWidthAtZoom(sceneState.m_cameraNode.getZoomLevel());
    // set line width
    if(!m_drawAsTriangles) {
        GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 0);
        if(width == 0.0f) width = 0.01f;
        float finalWidth = width * (sceneState.m_pixelDensity * sceneState.m_userLineWidthScaleFactor);
        GLES20.glLineWidth(finalWidth);
    } else {
        GLES20.glUniform1i(sceneState.m_useOffsetsLoc, 1);
        float finalWidth = width * sceneState.m_lineWidthScaling / (m_scale * 100.0f);
        GLES20.glUniform1f(sceneState.m_widthLoc, finalWidth);
        // Texture scale for strips: the tile's chevron factor divided by the scene's line width
        // scaling.
        float chevronScale = m_zoomChevronFactor / sceneState.m_lineWidthScaling;
        GLES20.glUniform1f(sceneState.m_textureScaleLoc, chevronScale);
    }

    // oneway arrows
    if (style.getUseOnewayOverlay()) {
        GLES20.glUniform1i(sceneState.m_isOnewayLoc, 1);
        GLES20.glUniform1f(sceneState.m_tintFactorLoc, style.getTintFactor());
    } else {
        GLES20.glUniform1i(sceneState.m_isOnewayLoc, 0);
    }

    // set stencil
    GLES20.glStencilFunc(GLES20.GL_GREATER, style.getDrawPriority(), 0xFFFFFFFF);
    if (!m_stencilEnabled) {
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        m_stencilEnabled = true;
    }
}

private void updateBlending(float fadeFactor, float colorAlpha) {
    // Blending turns off only when both factors are exactly 1.0; for example, a fade of 0.5 keeps
    // it on. The cached flag skips redundant GL calls.
    if (fadeFactor == 1.0f && colorAlpha == 1.0f) {
        if(m_blendingEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
            m_blendingEnabled = false;
        }
    } else {
        if(!m_blendingEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            m_blendingEnabled = true;
        }
    }
}

@Override
public void createVertexBuffers()
{
	// With no vertices, no VBOs are created and m_vboCreated stays false, so draw does nothing.
	if (m_vertexCount <= 0) {
		releaseTempBuffers();
		return;
	}

    // Create buffer for vertex data
    m_vertexBuffer = getVBOID();
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, m_vertexStore.getSize(), m_vertexStore.getBuffer(), GLES20.GL_STATIC_DRAW);

    // Create buffer for triangle indexes
    if(m_indexCount > 0) {
        // put calls advanced the buffer's position, so it is rewound before the upload; each index
        // takes 2 bytes.
        m_shortBuffer.position(0);
        m_faceBuffer = getVBOID();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 2 * m_indexCount, m_shortBuffer, GLES20.GL_STATIC_DRAW);
    }

	checkError("bottom of createVertexBuffers");

	m_vboCreated = true;
    releaseTempBuffers();
}

@Override
public void destroy()
{
	 if(m_vertexBuffer > 0) {
		 deleteVBO(m_vertexBuffer);
		 m_vertexBuffer = -1;
	 }
	 if(m_faceBuffer > 0) {
		 deleteVBO(m_faceBuffer);
		 m_faceBuffer = -1;
	 }
	 for (Object id : m_textureIDs) {
		 // Deletes the textures the image draw path uploaded; only the first array element is used
		 // because the count is 1.
		 GLES20.glDeleteTextures(1, new int[]{((Integer) id).intValue(),0}, 0);
	 }

}

@Override
public void draw(SceneState sceneState)
{
	if(!m_vboCreated)
		return;

	super.draw(sceneState);

	// Bind vertex buffer for vertex info
	if(m_vertexBuffer > 0 && (m_indexCount <= 0 || m_faceBuffer > 0)) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertexBuffer);
		// Each vertex is read as 16 bytes: position as two shorts at byte 0, offset as two shorts
		// at byte 4, and texture coordinate as two floats at byte 8.
		GLES20.glVertexAttribPointer(sceneState.m_vertexAttribute, 2, GLES20.GL_SHORT, false, 16, 0);
		GLES20.glEnableVertexAttribArray(sceneState.m_vertexAttribute);

		if(sceneState.m_offsetAttribute >= 0) {
			GLES20.glVertexAttribPointer(sceneState.m_offsetAttribute, 2, GLES20.GL_SHORT, false, 16, 4);
			GLES20.glEnableVertexAttribArray(sceneState.m_offsetAttribute);
		}

		GLES20.glVertexAttribPointer(sceneState.m_textureAttribute, 2, GLES20.GL_FLOAT, false, 16, 8);
		GLES20.glEnableVertexAttribArray(sceneState.m_textureAttribute);

		// Bind triangles
		if(m_faceBuffer > 0) {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_faceBuffer);
		} else {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		}

		// The cached blend and stencil flags are reset to match the GL calls here, because other
		// nodes may have changed GL state since the last draw.
		m_blendingEnabled = false;
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// On stencil pass and on depth fail the stored value becomes the reference, which
		// setDrawProperties sets to the style's draw priority.
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		m_stencilEnabled = true;

		RenderStyle lastStyle = null;
		// Draw primitives in order
		for(Primitive primitive : (ArrayList<Primitive>) m_primitives) {
			// Draw state is set only when the style or the line drawing mode changes. Sorting keeps
			// primitives of the same style next to each other.
			if(sceneState.m_drawImageOnly && !(primitive.m_style instanceof ImageStyle))
				continue;
			boolean asTriangles = primitive.m_type != GLES20.GL_LINES;
			// Draw state is also reset when a line style switches between GL_LINES and strip mode,
			// because width handling differs between the two.
			if(primitive.m_style != lastStyle || (primitive.m_style instanceof LineStyle && asTriangles != m_drawAsTriangles)) {
				lastStyle = primitive.m_style;
				if(sceneState.m_drawImageOnly && !(lastStyle instanceof ImageStyle)) {
					continue;
				} else if(lastStyle instanceof LineStyle) {
					m_drawAsTriangles = asTriangles;
					setDrawProperties((LineStyle) lastStyle, sceneState);
				} else if(lastStyle instanceof AreaStyle) {
					setDrawProperties((AreaStyle) lastStyle, sceneState);
				} else if(lastStyle instanceof ImageStyle) {
					setDrawProperties((ImageStyle) lastStyle, sceneState);
				}
			}

			if(primitive.m_indexed) {
				// The offset is in bytes, two per unsigned short index.
				GLES20.glDrawElements(primitive.m_type, primitive.m_count,  GLES20.GL_UNSIGNED_SHORT, 2*primitive.m_index);
			} else {
				GLES20.glDrawArrays(primitive.m_type, primitive.m_index, primitive.m_count);
			}
		}

		checkError("bottom of draw");
	}
}

@Override
protected String getLogTag()
{
    return LOG_TAG;
}

/**
 * For indexed primitives, m_index is the position in the index buffer; otherwise it is the first
 * vertex in the vertex store.
 */
public class Primitive {
	public int m_type;
	public int m_index;
	public int m_count;
	public RenderStyle m_style;
	public boolean m_indexed;
}

class PrimitiveComparator implements Comparator<Primitive> {
    @Override
    public int compare(Primitive i, Primitive j) {
        // Orders primitives by ascending draw priority.
        return i.m_style.getDrawPriority() - j.m_style.getDrawPriority();
    }
}

class LineComparator implements Comparator<VectorLinePrimitive> {
    @Override
    public int compare(VectorLinePrimitive i, VectorLinePrimitive j) {
		// Orders lines by ascending draw order taken from their properties.
		int pi = i.getProperties().getDrawOrder();
		int pj = j.getProperties().getDrawOrder();
        return pi - pj;
    }
}

}
