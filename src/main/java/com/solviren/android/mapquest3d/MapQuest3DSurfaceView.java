/*
 * Hosts an OpenGL ES 2 map view that turns touch gestures and API calls into camera changes and
 * passes rendering work to a MapQuest3DRenderer on the GL thread. For each touch event the gesture
 * listeners edit one shared copy of the target camera position. moveCamera and animateCamera then
 * record the result in m_targetCameraPos and append a ViewChangeEvent to m_viewChangeQueue.
 * AnimationHandler, which the renderer receives through setHandler, handles the renderer's
 * messages; when no animation is running it drains one queued event into a MoveCameraRunnable or
 * AnimateCameraRunnable for the GL thread. The same handler refreshes markers in the MapCanvasView
 * and notifies the listener sets. setRenderer and setCanvasView must be called before rendering,
 * layout or touch handling.
 */
package com.solviren.android.mapquest3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geometry.Point2;
import com.solviren.android.scene.CameraNode;
import com.solviren.android.style.MapStyler;
import com.solviren.android.util.FileUtilities;
import com.solviren.android.vectorsdk.VectorSdk;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.StyleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MapQuest3DSurfaceView extends GLSurfaceView {

    /**
     * Null until setRenderer. Most renderer work here is wrapped in queueEvent so it runs on the
     * GL thread, and many public methods do nothing while this is null.
     */
    MapQuest3DRenderer m_renderer;
    /**
     * The camera as last reported by AnimationHandler messages. It is separate from
     * m_targetCameraPos, which holds where gestures and API calls want the camera to go.
     */
    CameraNode m_camera;
    VectorTileManager m_tileManager;
    MapCanvasView m_canvasView;
    /**
     * Size in pixels from the last onSizeChanged; 0 until the first layout. It is passed with the
     * 60 degree field of view to the canvas view.
     */
    int m_width;
    int m_height;
    /**
     * Set when an animated event is dispatched and reset to NONE on DONE_CAMERA_CHANGE; while it
     * is not NONE the handler drains no queued events. It is written both from
     * AnimateCameraRunnable on the GL thread and from the handler.
     */
    private AnimationType m_currentAnimationType;
    /**
     * Listener sets are HashSets, so registering the same listener twice keeps one entry, and the
     * add and remove methods return whether the set changed.
     */
    private final Set mOnCameraChangeListeners = new HashSet();
    private final Set mOnMapClickListeners = new HashSet();
    private final Set mOnMapDoubleClickListeners = new HashSet();
    private final Set mOnMapLongClickListeners = new HashSet();
    private final Set mOnFollowingChangeListeners = new HashSet();
    private final Set mOnRenderReadyListeners = new HashSet();
    /**
     * FIFO of pending ViewChangeEvents; serviceViewChangeQueue consumes them one per handler
     * message.
     */
    private ConcurrentLinkedQueue m_viewChangeQueue;
    /**
     * When true, DONE_CAMERA_CHANGE still refreshes markers and clears the animation type but does
     * not notify camera-change listeners.
     */
    private boolean m_suspendCameraEvents = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    private MapGestureListener gestureListener;
    private ScaleListener scaleListener;
    private RotateListener rotateListener;
    private MoveListener moveListener;
    private AnimationHandler m_animationHander;

    /**
     * GL work queue that takes a label with each task; used for style, texture and VBO loads
     * instead of the view's own queueEvent.
     */
    private GlContextSafeQueue m_contextSafeQueue;
    /**
     * Where the camera is heading. Each touch event starts from a copy of it, and moveCamera and
     * animateCamera compare against it to drop requests that change nothing.
     */
    private CameraPosition m_targetCameraPos;
    /**
     * When false, handleTouchEvent ignores events and returns false.
     */
    private boolean m_gesturesEnabled = true;
    private TileListener m_tileListener;

    private static final String LOG_TAG = "mq.MapQuest3DSurfaceView";
    /**
     * Fling animation durations are clamped to this millisecond range. ANIMATION_TIME_MS is the
     * duration used for the double-tap zoom.
     */
    private static final int FLING_MIN_ANIMATION_TIME_MS = 250;
    private static final int FLING_MAX_ANIMATION_TIME_MS = 1200;
    private static final int ANIMATION_TIME_MS = 500;

    public MapQuest3DSurfaceView(Context context) {
        super(context);
        // Both constructors share init, so views built in code and views inflated from XML
        // configure EGL before setRenderer can be called.
        init();
    }

    public MapQuest3DSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Creates a new TileConfiguration with the cache settings and the persistent file cache directory.
     *
     * @return the new TileConfiguration.
     */
    private TileConfiguration createTileConfiguration() {
        // The data tile cache is sized to 30 entries and the scene cache takes the TileCache
        // default. The persistent cache is prepared before its directory path is read and stored.
        TileConfiguration tileConfig = new TileConfiguration();
        tileConfig.dataTileCacheSize = 30;
        tileConfig.sceneTileCacheSize = TileCache.DEFAULT_SCENE_CACHE_SIZE;
        tileConfig.fileCacheSize = 30.0f;

        FileUtilities.setupPersistentCache(getContext());
        String fileCachePath = FileUtilities.getCacheDir(getContext()).getAbsolutePath();
        String msg = "File cache: " + fileCachePath;
        tileConfig.fileCacheDirectory = fileCachePath;

        return tileConfig;
    }

    private void disableFollowing() {
        notifyOnFollowingChangeListeners(false);
    }

    /**
     * Rebuilds style-dependent state on the calling thread: textures, route highlight style, the
     * scene tile cache (so tiles are rebuilt with the new style) and FreeType, then marks a
     * redraw. Unlike reloadStyle, it neither queues itself nor reloads fonts.
     */
    final void glReloadStyle() {
        m_renderer.loadTextures();
        m_renderer.updateRouteHighlightStyle();
        m_tileManager.getTileCache().clearSceneCache();
        m_tileManager.glReloadFreeType();
        m_renderer.setUpdateRequired();
    }

    private void init() {
        // GLSurfaceView accepts the client version and config chooser only before setRenderer, so
        // they are set here in the constructor path.
        this.setEGLContextClientVersion(2);
        setEGLConfigChooser(new MultisampleConfigChooser());

        TileConfiguration tileConfig = createTileConfiguration();
        // The tile manager starts with the SDK's default map provider. The listener below is
        // attached before changeMapProvider re-applies that provider, so events from that change
        // reach m_tileListener.
        m_tileManager = new VectorTileManager(this, tileConfig, this.getContext(), VectorSdk.getInstance().getDefaultMapProvider());

        m_contextSafeQueue = new GlContextSafeQueue(this);
        m_targetCameraPos = new CameraPosition();

        m_animationHander = new AnimationHandler(this);
        m_viewChangeQueue = new ConcurrentLinkedQueue();
        m_currentAnimationType = AnimationType.NONE;

        // The 800x600 viewport is replaced by the real size in onSizeChanged. 60 degrees is the
        // field of view used everywhere in this class.
        m_camera = new CameraNode(new CameraPosition(), 800, 600, 60.0f, getPixelDensity());
        m_tileListener = new TileListener() {
            @Override
            public void tilesLoaded() {
                // A finished tile load always marks the renderer dirty, but a render is requested
                // only while the view and its ancestors are visible.
                setUpdateRequired();
                if (isShown()) {
                    requestRender();
                }
            }

            @Override
            public void dataLoaded(VectorTile dataTile) {
                // Ignore
            }

            @Override
            public void styleChanged(TilePrimitives data) {
                // Ignore
            }

            @Override
            public void styleLoaded(TilePrimitives data) {
                // A newly loaded style needs its GL resources rebuilt, which glReloadStyle does
                // directly from this callback.
                glReloadStyle();
            }
        };

        m_tileManager.addListener(m_tileListener);
        m_tileManager.changeMapProvider(m_tileManager.getMapProvider());

        // MapGestureListener handles tap, double tap, long press and fling. Move, scale and rotate
        // each have their own detector and listener, and handleTouchEvent feeds all four
        // detectors.
        gestureListener = new MapGestureListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        scaleListener = new ScaleListener();
        rotateListener = new RotateListener();
        moveListener = new MoveListener();

        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        rotateDetector = new RotateGestureDetector(getContext(), rotateListener);
        moveDetector = new MoveGestureDetector(getContext(), moveListener);

    }

    private void loadFonts() {
        // Font loading needs the GL context, so it is queued to the GL thread. Before a renderer
        // exists this does nothing, which is why setRenderer calls it.
        if (m_renderer != null) {
            queueEvent(new Runnable() {

                @Override
                public void run() {
                    m_renderer.loadFonts(MapQuest3DSurfaceView.this.getContext());
                }
            });
        }
    }

    private List newList(Collection collection) {
        return new ArrayList(collection);
    }

    final void notifyOnCameraChangeListeners(CameraPosition cameraPosition) {
        // Listeners are copied to a list first, so a callback can add or remove listeners without
        // disturbing the iteration.
        List<MapView.OnCameraChangeListener> listeners = newList(mOnCameraChangeListeners);
        for (MapView.OnCameraChangeListener listener : listeners) {
            listener.onCameraChange(cameraPosition);
        }
    }

    private void notifyOnFollowingChangeListeners(boolean following) {
        List<MapView.OnFollowingChangeListener> listeners = newList(mOnFollowingChangeListeners);
        for (MapView.OnFollowingChangeListener listener : listeners) {
            listener.onFollowingChange(following);
        }
    }

    private void notifyOnMapClickListeners(LatLng latLng) {
        List<MapView.OnMapClickListener> listeners = newList(mOnMapClickListeners);
        for (MapView.OnMapClickListener listener : listeners) {
            listener.onMapClick(latLng);
        }
    }

    private void notifyOnMapDoubleClickListeners(LatLng latLng) {
        List<MapView.OnMapDoubleClickListener> listeners = newList(mOnMapDoubleClickListeners);
        for (MapView.OnMapDoubleClickListener listener : listeners) {
            listener.onMapDoubleClick(latLng);
        }
    }

    private void notifyOnMapLongClickListeners(LatLng latLng) {
        List<MapView.OnMapLongClickListener> listeners = newList(mOnMapLongClickListeners);
        for (MapView.OnMapLongClickListener listener : listeners) {
            listener.onMapLongClick(latLng);
        }
    }


    final void notifyOnRenderReadyListeners() {
        List<MapView.OnRenderReadyListener> listeners = newList(mOnRenderReadyListeners);
        for (MapView.OnRenderReadyListener listener : listeners) {
            listener.onRenderReady();
        }
    }

    private void purgeMoveEvents() {
        // Drops the oldest non-animated event so a burst of drag moves coalesces, while animated
        // events stay queued. ConcurrentLinkedQueue iteration tolerates removing the current
        // element.
        for (ViewChangeEvent event : (Iterable<ViewChangeEvent>) m_viewChangeQueue) {
            if (!event.m_animate) {
                m_viewChangeQueue.remove(event);
                break; // only need to remove one at a time
            }
        }
    }

    /**
     * Update the map tile renderer when the map provider or the map type changes.
     */
    private void reloadStyle() {
        // Performs the same steps as glReloadStyle plus a font reload, queued through
        // m_contextSafeQueue under the label reloadStyle so they run with the GL context.
        m_contextSafeQueue.queueEvent(new Runnable() {
            @Override
            public void run() {
                m_renderer.loadTextures();
                m_renderer.loadFonts(MapQuest3DSurfaceView.this.getContext());
                m_renderer.updateRouteHighlightStyle();
                m_tileManager.getTileCache().clearSceneCache();
                m_tileManager.glReloadFreeType();
                m_renderer.setUpdateRequired();
            }
        }, "reloadStyle");
    }

    /**
     * Takes at most one event per call. Returns true only when a runnable was queued to the GL
     * thread, and false when the renderer is unset or the queue is empty.
     */
    private boolean serviceViewChangeQueue() {
        boolean serviced = false;
        if (m_renderer != null) {
            if (!m_viewChangeQueue.isEmpty()) {
                ViewChangeEvent event = (ViewChangeEvent) m_viewChangeQueue.poll();
                if (event != null) {
                    // An animated event is animated only when at most one more event waits behind
                    // it; with a larger backlog it is applied as an instant move so the camera
                    // catches up. Example: with [animated, move, move] queued, the size after poll
                    // is 2, so the camera jumps straight to the animated target. The type is set
                    // before queueing so the handler stops draining.
                    if (event.m_animate && m_viewChangeQueue.size() < 2) {
                        m_currentAnimationType = event.m_type;
                        this.queueEvent(new AnimateCameraRunnable(event.m_cameraPosition,
                                event.m_type, event.m_duration, event.m_linear));
                    } else {
                        this.queueEvent(new MoveCameraRunnable(event.m_cameraPosition));
                    }
                    serviced = true;
                }
            }
        }
        return serviced;
    }

    private void setCameraPosition(CameraPosition pos) {
        m_camera.set(pos);
    }

    /**
     * Posted to the view's UI thread because MapCanvasView is a view. The position passed in is a
     * copy from getCameraPosition.
     */
    private void updateMarkers(final CameraPosition copy) {
        post(new Runnable() {
            @Override
            public void run() {
                m_canvasView.updateCamera(copy, m_width, m_height, 60.0f,
                        m_camera.getNearPlaneDistance(), m_camera.getFarPlaneDistance());
            }
        });
    }

    boolean addOnCameraChangeListener(MapView.OnCameraChangeListener listener) {
        return mOnCameraChangeListeners.add(listener);
    }

    boolean addOnFollowingChangeListener(MapView.OnFollowingChangeListener listener) {
        return mOnFollowingChangeListeners.add(listener);
    }

    boolean addOnMapClickListener(MapView.OnMapClickListener listener) {
        return mOnMapClickListeners.add(listener);
    }

    boolean addOnMapDoubleClickListener(MapView.OnMapDoubleClickListener listener) {
        return mOnMapDoubleClickListeners.add(listener);
    }

    boolean addOnMapLongClickListener(MapView.OnMapLongClickListener listener) {
        return mOnMapLongClickListeners.add(listener);
    }

    boolean addOnRenderReadyListeners(MapView.OnRenderReadyListener listener) {
        return mOnRenderReadyListeners.add(listener);
    }

    public void addOverlay(final Overlay overlay) {
        // The renderer's overlays are changed only on the GL thread. Before setRenderer the call
        // is dropped, not deferred.
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.addOverlay(overlay);
                }
            });
        }
    }

    public void addRouteHighlight(final List shapePoints, final List congestionInfo, final boolean pedestrian) {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.addRouteHighlight(shapePoints, congestionInfo, pedestrian);
                }
            });
        }
    }

    /**
     * Ignores a target equal to m_targetCameraPos. Otherwise the target is recorded and an
     * animated event appended. The callers in this class pass a millisecond value as zoomDiff:
     * ANIMATION_TIME_MS for a double tap, and 250 to 1200 for a fling. Only the first event into
     * an empty queue marks the renderer dirty.
     */
    void animateCamera(CameraPosition cameraPos, AnimationType animationType, boolean overrideQueue, int zoomDiff, boolean linear) {
        if (!cameraPos.equals(m_targetCameraPos)) {
            boolean wasEmpty = m_viewChangeQueue.isEmpty();
            m_targetCameraPos.copy(cameraPos);
            m_viewChangeQueue.add(new ViewChangeEvent(true, cameraPos, animationType, zoomDiff, linear));
            if (wasEmpty) {
                // let the renderer know that it needs to redraw so that it kicks off the animation
                m_renderer.setUpdateRequired();
            }
        }
    }

    /**
     * Each entry must be a LatLng. It is projected to Mercator world coordinates and the fit is
     * delegated to the camera; an empty list hands the camera a zero-length array.
     */
    public CameraPosition bestFit(List llList, int padding, boolean forceOriginal) {
        Point2[] points = new Point2[llList.size()];
        int i = 0;
        for (Object latLng : llList) {
            points[i] = MercatorProjection.transform2((LatLng) latLng);
            ++i;
        }
        return m_camera.bestFit(points, padding, forceOriginal);
    }

    /**
     * Empties the file tile cache and requests a redraw.
     */
    public void clearTileCache() {
        // Marks the renderer dirty directly, so it requires setRenderer to have run.
        m_tileManager.emptyFileCache();
        m_renderer.setUpdateRequired();
    }


    public CameraNode getCamera() {
        return m_camera;
    }

    public CameraPosition getCameraPosition() {
        // Returns a copy, so callers cannot change the live camera state through it.
        return new CameraPosition(m_camera.getCameraPosition());
    }

    MapProvider getMapProvider() {
        return m_tileManager.getMapProvider();
    }

    public MapStyler getMapStyler() {
        return m_tileManager.getMapStyler();
    }

    public int getMaxTextureSize() {
        return m_renderer.getMaxTextureSize();
    }

    public float getPixelDensity() {
        return this.getResources().getDisplayMetrics().density;
    }

    public MapQuest3DRenderer getRenderer() {
        return m_renderer;
    }

    /**
     * @return LatLng of the screen X,Y position where the point lies on the 3D overhead plane
     */
    public LatLng getScreenLatLng(float x, float y) {
        return (m_camera == null) ? null : m_camera.screenToLatLng(x, y);
    }

    public CameraPosition getTargetCameraPosition() {
        return new CameraPosition(m_targetCameraPos);
    }


    /**
     * Each event starts from a fresh copy of the target position, which every gesture listener
     * edits in turn. A pan, pinch and twist in the same event therefore combine into one position,
     * and moveCamera then queues it. Gesture start and end are queued to the GL thread so the
     * renderer sees them in order with its other GL work.
     */
    public boolean handleTouchEvent(final MotionEvent event) {
        boolean retVal = false;
        if (m_gesturesEnabled && event != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (m_renderer != null) {
                    queueEvent(new Runnable() {
                        public void run() {
                            m_renderer.endGesture();
                        }
                    });
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (m_renderer != null) {
                    queueEvent(new Runnable() {
                        public void run() {
                            m_renderer.startGesture();
                        }
                    });
                }
            }
            // Each listener must receive the copy before its detector runs, because the callbacks
            // write into it. The tap and fling detector runs first, then move, scale and rotate.
            CameraPosition currentPosition = new CameraPosition(m_targetCameraPos);
            gestureListener.setCameraPosition(currentPosition);
            gestureDetector.onTouchEvent(event);
            scaleListener.setCameraPosition(currentPosition);
            rotateListener.setCameraPosition(currentPosition);
            moveListener.setCameraPosition(currentPosition);
            moveDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            rotateDetector.onTouchEvent(event);
            // After a double tap or fling, animateCamera has already copied this same object into
            // m_targetCameraPos. This move then finds the two equal and adds nothing, leaving the
            // animated event in place.
            moveCamera(currentPosition, AnimationType.MOVE, true);
            retVal = true;
        }
        return retVal;

    }

    public boolean isGesturesEnabled() {
        return m_gesturesEnabled;
    }

    /**
     * @param bitmap
     * @param assetName name by which the bitmap is to be referenced in the hudStrings.xml file
     */
    public void loadTextureFromBitmap(Bitmap bitmap, String assetName) {
        // The Runnable stores its arguments through init, which returns the Runnable itself so it
        // can be passed straight to the queue with the task label.
        m_contextSafeQueue.queueEvent(new Runnable() {
            private Bitmap m_bitmap;
            private String m_assetName;

            public Runnable init(Bitmap bitmap, String assetName) {
                m_bitmap = bitmap;
                m_assetName = assetName;
                return this;
            }

            public void run() {
                m_renderer.loadTextureFromBitmap(m_bitmap, m_assetName);
            }
        }.init(bitmap, assetName), "Load Textures from Bitmap");
    }

    public void loadVBOs(TilePrimitives vbos) {
        // A null argument is ignored and nothing is queued.
        if (vbos != null) {
            m_contextSafeQueue.queueEvent(new Runnable() {
                private TilePrimitives m_vbos;

                public Runnable init(TilePrimitives vbos) {
                    m_vbos = vbos;
                    return this;
                }

                public void run() {
                    m_renderer.loadVBOs(m_vbos);
                }
            }.init(vbos), "loadVBOs");
        }

    }

    /**
     * Non-animated counterpart of animateCamera. It skips positions equal to the target, removes
     * one pending move when the queue is not empty, then appends. Example: with [move A] queued, a
     * drag to B removes A and leaves [move B]. The renderer is marked dirty only when the queue
     * was empty.
     */
    void moveCamera(CameraPosition cameraPos, AnimationType animationType, boolean overrideQueue) {
        if (!cameraPos.equals(m_targetCameraPos)) {
            boolean wasEmpty = m_viewChangeQueue.isEmpty();
            if (!wasEmpty) {
                purgeMoveEvents();
            }
            m_targetCameraPos.copy(cameraPos);
            m_viewChangeQueue.add(new ViewChangeEvent(false, cameraPos, animationType, 0, false));
            if (wasEmpty) {
                // let the renderer know that it needs to redraw so that it kicks off the animation
                m_renderer.setUpdateRequired();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tile loading is paused and resumed together with the GL thread.
        m_tileManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_tileManager.resume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        String msg = "MapQuest3DSurfaceView.onSizeChanged(): " + w + "," + h;
        // Stores the size, gives the camera a view volume at the 60 degree field of view, and
        // pushes the new projection to the canvas view so marker positions follow. setCanvasView
        // must already have been called.
        m_width = w;
        m_height = h;
        m_camera.setViewVolume(w, h, 60.0f, m_camera.getNearPlaneDistance(), m_camera.getFarPlaneDistance());

        // refresh the canvas view so that screen location of the markers can be updated
        m_canvasView.updateCamera(getCameraPosition(), m_width, m_height, 60.0f,
                m_camera.getNearPlaneDistance(), m_camera.getFarPlaneDistance());
    }

    public void removeAllOverlays() {
        if (m_renderer != null) {
            // Unlike the other overlay calls, this runs on the calling thread rather than through
            // queueEvent.
            m_renderer.removeAllOverlays();
        }
    }

    boolean removeOnCameraChangeListener(MapView.OnCameraChangeListener listener) {
        return mOnCameraChangeListeners.remove(listener);
    }

    boolean removeOnFollowingChangeListener(MapView.OnFollowingChangeListener listener) {
        return mOnFollowingChangeListeners.remove(listener);
    }

    boolean removeOnMapClickListener(MapView.OnMapClickListener listener) {
        return mOnMapClickListeners.remove(listener);
    }

    boolean removeOnMapDoubleClickListener(MapView.OnMapDoubleClickListener listener) {
        return mOnMapDoubleClickListeners.remove(listener);
    }

    boolean removeOnMapLongClickListener(MapView.OnMapLongClickListener listener) {
        return mOnMapLongClickListeners.remove(listener);
    }

    boolean removeOnRenderReadyListeners(MapView.OnRenderReadyListener listener) {
        return mOnRenderReadyListeners.remove(listener);
    }

    public void removeOverlay(final String label) {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.removeOverlay(label);
                }
            });
        }
    }

    public void removeRouteHighlight() {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.removeRouteHighlight();
                }
            });
        }
    }

    public void resumeCameraChangeEvents() {
        m_suspendCameraEvents = false;
    }

    public void setCanvasView(MapCanvasView canvasView) {
        // Must be set before layout and touch handling, because onSizeChanged, onSingleTapUp and
        // ScaleListener use the canvas view directly.
        m_canvasView = canvasView;
    }

    public void setDrawImageOnly(final boolean onOrOff) {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.setDrawImageOnly(onOrOff);
                }
            });
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        m_gesturesEnabled = enabled;
    }

    void setMapProvider(MapProvider mapProvider) {
        m_tileManager.changeMapProvider(mapProvider);
        reloadStyle();
    }

    void setMapType(MapView.MapType mapType) {
        // SAT and HYB share the HYB style and differ only in whether the renderer draws just the
        // image layer; NGT maps to NIGHT. An unmatched type changes no style but still triggers
        // reloadStyle.
        switch (mapType) {
            case MAP:
                setDrawImageOnly(false);
                m_tileManager.setStyleType(StyleType.MAP);
                break;
            case SAT:
                setDrawImageOnly(true);
                m_tileManager.setStyleType(StyleType.HYB);
                break;
            case HYB:
                setDrawImageOnly(false);
                m_tileManager.setStyleType(StyleType.HYB);
                break;
            case NGT:
                setDrawImageOnly(false);
                m_tileManager.setStyleType(StyleType.NIGHT);
                break;
            default:
                break;
        }
        reloadStyle();
    }

    /**
     * GLSurfaceView allows one setRenderer call and starts its GL thread there. The renderer then
     * gets the tile manager and the AnimationHandler that receives its camera messages, and fonts
     * are queued now that a renderer exists.
     */
    public void setRenderer(MapQuest3DRenderer renderer) {
        m_renderer = renderer;
        super.setRenderer(renderer);

        m_renderer.setVectorTileManager(m_tileManager);
        m_renderer.setHandler(m_animationHander);

        loadFonts();
    }

    /**
     * Call this from the renderer to request a new rendering in the remote thread queue.
     */
    public void setUpdateRequired() {
        // Marks the renderer dirty directly on the calling thread instead of queueing.
        getRenderer().setUpdateRequired();
    }

    /**
     * To tell the renderer to draw the base layer with desaturated colors or not
     *
     * @param on
     */
    public void setUseDesatColors(final boolean on) {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.setUseDesatColors(on);
                }
            });
        }
    }

    public void suspendCameraChangeEvents() {
        // Suspension affects only camera-change listener notification in AnimationHandler; markers
        // still update.
        m_suspendCameraEvents = true;
    }

    public Point2 toScreenCoords(LatLng latLng) {
        return (m_camera == null) ? null : m_camera.latLngToScreen(latLng);
    }

    public Point2 toScreenCoords(Point2 point) {
        return (m_camera == null) ? null : m_camera.worldToScreen(point);
    }

    public void updateOverlay(final Overlay overlay) {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.updateOverlay(overlay);
                }
            });
        }
    }

    public void updateRouteHighlight(final LatLng currentPosition, final List congestionInfo) {
        if (m_renderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                    m_renderer.updateRouteHighlight(currentPosition, congestionInfo);
                }
            });
        }
    }

    /**
     * a listener for all detectable gestures recognized by the map
     */
    class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String LOG_TAG = "mq.mapquest3d.mapgesturelistener";
        /**
         * Callbacks edit the per-event position that handleTouchEvent sets, and they reach the
         * outer view directly because this is an inner class.
         */
        private CameraPosition cameraPosition;

        public MapGestureListener(MapQuest3DSurfaceView mapQuestSurfaceView) {
            super();
        }

        public CameraPosition getCameraPosition() {
            return cameraPosition;
        }

        public void setCameraPosition(CameraPosition cameraPosition) {
            this.cameraPosition = cameraPosition;
        }

        @Override
        public boolean onDoubleTap(MotionEvent m) {
            // Zooms in one level centred on the tapped point over 500 ms, so zoom 12 becomes 13.
            // The double-click listeners get the tap LatLng, computed again while the camera has
            // not yet moved.
            LatLng latLng = getScreenLatLng(m.getX(), m.getY());
            cameraPosition.setCenter(latLng);
            cameraPosition.setZoom(cameraPosition.getZoom() + 1.0f);
            animateCamera(cameraPosition, AnimationType.ZOOM, true, ANIMATION_TIME_MS, true);
            notifyOnMapDoubleClickListeners(getScreenLatLng(m.getX(), m.getY()));
            return true;
        }

        @Override
        public boolean onDown(MotionEvent m) {
            String msg = "onDownEvent(): " + m.getPointerCount();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            // Ends following, then shifts the centre against the finger velocity scaled by 0.25.
            // Example: vX = 2000 px/s puts the new centre at the screen point 500 px left of the
            // current one.
            disableFollowing();
            Point2 screenPos = toScreenCoords(cameraPosition.getCenter());
            float scale = 0.25f;
            screenPos.x = screenPos.x - scale * vX;
            screenPos.y = screenPos.y - scale * vY;
            LatLng latLng = getScreenLatLng(screenPos.x, screenPos.y);
            cameraPosition.setCenter(latLng);
            // Duration comes from speed: 2000 gives 0.25 × 2000 = 500 ms, 8000 gives 2000 ms
            // clamped to 1200, and 400 gives 100 ms raised to 250.
            float mag = (float) Math.sqrt(vX * vX + vY * vY);
            int zoomDiff = (int) (scale * mag);
            if (zoomDiff < FLING_MIN_ANIMATION_TIME_MS) {
                zoomDiff = FLING_MIN_ANIMATION_TIME_MS;
            } else if (zoomDiff > FLING_MAX_ANIMATION_TIME_MS) {
                zoomDiff = FLING_MAX_ANIMATION_TIME_MS;
            }

            animateCamera(cameraPosition, AnimationType.FLING, false, zoomDiff, true);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent m) {
            notifyOnMapLongClickListeners(getScreenLatLng(m.getX(), m.getY()));
        }

        @Override
        public void onShowPress(MotionEvent m) {
        }

        /**
         * Handles a single tap/click on the map view: closes any open info windows and notifies the click listeners
         *
         * @param m The motion event object that describes the up action
         * @return return true to indicate that we handled the event
         */
        @Override
        public boolean onSingleTapUp(MotionEvent m) {
            // The canvas is invalidated only when some info window was actually closed.
            if (m_canvasView.closeAllInfoWindows()) {
                m_canvasView.invalidate();
            }
            notifyOnMapClickListeners(getScreenLatLng(m.getX(), m.getY()));
            return true;
        }

    }


    /**
     * a listener for only the move gesture
     */

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        /**
         * Pans by moving the centre against the focus delta. setCameraPosition must run before the
         * detector, which handleTouchEvent ensures.
         */
        private CameraPosition cameraPosition;

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            boolean moveHandled = false;
            PointF scroll = detector.getFocusDelta();
            // Deltas within 2 px on both axes are treated as jitter, so the position is left
            // unchanged and the move is reported as unhandled.
            if (!(-2 <= scroll.x && scroll.x <= 2 && -2 <= scroll.y && scroll.y <= 2)) {
                Point2 screenPos = toScreenCoords(cameraPosition.getCenter());

                //check for silly requests
                if (screenPos.x - scroll.x > 2048 || screenPos.x - scroll.x < -2048 || screenPos.y - scroll.y > 2048 || screenPos.y - scroll.y < -2048) {
                    String msg = "Bad Scroll: screen = " + screenPos.x + "," + screenPos.y + " target cameraPos center = " +
                            cameraPosition.getCenter().lat + "," + cameraPosition.getCenter().lng;
                } else {
                    // A target beyond ±2048 px on either axis skips the step. Example: a centre at
                    // (540, 960) with delta (30, -10) makes the LatLng under (510, 970) the new
                    // centre.
                    LatLng latLng = getScreenLatLng(screenPos.x - scroll.x, screenPos.y - scroll.y);
                    cameraPosition.setCenter(latLng);
                    moveHandled = true;
                }
            }
            return moveHandled;
        }

        public void setCameraPosition(CameraPosition cameraPosition) {
            this.cameraPosition = cameraPosition;
        }

    }

    /**
     * the kinds of camera animation that can be in progress
     */
    public enum AnimationType {
        NONE, ZOOM, ROTATE, FLING, MOVE, VIEW_TYPE_CHANGE;
    }

    /**
     * a listener for only the rotate gesture
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        /**
         * Rotates the heading of the shared per-event position that handleTouchEvent sets before
         * this detector runs.
         */
        private CameraPosition cameraPosition;

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            boolean rotateHandled = false;
            // Values of detector.getRotationDegreesDelta() with magnitude 0.15 or less are ignored. Larger ones are
            // added directly to the heading and end following.
            if (Math.abs(detector.getRotationDegreesDelta()) > 0.15f) {
                float heading = cameraPosition.getHeading();
                cameraPosition.setHeading(heading + detector.getRotationDegreesDelta());
                notifyOnFollowingChangeListeners(false);
                rotateHandled = true;
            }
            return rotateHandled;
        }

        public void setCameraPosition(CameraPosition cameraPosition) {
            this.cameraPosition = cameraPosition;
        }

    }

    /**
     * a listener for only the scale gesture
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private CameraPosition cameraPosition;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            boolean scaleHandled = false;
            // Factors within 1% of 1 are ignored. Otherwise the zoom change is log2 of the factor:
            // 2.0 adds one level, 0.5 removes one, 1.1 adds about 0.14. The result is clamped to
            // the camera's minimum and maximum zoom.
            if (!(0.99f < scale && scale < 1.01f)) {
                float maxZoom = CameraNode.getMaxZoomLevel();
                float minZoom = CameraNode.getMinZoomLevel();
                float zoomNow = cameraPosition.getZoom();
                float zoomNew = (float) (Math.log(scale) / Math.log(2));
                zoomNew += zoomNow;
                //clamp zoom between max and min zoom
                zoomNew = Math.min(maxZoom, Math.max(minZoom, zoomNew));

                // Below 90 degrees of elevation the zoom changes around the current centre. At 90
                // degrees or more with no focal offset, the zoom is anchored at the pinch focus
                // instead.
                if (cameraPosition.getElevation() < 90.0f) {
                    cameraPosition.setZoom(zoomNew);
                    scaleHandled = true;
                } else {
                    if (cameraPosition.getFocalOffset().x == 0 && cameraPosition.getFocalOffset().y == 0) {
                        // Anchoring first finds the world point under the focus with a camera
                        // built on the current position. It then centres a temporary position on
                        // that point at the new zoom and asks the camera which centre puts the
                        // point back at offset vpCenter. Example: a 1080x1920 view with the focus
                        // at (740, 960) gives vpCenter (200, 0).
                        int vw = m_canvasView.getWidth();
                        int vh = m_canvasView.getHeight();
                        Point2 screen = new Point2(detector.getFocusX(), detector.getFocusY());
                        Point2 vpCenter = new Point2(screen.x - vw * 0.5f, screen.y - vh * 0.5f);
                        CameraNode cam = new CameraNode(cameraPosition, vw, vh, 60.0f, getPixelDensity());
                        Point2 world = cam.screenToWorld(screen.x, screen.y);
                        LatLng latLng = MercatorProjection.inverseTransform(world);
                        CameraPosition tmp = new CameraPosition(cameraPosition);
                        tmp.setZoom(zoomNew);
                        tmp.setCenter(latLng);
                        cam.set(tmp);
                        world = cam.getCameraCenterFromOffset(vpCenter);
                        latLng = MercatorProjection.inverseTransform(world);
                        cameraPosition.setZoom(zoomNew);
                        cameraPosition.setCenter(latLng);
                    } else {
                        // With a focal offset set, only the zoom changes.
                        cameraPosition.setZoom(zoomNew);
                    }
                    scaleHandled = true;
                }
            }
            return scaleHandled;
        }

        public void setCameraPosition(CameraPosition cameraPosition) {
            this.cameraPosition = cameraPosition;
        }

    }

    /**
     * Class to take care of sending camera position updates to the glthread at the appropriate time
     */
    private class MoveCameraRunnable implements Runnable {
        /**
         * The position is copied at construction, so later edits to the queued event's object do
         * not reach the GL thread.
         */
        private final CameraPosition newCameraPosition;

        /**
         * Class to take care of sending camera position updates to the glthread at the appropriate time
         *
         * @param pos The new position of the camera.
         */
        MoveCameraRunnable(CameraPosition pos) {
            this.newCameraPosition = new CameraPosition(pos);
        }

        public void run() {
            m_renderer.moveCamera(newCameraPosition);
        }

    }

    /**
     * Class to take care of sending camera position updates to the glthread at the appropriate time
     */
    private class AnimateCameraRunnable implements Runnable {
        /**
         * Also copies the position. Type, duration and linear easing are passed to the renderer
         * when the runnable runs.
         */
        private final CameraPosition newCameraPosition;
        private final AnimationType type;
        private final int duration;
        private final boolean linear;

        /**
         * Class to take care of sending camera position updates to the glthread at the appropriate time
         *
         * @param pos The new position of the camera.
         */
        AnimateCameraRunnable(CameraPosition pos, AnimationType type, int duration, boolean linear) {
            this.newCameraPosition = new CameraPosition(pos);
            this.type = type;
            this.duration = duration;
            this.linear = linear;
        }

        public void run() {
            // Set again on the GL thread when the animation actually starts.
            m_currentAnimationType = type;
            m_renderer.animateCamera(newCameraPosition, duration, linear);
        }

    }

    /**
     * Handler to take care of sending camera position updates to the glthread at the appropriate time.
     * is static so it won't leak the view into the handler queue
     */
    static class AnimationHandler extends Handler {
        // using a weak reference to the view so the view object can be GC'd
        private WeakReference mMapQuest3DSurfaceView;

        /**
         * Class to take care of sending camera position updates to the glthread at the appropriate time
         *
         * @param view MapQuest3DSurfaceView to which this handler should interact with
         */
        AnimationHandler(MapQuest3DSurfaceView view) {
            // The no-argument Handler constructor binds to the looper of the thread that
            // constructs the view, so handleMessage and post run on that thread.
            mMapQuest3DSurfaceView = new WeakReference(view);
        }

        /**
         * Every message carries a camera position in obj, which is applied to m_camera before the
         * message type is examined.
         */
        public void handleMessage(Message msg) {
            final MapQuest3DSurfaceView view = (MapQuest3DSurfaceView) mMapQuest3DSurfaceView.get();
            if (view == null) {
                return;
            }
            view.setCameraPosition((CameraPosition) msg.obj);
            // NEW_CAMERA_POS refreshes markers. RENDER_READY resets the target to the actual camera
            // and notifies render-ready listeners. DONE_CAMERA_CHANGE refreshes markers, clears the
            // animation type and notifies camera listeners unless suspended. UPDATE_ANIMATION forces
            // a render. Any other value drains one queued event.
            if (msg.what == MapQuest3DRenderer.NEW_CAMERA_POS) {
                view.updateMarkers(view.getCameraPosition());
            } else if (msg.what == MapQuest3DRenderer.RENDER_READY) {
                // Once rendering is ready, the target is reset to the real camera so later
                // gestures start from what is on screen.
                view.m_targetCameraPos.copy(view.getCameraPosition());
                // Listener calls are posted to this handler's queue, so they run after
                // handleMessage returns.
                post(new Runnable() {
                    public void run() {
                        view.notifyOnRenderReadyListeners();
                    }
                });
            } else if (msg.what == MapQuest3DRenderer.DONE_CAMERA_CHANGE) {
                view.updateMarkers(view.getCameraPosition());
                view.m_currentAnimationType = AnimationType.NONE;
                if (!view.m_suspendCameraEvents) {
                    post(new Runnable() {
                        public void run() {
                            view.notifyOnCameraChangeListeners(view.getCameraPosition());
                        }
                    });
                }
            } else if (msg.what == MapQuest3DRenderer.UPDATE_ANIMATION) {
                view.requestRender();
            } else {
                // While an animation runs nothing is drained. Queued events wait for the
                // DONE_CAMERA_CHANGE message to clear the type.
                if (view.m_currentAnimationType == AnimationType.NONE) {
                    if (!view.serviceViewChangeQueue()) {
                        if (msg.what == MapQuest3DRenderer.REDRAW_NEEDED) {
                            // redraw required is only critical to redraw if we don't have anything to redraw from the queue
                            view.requestRender();
                        }
                    }
                }
            }
        }
    }
}
