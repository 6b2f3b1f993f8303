/*
 * Decodes one protobuf tile stream into lists of drawable primitives, and tallies counts that
 * later code can read to size buffers. The constructor creates five empty lists and takes its
 * translation from the tile's base coordinates. parse reads the whole stream, closes it and resets
 * the counters. It then sends feature-collection layers to line, area, point-label and
 * linear-label primitives, and image layers to image primitives. parse appends to the lists and
 * never clears them, so a second call adds to the first call's primitives while the counters
 * reflect only the second stream.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solviren.android.geo.TileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Contains the parsed primitives and helper methods for a single tile
 */
public class VectorTile
{

    /**
     * Shared by all instances; the three extensions must be registered here so parseFrom decodes
     * them as typed fields that getExtension can return.
     */
    private static final ExtensionRegistryLite pbfRegistry = ExtensionRegistryLite.newInstance();

    /**
     * Runs once at class load, so registration always happens before any parse call.
     */
    static
    {
        pbfRegistry.add(Geo.feature_collection.featureCollectionExt);
        pbfRegistry.add(Geo.image.imageExt);
        pbfRegistry.add(Geo.tile_name.tileNameExt);
    }

    /**
     * Used by parser
     */
    public int m_areaVertexCount;

    public int m_curveLabelCount;

    public boolean m_hasStyles;

    public int m_indexCount;

    public int m_lineLabelCount;

    public int m_lineVertexCount;

    public int m_linearLabelVertexCount;

    public int m_maxVertexCount;

    public int m_pointLabelVertexCount;

    /**
     * Overwritten by each feature-collection layer, so the last such layer wins; bounding boxes
     * use whatever value is current when they are parsed.
     */
    public float m_scale;

    /**
     * The Tile Info specific to this vector tile
     */
    public TileInfo m_tile;

    /**
     * Seeded from the tile's base coordinates and narrowed to float when passed to bounding-box
     * parsing.
     */
    public double m_translateX;

    public double m_translateY;

    private List m_areaPrimitives;

    private List m_imagePrimitives;

    private List m_linearLabelPrimitives;

    private List m_linearPrimitives;

    private List m_pointLabelPrimitives;

    /**
     * Creates new empty VectorTile
     * 
     * @param tile
     */
    public VectorTile(TileInfo tile)
    {
        m_tile = tile;
        m_linearPrimitives = new ArrayList();
        m_areaPrimitives = new ArrayList();
        m_imagePrimitives = new ArrayList();
        m_pointLabelPrimitives = new ArrayList();
        m_linearLabelPrimitives = new ArrayList();
        // Dereferences the tile, so a null TileInfo fails here with a NullPointerException.
        m_translateX = m_tile.baseX;
        m_translateY = m_tile.baseY;
    }

    public List getAreaPrimitives()
    {
        return m_areaPrimitives;
    }

    public List getImagePrimitives()
    {
        return m_imagePrimitives;
    }

    public int getLineCount()
    {
        return m_linearPrimitives.size();
    }

    public List getLinearLabelPrimitives()
    {
        return m_linearLabelPrimitives;
    }

    public List getLinearPrimitives()
    {
        return m_linearPrimitives;
    }

    public int getPointLabelCount()
    {
        return m_pointLabelPrimitives.size();
    }

    public List getPointLabelPrimitives()
    {
        return m_pointLabelPrimitives;
    }

    public float getScale()
    {
        return m_scale;
    }

    public TileInfo getTileInfo()
    {
        return m_tile;
    }

    /**
     * True only when all five primitive lists are empty; the counters are not consulted.
     */
    public boolean isEmpty()
    {
        return m_linearPrimitives.size() == 0 && m_pointLabelPrimitives.size() == 0 && m_imagePrimitives.size() == 0
                && m_areaPrimitives.size() == 0 && m_linearLabelPrimitives.size() == 0;
    }

    /**
     * Parses the inputstream and adds the result to itself
     * 
     * @param inputStream
     * @throws IOException
     */
    public void parse(InputStream inputStream) throws IOException
    {
        Geo.layer_collection layerCollection = null;

        try
        {
            // If parsing throws, the exception propagates after the stream is closed, and the
            // counters and lists keep their previous values; an error while closing is swallowed.
            layerCollection = Geo.layer_collection.parseFrom(inputStream, pbfRegistry);
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
        }

        // Counters are reset before any layer is read, but the primitive lists are not.
        m_maxVertexCount = 0;
        m_lineLabelCount = 0;
        m_curveLabelCount = 0;
        m_indexCount = 0;
        m_lineVertexCount = 0;
        m_areaVertexCount = 0;
        m_linearLabelVertexCount = 0;
        m_pointLabelVertexCount = 0;

        for (Iterator it = layerCollection.getLayersList().iterator(); it.hasNext();)
        {
            Geo.layer l = (Geo.layer) it.next();
            // Type 0 is read as a feature collection and type 1 as an image; any other type is
            // skipped without error.
            switch (l.getType().getNumber())
            {
            case 0:
                Geo.feature_collection fc = (Geo.feature_collection) l.getExtension(Geo.feature_collection.featureCollectionExt);

                int vpow = fc.getScaleCode();
                // A scale code of 0 gives 0.1; any other code n gives 2 to the power n, so code 3
                // gives 8.0.
                m_scale = vpow == 0 ? 0.1F : 1 << vpow;

                for (Iterator it2 = fc.getFeaturesList().iterator(); it2.hasNext();)
                {
                    Geo.feature f = (Geo.feature) it2.next();
                    // The property checks run in a fixed priority and each match ends with
                    // continue, so a feature that has both linear and area properties becomes line
                    // primitives only.
                    if (f.hasLinearProperties())
                    {
                        Geo.linear_properties linearProperties = f.getLinearProperties();
                        for (Iterator it3 = f.getGeometry().getLinestringsList().iterator(); it3.hasNext();)
                        {
                            Geo.linestring linestring = (Geo.linestring) it3.next();
                            VectorLinePrimitive line = new VectorLinePrimitive(linearProperties);
                            int vertexCount = line.setLineString(linestring);
                            m_lineVertexCount += vertexCount;
                            // The maximum spans both lines and polygons but excludes label
                            // vertices, e.g. lines of 5 and 12 vertices and a polygon of 9 leave
                            // it at 12.
                            if (vertexCount > m_maxVertexCount)
                            {
                                m_maxVertexCount = vertexCount;
                            }
                            m_linearPrimitives.add(line);
                        }
                        continue;
                    }
                    if (f.hasAreaProperties())
                    {
                        Geo.area_properties areaProperties = f.getAreaProperties();
                        for (Iterator it3 = f.getGeometry().getPolygonsList().iterator(); it3.hasNext();)
                        {
                            Geo.polygon polygon = (Geo.polygon) it3.next();
                            VectorAreaPrimitive area = new VectorAreaPrimitive(areaProperties);
                            int vertexCount = area.setLineString(polygon.getPoints());
                            m_areaVertexCount += vertexCount;
                            if (vertexCount > m_maxVertexCount)
                            {
                                m_maxVertexCount = vertexCount;
                            }
                            // The area's index count is added only after its vertices are set.
                            m_indexCount += area.setIndexList(polygon);
                            m_areaPrimitives.add(area);
                        }

                        continue;
                    }
                    // A point label needs at least one linestring; without one, the feature falls
                    // through to the linear-label check.
                    if (f.hasPointLabelProperties() && f.getGeometry().getLinestringsCount() > 0)
                    {
                        Geo.point_label_properties pointLabelProperties = f.getPointLabelProperties();
                        VectorPointLabelPrimitive pointLabel = new VectorPointLabelPrimitive(pointLabelProperties);
                        m_pointLabelVertexCount += pointLabel.setVertexList(f.getGeometry().getLinestringsList());
                        m_pointLabelPrimitives.add(pointLabel);
                        continue;
                    }
                    if (f.hasLinearLabelProperties())
                    {
                        Geo.linear_label_properties linearLabelProperties = f.getLinearLabelProperties();
                        // i pairs the i-th bounding box with the i-th linestring and advances only
                        // when a box is used, so with three linestrings and two boxes the third
                        // label gets no boxes.
                        int i = 0;
                        for (Iterator it3 = f.getGeometry().getLinestringsList().iterator(); it3.hasNext();)
                        {
                            Geo.linestring linestring = (Geo.linestring) it3.next();
                            VectorLinearLabelPrimitive linearLabel = new VectorLinearLabelPrimitive(
                                    linearLabelProperties);

                            m_linearLabelVertexCount += linearLabel.setVertexList(linestring);
                            if (f.getGeometry().getBoxesCount() > i)
                            {
                                linearLabel.parseBoundingBoxes(f.getGeometry().getBoxes(i), m_scale, (float) m_translateX,
                                        (float) m_translateY);
                                i++;
                            }
                            m_linearLabelPrimitives.add(linearLabel);
                            // Exactly two delta-X entries counts as a straight line label; any
                            // other count is tallied as a curve label.
                            if (linestring.getDeltaXCount() == 2)
                            {
                                m_lineLabelCount++;
                            }
                            else
                            {
                                m_curveLabelCount++;
                            }
                        }

                    }
                }

                // Moves on to the next layer, which has the same effect as break here.
                continue;
            case 1:
                Geo.image img = (Geo.image) l.getExtension(Geo.image.imageExt);
                // The primitive is named after the layer, and its bytes come from the image
                // extension.
                VectorImagePrimitive imgPrimitive = new VectorImagePrimitive(l.getName());
                imgPrimitive.set(img.getData());
                m_imagePrimitives.add(imgPrimitive);
                break;
            }
        }
    }
}
