package com.solviren.android.mapquest3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geo.MercatorTiles;
import com.solviren.android.geo.TileInfo;
import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.IntersectType;
import com.solviren.android.geometry.Point2;
import com.solviren.android.labels.Collidable;
import com.solviren.android.labels.IconAtlas;
import com.solviren.android.labels.ICollisionListener;
import com.solviren.android.scene.AreaNode;
import com.solviren.android.scene.CameraNode;
import com.solviren.android.scene.CircleNode;
import com.solviren.android.scene.Color4;
import com.solviren.android.scene.CurveTextShaderNode;
import com.solviren.android.scene.GeometryShaderNode;
import com.solviren.android.scene.ImageNode;
import com.solviren.android.scene.LineNode;
import com.solviren.android.scene.LineTextShaderNode;
import com.solviren.android.scene.MapLabeler;
import com.solviren.android.scene.PointShaderNode;
import com.solviren.android.scene.RasterTile;
import com.solviren.android.scene.RouteHighlight;
import com.solviren.android.scene.SceneNode;
import com.solviren.android.scene.SceneState;
import com.solviren.android.scene.ShaderNode;
import com.solviren.android.scene.TextureLoader;
import com.solviren.android.scene.TexturedUnitCircle;
import com.solviren.android.scene.TexturedUnitSquare;
import com.solviren.android.scene.UnitCircleOutline;
import com.solviren.android.scene.ViewVolume;
import com.solviren.android.style.AreaStyle;
import com.solviren.android.style.LineStyle;
import com.solviren.android.style.StyleUtilities;
import com.solviren.android.util.OnZoomListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the map scene graph. Draws tiles and overlays below the labels,
 * then the labels, then the overlays that are drawn above the labels.
 */
public class MapQuest3DRenderer implements GLSurfaceView.Renderer {

  /**
   * defines types of camera animation.
   */
  private enum AnimationType {
    ANIMATE_NONE, ANIMATE_CAMERA
  }

  /**
   * Sent by renderer to UI thread requesting a redraw.
   */
  static final int REDRAW_NEEDED = 1;

  /**
   * Sent by renderer to UI thread request a redraw with updated cam \ position.
   */
  static final int UPDATE_ANIMATION = 2;

  /**
   * Sent by renderer when the surface is created.
   */
  static final int RENDER_READY = 1024;

  /**
   * Sent by renderer when animation completes.
   */
  static final int DONE_CAMERA_CHANGE = 2048;

  /**
   * Sent by renderer when new camera position has been implemented.
   */
  static final int NEW_CAMERA_POS = 4096;

  /**
   * Sent by renderer to UI thread to indicate no redraw needed.
   */
  static final int REDRAW_NOT_NEEDED = 0;

  private static final String LOG_TAG = "mq.MapQuest3DRenderer";

  private final static boolean DEBUG = false;

  // Used to determine if a particular overlay should be drawn
  // over the text. If the overlays Z index is > OVERLAYS_AFTER_LABEL_MINZ
  // it will be drawn over text;
  private static final int OVERLAYS_AFTER_LABEL_MINZ = 10000;

  private static final int UPDATE_INTERVAL = 1000;

  private final Context m_activityContext;

  private long m_animationStartTime;
  private long m_animationTime;
  private AnimationType m_animationType;

  /**
   * Points to an overlay with name "TRAFFIC_OVERLAY"
   */
  private ImageNode m_trafficOverlayNode;

  /**
   * Map sub scene graphs.
   */
  private SceneNode m_sceneRoot;

  /**
   * Camera holding the scene.
   */
  private CameraNode m_camera;

  private SceneNode m_rasterTiles;

  private MapLabeler m_labeler; // both point labels and line labels
  private TexturedUnitCircle m_texturedUnitCircle;
  private UnitCircleOutline m_unitCircleOutline;

  /**
   * background geometry for raster tiles
   */
  private TexturedUnitSquare m_tileBackgroundGeometry;
  private TexturedUnitSquare m_imageOverlaySquare;
  private TextureLoader.LoadedTexture m_tileInProgressTexture;

  private SceneNode m_vectorTiles;

  private SceneNode m_overlays;// for overlays drawn below the labels
  private SceneNode m_overlays2;// for overlays drawn above the labels

  SceneState m_sceneState;

  private MercatorTiles m_tiles;
  private VectorTileManager m_tileManager;
  private ArrayList<TileInfo> m_tileList;
  private ArrayList<TileInfo> m_tilesNotInCache;
  private ArrayList<TileInfo> m_tilesInCache;

  private Handler m_handler = null;

  /**
   * Loaded textures by name.
   */
  Map<String, TextureLoader.LoadedTexture> m_textureMap;

  private int m_maxTextureSize;
  private int m_frameID;
  private int m_width;

  private int m_height;
  private boolean m_updateNeeded;
  private float m_userLineWidthScaleFactor;
  private float m_userTextScaleFactor;
  private long m_updateTime;
  private boolean m_gestureInProgress;
  private RouteHighlight m_routeHighlight;
  private Runnable m_pendingRouteHighlight;
  private boolean m_routeHighlightOn;
  private boolean m_linearAnimation;

  private CameraPosition m_initialPosition;
  private CameraPosition m_animationStartPosition;
  private CameraPosition m_targetCameraPosition;
  private int m_lastTimedFrame;
  private long m_timerStart;

  /**
   * Create a 3d map renderer.
   *
   * @param context the activity context that is using the renderer.
   */
  public MapQuest3DRenderer(Context context) {

    m_activityContext = context;

    m_frameID = 0;
    m_lastTimedFrame = 0;

    // The default position is used until a move or animation is requested or the surface is
    // created.
    Point2 view = new Point2(0, 0);
    LatLng center = new LatLng(40.026700f, -76.533871f);
    float zoom = 16;
    float heading = 90.0f;
    float elevation = 90.0f;
    m_initialPosition = new CameraPosition(view, center, zoom, heading, elevation);

    m_targetCameraPosition = new CameraPosition(m_initialPosition);
  }//MapQuest3DRenderer()

  /**
   * Adds a circle overlay to the correct scene list.
   *
   * @param circle the circle overlay to add to the scene list.
   */
  private void addCircleOverlay(CircleOverlay circle) {
    CircleNode newNode = null;
    // Null, empty or null-first-point circles are ignored silently. Only the first point is used
    // as the centre.
    if (circle == null || circle.getPoints() == null || circle.getPoints().size() == 0
        || circle.getPoints().get(0) == null) {
      return;
    }

    // Circle is defined by lat \ lng and a radius
    // Here circle is represented as an AABB2 / bounding box
    // This requires a lat lng point and a width \ height.
    // the radius is used as the width and the height.
    AABB2 circleBounds = new AABB2();
    circleBounds.set(MercatorProjection.transform2(circle.getPoints().get(0)),
                     circle.getRadius(), circle.getRadius());

    if (circle.isFill()) {
      // can't draw a textured circle with no texture
      if (m_texturedUnitCircle == null) {
        return;
      }

      AreaStyle areaStyle = (AreaStyle) circle.getStyle();
      if (areaStyle == null) {
        areaStyle = new AreaStyle();
        areaStyle.setColor(StyleUtilities.getColor4FromHex(circle.getColor()));
      }

      if (circle.isPixels()) {
        // do the pixel thing, don't use circle bounds
        newNode = new CircleNode(circleBounds.getCenter(),
                                 circle.getPixelRadius(), 0, areaStyle, m_texturedUnitCircle);
      }
      else {
        newNode = new CircleNode(circleBounds, 0, areaStyle, m_texturedUnitCircle);
      }
    }
    else {
      if (m_unitCircleOutline == null) {
        return;
      }

      LineStyle lineStyle = (LineStyle) circle.getStyle();
      if (null == lineStyle) {
        lineStyle = new LineStyle();
        lineStyle.setColor(StyleUtilities.getColor4FromHex(circle.getColor()));
        lineStyle.setWidth(circle.getWidth());
      }

      newNode = new CircleNode(circleBounds, 0, lineStyle, m_unitCircleOutline);
    }

    if (newNode != null) {
      newNode.setName(circle.getName());
      newNode.setPriority(circle.getzIndex());
      addOverlayToScene(newNode);
    }
  }

  /**
   * Adds an image overlay to the correct list.
   *
   * @param image the image overlay to add
   */
  private void addImageOverlay(ImageOverlay image) {
    ImageNode imageOverlay = null;

    // An image needs either a valid texture or a bitmap that has not been recycled. Otherwise
    // nothing is added.
    if (!image.getTexture().valid) {
      if (image.getBitmap() == null || image.getBitmap().isRecycled()) {
        return;
      }
    }

    if (m_imageOverlaySquare == null) {
      return;
    }

    // is this image in map plane or screen plane
    if (image.getAlignment() == ImageOverlay.Alignment.MAP_PLANE) {
      // A single point is an anchor with pixel width and height. Several points give map-plane
      // bounds spanning all of them.
      if (image.getPoints().size() == 1) {
        Point2 origin = MercatorProjection.transform2(image.getPoints().get(0));
        ImageOverlay.OriginBase originBase = image.getOriginBase();
        originBase = ImageOverlay.OriginBase.CENTER;
        // for now always assume origin is the center
        imageOverlay = new ImageNode(origin, image.getPixelWidth(),
                                     image.getPixelHeight(),
                                     image.getRotation(),
                                     m_imageOverlaySquare,
                                     image.getBitmap(), image.getTexture());
      }
      else {
        AABB2 bounds;
        Point2[] points = new Point2[image.getPoints().size()];
        int i = 0;
        for (LatLng point : image.getPoints()) {
          points[i++] = MercatorProjection.transform2(point);
        }
        bounds = new AABB2(points);
        imageOverlay =
            new ImageNode(bounds, image.getRotation(), m_imageOverlaySquare, image.getBitmap(),
                          image.getTexture());
      }
    }
    else {
      // Screen-plane images take only a single anchor point. Any other point count creates no
      // node.
      if (image.getPoints().size() == 1) {
        Point2 origin = MercatorProjection.transform2(image.getPoints().get(0));
        ImageOverlay.OriginBase originBase = image.getOriginBase();
        originBase = ImageOverlay.OriginBase.CENTER;
        imageOverlay = new ImageNode(origin, image.getPixelWidth(), image.getPixelHeight(),
                                     image.getOriginBase(), m_imageOverlaySquare, image.getBitmap(),
                                     image.getTexture());
      }
    }

    if (imageOverlay != null) {
      imageOverlay.setName(image.getName());
      imageOverlay.setPriority(image.getzIndex());
      if (image.getZoomListener() != null) {
        imageOverlay.setZoomListener(new OnZoomListener() {
          public void zoomChanged(String name, float maxZoom) {
            image.getZoomListener().zoomChanged(image.getName(), maxZoom);
          }
        });
      }
      addOverlayToScene(imageOverlay);
    }

    if (image.getName().equals("TRAFFIC_OVERLAY")) {
      m_trafficOverlayNode = imageOverlay;
      // While a route highlight is shown, traffic is drawn at 0.7 alpha, matching
      // addRouteHighlight.
      if (m_routeHighlightOn) {
        m_trafficOverlayNode.setAlpha(0.7f);
      }
    }

    // The bitmap is recycled once the node has been built. Re-adding the same overlay later then
    // needs a valid texture, since the check above rejects a recycled bitmap.
    if (image.getBitmap() != null) {
      image.getBitmap().recycle();
    }
  }

  /**
   * Adds a line overlay to the correct list.
   *
   * @param line the line overlay to be added
   */
  private void addLineOverlay(LineOverlay line) {
    LineStyle lineStyle = (LineStyle) line.getStyle();
    if (lineStyle == null) {
      lineStyle = new LineStyle();
      lineStyle.setWidth(line.getWidth());
      lineStyle.setColor(StyleUtilities.getColor4FromHex(line.getColor()));
    }

    int i = 0;
    Point2[] lineVerts = new Point2[line.getPoints().size()];
    for (LatLng point : line.getPoints()) {
      lineVerts[i++] = MercatorProjection.transform2(point);
    }

    LineNode newNode = new LineNode(lineVerts, lineStyle, m_sceneState);
    newNode.setName(line.getName());
    newNode.setPriority(line.getzIndex());
    addOverlayToScene(newNode);
  }

  /**
   * Based on the z order adds the scene node to the correct overaly list.
   *
   * @param me the sceneNode to add to an overlay scenenode
   */
  private void addOverlayToScene(SceneNode me) {
    // Only priorities strictly above 10000 go to the list drawn above the labels, so a z index of
    // exactly 10000 is drawn below them. Each list is re-sorted after every add.
    if (me.getPriority() > OVERLAYS_AFTER_LABEL_MINZ) {
      m_overlays2.addChild(me);
      m_overlays2.sort();
    }
    else {
      m_overlays.addChild(me);
      m_overlays.sort();
    }
  }

  /**
   * Adds a polygon overlay to the scene.
   * @param polygon the polygon overlay to add
   */
  private void addPolygonOverlay(PolygonOverlay polygon) {
    SceneNode polyNode = null;
    int pointCount = polygon.getPoints().size();
    Point2[] lineVerts = null;
    // add one for stroke border so line work can complete loop
    if (!polygon.isFill()) {
      pointCount++;
    }
    lineVerts = new Point2[pointCount];

    int i = 0;
    for (LatLng point : polygon.getPoints()) {
      lineVerts[i++] = MercatorProjection.transform2(point);
    }

    if (!polygon.isFill()) {
      // complete line work loop
      lineVerts[i] = new Point2(lineVerts[0].x, lineVerts[0].y);
    }

    if (polygon.isFill()) {
      AreaStyle aStyle = (AreaStyle) polygon.getStyle();
      if (aStyle == null) {
        aStyle = new AreaStyle();
        aStyle.setColor(StyleUtilities.getColor4FromHex(polygon.getColor()));
      }
      // if this is filled
      polyNode = new AreaNode(lineVerts, aStyle);
      polyNode.setName(polygon.getName());
      polyNode.setPriority(polygon.getzIndex());
      addOverlayToScene(polyNode);
    }
    else {
      LineStyle aStyle = (LineStyle) polygon.getStyle();
      if (aStyle == null) {
        aStyle = new LineStyle();
        aStyle.setColor(StyleUtilities.getColor4FromHex(polygon.getColor()));
        aStyle.setWidth(polygon.getWidth());
      }
      polyNode = new LineNode(lineVerts, aStyle, m_sceneState);
      polyNode.setName(polygon.getName());
      polyNode.setPriority(polygon.getzIndex());
      addOverlayToScene(polyNode);
    }
  }

  /**
   * Check to see if all the tiles are in cache.
   *
   * @param tiles list of tiles to check.
   * @return true if all tiles in list is in cache.
   */
  private boolean allInCache(TileInfo[] tiles) {
    // An empty array counts as all cached.
    for (TileInfo t : tiles) {
      if (!m_tileManager.isTileInSceneCache(t)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Starts an animation from the current camera position to the end position.
   * Tiles needed at the end position that are not in the scene cache are fetched.
   * Without a camera the end position becomes the initial position.
   *
   * @param animationTime duration of the animation
   * @param endPosition   the camera position at the end of the animation
   * @param linear        true for linear interpolation
   */
  private void createAnimation(int animationTime, CameraPosition endPosition, boolean linear) {
    // Before the surface exists, only the initial position is replaced. No animation starts and no
    // status is sent, and onSurfaceCreated applies the position.
    if (m_camera == null) {
      // the surface has not been created yet.
      m_initialPosition = endPosition;
    }
    else {
      // check if tiles in scene cache are the needed tiles.
      List<TileInfo> tiles = m_tiles.getTileList(endPosition, m_width, m_height,
                                                 m_camera.getFieldOfView(),
                                                 m_camera.getPixelDensity());
      ArrayList<TileInfo> tilesNeeded = new ArrayList<TileInfo>();
      // Tiles for the end position are requested up front so they can arrive while the camera is
      // moving.
      for (TileInfo t : tiles) {
        m_tileManager.sanitizeTile(t);
        if (!m_tileManager.isTileInSceneCache(t)) {
          tilesNeeded.add(t);
        }
      }
      m_tileManager.fetchTiles(tilesNeeded, true);

      m_animationType = AnimationType.ANIMATE_CAMERA;
      m_animationStartTime = SystemClock.elapsedRealtime();
      m_animationTime = animationTime;
      m_linearAnimation = linear;
      // m_animationStartPosition is created in onSurfaceCreated. This branch only runs after that,
      // once m_camera exists.
      m_animationStartPosition.copy(m_camera.getCameraPosition());
      m_targetCameraPosition.copy(endPosition);
      // During a gesture, m_updateTime is left alone so the gesture's collision throttle keeps its
      // schedule.
      if (!m_gestureInProgress) {
        m_updateTime = m_animationStartTime;
      }
      sendStatus(UPDATE_ANIMATION);
    }
  }

  private float interpolate(float t, float startValue, float endValue) {
    return startValue + (endValue - startValue) * t;
  }

  private LatLng interpolate(float t, LatLng startValue, LatLng endValue) {
    return new LatLng(startValue.lat + (endValue.lat - startValue.lat) * t,
                      startValue.lng + (endValue.lng - startValue.lng) * t);
  }

  private Point2 interpolate(float t, Point2 startValue, Point2 endValue) {
    return new Point2(startValue.x + (endValue.x - startValue.x) * t,
                      startValue.y + (endValue.y - startValue.y) * t);
  }

  /**
   * Load and install the icon atlas.
   */
  private void loadIcons() {
    // load the icon atlas if one is defined in the style sheet
    ByteBuffer bufferedIconAtlas = null;
    // The icon atlas is optional. A read failure or a missing file leaves the tile manager without
    // an atlas.
    try {
      bufferedIconAtlas = m_tileManager.getStyleParser().getIcon("icon_atlas.pbf");
    }
    catch (IOException e) {
    }

    IconAtlas atlas = null;
    if (bufferedIconAtlas != null) {
      try {
        atlas = new IconAtlas();
      }
      catch (Exception e) {
        atlas = null;
      }

      // did the icon atlas object get created
      if (atlas != null) {
        atlas.addAtlas(bufferedIconAtlas);
        atlas.installGLTextures();
        m_tileManager.setIconAtlas(atlas);
      }
    }
  }

  /**
   * Load needed scene objects when GLSurface first created.
   */
  private void loadScene() {
    m_sceneRoot = new SceneNode();
    // Draw order follows child order. Tiles and low overlays are drawn first, then labels, then
    // overlays above the labels in a second pass.
    m_sceneRoot.addChild(m_camera);

    // shader for the tiles and the overlays drawn below the labels
    ShaderNode firstPassShader =
        new GeometryShaderNode(m_activityContext, R.raw.texture_vertex, R.raw.texture_frag);
    m_camera.addChild(firstPassShader);

    m_tileBackgroundGeometry = new TexturedUnitSquare(2, false);
    m_imageOverlaySquare = new TexturedUnitSquare(2, true);
    m_tileInProgressTexture =
        TextureLoader.loadFromResource(m_activityContext, R.drawable.loading, true,
                                       GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR,
                                       GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

    // loadTextures must run here, after the GL context exists and before any tile that uses styled
    // textures is drawn.
    loadTextures();

    // Both circle shapes are built with 36 segments around the circle.
    m_texturedUnitCircle = new TexturedUnitCircle(36, true);
    m_unitCircleOutline = new UnitCircleOutline(36);

    // create scene graph for raster tiles
    m_rasterTiles = new SceneNode();
    firstPassShader.addChild(m_rasterTiles);

    // create scene graph for vector tile
    m_vectorTiles = new SceneNode();
    firstPassShader.addChild(m_vectorTiles);

    // create scene graph for Overlays with a z < text
    m_overlays = new SceneNode();
    firstPassShader.addChild(m_overlays);

    // create shader for labels
    PointShaderNode ptShader =
        new PointShaderNode(m_activityContext, R.raw.point_label_vertex, R.raw.label_frag);
    LineTextShaderNode lnTextShader =
        new LineTextShaderNode(m_activityContext, R.raw.line_text_vertex, R.raw.label_frag);
    CurveTextShaderNode cTextShader =
        new CurveTextShaderNode(m_activityContext, R.raw.curve_text_vertex, R.raw.label_frag);

    m_labeler = new MapLabeler(m_camera, ptShader, lnTextShader, cTextShader);
    m_labeler.bindListener(labelListener);

    m_camera.addChild(m_labeler);

    // create second pass scene
    ShaderNode secondPassShader = new GeometryShaderNode((GeometryShaderNode) firstPassShader);
    m_camera.addChild(secondPassShader);

    // create scene graph for second pass
    m_overlays2 = new SceneNode();
    secondPassShader.addChild(m_overlays2);

    m_trafficOverlayNode = null;
    m_routeHighlightOn = false;

    // create structure and shaders for route highlighting.
    m_routeHighlight =
        new RouteHighlight(m_tileManager.getMapStyler(), m_tileManager.getVertexBufferPool());
    if (m_pendingRouteHighlight != null) {
      m_pendingRouteHighlight.run();
      m_pendingRouteHighlight = null;
    }

    loadIcons();
  }

  /**
   * Loads tiles into the scene graph.
   *
   * @param viewVolume   the view volume to load tiles for.
   * @param loadNewTiles true to fetch the tiles missing from the cache.
   */
  private void loadTiles(ViewVolume viewVolume, boolean loadNewTiles) {
    // Remove the old tiles
    m_rasterTiles.removeChildren();
    m_vectorTiles.removeChildren();
    m_labeler.removeChildren();
    m_tilesInCache.clear();
    m_tilesNotInCache.clear();

    // The lists are rebuilt from scratch on every call. The old raster, vector and label children
    // were removed above, so nothing from the previous view is kept.
    m_tileList = m_tiles.getTileList(m_camera, viewVolume);
    for (TileInfo t : m_tileList) {
      m_tileManager.sanitizeTile(t);
      if (m_tileManager.isTileInSceneCache(t)) {
        m_tilesInCache.add(t);
      }
      else {
        m_tilesNotInCache.add(t);
      }
    }

    if (m_tilesNotInCache.size() > 0) {
      // if tiles are missing from the cache, fill holes with their
      // children or their parents

      TileInfo[] tileKit;
      // Holes are filled in this order. First, all sub tiles if every one is cached, each
      // inheriting this tile's intersect type. Next, the cached parent. Last, a placeholder drawn
      // with the loading texture.
      for (TileInfo t : m_tilesNotInCache) {
        tileKit = m_tiles.getSubTiles(t);
        for (TileInfo t2 : tileKit) {
          m_tileManager.sanitizeTile(t2);
        }
        if (allInCache(tileKit)) {
          for (TileInfo t2 : tileKit) {
            t2.viewIntersectType = t.viewIntersectType;
            m_tilesInCache.add(t2);
          }
        }
        else {
          TileInfo parent = m_tiles.getParent(t);
          m_tileManager.sanitizeTile(parent);
          // The contains check keeps a parent shared by several missing siblings from being added,
          // and so drawn, more than once.
          if (!m_tilesInCache.contains(parent) &&
              m_tileManager.isTileInSceneCache(parent)) {

            // if the parent is in the cache,
            // we want to use it even if it's not intersecting anything.
            // if the parent isn't in the cache either, let's display a blank
            // tile instead of showing nothing.
            parent.viewIntersectType = IntersectType.INTERSECT;

            m_tilesInCache.add(parent);
          }
          else {
            // display a tile with unloaded image
            m_rasterTiles.addChild(new RasterTile(m_tileBackgroundGeometry, t,
                                                  m_tileInProgressTexture));
          }
        }
      }

      // we are missing some tiles in the tile manager's scene cache. Ask
      // to load them
      // clear the request queue of old requests first to prioritize fetching
      // the tiles we need to see
      if (loadNewTiles) {
        // Tiles filled by children or a parent are still fetched. Only the stale queue is cleared,
        // so the tiles for this view come first.
        m_tileManager.clearRequestQueue();
        m_tileManager.fetchTiles(m_tilesNotInCache, true);
      }
    }

    // load all of the tiles in the tile manager's scene cache.
    TilePrimitives tileScene = null;
    for (TileInfo t : m_tilesInCache) {
      tileScene = m_tileManager.getTilePrimitives(t);

      if (tileScene != null) {
        tileScene.updateTileVisibility(t.viewIntersectType);
        // add primitives for the tile
        m_vectorTiles.addChild(tileScene.geometry);
        if (tileScene.pointText != null) {
          m_labeler.addChild(tileScene.pointText);
        }
        if (tileScene.lineText != null) {
          m_labeler.addChild(tileScene.lineText);
        }
        if (tileScene.curveText != null) {
          m_labeler.addChild(tileScene.curveText);
        }
      }
    }
  }

  /**
   * For debugging texture loading. Builds a description holding the texture id
   * and whether that id is a texture currently known to GLES20.
   *
   * @param name     just a string to be printed first
   * @param texture  -- texture to check
   */
  private void printDebugTextureInfo(String name, TextureLoader.LoadedTexture texture) {
    String msg;
    if (texture != null) {
      msg = name + ": " + texture.id + " " + GLES20.glIsTexture(texture.id);
    }
    else {
      msg = name + ": null";
    }
  }

  /**
   * Create and send a Message to the UI's handler.
   *
   * @param msgType the message type.
   */
  final void sendStatus(int msgType) {
    // No status is sent until a handler is set and the surface has created the camera. The message
    // carries the camera position stamped with the current frame id.
    if (m_handler != null && m_camera != null) {
      CameraPosition cp = m_camera.getCameraPosition();
      cp.frameId = m_frameID;

      Message outMessage = Message.obtain(m_handler, msgType, cp);

      // this is synchronous
      m_handler.dispatchMessage(outMessage);
    }
  }

  /**
   * Update the camera animation.
   *
   * @param time the current elapsed time.
   * @return true if animation in progress; near its end the animation is completed at the target position.
   */
  private boolean updateAnimation(long time) {
    boolean animation = false;

    if (m_animationType != AnimationType.ANIMATE_NONE) {
      // animation in progress -- calc interpolation factor
      long elapsed = time - m_animationStartTime;
      // The animation ends once less than 20 ms remain, and the camera snaps exactly to the
      // target. For example, with 500 ms and 485 ms elapsed, 15 < 20 ends it. moveCamera passes 0
      // ms, so its move always completes on the next drawn frame.
      if (m_animationTime - elapsed < 20) {
        m_camera.set(m_targetCameraPosition);
        m_animationType = AnimationType.ANIMATE_NONE;
        // Only update if no gesture is under progress
        if (!m_gestureInProgress) {
          m_updateNeeded = true;
        }
        sendStatus(DONE_CAMERA_CHANGE);
      }
      else {
        // animation time in range
        float t = ((float) elapsed) / (float) m_animationTime;
        if (!m_linearAnimation) {
          // Non-linear animation eases out with a cube root. For example, t = 0.125 becomes about
          // 0.5, so half the change happens in the first eighth of the time.
          t = (float) Math.pow(t, 0.33);
        }
        // Fields not interpolated below keep the camera's current values. Heading keeps its
        // current value whenever start and target headings are equal.
        CameraPosition nextCamera = m_camera.getCameraPosition();
        nextCamera.setZoom(interpolate(t, m_animationStartPosition.getZoom(),
                                       m_targetCameraPosition.getZoom()));
        nextCamera.setElevation(interpolate(t, m_animationStartPosition.getElevation(),
                                            m_targetCameraPosition.getElevation()));
        nextCamera.setFocalOffset(interpolate(t, m_animationStartPosition.getFocalOffset(),
                                              m_targetCameraPosition.getFocalOffset()));
        nextCamera.setCenter(interpolate(t, m_animationStartPosition.getCenter(),
                                         m_targetCameraPosition.getCenter()));

        // heading needs special handling to go the short way round
        if (m_targetCameraPosition.getHeading() != m_animationStartPosition.getHeading()) {
          // The delta is folded into -180..180 so the turn takes the short way. For example, start
          // 350 and target 10 gives -340, which becomes +20. Intermediate headings are not wrapped
          // back into 0..360, and the final snap sets the target value.
          float deltaHeading = m_targetCameraPosition.getHeading() - m_animationStartPosition
              .getHeading();
          if (deltaHeading > 180f) {
            deltaHeading -= 360f;
          }
          else if (deltaHeading < -180f) {
            deltaHeading += 360f;
          }
          nextCamera.setHeading(m_animationStartPosition.getHeading() + t * deltaHeading);
        }

        m_camera.set(nextCamera);
        sendStatus(NEW_CAMERA_POS);
        animation = true;
      }
    }

    return animation;
  }

  /**
   * Updates an existing circle overlay.
   * @param circle circle to update based on name
   */
  private void updateCircleOverlay(CircleOverlay circle) {
    CircleNode updateNode = null;
    if (null == m_overlays || null == m_overlays2) {
      return;
    }

    // search for the circle in first overlay list
    for (SceneNode node : m_overlays.getChildren()) {
      if (circle.getName().equals(node.getName())) {
        if (node instanceof CircleNode) {
          updateNode = (CircleNode) node;
        }
        break;
      }
    }

    if (updateNode == null) {
      // search for the circle in the second overlay list
      for (SceneNode node : m_overlays2.getChildren()) {
        if (circle.getName().equals(node.getName())) {
          if (node instanceof CircleNode) {
            updateNode = (CircleNode) node;
          }
          break;
        }
      }
      // An unknown name is ignored and nothing is updated.
      if (updateNode == null) {
        return;
      }
    }

    // a changed z order is not applied, the node stays in its list
    int zIndex = updateNode.getPriority();
    int newZIndex = circle.getzIndex();

    // Circle is defined by lat \ lng and a radius
    // Here circle is represented as an AABB2 / bounding box
    // This requires a lat lng point and a width \ height.
    // the radius is used as the width and the height.
    AABB2 circleBounds = new AABB2();
    circleBounds.set(MercatorProjection.transform2(circle.getPoints().get(0)),
                     circle.getRadius(), circle.getRadius());

    if (circle.isFill()) {
      // The style is always rebuilt from the colour and width. A style set on the overlay is not
      // used here.
      AreaStyle areaStyle = new AreaStyle();
      areaStyle.setColor(StyleUtilities.getColor4FromHex(circle.getColor()));
      if (circle.isPixels()) {
        // do the pixel thing, don't use circle bounds
        updateNode.update(circleBounds.getCenter(), circle.getPixelRadius(),
                          0, areaStyle, m_texturedUnitCircle);
      }
      else {
        updateNode.update(circleBounds, 0, areaStyle, m_texturedUnitCircle);
      }
    }
    else {
      LineStyle lineStyle = new LineStyle();
      lineStyle.setColor(StyleUtilities.getColor4FromHex(circle.getColor()));
      lineStyle.setWidth(circle.getWidth());

      updateNode.update(circleBounds, 0, lineStyle, m_unitCircleOutline);
    }
    updateNode.setName(circle.getName());
  }

  /**
   * Adds an overlay to the map scene graph. This method also determines the
   * z-ordering when rendering the overlay.
   *
   * @param theOverlay the overlay to add.
   */
  public void addOverlay(Overlay theOverlay) {
    switch (theOverlay.getType()) {
      case POLYGON:
        addPolygonOverlay((PolygonOverlay) theOverlay);
        break;
      case LINE:
        addLineOverlay((LineOverlay) theOverlay);
        break;
      case IMAGE:
        addImageOverlay((ImageOverlay) theOverlay);
        break;
      case CIRCLE:
        addCircleOverlay((CircleOverlay) theOverlay);
        break;
    }

    sendStatus(REDRAW_NEEDED);

  }//addOverlay()

  public void addRouteHighlight(List shapePoints,
                                List congestionInfo,
                                boolean pedestrian) {
    // Before the surface exists the request is kept, as createAnimation keeps a camera request,
    // and loadScene makes it.
    if (m_routeHighlight == null) {
      m_pendingRouteHighlight = new Runnable() {
        public void run() {
          addRouteHighlight(shapePoints, congestionInfo, pedestrian);
        }
      };
      return;
    }
    m_routeHighlight.create(shapePoints, congestionInfo, pedestrian);

    if (!m_overlays.getChildren().contains(m_routeHighlight)
        && !m_overlays2.getChildren().contains(m_routeHighlight)) {
      addOverlayToScene(m_routeHighlight);
    }

    // route highlight on, so set traffic to be transparent if it is on
    m_routeHighlightOn = true;
    if (m_trafficOverlayNode != null) {
      m_trafficOverlayNode.setAlpha(0.7f);
    }
  }//addRouteHighlight()

  public void animateCamera(CameraPosition endPosition, int animationTime, boolean linear) {
    createAnimation(animationTime, endPosition, linear);
  }//animateCamera

  /**
   * Gesture has ended.
   */
  public void endGesture() {
    m_gestureInProgress = false;
    // Ending a gesture forces a tile load and collision pass on the next frame.
    setUpdateRequired();
  }//endGesture()

  public int getMaxTextureSize() {
    return m_maxTextureSize;
  }

  /**
   * Get the latlng for a screen location.
   * @param screenX screen x location
   * @param screenY screen y location
   * @return the latlng or null if a camera doesn't exist.
   */
  public LatLng getScreenLatLng(float screenX, float screenY) {
    // Returns null until onSurfaceCreated has created the camera.
    LatLng latlng = null;
    if (m_camera != null) {
      latlng = m_camera.screenToLatLng(screenX, screenY);
    }
    return latlng;
  }//getScreenLatLng()

  /**
   * Get a loaded texture of the scene graph.
   *
   * @param file the file with the texture information.
   * @return the texture for the file name, a blank texture if does not exist.
   */
  public TextureLoader.LoadedTexture getTexture(String file) {
    // check if the texture was already loaded. get it back if it was
    TextureLoader.LoadedTexture texture = null;

    if (m_textureMap != null && m_textureMap.containsKey(file)) {
      // get texture back
      texture = m_textureMap.get(file);
    }
    else {
      // error getting texture back
      // Callers never get null. An unknown name yields a new default texture that is not stored.
      texture = new TextureLoader.LoadedTexture();
    }

    return texture;
  }//getTexture()

  /**
   * Load a texture from a bitmap unless one is already loaded under the name.
   * @param bitmap -- bitmap
   * @param file -- file identifying the texture
   */
  public void loadTextureFromBitmap(Bitmap bitmap, String file) {
    // the texture map was not previously initialised
    if (m_textureMap == null) {
      m_textureMap = new HashMap<String, TextureLoader.LoadedTexture>();
    }

    // The first texture loaded under a name wins. A later bitmap under the same name is ignored
    // until the map is replaced in onSurfaceCreated.
    if (!m_textureMap.containsKey(file)) {
      // bitmaps all get mipmaps here. this is wrong when the bitmap is a .9 patched drawable.
      // we do not handle it here since we do not have have a way to tell if it is a .9 patch.
      TextureLoader.LoadedTexture t =
          TextureLoader.loadFromBitmap(bitmap, true,
                                       GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR,
                                       GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

      m_textureMap.put(file, t);
    }
    else {
      String msg = "Texture already loaded for " + file;
    }
  }//loadTextureFromBitmap()

  /**
   * Sets up the fonts of the loaded style for the labels. It may run before the surface exists,
   * so it touches no GL or scene state; without a style there is nothing to set up yet.
   */
  public void loadFonts(Context context) {
    if (m_tileManager != null && m_tileManager.getStyleParser() != null) {
      m_tileManager.glReloadFreeType();
    }
  }

  /**
   * Load textures based on the map styler that tracks which textures are
   * needed.
   */
  public synchronized void loadTextures() {
    Map mapTextures = m_tileManager.getMapStyler().getTextureMap();
    TextureLoader.LoadedTexture t = null;

    if (m_textureMap == null) {
      m_textureMap = new HashMap<String, TextureLoader.LoadedTexture>();
    }

    String fileName;
    Iterator<String> iter = mapTextures.keySet().iterator();
    while (iter.hasNext()) {
      fileName = iter.next();
      t = m_textureMap.get(fileName);
      printDebugTextureInfo(fileName, t);

      // A texture is reloaded when it is missing, marked invalid, or its id is not a texture in
      // the current GL context.
      if (t == null || !t.valid || !GLES20.glIsTexture(t.id)) {
        // the texture was not previously successfully loaded
        try {
          InputStream stream = m_tileManager.getStyleParser().getTexture(fileName);

          if (stream == null) {
            String msg = fileName + " could not be loaded as a texture";
          }
          else {
            // The first letter of the file name chooses the sampling. A name starting with any
            // other letter leaves t as it was read from the map and stores that value.
            if (fileName.charAt(0) == 'l') {
              // line textures: no mipmaps, clamped across and repeated along the line
              t = TextureLoader.loadFromInputStream(stream, false,
                                                    GLES20.GL_LINEAR,
                                                    GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE,
                                                    GLES20.GL_REPEAT);
            }
            else if (fileName.charAt(0) == 'a') {
              // area textures: mipmapped and repeated in both directions
              t = TextureLoader.loadFromInputStream(stream, true,
                                                    GLES20.GL_LINEAR_MIPMAP_LINEAR,
                                                    GLES20.GL_LINEAR,
                                                    GLES20.GL_REPEAT, GLES20.GL_REPEAT);
            }
          }
        }
        catch (Exception e) {
          String msg = fileName + " could not be loaded as a texture: " + e.getMessage();
        }

        m_textureMap.put(fileName, t);
      }

      printDebugTextureInfo(fileName, t);
      // The styler's map gets the result even when loading failed, so it can hold null for that
      // name.
      mapTextures.put(fileName, t);
    }

    m_tileManager.getMapStyler().setTextureMap(mapTextures);
  }//loadTextures()

  public void loadVBOs(TilePrimitives primitives) {
    if (primitives.geometry != null) {
      primitives.geometry.createVertexBuffers();
    }
    if (primitives.lineText != null) {
      primitives.lineText.createVertexBuffers();
    }
    if (primitives.curveText != null) {
      primitives.curveText.createVertexBuffers();
    }
    if (primitives.pointText != null) {
      primitives.pointText.createVertexBuffers();
    }
  }//loadVBOs()

  public void moveCamera(CameraPosition endPosition) {
    createAnimation(0, endPosition, true);
  }//moveCamera()

  @Override
  public void onDrawFrame(GL10 unused) {
    // current time, refreshed after a collision update
    long now = SystemClock.elapsedRealtime();
    // The camera must be moved first. The scene state and view volume below are then computed for
    // this frame's position.
    boolean animation = updateAnimation(now);
    // must initialize update views
    m_sceneState.init(m_userLineWidthScaleFactor, m_userTextScaleFactor, Collidable.getWrappedTime(now));
    // loadTiles and the collision update read m_sceneState.m_viewVolume, so the view volume must
    // be set before either runs.
    m_camera.setViewVolume(m_sceneState);

    // Tiles load only when not animating. The frame that ends an animation returns false and has
    // set m_updateNeeded when no gesture is running, so that same frame loads tiles for the
    // target.
    if (!animation && m_updateNeeded) {
      // don't fetch tiles if actively animating
      loadTiles(m_sceneState.m_viewVolume, true);
    }

    // call the collision detection if an update was requested.
    if (
        m_updateNeeded ||
        (m_gestureInProgress || m_animationType != AnimationType.ANIMATE_NONE) &&
        (now - m_updateTime > UPDATE_INTERVAL)
        ) {
      m_labeler.updateCollision(m_width, m_height, m_camera.getPixelDensity(),
                                m_userTextScaleFactor, m_sceneState.m_viewVolume);
      m_updateNeeded = false;
      // The time is read again after the collision update. The fading check and the 5 second frame
      // timer then see the time after that work, and the next throttle interval starts from here.
      now = SystemClock.elapsedRealtime();
      m_updateTime = now;
      m_sceneState.m_time = Collidable.getWrappedTime(m_updateTime);
    }

    // clear the color and stencil buffers
    Color4 background = m_tileManager.getMapStyler().getBackground(m_camera.getZoomLevel());
    GLES20.glClearColor(background.r, background.g, background.b, background.a);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
    // Stencil test and blending are turned off at the start of every frame, so each scene node
    // starts from the same GL state.
    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    GLES20.glDisable(GLES20.GL_BLEND);

    m_sceneRoot.draw(m_sceneState);

    // determine how to update status, if animating we need
    // update
    int frameStatus;

    // While animating, UPDATE_ANIMATION is sent. Otherwise, fading labels keep REDRAW_NEEDED going
    // until the fade is over.
    if (m_animationType != AnimationType.ANIMATE_NONE) {
      // animation in progress, need to update
      frameStatus = UPDATE_ANIMATION;
    }
    else if (m_updateNeeded || m_labeler.isFading(now)) {
      // labeler out of date, redraw needed
      frameStatus = REDRAW_NEEDED;
    }
    else {
      // nothing going on, no redraw needed
      frameStatus = REDRAW_NOT_NEEDED;
    }

    sendStatus(frameStatus);

    m_frameID++;
    // Every 5000 ms the timer restarts and the current frame id is recorded. The frames drawn in a
    // window are the difference between two recorded ids.
    if (now - m_timerStart > 5000.0f) {
      m_timerStart = now;
      m_lastTimedFrame = m_frameID;
    }
  }//onDrawFrame()

  @Override
  public void onSurfaceChanged(GL10 unused, int width, int height) {
    m_width = width;
    m_height = height;

    // Adjust the view based on view window changes, such as screen rotation
    GLES20.glViewport(0, 0, width, height);

    // The field of view is fixed at 60 while the near and far planes are kept. Setting the camera
    // position again below makes the camera use the new viewport size.
    m_camera.setViewVolume(m_width, m_height, 60,
                           m_camera.getNearPlaneDistance(), m_camera.getFarPlaneDistance());
    m_camera.set(m_camera.getCameraPosition());

    m_updateNeeded = true;
    sendStatus(REDRAW_NEEDED);
  }//onSurfaceChanged()

  @Override
  public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    // Everything GL-owned is rebuilt for each new surface. The texture map starts empty, so
    // textures are loaded again for this context.
    m_textureMap = new HashMap<String, TextureLoader.LoadedTexture>();

    int stencil[] = new int[2];
    GLES20.glGetIntegerv(GLES20.GL_STENCIL_BITS, stencil, 0);
    GLES20.glClearStencil(0);

    int[] maxTextureSize = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    m_maxTextureSize = maxTextureSize[0];

    // background color of the style at zoom level 13
    Color4 background = m_tileManager.getMapStyler().getBackground(13);
    GLES20.glClearColor(background.r, background.g, background.b, background.a);

    int[] pointRange = new int[3];
    GLES20.glGetIntegerv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, pointRange, 0);

    int[] textureUnit = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, textureUnit, 0);

    GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, textureUnit, 0);

    GLES20.glGetIntegerv(GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, textureUnit, 0);

    int[] vertexLimit = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, vertexLimit, 0);

    GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_ATTRIBS, vertexLimit, 0);

    GLES20.glDisable(GLES20.GL_DEPTH_TEST);

    m_frameID = 1;
    m_tiles = new MercatorTiles();
    m_tileList = new ArrayList<TileInfo>();
    m_tilesNotInCache = new ArrayList<TileInfo>();
    m_tilesInCache = new ArrayList<TileInfo>();

    m_sceneState = new SceneState();

    m_updateNeeded = true;
    m_animationType = AnimationType.ANIMATE_NONE;
    m_animationStartPosition = new CameraPosition();

    m_userLineWidthScaleFactor = 1.0f;
    m_userTextScaleFactor = 1.0f;

    float dpi = m_activityContext.getResources().getDisplayMetrics().density;

    // m_tileManager must be set through setVectorTileManager before the surface is created,
    // because this code and loadScene use it.
    m_tileManager.setPixelDensity(dpi);

    m_tiles.setPixelDensity(dpi);

    m_camera = new CameraNode();
    m_camera.setPixelDensity(dpi);
    // m_initialPosition is either the constructor's default or the last position requested before
    // the surface existed.
    m_camera.set(m_initialPosition);

    loadScene();
    m_updateTime = m_timerStart = SystemClock.elapsedRealtime();

    sendStatus(RENDER_READY);
  }//onSurfaceCreated

  /**
   * Removes all overlays
   */
  public void removeAllOverlays() {
    for (SceneNode tmp : m_overlays.getChildren()) {
      tmp.destroy();
    }
    m_overlays.removeChildren();

    for (SceneNode tmp : m_overlays2.getChildren()) {
      tmp.destroy();
    }
    m_overlays2.removeChildren();
    sendStatus(REDRAW_NEEDED);
  }

  /**
   * Removes a particular overlay.
   *
   * @param overlayName the name of the overlay to remove.
   */
  public void removeOverlay(String overlayName) {
    boolean found = false;
    if (null == m_overlays || null == m_overlays.getChildren()) {
      return;
    }

    // The loop breaks right after removing, so the list is never iterated after it has changed.
    // Only the first match in each list is removed.
    for (SceneNode tmp : m_overlays.getChildren()) {
      if (tmp.getName().equals(overlayName)) {
        m_overlays.getChildren().remove(tmp);
        tmp.destroy();
        found = true;
        if (tmp.getName().equals("TRAFFIC_OVERLAY")) {
          m_trafficOverlayNode = null;
        }
        break;
      }
    }

    for (SceneNode tmp : m_overlays2.getChildren()) {
      if (tmp.getName().equals(overlayName)) {
        m_overlays2.getChildren().remove(tmp);
        tmp.destroy();
        found = true;
        if (tmp.getName().equals("TRAFFIC_OVERLAY")) {
          m_trafficOverlayNode = null;
        }
        break;
      }
    }

    if (found) {
      // something has changed, re-render the scene
      m_updateNeeded = true;
      sendStatus(REDRAW_NEEDED);
    }
  }//removeOverlay

  public void removeRouteHighlight() {
    // The highlight is detached but not destroyed, because addRouteHighlight calls create on this
    // same object again.
    if (m_overlays.getChildren().contains(m_routeHighlight)) {
      m_overlays.getChildren().remove(m_routeHighlight);
    }
    else if (m_overlays2.getChildren().contains(m_routeHighlight)) {
      m_overlays2.getChildren().remove(m_routeHighlight);
    }

    // route highlight turned off so put traffic back
    m_routeHighlightOn = false;
    if (m_trafficOverlayNode != null) {
      m_trafficOverlayNode.setAlpha(1.0f);
    }
  }//removeRouteHighlight

  public void setDrawImageOnly(boolean drawImageOnly) {
    m_sceneState.m_drawImageOnly = drawImageOnly;
    sendStatus(REDRAW_NEEDED);
  }

  /**
   * Set message sink.
   *
   * @param screenHandler the handler used to display on the screen.
   */
  public void setHandler(android.os.Handler screenHandler) {
    m_handler = screenHandler;
  }

  /**
   * Call whenever the scene changes in a way that would affect which tiles
   * should be visible or fetched Note that panning and zooming are handled in
   * other ways and do not require this call
   */
  public void setUpdateRequired() {
    m_updateNeeded = true;
    sendStatus(REDRAW_NEEDED);
  }

  public void setUseDesatColors(boolean useDesatColors) {
    m_sceneState.m_useDesatColors = useDesatColors;
  }

  // set a user option for scaling line widths up or down
  public void setUserScaleFactors(float lineWScaleFactor, float textScaleFactor) {
    // Values outside the ranges are ignored and the previous factor is kept. The ranges are
    // inclusive: line widths 0.5 to 2.0 and text 0.5 to 1.5.
    if (0.5f <= lineWScaleFactor && lineWScaleFactor <= 2.0f) {
      m_userLineWidthScaleFactor = lineWScaleFactor;
    }

    if (0.5f <= textScaleFactor && textScaleFactor <= 1.5f) {
      m_userTextScaleFactor = textScaleFactor;
    }
  }

  public void setVectorTileManager(VectorTileManager theManager) {
    m_tileManager = theManager;
  }

  /**
   * Gesture has started.
   */
  public void startGesture() {
    m_gestureInProgress = true;
    // Restarting the timer delays the first throttled collision update until 1000 ms into the
    // gesture.
    m_updateTime = SystemClock.elapsedRealtime();
  }//startGesture()

  /**
   * Get the screen location of the passed in latlng
   * @param loc latlng location
   * @return the screen location.
   */
  public Point2 toScreenCoords(LatLng loc) {
    Point2 screenLocation = null;
    // Returns null until onSurfaceCreated has created the camera.
    if (m_camera != null) {
      screenLocation = m_camera.latLngToScreen(loc);
    }
    return screenLocation;
  }//toScreenCoords()

  public void updateOverlay(Overlay overlay) {
    // Circles are updated in place. Other types are removed and added again, so their new z index
    // can move them to the other list.
    switch (overlay.getType()) {
      case POLYGON:
        removeOverlay(overlay.getName());
        addPolygonOverlay((PolygonOverlay) overlay);
        break;
      case LINE:
        removeOverlay(overlay.getName());
        addLineOverlay((LineOverlay) overlay);
        break;
      case IMAGE:
        removeOverlay(overlay.getName());
        addImageOverlay((ImageOverlay) overlay);
        break;
      case CIRCLE:
        updateCircleOverlay((CircleOverlay) overlay);
        break;
    }
    sendStatus(REDRAW_NEEDED);
  }

  /**
   * Passes a location and congestion list to the route highlight.
   *
   * @param currentPosition current location.
   * @param congestionInfo  congestion info for highlighting.
   */
  public void updateRouteHighlight(LatLng currentPosition, List congestionInfo) {
    m_routeHighlight.update(currentPosition, congestionInfo);
  }

  /**
   * Applies the map styler's styles to the route highlight.
   */
  public void updateRouteHighlightStyle() {
    if (null != m_routeHighlight) {
      m_routeHighlight.updateStyles(m_tileManager.getMapStyler());
    }
  }//updateRouteHighlightStyle()

  /**
   * Label listener to notify if new labels are being displayed.
   */
  private ICollisionListener labelListener = new ICollisionListener() {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCollisionUpdate() {
    }
  };

}//MapQuest3DRenderer
