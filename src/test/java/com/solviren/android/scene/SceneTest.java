/*
 * Tests the camera maths and the building of a tile's scene under Robolectric. The first tests
 * project, fit and cull with CameraNode and SceneState. The rest build a vector tile from Geo
 * builders and feed its serialized bytes through VectorTile.parse. They then turn the tile into
 * geometry and text primitives using the style and fonts loaded before each test. The last test
 * adds the text primitives to a MapLabeler. It waits on its collision listener, then draws a frame
 * to see the result reach the point labels' visibility buffer.
 */
package com.solviren.android.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.fonts.CharMetrics;
import com.solviren.android.fonts.FreeType;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geo.MercatorTiles;
import com.solviren.android.geometry.AABB3;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.OBB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Point3;
import com.solviren.android.labels.Collidable;
import com.solviren.android.labels.ICollisionListener;
import com.solviren.android.labels.PointCollidable;
import com.solviren.android.mapquest3d.CameraPosition;
import com.solviren.android.mapquest3d.Geo;
import com.solviren.android.mapquest3d.R;
import com.solviren.android.mapquest3d.VectorTile;
import com.solviren.android.style.LabelFeatureProperties;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.StyleParser;
import com.solviren.android.style.TextProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The camera jobs and the building of a tile's scene, with GL calls as no-ops. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * The viewport every camera below is built for.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;
    /**
     * The centre for the camera tests and the point whose zoom 14 tile the scene tests build.
     */
    private static final LatLng UNION_STATION = new LatLng(39.7527f, -105.0002f);

    /** The bundled style and its fonts, as the tile manager loads them. */
    private final StyleParser style = new StyleParser("", "style", RuntimeEnvironment.getApplication());
    /**
     * Rebuilt from the shared style before each test.
     */
    private MapStyler styler;
    private FreeType freetype;

    @Before
    public void loadStyle() {
        // Loads the style from its cache; the rule, texture and font calls below read from it.
        style.pullFromCache();
        // Linear, area and label rule sets are passed in the order the MapStyler constructor takes
        // them.
        styler = new MapStyler(style.parseRulesFromJSON("linear"), style.parseRulesFromJSON("area"), style.parseRulesFromJSON("label"));
        styler.setupTextureList(style.getTextureList());
        freetype = new FreeType();
        // The fonts come from the same style, so label metrics here match what the builders use.
        freetype.setup(style, null);
    }

    /** Tilted, turned and with the centre drawn off the viewport's middle. */
    private static CameraPosition tilted() {
        // Arguments as the assertions read them: a focal offset of (40,80) px, the centre, zoom
        // 14, heading 30 and elevation 50. Elevation 90 is used elsewhere for top-down.
        return new CameraPosition(new Point2(40, 80), UNION_STATION, 14, 30, 50);
    }

    @Test
    public void aLatLngProjectsToItsScreenPointAndBack() {
        // Pixel density 2 throughout this test.
        CameraNode camera = new CameraNode(tilted(), WIDTH, HEIGHT, 60, 2);
        // the centre is drawn at the focal offset from the viewport's middle
        Point2 centre = camera.latLngToScreen(UNION_STATION);
        assertEquals(WIDTH / 2 + 40, centre.x, 0.01f);
        assertEquals(HEIGHT / 2 + 80, centre.y, 0.01f);
        // Two opposite corners and an interior point are each taken to the ground and back.
        for (float[] xy : new float[][]{{0, 0}, {WIDTH, HEIGHT}, {123, 456}}) {
            LatLng ll = camera.screenToLatLng(xy[0], xy[1]);
            Point2 back = camera.latLngToScreen(ll);
            // LatLng holds floats: about a metre
            assertEquals(xy[0], back.x, 0.25f);
            assertEquals(xy[1], back.y, 0.25f);
        }
        // top-down and north up: north is up the screen, east to the right, one DIP is 2 pixels
        CameraNode flat = new CameraNode(new CameraPosition(new Point2(), UNION_STATION, 14, 0, 90), WIDTH, HEIGHT, 60, 2);
        Point2 c = MercatorProjection.transform2(UNION_STATION);
        // 100 DIPs of ground at zoom 14. At density 2 that is 200 px, hence the ±200 below.
        float metres = 100 * CameraNode.getMetersPerDIP(14);
        Point2 ne = flat.worldToScreen(new Point2(c.x + metres, c.y + metres));
        // East is +x on screen and north is up, so a point north-east of the centre has larger x
        // and smaller y.
        assertEquals(WIDTH / 2 + 200, ne.x, 0.25f);
        assertEquals(HEIGHT / 2 - 200, ne.y, 0.25f);
    }

    @Test
    public void bestFitFramesThePointsInsideThePadding() {
        LatLng[] places = {new LatLng(39.70f, -105.05f), new LatLng(39.80f, -104.90f), new LatLng(39.74f, -104.99f),
                new LatLng(39.68f, -104.95f)};
        Point2[] points = new Point2[places.length];
        for (int i = 0; i < places.length; i++) {
            // The fit takes world points, not LatLngs.
            points[i] = MercatorProjection.transform2(places[i]);
        }
        CameraNode camera = new CameraNode(tilted(), WIDTH, HEIGHT, 60, 2);
        // Both modes are checked. Without forcing, the fit keeps the camera's heading 30 and
        // elevation 50. Forced, it gives heading 0 and elevation 90.
        for (boolean forceOriginal : new boolean[]{false, true}) {
            CameraPosition fit = camera.bestFit(points, 40, forceOriginal);
            assertEquals(forceOriginal ? 0 : 30, fit.getHeading(), 0);
            assertEquals(forceOriginal ? 90 : 50, fit.getElevation(), 0);
            CameraNode fitted = new CameraNode(fit, WIDTH, HEIGHT, 60, 2);
            // The bounds start at the float extremes, so the first projected point sets them.
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (LatLng place : places) {
                Point2 p = fitted.latLngToScreen(place);
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
            String box = forceOriginal + ": " + minX + ".." + maxX + " x " + minY + ".." + maxY;
            // Half a pixel of slack under the 40 px padding absorbs rounding.
            assertTrue(box, minX >= 39.5f && maxX <= WIDTH - 39.5f && minY >= 39.5f && maxY <= HEIGHT - 39.5f);
            // as close as the padding allows
            assertTrue(box, maxX - minX > WIDTH - 81 || maxY - minY > HEIGHT - 81);
        }
    }

    @Test
    public void frustumAndTopDownCullingKeepWhatIsInViewAndDropWhatIsNot() {
        SceneState state = new SceneState();
        // The state is initialised before the camera writes its view volume into it.
        state.init(1, 1, 0);
        // One tilted camera and one top-down camera, each exercising a different volume type.
        for (CameraPosition position : new CameraPosition[]{tilted(), new CameraPosition(new Point2(), UNION_STATION, 14, 30, 90)}) {
            CameraNode camera = new CameraNode(position, WIDTH, HEIGHT, 60, 2);
            camera.setViewVolume(state);
            // Only a tilted camera gets a ViewFrustum. At elevation 90 a different volume is used.
            assertEquals(position.getElevation() < 90, state.m_viewVolume instanceof ViewFrustum);
            // a box around each screen corner's ground point is seen, one past the corner is not
            for (float[] xy : new float[][]{{1, 1}, {WIDTH - 1, 1}, {WIDTH - 1, HEIGHT - 1}, {1, HEIGHT - 1}}) {
                Point2 in = camera.screenToWorld(xy[0], xy[1]);
                assertNotEquals(IntersectType.OUTSIDE, state.m_viewVolume.intersect(box(in, 1)));
                assertFalse(state.m_viewVolume.outside(new OBB2(in, 1, 1)));
                // A point 40 px past the same corner, outward on both axes, must be dropped by
                // both the box and the oriented-box tests.
                Point2 out = camera.screenToWorld(xy[0] < WIDTH / 2 ? -40 : WIDTH + 40, xy[1] < HEIGHT / 2 ? -40 : HEIGHT + 40);
                assertEquals(IntersectType.OUTSIDE, state.m_viewVolume.intersect(box(out, 1)));
                assertTrue(state.m_viewVolume.outside(new OBB2(out, 1, 1)));
            }
            Point2 c = camera.screenToWorld(WIDTH / 2, HEIGHT / 2);
            // A box 20 units across around the middle's ground point lies wholly inside.
            assertEquals(IntersectType.WITHIN, state.m_viewVolume.intersect(box(c, 10)));
            // behind the eye
            Point3 eye = camera.getPosition();
            // Reflecting the middle's ground point through the eye's ground position gives a point
            // as far behind the camera as the middle is in front.
            Point2 behind = new Point2(2 * eye.x - c.x, 2 * eye.y - c.y);
            // The point is expected in view only for the top-down camera, whose eye stands over
            // its centre, so the reflected point stays near the middle. The tilted frustum drops
            // it.
            assertEquals(position.getElevation() == 90, state.m_viewVolume.intersect(box(behind, 10)) != IntersectType.OUTSIDE);
        }
    }


    /**
     * Linestrings hold deltas from the previous point, starting at (0,0). For example,
     * line(0,-300, 600,-350) stores (0,-300) then (600,-50).
     */
    private static Geo.linestring line(int... xy) {
        Geo.linestring.Builder ls = Geo.linestring.newBuilder();
        // The update clause records the point just added before i advances, so each delta is taken
        // from the previous point.
        for (int i = 0, x = 0, y = 0; i < xy.length; x = xy[i], y = xy[i + 1], i += 2) {
            ls.addDeltaX(xy[i] - x).addDeltaY(xy[i + 1] - y);
        }
        return ls.build();
    }

    /**
     * One label of the given class and id, with its text as a single text element.
     */
    private static Geo.label_properties.Builder label(Geo.label_properties.label_class_type type, int id, String text) {
        return Geo.label_properties.newBuilder().setLabelClass(type).setLabelId(id)
                .addTextElements(Geo.text_element.newBuilder().setText(text));
    }

    /**
     * The labels are added in argument order, and the caller adds the anchor geometry.
     */
    private static Geo.feature.Builder pointLabel(Geo.label_properties.Builder... labels) {
        Geo.point_label_properties.Builder props = Geo.point_label_properties.newBuilder();
        for (Geo.label_properties.Builder l : labels) {
            props.addLabels(l);
        }
        return Geo.feature.newBuilder().setPointLabelProperties(props);
    }

    /** A label along a primary road; its box is centre, half-length axis along x and width ratio. */
    private static Geo.feature.Builder roadLabel(String text, Geo.linestring placement, int cx, int cy, int ax) {
        // The box's second axis component is always 0, so every road label box lies along x.
        return Geo.feature.newBuilder()
                .setLinearLabelProperties(Geo.linear_label_properties.newBuilder().setLinearClass(Geo.linear_properties.linear_class_type.primary)
                        .addLabels(Geo.text_element.newBuilder().setText(text)))
                .setGeometry(Geo.geometry.newBuilder().addLinestrings(placement).addBoxes(Geo.bounding_box.newBuilder()
                        .addCentreAndAxis(cx).addCentreAndAxis(cy).addCentreAndAxis(ax).addCentreAndAxis(0).setWidthRatio(0.3f)));
    }

    /**
     * The zoom 14 tile of Union Station in 2 m units (1223 a side): a motorway, a country border
     * (1 DIP: GL lines), a lake, and labels. Five Points/Denver (suburb 60 with city 80: 60) and
     * Colfax Ave (road label 70) cross at (600,-600); Aurora (city 80) stands at (200,-200) and
     * (1000,-1000), Colorado (state 90) at (200,-200); Broadway bends along the south.
     */
    private static VectorTile tile() throws Exception {
        // The world point picks the zoom 14 tile that contains the station.
        Point2 world = MercatorProjection.transform2(UNION_STATION);
        VectorTile tile = new VectorTile(MercatorTiles.getTile(14, new Point3(world.x, world.y, 0)));
        // Feature order sets the order of the point collidables that the labeler test indexes:
        // Five Points/Denver, Aurora at its two places, then Colorado. The lake's deltaI values
        // 0,1,1,-2,2,1 accumulate to indices 0,1,2,0,2,3, which form two triangles over its four
        // corners.
        Geo.feature_collection features = Geo.feature_collection.newBuilder().setScaleCode(1)
                .addFeatures(Geo.feature.newBuilder()
                        .setLinearProperties(Geo.linear_properties.newBuilder().setLinearClass(Geo.linear_properties.linear_class_type.motorway))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(line(0, -300, 600, -350, 1223, -300))))
                .addFeatures(Geo.feature.newBuilder()
                        .setLinearProperties(Geo.linear_properties.newBuilder().setLinearClass(Geo.linear_properties.linear_class_type.boundary).setAdminLevel(2))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(line(0, -1200, 1223, -1200))))
                .addFeatures(Geo.feature.newBuilder()
                        .setAreaProperties(Geo.area_properties.newBuilder().setAreaClass(Geo.area_properties.area_class_type.water))
                        .setGeometry(Geo.geometry.newBuilder().addPolygons(Geo.polygon.newBuilder()
                                .setPoints(line(800, -100, 1100, -100, 1100, -400, 800, -400))
                                .addDeltaI(0).addDeltaI(1).addDeltaI(1).addDeltaI(-2).addDeltaI(2).addDeltaI(1))))
                .addFeatures(pointLabel(label(Geo.label_properties.label_class_type.suburb, 1, "Five Points"),
                        label(Geo.label_properties.label_class_type.city, 2, "Denver"))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(line(600, -600))))
                .addFeatures(pointLabel(label(Geo.label_properties.label_class_type.city, 3, "Aurora"))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(line(200, -200)).addLinestrings(line(1000, -1000))))
                .addFeatures(pointLabel(label(Geo.label_properties.label_class_type.state, 4, "Colorado"))
                        .setGeometry(Geo.geometry.newBuilder().addLinestrings(line(200, -200))))
                .addFeatures(roadLabel("Colfax Ave", line(300, -600, 900, -600), 600, -600, 300))
                .addFeatures(roadLabel("Broadway", line(100, -1100, 300, -1000, 500, -1100, 700, -1000), 400, -1050, 300))
                .build();
        return parse(tile, features);
    }

    /**
     * The features are wrapped as the extension of a single FEATURE_COLLECTION layer and
     * serialized. The tile is then read through the same stream parse used for downloaded bytes.
     */
    private static VectorTile parse(VectorTile tile, Geo.feature_collection features) throws Exception {
        tile.parse(new ByteArrayInputStream(Geo.layer_collection.newBuilder()
                .addLayers(Geo.layer.newBuilder().setType(Geo.layer.ltype.FEATURE_COLLECTION)
                        .setExtension(Geo.feature_collection.featureCollectionExt, features))
                .build().toByteArray()));
        return tile;
    }

    /** A tile whose only road labels have no text, or one point. */
    private static VectorTile emptyLabelsTile() throws Exception {
        // The tile at the world origin; nothing here depends on where it lies.
        VectorTile tile = new VectorTile(MercatorTiles.getTile(14, new Point3(0, 0, 0)));
        // One road label has empty text. The other has a one-point placement and a 10-unit box.
        Geo.feature_collection features = Geo.feature_collection.newBuilder().setScaleCode(1)
                .addFeatures(roadLabel("", line(300, -600, 900, -600), 600, -600, 300))
                .addFeatures(roadLabel("Colfax Ave", line(300, -600), 300, -600, 10))
                .build();
        return parse(tile, features);
    }

    @Test
    public void aTilesGeometryAndLabelsBuildIntoBuffersWithGlCallsAsNoOps() throws Exception {
        VectorTile tile = tile();
        // Constructing each builder from the parsed tile fills the primitives and counts checked
        // below.
        GeometryPrimitives geometry = new GeometryPrimitives(tile, styler, new TempVertexBufferPool(), new IndexBufferPool(), new SceneState());
        PointTextPrimitives points = new PointTextPrimitives(tile, styler, freetype, null, 1);
        // Line and curve text share one byte pool and one index pool, which the empty-label
        // builders at the end reuse.
        ByteBufferPool bytes = new ByteBufferPool();
        IndexBufferPool indices = new IndexBufferPool();
        LineTextPrimitives lines = new LineTextPrimitives(tile, styler, freetype, 1, bytes, indices);
        CurveTextPrimitives curves = new CurveTextPrimitives(tile, styler, freetype, 1, bytes, indices);

        // by draw priority: the lake's two triangles, the border's GL line (indices from 6), the
        // motorway's casing and centre from one triangle strip (vertices from 6)
        int[][] expected = {{GLES20.GL_TRIANGLES, 0, 6, 6}, {GLES20.GL_LINES, 6, 2, 20}, {GLES20.GL_TRIANGLE_STRIP, 6, 20, 70},
                {GLES20.GL_TRIANGLE_STRIP, 6, 20, 71}};
        assertEquals(expected.length, geometry.m_primitives.size());
        for (int i = 0; i < expected.length; i++) {
            GeometryPrimitives.Primitive p = (GeometryPrimitives.Primitive) geometry.m_primitives.get(i);
            // Each primitive's type, first index, count and draw priority are compared in one
            // array.
            assertArrayEquals(expected[i], new int[]{p.m_type, p.m_index, p.m_count, p.m_style.getDrawPriority()});
        }
        // 4 lake corners, 2 border ends and 20 vertices in the motorway strip.
        assertEquals(4 + 2 + 20, geometry.m_vertexCount);
        // a quad for each glyph at each anchor: Five Points Denver, Aurora twice, COLORADO
        assertEquals(4 * (11 + 6 + 2 * 6 + 8), points.m_vertexCount);
        assertEquals(6 * (11 + 6 + 2 * 6 + 8), points.m_indexCount);
        // One collidable per anchor: the Five Points/Denver pair, each of Aurora's places, and
        // Colorado.
        assertEquals(4, points.m_collidables.size());
        // along lines the spaces take no quad
        assertEquals(4 * 9, lines.m_vertexCount);
        // Colfax Ave has 10 characters, less its space, for 9 quads. Broadway, on the bent line,
        // is built as curve text with 8 quads.
        assertEquals(4 * 8, curves.m_vertexCount);
        assertEquals(1, lines.m_collidables.size());
        assertEquals(1, curves.m_collidables.size());

        // Every builder must report its buffers created after this call.
        for (PrimitivesNode node : new PrimitivesNode[]{geometry, points, lines, curves}) {
            node.createVertexBuffers();
            assertTrue(node.m_vboCreated);
        }
        // labels with no text or a single point build nothing, and take and give back no buffers
        VectorTile empty = emptyLabelsTile();
        // The parser still counts both empty labels, one as line text and one as curve text.
        assertEquals(1, empty.m_lineLabelCount);
        assertEquals(1, empty.m_curveLabelCount);
        // These must complete without throwing, on the same pools used above.
        new LineTextPrimitives(empty, styler, freetype, 1, bytes, indices).createVertexBuffers();
        new CurveTextPrimitives(empty, styler, freetype, 1, bytes, indices).createVertexBuffers();
    }

    @Test
    public void overlappingLabelsHideByPriorityInTheLabelersCollisionPass() throws Exception {
        VectorTile tile = tile();
        Point3 centre = tile.m_tile.extent.getCenter();
        Point2 middle = new Point2(centre.x, centre.y);
        // A top-down, north-up camera over the tile's centre at zoom 14 and density 1.
        CameraNode camera = new CameraNode(new CameraPosition(new Point2(), MercatorProjection.inverseTransform(middle), 14, 0, 90),
                WIDTH, HEIGHT, 60, 1);
        SceneState state = new SceneState();
        // The last argument is the frame time that getStartTime reads back below: 1000 here, 1016
        // in the next frame.
        state.init(1, 1, 1000);
        camera.setViewVolume(state);
        Context context = RuntimeEnvironment.getApplication();
        MapLabeler labeler = new MapLabeler(camera, new PointShaderNode(context, R.raw.point_label_vertex, R.raw.label_frag),
                new LineTextShaderNode(context, R.raw.line_text_vertex, R.raw.label_frag),
                new CurveTextShaderNode(context, R.raw.curve_text_vertex, R.raw.label_frag));
        PointTextPrimitives points = new PointTextPrimitives(tile, styler, freetype, null, 1);
        LineTextPrimitives lines = new LineTextPrimitives(tile, styler, freetype, 1, new ByteBufferPool(), new IndexBufferPool());
        CurveTextPrimitives curves = new CurveTextPrimitives(tile, styler, freetype, 1, new ByteBufferPool(), new IndexBufferPool());
        for (PrimitivesNode node : new PrimitivesNode[]{points, lines, curves}) {
            // Buffers are built before the nodes join the labeler.
            node.createVertexBuffers();
        }
        labeler.addChild(points);
        labeler.addChild(lines);
        labeler.addChild(curves);
        final CountDownLatch done = new CountDownLatch(1);
        // The test waits on this latch rather than assuming the pass has finished when
        // updateCollision returns.
        labeler.bindListener(new ICollisionListener() {
            public void onCollisionUpdate() {
                done.countDown();
            }
        });

        // Runs the collision pass for the full viewport at the camera's density against the
        // current view volume.
        labeler.updateCollision(WIDTH, HEIGHT, camera.getPixelDensity(), 1, state.m_viewVolume);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Aurora's text centred on its place, as long as its glyphs' advances at its size and weight
        OBB2 aurora = (OBB2) ((PointCollidable) points.m_collidables.get(1)).getBoxes().get(0);
        // Tile units are scaled by m_scale and shifted by the tile's translation into world space,
        // then projected to screen.
        Point2 place = camera.worldToScreen(new Point2(tile.m_scale * 200 + (float) tile.m_translateX, tile.m_scale * -200 + (float) tile.m_translateY));
        assertEquals(place.x, aurora.m_center.x, 0.5f);
        assertEquals(place.y, aurora.m_center.y, 0.5f);
        TextProperties text = styler.getLabelStyle(new LabelFeatureProperties(
                label(Geo.label_properties.label_class_type.city, 3, "Aurora").build(), 14)).getTextProperties(0);
        List<CharMetrics> glyphs = freetype.getStringMetrics("Aurora", text.getTextWeight()).getCharacters();
        // The text width is where the sixth glyph ends, its x plus its advance, scaled by the text
        // size over 64. The box's extent is half of that width.
        assertEquals((glyphs.get(5).x + glyphs.get(5).advance) * text.getTextSize() / 64, 2 * aurora.m_extent0, 0.01f);
        // lower values win: Five Points/Denver (20) over Colfax Ave (30); Colorado (10) over Aurora (20)
        // at one of Aurora's places; Broadway overlaps nothing
        List<Boolean> shown = new ArrayList<Boolean>();
        // Statuses are read in collidable order, matching the list in the assertion below.
        for (Object c : points.m_collidables) {
            shown.add(((Collidable) c).getStatus());
        }
        assertEquals(Arrays.asList(true, false, true, true), shown);
        // Colfax Ave loses to Five Points/Denver where they cross.
        assertFalse(((Collidable) lines.m_collidables.get(0)).getStatus());
        assertTrue(((Collidable) curves.m_collidables.get(0)).getStatus());

        // the next frame publishes the result into the quads' visibility
        state.init(1, 1, 1016);
        camera.setViewVolume(state);
        // The labeler draws before the point primitives, so their visibility is updated before
        // they draw.
        labeler.draw(state);
        points.draw(state);
        int visible = 0;
        // Summing the visibility buffer counts visible vertices: every quad except the hidden
        // Aurora's, 4 × (11+6+6+8) = 124.
        for (int i = 0; i < points.m_visibleBuffer.capacity(); i++) {
            visible += points.m_visibleBuffer.get(i);
        }
        assertEquals(4 * (11 + 6 + 6 + 8), visible);
        // A shown label's start time is the frame time of the frame that published it, not of the
        // collision pass.
        assertEquals(1016, ((Collidable) points.m_collidables.get(0)).getStartTime());
    }

    /**
     * A flat axis-aligned box at z 0, twice half across, centred on the point.
     */
    private static AABB3 box(Point2 centre, float half) {
        return new AABB3(new Point3(centre.x - half, centre.y - half, 0), new Point3(centre.x + half, centre.y + half, 0));
    }
}
