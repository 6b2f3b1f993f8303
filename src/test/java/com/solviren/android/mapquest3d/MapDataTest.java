/*
 * Works map data through four paths. A tile built with the generated Geo protobuf classes is
 * parsed by VectorTile into line, area, point-label, linear-label and image primitives, and each
 * one's delta-decoded position is checked. The bundled style is queried through MapStyler and
 * single Selector rules. A provider change whose config download fails must still yield the
 * bundled URLs, read back through the VectorSdk singleton. Last, a real tile is fetched from the
 * local servers into a persistent cache and then served from that cache when no server answers.
 */
package com.solviren.android.mapquest3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.commute.LocalServers;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geo.MercatorTiles;
import com.solviren.android.geo.TileInfo;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Point3;
import com.solviren.android.style.AreaFeatureProperties;
import com.solviren.android.style.LabelFeatureProperties;
import com.solviren.android.style.LineStyle;
import com.solviren.android.style.LinearFeatureProperties;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.Selector;
import com.solviren.android.vectorsdk.VectorSdk;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;
import com.solviren.android.vectorsdk.model.mapprovider.TileType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Map data: tile decoding, the bundled style and config, and tile download and caching against the
 * local tile server (stubs/servers).
 */
@RunWith(RobolectricTestRunner.class)
public class MapDataTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, so cached tiles never carry from one run
     * to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's application, the context every VectorTileManager here is built with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The zoom 12 tile holding Union Station, with its north-west corner as base. */
    private static TileInfo unionStationTile() {
        // Projects the coordinate into Mercator metres and asks for the zoom-12 tile containing
        // that point.
        Point2 world = MercatorProjection.transform2(new LatLng(39.7527f, -105.0002f));
        return MercatorTiles.getTile(12, new Point3(world.x, world.y, 0));
    }

    /**
     * dx and dy are read pairwise and must be the same length; each delta is relative to the point
     * before, the first to the tile origin.
     */
    private static Geo.linestring linestring(int[] dx, int[] dy) {
        Geo.linestring.Builder ls = Geo.linestring.newBuilder();
        for (int i = 0; i < dx.length; i++) {
            ls.addDeltaX(dx[i]).addDeltaY(dy[i]);
        }
        return ls.build();
    }

    /**
     * A linear feature with only its class set.
     */
    private static Geo.linear_properties road(Geo.linear_properties.linear_class_type cls) {
        return Geo.linear_properties.newBuilder().setLinearClass(cls).build();
    }

    @Test
    public void aTileParsesIntoLineAreaLabelAndImagePrimitivesAtTheirPositions() throws Exception {
        // Scale code 1 makes the tile report a scale of 2; the linear label also carries a box
        // given as centre and axis with a width ratio.
        Geo.feature_collection features = Geo.feature_collection.newBuilder().setScaleCode(1)
                .addFeatures(Geo.feature.newBuilder()
                        .setLinearProperties(road(Geo.linear_properties.linear_class_type.motorway))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(linestring(new int[]{10, 20, 0}, new int[]{-5, -10, -30}))))
                .addFeatures(Geo.feature.newBuilder()
                        .setAreaProperties(Geo.area_properties.newBuilder().setAreaClass(Geo.area_properties.area_class_type.water))
                        .setGeometry(Geo.geometry.newBuilder().addPolygons(Geo.polygon.newBuilder()
                                .setPoints(linestring(new int[]{0, 100, 0, -100}, new int[]{0, 0, -100, 0}))
                                .addDeltaI(0).addDeltaI(1).addDeltaI(1).addDeltaI(-2).addDeltaI(2).addDeltaI(1))))
                .addFeatures(Geo.feature.newBuilder()
                        .setPointLabelProperties(Geo.point_label_properties.newBuilder().addLabels(Geo.label_properties.newBuilder()
                                .setLabelClass(Geo.label_properties.label_class_type.city)
                                .addTextElements(Geo.text_element.newBuilder().setText("Denver"))))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(linestring(new int[]{50}, new int[]{-60}))))
                .addFeatures(Geo.feature.newBuilder()
                        .setLinearLabelProperties(Geo.linear_label_properties.newBuilder()
                                .setLinearClass(Geo.linear_properties.linear_class_type.primary)
                                .addLabels(Geo.text_element.newBuilder().setText("Colfax Ave")))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(linestring(new int[]{0, 80}, new int[]{-10, 0}))
                                .addBoxes(Geo.bounding_box.newBuilder().addCentreAndAxis(40).addCentreAndAxis(-10)
                                        .addCentreAndAxis(40).addCentreAndAxis(0).setWidthRatio(0.25f))))
                .build();
        // One collection holds a feature-collection layer named "vmap" and an image layer named
        // "traffic", each stored as an extension on its layer.
        byte[] bytes = Geo.layer_collection.newBuilder()
                .addLayers(Geo.layer.newBuilder().setType(Geo.layer.ltype.FEATURE_COLLECTION).setName("vmap")
                        .setExtension(Geo.feature_collection.featureCollectionExt, features))
                .addLayers(Geo.layer.newBuilder().setType(Geo.layer.ltype.IMAGE).setName("traffic")
                        .setExtension(Geo.image.imageExt, Geo.image.newBuilder().setData(ByteString.copyFrom(new byte[]{1, 2, 3})).build()))
                .build().toByteArray();
        TileInfo info = unionStationTile();
        VectorTile tile = new VectorTile(info);

        tile.parse(new ByteArrayInputStream(bytes));

        assertEquals(2f, tile.getScale(), 0f);
        // Vertices stay in tile units; the tile origin is kept separately as its translation.
        assertEquals(info.baseX, tile.m_translateX, 0);
        assertEquals(info.baseY, tile.m_translateY, 0);
        VectorLinePrimitive line = (VectorLinePrimitive) tile.getLinearPrimitives().get(0);
        Point2[] vertices = {new Point2(), new Point2(), new Point2()};
        // getVertexList fills the caller's array and returns the count; deltas (10,-5), (20,-10),
        // (0,-30) sum to (10,-5), (30,-15), (30,-45), with no scaling applied.
        assertEquals(3, line.getVertexList(vertices));
        assertEquals(new Point2(30, -15), vertices[1]);
        assertEquals(new Point2(30, -45), vertices[2]);
        VectorAreaPrimitive area = (VectorAreaPrimitive) tile.getAreaPrimitives().get(0);
        // Polygon indices are delta-coded as well: 0, +1, +1, -2, +2, +1 accumulate to 0, 1, 2, 0,
        // 2, 3, two triangles over the four points.
        assertArrayEquals(new int[]{0, 1, 2, 0, 2, 3}, area.getIndexList());
        assertEquals(Geo.area_properties.area_class_type.water, area.getProperties().getAreaClass());
        VectorPointLabelPrimitive label = (VectorPointLabelPrimitive) tile.getPointLabelPrimitives().get(0);
        assertEquals(new Point2(50, -60), label.getVertexList()[0]);
        // One count per character of "Denver".
        assertEquals(6, label.getNumCharacters());
        VectorLinearLabelPrimitive linearLabel = (VectorLinearLabelPrimitive) tile.getLinearLabelPrimitives().get(0);
        // (0,-10) plus (80,0) gives the second vertex (80,-10).
        assertEquals(new Point2(80, -10), linearLabel.getVertexList()[1]);
        assertEquals(1, tile.m_lineLabelCount);
        // the label's box in world metres: base + units * scale
        assertEquals((float) info.baseX + 80, linearLabel.getBoundingBox().m_center.x, 0.01f);
        assertEquals((float) info.baseY - 20, linearLabel.getBoundingBox().m_center.y, 0.01f);
        assertEquals(80f, linearLabel.getBoundingBox().m_extent0, 1e-3f);
        assertEquals(20f, linearLabel.getBoundingBox().m_extent1, 1e-3f);
        VectorImagePrimitive image = (VectorImagePrimitive) tile.getImagePrimitives().get(0);
        assertEquals("traffic", image.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, image.get());
    }

    @Test
    public void theBundledStyleAndItsSelectorsPickTheStyleOfAFeature() {
        // A new manager loads the bundled style on its own, so no setup is needed before querying
        // it.
        MapStyler styler = new VectorTileManager(context).getMapStyler();
        Geo.linear_properties motorway = road(Geo.linear_properties.linear_class_type.motorway);
        Geo.linear_properties residential = road(Geo.linear_properties.linear_class_type.residential);

        // a motorway draws as its casing under its centre
        List<LineStyle> passes = styler.getLineStyles(new LinearFeatureProperties(motorway, 12));
        // The first pass has draw priority 71 and width 6, the second priority 70 and width 7.5;
        // colours are compared per channel against byte/255 within 1e-3.
        assertEquals(2, passes.size());
        assertEquals(71, passes.get(0).getDrawPriority());
        assertEquals(6f, passes.get(0).getWidth(), 0f);
        assertEquals(0xf4 / 255f, passes.get(0).getColor().r, 1e-3f);
        assertEquals(70, passes.get(1).getDrawPriority());
        assertEquals(7.5f, passes.get(1).getWidth(), 0f);
        assertEquals(0xc2 / 255f, passes.get(1).getColor().r, 1e-3f);
        // residential streets only from zoom 13
        assertNull(styler.getLineStyles(new LinearFeatureProperties(residential, 12)));
        assertEquals(2, styler.getLineStyles(new LinearFeatureProperties(residential, 13)).size());
        Geo.area_properties water = Geo.area_properties.newBuilder().setAreaClass(Geo.area_properties.area_class_type.water).build();
        assertEquals(6, styler.getAreaStyle(new AreaFeatureProperties(water, 12)).getDrawPriority());
        assertEquals("awater.png", styler.getAreaStyle(new AreaFeatureProperties(water, 12)).getTextureName());
        Geo.label_properties city = Geo.label_properties.newBuilder().setLabelClass(Geo.label_properties.label_class_type.city)
                .addTextElements(Geo.text_element.newBuilder().setText("Denver")).build();
        // Text size of the label's first text element at zoom 10.
        assertEquals(16f, styler.getLabelStyle(new LabelFeatureProperties(city, 10)).getTextProperties(0).getTextSize(), 0f);
        // getBackground takes a zoom and returns a colour.
        assertEquals(0xe6 / 255f, styler.getBackground(4).r, 1e-3f);

        // the operators the style's rules may use
        LinearFeatureProperties oneway = new LinearFeatureProperties(Geo.linear_properties.newBuilder()
                .setLinearClass(Geo.linear_properties.linear_class_type.primary).setOneway(true).setAdminLevel(4).build(), 12);
        // Each Selector holds one rule of key, operator and values; none_of and any_of take a
        // space-separated list.
        assertTrue(new Selector("lClass none_of motorway trunk").matchlLinearProperties(oneway));
        assertFalse(new Selector("lClass != primary").matchlLinearProperties(oneway));
        assertTrue(new Selector("oneway = true").matchlLinearProperties(oneway));
        assertTrue(new Selector("adminLevel <= 4").matchlLinearProperties(oneway));
        // zoom is the 12 passed to LinearFeatureProperties, not a field of the protobuf.
        assertFalse(new Selector("zoom > 12").matchlLinearProperties(oneway));
        assertTrue(new Selector("zoom any_of 10 12").matchlLinearProperties(oneway));
        assertFalse(new Selector("width = 3").matchlLinearProperties(oneway));
    }

    @Test
    public void aFailedConfigDownloadFallsBackToTheBundledConfigAndItsUrls() {
        // the config host is a placeholder, so the download fails
        assertTrue(new VectorTileManager(context).changeMapProvider(MapProvider.TOM_TOM));

        // The config is read back from the VectorSdk singleton, so the provider change made
        // through the manager is visible process-wide.
        MapProviderConfig config = VectorSdk.getInstance().getMapProviderConfig(MapProvider.TOM_TOM);
        // getTileUrl takes x, y, then zoom, and writes them as zoom/x/y: 853, 1554, 12 becomes
        // /12/853/1554.
        assertEquals("http://localhost:8705/vmap/12/853/1554.pbf", config.getTileUrl(TileType.VMAP, 853, 1554, 12));
        assertEquals("http://localhost:8705/vsathyb/12/853/1554.pbf", config.getTileUrl(TileType.VSATHYB, 853, 1554, 12));
        assertEquals("http://localhost:8703/v1/reverse", config.getReverseGeocodeUrl());
        assertEquals("http://localhost:8704/searchahead", config.getSearchAheadUrl());
    }

    @Test
    public void aTileDownloadsIsCachedAndIsServedFromTheCacheWhileFresh() throws Exception {
        // Makes sure the local servers are up before any tile request is sent.
        LocalServers.ensureStarted();
        // Loaded tiles may arrive on another thread, so they are handed over through a blocking
        // queue, and each wait gives up after 20 s.
        final LinkedBlockingQueue<VectorTile> loaded = new LinkedBlockingQueue<VectorTile>();
        // A one-element array lets the anonymous subclass see the URL swapped in later; null keeps
        // the normal tile URL.
        final String[] url = {null};
        VectorTileManager manager = new VectorTileManager(context) {
            @Override
            public String getTileUrl(TileInfo tile) {
                return url[0] != null ? url[0] : super.getTileUrl(tile);
            }

            @Override
            void tileLoaded(VectorTile tile) {
                // The manager's own handling runs first, so the tile is fully loaded before the
                // test takes it.
                super.tileLoaded(tile);
                loaded.add(tile);
            }
        };
        File dir = folder.newFolder("tiles");
        // The cache directory is set before the provider change and any request, so the download
        // is written into the temporary folder.
        manager.getTileCache().setupPersistentCache(dir.getPath());
        manager.changeMapProvider(MapProvider.TOM_TOM);
        TileInfo info = unionStationTile();
        manager.sanitizeTile(info);
        // resume comes before the first request, and pause after the last.
        manager.resume();

        manager.requestTile(info);
        VectorTile tile = loaded.poll(20, TimeUnit.SECONDS);

        assertNotNull("tile " + info + " did not load", tile);
        assertTrue(tile.getLineCount() > 0 && tile.getAreaPrimitives().size() > 0 && tile.getPointLabelCount() > 0);
        // Both the raw tile bytes and a serialized copy are written under names taken from the
        // TileInfo.
        assertTrue(new File(dir, info.fileName()).length() > 0);
        assertTrue(new File(dir, info.serializedName()).exists());

        // again with no server to answer: the fresh cached copy is used
        url[0] = "http://localhost:1/vmap/none.pbf";
        manager.requestTile(info);
        tile = loaded.poll(20, TimeUnit.SECONDS);
        manager.pause();
        assertNotNull(tile);
        assertTrue(tile.getPointLabelCount() > 0);
    }
}
