/*
 * Drives the map view in Robolectric at an 800x600 layout, with the bundled map config already
 * cached as fresh before the view is built. Gesture tests send synthetic MotionEvents straight to
 * the view and read the target camera, which moves without any frame. Tests that need the renderer
 * go through onGlThread. It queues work behind the view's earlier GL events, waits for it,
 * rethrows its failure on the test thread, and then drains the main looper so posted callbacks
 * finish before the assertions. Renderer, highlight and tile-loader internals are read by
 * reflection.
 */
package com.solviren.android.mapquest3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solviren.android.common.model.CongestionInfo;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.geo.MercatorTiles;
import com.solviren.android.geo.TileInfo;
import com.solviren.android.geometry.Point2;
import com.solviren.android.scene.CameraNode;
import com.solviren.android.scene.Color4;
import com.solviren.android.scene.RouteHighlight;
import com.solviren.android.scene.SceneNode;
import com.solviren.android.util.FileInfo;
import com.solviren.android.util.FileUtilities;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map view's jobs through MapView as the app holds it: 800x600, with the bundled map config in
 * the cache. GL calls are no-ops here and the GL thread never gets a surface, so the renderer's
 * callbacks are called by hand on the GL thread, where the view's queued events run.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * Every test lays the view out at this size, and the padding, corner and tile-range assertions
     * derive their bounds from it.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;

    /**
     * setUp rebuilds all three fields before each test, so no state carries over between tests.
     */
    private Activity activity;
    private MapView mapView;
    private MapQuest3DSurfaceView glView;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through its lifecycle so that it can host views and
        // fragments.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs before the view is constructed, so the cached copy is already in place
        // whenever the view looks for its config.
        cacheBundledMapConfig(activity);
        mapView = new MapView(activity);
        // EXACTLY specs force the test size whatever the view would request, and layout gives
        // every child that size before any gesture or projection.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, WIDTH, HEIGHT);
        // This child owns the GL event queue and the screen-to-ground projections that the
        // assertions compare against.
        glView = (MapQuest3DSurfaceView) mapView.findViewById(R.id.gl_surface);
    }

    /** The config download has no server here; a fresh cached copy is used without one. */
    private static void cacheBundledMapConfig(Context context) throws Exception {
        // The resource's bytes overwrite any earlier copy.
        File dir = FileUtilities.getCacheDir(context);
        try (InputStream in = context.getResources().openRawResource(R.raw.mapconfig_default)) {
            Files.copy(in, new File(dir, "mapconfig.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The sidecar record is written under its serializedName next to the file. It marks the
        // file as accessed now with a one-day maxAge, so the copy counts as fresh.
        FileInfo info = new FileInfo("mapconfig.json");
        info.accessed = System.currentTimeMillis();
        info.maxAge = TimeUnit.DAYS.toMillis(1);
        Files.write(new File(dir, info.serializedName()).toPath(), info.serialized());
    }

    /** Runs on the GL thread after the events queued before it, and waits for it. */
    private void onGlThread(final Runnable runnable) throws Exception {
        // The queued runnable counts the latch down whether it passed or threw, so the wait ends
        // either way.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous runnable hand a throwable back out, because
        // captured locals must be effectively final.
        final Throwable[] failure = new Throwable[1];
        glView.queueEvent(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    // The throwable is caught rather than left to escape. An escaping throw would
                    // skip the countDown, and the test would only fail after the ten-second
                    // timeout, without the cause.
                    failure[0] = t;
                }
                done.countDown();
            }
        });
        // This fails if the GL thread has not reached the event within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) {
            // The failure is rethrown on the test thread, wrapped so that JUnit reports the
            // original cause.
            throw new AssertionError(failure[0]);
        }
        // This runs whatever the GL work posted to the main looper, so listeners have seen it
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void createSurface() throws Exception {
        // Null GL and config objects suffice because GL calls do nothing here. The calls go
        // created first, then changed with the test size, which is the order a real surface
        // delivers them.
        final MapQuest3DRenderer renderer = glView.getRenderer();
        onGlThread(new Runnable() {
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
            }
        });
    }


    /**
     * Builds a MotionEvent with one pointer per x,y pair, with pointer ids 0, 1, … in argument
     * order. An odd trailing value is dropped by the integer division. For example, (300,300,
     * 700,300) gives pointer 0 at (300,300) and pointer 1 at (700,300).
     */
    private static MotionEvent event(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime is 0, and metaState, buttonState, deviceId, edgeFlags, source and flags are all
        // 0, with x and y precision 1.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Events go straight to onTouchEvent in order, bypassing view dispatch. Return values are
     * ignored.
     */
    private void touch(MotionEvent... events) {
        for (MotionEvent e : events) {
            mapView.onTouchEvent(e);
        }
    }

    /**
     * The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so these codes mean pointer 1 went
     * down or up. A plain ACTION_POINTER_DOWN would refer to pointer 0.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void fragmentInAnActivityGivesItsListenersTheMapView() {
        // The transaction below adds the fragment into this id, so the container needs one.
        FrameLayout container = new FrameLayout(activity);
        container.setId(1);
        activity.setContentView(container);
        final List<MapView> told = new ArrayList<MapView>();
        MapFragment.MapInitializedListener listener = new MapFragment.MapInitializedListener() {
            public void mapInitialized(MapView view) {
                told.add(view);
            }
        };
        MapFragment fragment = new MapFragment();
        fragment.addMapInitializedListener(listener);
        // commitNow runs the transaction synchronously, so the fragment's view exists and
        // listeners have been called before the next line.
        activity.getFragmentManager().beginTransaction().add(1, fragment).commitNow();
        assertEquals(1, told.size());
        // The object the listener receives is the fragment's root view itself.
        assertSame(fragment.getView(), told.get(0));
        // one added later is told at once
        fragment.addMapInitializedListener(listener);
        assertEquals(Arrays.asList(told.get(0), told.get(0)), told);
    }

    /**
     * Each gesture from the same start: the camera itself stays there, as no frame is drawn, and
     * the listeners build on the target camera position.
     */
    @Test
    public void gesturesMoveTheTargetCamera() {
        MapQuestMap map = mapView.getMap();
        // The start position is saved so that each gesture below can be reset to the same camera.
        CameraPosition start = map.getTargetCameraPosition();
        // pan: the point under the finger follows it
        LatLng grabbed = glView.getScreenLatLng(350, 250);
        touch(event(0, MotionEvent.ACTION_DOWN, 400, 300), event(1000, MotionEvent.ACTION_MOVE, 450, 350),
              event(2000, MotionEvent.ACTION_UP, 450, 350));
        CameraPosition target = map.getTargetCameraPosition();
        assertEquals(grabbed.lat, target.getCenter().lat, 1e-3);
        assertEquals(grabbed.lng, target.getCenter().lng, 1e-3);
        // Zoom must be exactly unchanged by a one-finger drag.
        assertEquals(start.getZoom(), target.getZoom(), 0);

        // pinch: spans 400 to 800 add one zoom level, and the point under the fingers stays there
        mapView.getController().moveCamera(start);
        // The fingers' midpoint stays at x 500 throughout: (400,600), then (300,700), then
        // (100,900). The ground under (500,300) is therefore the point that must not move. The
        // span doubles from 400 to 800, which is one level at log2 of the ratio.
        LatLng pinched = glView.getScreenLatLng(500, 300);
        touch(event(0, MotionEvent.ACTION_DOWN, 400, 300), event(1000, SECOND_DOWN, 400, 300, 600, 300),
              event(2000, MotionEvent.ACTION_MOVE, 300, 300, 700, 300), event(3000, MotionEvent.ACTION_MOVE, 100, 300, 900, 300),
              event(4000, SECOND_UP, 100, 300, 900, 300), event(5000, MotionEvent.ACTION_UP, 100, 300));
        target = map.getTargetCameraPosition();
        assertEquals(start.getZoom() + 1, target.getZoom(), 1e-4);
        // Nothing is drawn, so the view's camera has not moved. A CameraNode built from the target
        // with the same viewport and pixel density projects the point under the fingers for the
        // new camera.
        LatLng underFingers = new CameraNode(target, WIDTH, HEIGHT, 60, glView.getPixelDensity()).screenToLatLng(500, 300);
        assertEquals(pinched.lat, underFingers.lat, 1e-3);
        assertEquals(pinched.lng, underFingers.lng, 1e-3);

        // two fingers turning 30 degrees clockwise turn the heading back by 30
        mapView.getController().moveCamera(start);
        // The fingers are 100 px apart, horizontally, around (400,300). They end at (400±43.301,
        // 300∓25), which is 100·(cos 30°, sin 30°) in y-down screen coordinates, a clockwise turn.
        // The midpoint and span are unchanged, so zoom must not change.
        touch(event(0, MotionEvent.ACTION_DOWN, 350, 300), event(1000, SECOND_DOWN, 350, 300, 450, 300),
              event(2000, MotionEvent.ACTION_MOVE, 356.699f, 275, 443.301f, 325),
              event(3000, SECOND_UP, 356.699f, 275, 443.301f, 325), event(4000, MotionEvent.ACTION_UP, 356.699f, 275));
        target = map.getTargetCameraPosition();
        assertEquals(start.getHeading() - 30, target.getHeading(), 1e-2);
        assertEquals(start.getZoom(), target.getZoom(), 0);

        // double tap: one level closer, centred where it was tapped
        mapView.getController().moveCamera(start);
        // There are two 50 ms taps with 100 ms between them, at the same point.
        LatLng tapped = glView.getScreenLatLng(500, 200);
        touch(event(0, MotionEvent.ACTION_DOWN, 500, 200), event(50, MotionEvent.ACTION_UP, 500, 200),
              event(150, MotionEvent.ACTION_DOWN, 500, 200), event(200, MotionEvent.ACTION_UP, 500, 200));
        // A double tap must give exactly one level and move the centre exactly to the tapped
        // ground, hence the zero and 1e-6 tolerances.
        target = map.getTargetCameraPosition();
        assertEquals(start.getZoom() + 1, target.getZoom(), 0);
        assertEquals(tapped.lat, target.getCenter().lat, 1e-6);
        assertEquals(tapped.lng, target.getCenter().lng, 1e-6);
    }

    @Test
    public void controllerZoomsInStepsAndFitsPointsWithTheirPadding() {
        MapController controller = mapView.getController();
        // A fresh view sits at the minimum zoom, so zoomOut must refuse and return false while
        // zoomIn steps up by one and returns true.
        assertEquals(CameraNode.getMinZoomLevel(), controller.getCameraPosition().getZoom(), 0);
        assertFalse(controller.zoomOut());
        assertTrue(controller.zoomIn());
        assertEquals(CameraNode.getMinZoomLevel() + 1, controller.getCameraPosition().getZoom(), 0);

        // Three points that the fit must enclose with 50 px of padding on each side.
        List<LatLng> points = Arrays.asList(new LatLng(40.0f, -76.6f), new LatLng(40.05f, -76.5f), new LatLng(40.02f, -76.55f));
        controller.moveBestFit(points, 50, false);
        // The view has drawn nothing, so the fitted position is projected with a CameraNode built
        // from it rather than through the view.
        CameraNode fitted = new CameraNode(controller.getCameraPosition(), WIDTH, HEIGHT, 60, glView.getPixelDensity());
        // The bounds start inverted, with the min at the far edge and the max at 0, so the first
        // point projected sets them.
        float minX = WIDTH, maxX = 0, minY = HEIGHT, maxY = 0;
        for (LatLng point : points) {
            Point2 p = fitted.latLngToScreen(point);
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        // Half a pixel of slack under the 50 px padding absorbs float rounding in the projection.
        assertTrue(minX >= 49.5f && maxX <= WIDTH - 49.5f && minY >= 49.5f && maxY <= HEIGHT - 49.5f);
        // as close as the padding allows: the points span the padded width or height
        assertTrue(maxX - minX > WIDTH - 101 || maxY - minY > HEIGHT - 101);
    }

    @Test
    public void markerIsDrawnAtItsPointAndFoundByATapThere() {
        // The marker is placed at the ground under screen (300,200), so its drawn position can be
        // checked in pixels.
        Marker marker = new Marker(glView.getScreenLatLng(300, 200), "Work", "Main St");
        marker.setIcon(activity.getResources().getDrawable(R.drawable.location_marker_purple));
        mapView.addMarker(marker);

        // Robolectric's shadow canvas records draw calls as text. The assertion searches that text
        // for the drawable and its position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        mapView.getCanvasView().draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains("drawable/location_marker_purple at (300,200)"));

        final List<Marker> clicked = new ArrayList<Marker>();
        mapView.addOnMarkerClickListener(new MapView.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker m) {
                clicked.add(m);
                return true;
            }
        });
        // A tap far from the marker must reach no listener.
        touch(event(0, MotionEvent.ACTION_DOWN, 600, 400), event(50, MotionEvent.ACTION_UP, 600, 400));
        assertEquals(0, clicked.size());
        // This tap starts 950 ms after the earlier one ended, so it stands on its own. Landing 10
        // px above the marker's point, it must still hit the marker.
        touch(event(1000, MotionEvent.ACTION_DOWN, 300, 190), event(1050, MotionEvent.ACTION_UP, 300, 190));
        assertEquals(Arrays.asList(marker), clicked);
    }

    /** Asked for before the surface exists, as the app does when its route arrives. */
    @Test
    public void routeHighlightWithCongestionIsAdded() throws Exception {
        // Four shape points along latitude 40, 0.05° of longitude apart, make three equal
        // segments.
        List<LatLng> route = Arrays.asList(new LatLng(40.0f, -76.6f), new LatLng(40.0f, -76.55f),
                                           new LatLng(40.0f, -76.5f), new LatLng(40.0f, -76.45f));
        // One severity per segment, in route order.
        int[] severities = {CongestionInfo.FREE_FLOW, CongestionInfo.SLOW, CongestionInfo.STOP_AND_GO};
        List<CongestionInfo> congestion = new ArrayList<CongestionInfo>();
        for (int i = 0; i < severities.length; i++) {
            // Each run is exactly one segment's arc distance, so the three runs cover the whole
            // route with nothing left over.
            congestion.add(new CongestionInfo(route.get(i).arcDistance(route.get(i + 1)), 60, severities[i]));
        }
        // the app hands the congestion over as a raw list
        mapView.addRouteHighlight(route, (List) congestion, false);
        // The surface is created on the GL thread behind the queued highlight request, so when
        // this returns the renderer has handled that request.
        createSurface();

        MapQuest3DRenderer renderer = glView.getRenderer();
        // Reflection reaches the renderer's private highlight and overlay fields.
        RouteHighlight highlight = (RouteHighlight) getField(renderer, "m_routeHighlight");
        assertTrue(((SceneNode) getField(renderer, "m_overlays")).getChildren().contains(highlight));
        Set<String> colours = new HashSet<String>();
        for (Object primitive : (List) getField(highlight, "m_primitives")) {
            Color4 c = ((RouteHighlight.Primitive) primitive).m_style.getColor();
            // Each colour is written as #rrggbb, with every 0..1 channel scaled to 0..255 and
            // rounded, so it can be compared with the style's hex values.
            colours.add(String.format("#%02x%02x%02x", Math.round(c.r * 255), Math.round(c.g * 255), Math.round(c.b * 255)));
        }
        // free flow, slow and stop-and-go as the style colours them
        assertTrue(colours.toString(), colours.containsAll(Arrays.asList("#43a047", "#fb8c00", "#e53935")));

        // the route asked for again, its runs ending between shape points: still one overlay, and
        // the route past the last run drawn as the rest of the route
        float segment = route.get(0).arcDistance(route.get(1));
        // The runs are 1.5 and 0.75 segments long, so they end 1.5 and 2.25 segments in. Both ends
        // fall between shape points, and the last 0.75 of the route's 3 segments is covered by no
        // run.
        mapView.addRouteHighlight(route, (List) Arrays.asList(new CongestionInfo(1.5f * segment, 60, CongestionInfo.FREE_FLOW),
                new CongestionInfo(0.75f * segment, 60, CongestionInfo.SLOW)), false);
        // An empty runnable only waits until the re-sent highlight has been handled on the GL
        // thread.
        onGlThread(() -> { });
        // The count is checked rather than contains, because the same highlight must not appear
        // among the overlays twice.
        assertEquals(1, Collections.frequency(((SceneNode) getField(renderer, "m_overlays")).getChildren(), highlight));
        // The uncovered tail must be drawn under the rest-of-route style key.
        assertTrue(((Map) getField(highlight, "m_segmentMap")).containsKey(getField(highlight, "m_restOfRouteStyle")));
    }

    @Test
    public void frameAsksTheTileLoaderForTheTilesInViewAndAnimatesLinearly() throws Exception {
        createSurface();
        final MapQuest3DRenderer renderer = glView.getRenderer();
        // One renderer frame, reused for the first frame and for the one at the animation's
        // midpoint.
        Runnable frame = new Runnable() {
            public void run() {
                renderer.onDrawFrame(null);
            }
        };
        // This first frame is what fills the tile loader's queue checked below.
        onGlThread(frame);

        CameraPosition camera = glView.getCameraPosition();
        // Tiles are expected at the camera zoom rounded to the nearest whole level.
        int zoom = Math.round(camera.getZoom());
        MercatorTiles tiles = new MercatorTiles();
        Set<String> inView = new HashSet<String>();
        LatLng topLeft = glView.getScreenLatLng(0, 0);
        LatLng bottomRight = glView.getScreenLatLng(WIDTH, HEIGHT);
        // the camera starts east up: the top left corner is the north-east one
        for (int row = tiles.getRow(topLeft.lat, zoom); row <= tiles.getRow(bottomRight.lat, zoom); row++) {
            // Rows grow southward, so the north-east corner gives the first row and the south-west
            // corner gives the first column.
            for (int col = tiles.getCol(bottomRight.lng, zoom); col <= tiles.getCol(topLeft.lng, zoom); col++) {
                // The key format zoom/row/col matches the keys built from the loader's queue.
                inView.add(zoom + "/" + row + "/" + col);
            }
        }
        Set<String> asked = new HashSet<String>();
        // The loader's pending queue must hold exactly the tiles in view, none missing and none
        // outside.
        for (Object tile : (Collection) getField(getField(glView.m_tileManager, "m_tileLoader"), "queue")) {
            asked.add(((TileInfo) tile).zoomLevel + "/" + ((TileInfo) tile).row + "/" + ((TileInfo) tile).col);
        }
        assertEquals(inView, asked);
        // tiles as far from the camera as each other sort as equals, or a long list's sort may throw
        Comparator byDistance = ReflectionHelpers.callConstructor(
                Class.forName(MercatorTiles.class.getName() + "$TileComparator").asSubclass(Comparator.class),
                ReflectionHelpers.ClassParameter.from(MercatorTiles.class, tiles));
        // The two tiles differ in column and share a distance, so only the distance decides the
        // comparison. TileComparator is an inner class, constructed above with its outer
        // MercatorTiles instance.
        TileInfo left = new TileInfo(zoom, 0, 0);
        TileInfo right = new TileInfo(zoom, 0, 2);
        left.distanceToCamera = right.distanceToCamera = 3.5f;
        assertEquals(0, byDistance.compare(left, right));

        // an animation asked to be linear is halfway at half its time
        CameraPosition to = new CameraPosition(camera);
        // The target is 0.01° of latitude and 0.02° of longitude away, so a linear animation
        // should be at +0.005 and +0.01 at half time.
        to.setCenter(new LatLng(camera.getCenter().lat + 0.01f, camera.getCenter().lng + 0.02f));
        mapView.getMap().animateCamera(to, MapQuest3DSurfaceView.AnimationType.FLING, false, 1000, true);
        // it starts on the GL thread before the clock moves on
        onGlThread(new Runnable() {
            public void run() {
            }
        });
        // Moves Robolectric's main-looper clock on by 500 ms, half of the requested 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only a frame applies the animation to the drawn camera, so one is run after the clock
        // moves.
        onGlThread(frame);
        assertEquals(camera.getCenter().lat + 0.005f, glView.getCameraPosition().getCenter().lat, 1e-4);
        assertEquals(camera.getCenter().lng + 0.01f, glView.getCameraPosition().getCenter().lng, 1e-4);
    }
}
