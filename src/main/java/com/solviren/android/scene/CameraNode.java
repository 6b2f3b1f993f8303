/*
 * Keeps one camera position plus the viewport size, field of view and pixel density, and derives
 * from them the eye point, up vector, near and far planes and the projection, view and combined
 * matrices. Every setter ends in updateView or updateMatrices, so the matrices match the latest
 * inputs once it returns. The screen and world conversions read the combined matrix m_pv and its
 * inverse. setViewVolume(SceneState) copies the current matrix and scales into the frame state and
 * builds a culling volume from this camera. bestFit builds a temporary camera and iterates on it
 * to find a position that frames a set of points.
 */
package com.solviren.android.scene;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geo.MercatorTiles;
import com.solviren.android.geometry.Matrix4x4;
import com.solviren.android.geometry.Point2;
import com.solviren.android.geometry.Point3;
import com.solviren.android.geometry.Vector3;
import com.solviren.android.mapquest3d.CameraPosition;

/**
 * The map camera, and the scene node its children draw under. World coordinates are Mercator
 * metres (x east, y north, z up); the camera looks at its position's centre on the ground from
 * the distance at which one DIP at the centre is getMetersPerDIP(zoom) metres, turned by the
 * heading and raised by the elevation. Screen coordinates are pixels from the top left, y down;
 * the focal offset moves the drawn centre away from the viewport's middle by that many pixels.
 */
public class CameraNode extends SceneNode
{
    public enum ViewType
    {
        VIEW_2D,
        VIEW_3D
    }

    /** Half the viewport in pixels, for the shaders that turn pixel offsets into clip space. */
    public float m_viewportXScale;
    public float m_viewportYScale;

    /**
     * set(CameraPosition) copies into this instance and never replaces it, and getCameraPosition
     * hands out this same object. Changing that object directly leaves the matrices stale until
     * set or another updating call runs.
     */
    private final CameraPosition m_position = new CameraPosition();
    private int m_width = 800;
    private int m_height = 600;
    private float m_fov = 60.0f;
    /**
     * These defaults hold only until the first updateView, which sets near to 0.1 and far to 10
     * times the eye distance. setViewVolume(int, ...) can override them until the next updateView.
     */
    private float m_near = 1.0f;
    private float m_far = 1000.0f;
    private float m_pixelDensity = 1.0f;

    private final Matrix4x4 m_projection = new Matrix4x4();
    private final Matrix4x4 m_view = new Matrix4x4();
    private final Matrix4x4 m_pv = new Matrix4x4();
    /**
     * Replaced by a new inverted copy on every updateMatrices, so screenToWorld always unprojects
     * with the current matrix.
     */
    private Matrix4x4 m_pvInverse = new Matrix4x4();
    private double m_centerX, m_centerY;
    private double m_eyeX, m_eyeY, m_eyeZ;
    /**
     * Recomputed by updateView; it is perpendicular to the line of sight and tilted toward the
     * heading.
     */
    private Vector3 m_up = new Vector3(0, 1, 0);

    public CameraNode()
    {
        m_nodeType = SceneNodeType.SCENE_CAMERA;
        updateView();
    }

    public CameraNode(CameraPosition position, int width, int height, float fov, float pixelDensity)
    {
        m_nodeType = SceneNodeType.SCENE_CAMERA;
        set(position, width, height, fov, pixelDensity);
    }

    public static float getMetersPerDIP(float zoom)
    {
        // Divides the circumference by the world's width in DIPs at this zoom, TILESIZE · 2^zoom,
        // so each whole zoom step halves the result. Fractional zooms give values in between.
        return (float) (MercatorTiles.CIRCUMFERENCE / (MercatorTiles.TILESIZE * Math.pow(2.0, zoom)));
    }

    public static float getMinZoomLevel()
    {
        return MercatorTiles.MIN_ZOOM_LEVEL;
    }

    public static float getMaxZoomLevel()
    {
        return MercatorTiles.MAX_ZOOM_LEVEL;
    }

    public void set(CameraPosition position)
    {
        m_position.copy(position);
        updateView();
    }

    public void set(CameraPosition position, int width, int height, float fov, float pixelDensity)
    {
        // The viewport and density are stored before set(position) runs, because updateView
        // derives the eye distance from m_height, m_pixelDensity and m_fov.
        m_width = width;
        m_height = height;
        m_fov = fov;
        m_pixelDensity = pixelDensity;
        set(position);
    }

    public void setViewVolume(int width, int height, float fov, float near, float far)
    {
        m_width = width;
        m_height = height;
        m_fov = fov;
        m_near = near;
        m_far = far;
        // Only the matrices are rebuilt here: the eye is not moved for the new height or field of
        // view. The given near and far stay in effect until the next updateView replaces them.
        updateMatrices();
    }

    /**
     * Fills the scene state for a frame from this camera: the projection·view matrix, the view
     * volume (top-down or perspective), the camera and the scales that turn DIPs into metres and
     * text sizes into pixels.
     */
    public void setViewVolume(SceneState state)
    {
        state.m_pvmMatrix.set(m_pv);
        // A new volume object is built on every call from the matrices as they stand now. VIEW_2D
        // uses the four ground edges and VIEW_3D uses the six frustum planes.
        ViewVolume volume = (getViewType() == ViewType.VIEW_2D) ? new OrthoView() : new ViewFrustum();
        volume.construct(this);
        state.m_viewVolume = volume;
        state.m_cameraNode = this;
        state.m_pixelDensity = m_pixelDensity;
        state.m_metersPerDIP = getMetersPerDIP(getZoomLevel());
        // For example, at 2 metres per DIP with a user factor of 1, lines are scaled by 200.
        state.m_lineWidthScaling = 100.0f * state.m_metersPerDIP * state.m_userLineWidthScaleFactor;
        state.m_textScaling = m_pixelDensity * state.m_userTextScaleFactor;
    }

    public CameraPosition getCameraPosition()
    {
        return m_position;
    }

    public float getPixelDensity()
    {
        return m_pixelDensity;
    }

    public void setPixelDensity(float pixelDensity)
    {
        m_pixelDensity = pixelDensity;
        updateView();
    }

    public float getFieldOfView()
    {
        return m_fov;
    }

    public float getNearPlaneDistance()
    {
        return m_near;
    }

    public float getFarPlaneDistance()
    {
        return m_far;
    }

    public int getViewportWidth()
    {
        return m_width;
    }

    public int getViewportHeight()
    {
        return m_height;
    }

    public float getZoomLevel()
    {
        return m_position.getZoom();
    }

    public float getHeading()
    {
        return m_position.getHeading();
    }

    public float getElevation()
    {
        return m_position.getElevation();
    }

    /** The eye. */
    public Point3 getPosition()
    {
        // Converted from the double-precision eye to a new Point3, so the caller may modify the
        // result freely.
        return new Point3((float) m_eyeX, (float) m_eyeY, (float) m_eyeZ);
    }

    public Point3 getLookAtPt()
    {
        return new Point3((float) m_centerX, (float) m_centerY, 0.0f);
    }

    public ViewType getViewType()
    {
        // The view type depends on elevation alone: 90 degrees or more is treated as top-down,
        // whatever the heading.
        return m_position.getElevation() >= 90.0f ? ViewType.VIEW_2D : ViewType.VIEW_3D;
    }

    public Vector3 getViewUp()
    {
        return new Vector3(m_up);
    }

    public Matrix4x4 getProjectionMatrix()
    {
        return m_projection;
    }

    public Matrix4x4 getViewMatrix()
    {
        return m_view;
    }

    public Matrix4x4 getUpdatedProjectionMatrix(float near, float far)
    {
        // Builds a fresh matrix with other near and far planes but the same field of view, aspect
        // ratio and focal offset. m_projection itself is untouched.
        return projection(near, far);
    }

    public Point2 worldToScreen(Point2 p)
    {
        return worldToScreen(p.x, p.y, 0.0);
    }

    public Point2 worldToScreen(Point3 p)
    {
        return worldToScreen(p.x, p.y, p.z);
    }

    /** The ground point (z = 0) under a screen point; past the horizon, the far plane's point. */
    public Point2 screenToWorld(float x, float y)
    {
        // Maps pixels to normalised device coordinates: x from 0..width to -1..1, and y flipped so
        // that the top of the screen is +1.
        double nx = 2.0 * x / m_width - 1.0, ny = 1.0 - 2.0 * y / m_height;
        // Unprojects the screen point on the near plane (z = -1) and on the far plane (z = 1). The
        // fourth component is the perspective divisor used on the next lines.
        double[] a = m_pvInverse.postMultiply(nx, ny, -1.0, 1.0);
        double[] b = m_pvInverse.postMultiply(nx, ny, 1.0, 1.0);
        double ax = a[0] / a[3], ay = a[1] / a[3], az = a[2] / a[3];
        double bx = b[0] / b[3], by = b[1] / b[3], bz = b[2] / b[3];
        // t is the fraction of the near-to-far segment at which z reaches 0. For example, az = 100
        // and bz = -900 give t = 0.1. If the segment does not descend, or only reaches the ground
        // beyond the far plane, t is 1 and the far-plane point is returned.
        double t = (az - bz > 1e-9) ? Math.min(1.0, az / (az - bz)) : 1.0;
        return new Point2((float) (ax + (bx - ax) * t), (float) (ay + (by - ay) * t));
    }

    public LatLng screenToLatLng(float x, float y)
    {
        return MercatorProjection.inverseTransform(screenToWorld(x, y));
    }

    public Point2 latLngToScreen(LatLng latLng)
    {
        return worldToScreen(MercatorProjection.transform2(latLng));
    }

    /**
     * For a top-down camera centred on a point: the centre that shows that point at the given
     * offset in pixels from the viewport's middle.
     */
    public Point2 getCameraCenterFromOffset(Point2 offset)
    {
        // In a top-down view the image only translates, so to show the current centre at middle +
        // offset, the new centre must be the world point now drawn at middle - offset. For
        // example, an offset of (100, 0) picks the ground point 100 pixels left of the middle.
        return screenToWorld(m_width * 0.5f - offset.x, m_height * 0.5f - offset.y);
    }

    /**
     * The camera position that shows all the world points with the padding in pixels on each
     * side, at this camera's heading and elevation, or north up and top-down if forceOriginal.
     */
    public CameraPosition bestFit(Point2[] points, int padding, boolean forceOriginal)
    {
        // Starts from a copy of this camera's position, so the zoom and centre are overwritten
        // below but any other fields carry over.
        CameraPosition result = new CameraPosition(m_position);
        if (forceOriginal) {
            result.setHeading(0.0f);
            result.setElevation(90.0f);
        }
        // An empty array returns the copy unchanged apart from the forced heading and elevation.
        if (points.length == 0) {
            return result;
        }
        // the points in screen axes: right = (cos h, -sin h), up = (sin h, cos h)
        double h = Math.toRadians(result.getHeading());
        double cos = Math.cos(h), sin = Math.sin(h);
        double minR = Double.MAX_VALUE, maxR = -Double.MAX_VALUE, minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE;
        for (Point2 p : points) {
            // Rotates each point by the heading into screen-aligned axes, so that the box found
            // here matches what the screen shows.
            double r = p.x * cos - p.y * sin, u = p.x * sin + p.y * cos;
            minR = Math.min(minR, r);
            maxR = Math.max(maxR, r);
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
        }
        double r = (minR + maxR) * 0.5, u = (minU + maxU) * 0.5;
        // Rotates the box's middle back into world axes with the inverse rotation.
        Point2 center = new Point2((float) (r * cos + u * sin), (float) (-r * sin + u * cos));
        result.setCenter(MercatorProjection.inverseTransform(center));

        // The padded viewport in DIPs. The subtraction is floored at one pixel, so padding larger
        // than half the viewport does not give zero or a negative size.
        double widthDip = Math.max(1.0, m_width - 2.0 * padding) / m_pixelDensity;
        double heightDip = Math.max(1.0, m_height - 2.0 * padding) / m_pixelDensity;
        double metersPerDip = Math.max((maxR - minR) / widthDip, (maxU - minU) / heightDip);
        // Solves getMetersPerDIP(zoom) = metersPerDip for zoom: zoom = log2(C / (TILESIZE · m)).
        // Halving m adds one zoom level. Coinciding points give m = 0 and go to the maximum zoom.
        double zoom = (metersPerDip > 0.0)
                ? Math.log(MercatorTiles.CIRCUMFERENCE / (MercatorTiles.TILESIZE * metersPerDip)) / Math.log(2.0)
                : getMaxZoomLevel();
        result.setZoom((float) Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom)));

        // exact for a top-down view centred in the viewport; else the points' box on the screen is
        // moved to the middle and scaled to the padded viewport until it stays
        CameraNode fitted = new CameraNode(result, m_width, m_height, m_fov, m_pixelDensity);
        // Up to 20 passes; each pass measures the points' screen box with the candidate camera,
        // then corrects the centre and the zoom.
        for (int i = 0; i < 20; i++) {
            double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
            for (Point2 p : points) {
                Point2 s = fitted.worldToScreen(p);
                x0 = Math.min(x0, s.x);
                x1 = Math.max(x1, s.x);
                y0 = Math.min(y0, s.y);
                y1 = Math.max(y1, s.y);
            }
            // Scale above 1 means the box overflows the padded viewport. The zoom is lowered by
            // log2(scale), so a scale of 2 drops it one level and a scale of 0.5 raises it one
            // level.
            double scale = Math.max((x1 - x0) / Math.max(1.0, m_width - 2.0 * padding),
                    (y1 - y0) / Math.max(1.0, m_height - 2.0 * padding));
            Point2 from = fitted.screenToWorld((float) (x0 + x1) * 0.5f, (float) (y0 + y1) * 0.5f);
            Point2 to = fitted.screenToWorld(m_width * 0.5f, m_height * 0.5f);
            Point2 c = MercatorProjection.transform2(result.getCenter());
            // Shifts the centre by the world distance between the box's middle and the viewport's
            // middle, so the next pass draws the box centred.
            result.setCenter(MercatorProjection.inverseTransform(new Point2(c.x + from.x - to.x, c.y + from.y - to.y)));
            double step = (scale > 0.0) ? Math.log(scale) / Math.log(2.0) : 0.0;
            result.setZoom((float) Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), result.getZoom() - step)));
            fitted.set(result);
            // Stops once the zoom change is negligible and the box's middle lies within half a
            // pixel of the viewport's middle. x0 + x1 equals the width exactly when the box is
            // centred.
            if (Math.abs(step) < 1e-4 && Math.abs(x0 + x1 - m_width) < 0.5 && Math.abs(y0 + y1 - m_height) < 0.5) {
                break;
            }
        }
        return result;
    }

    private Point2 worldToScreen(double x, double y, double z)
    {
        double[] v = m_pv.postMultiply(x, y, z, 1.0);
        // Applies the perspective divide, then maps normalised device coordinates to pixels with y
        // flipped; this is the inverse of the mapping in screenToWorld.
        return new Point2((float) ((v[0] / v[3] + 1.0) * 0.5 * m_width),
                (float) ((1.0 - v[1] / v[3]) * 0.5 * m_height));
    }

    /** Places the eye for the position and recomputes the near and far planes and the matrices. */
    private void updateView()
    {
        Point2 c = MercatorProjection.transform2(m_position.getCenter());
        m_centerX = c.x;
        m_centerY = c.y;
        // The world height, in metres, that the viewport must show at the centre: its height in
        // DIPs times metres per DIP.
        double worldHeight = m_height / m_pixelDensity * getMetersPerDIP(m_position.getZoom());
        // The eye distance at which the field of view spans that height. For example, at 60
        // degrees, tan 30° ≈ 0.577, so a height of 1000 m gives a distance of about 866 m.
        double distance = worldHeight * 0.5 / Math.tan(Math.toRadians(m_fov) * 0.5);
        // Elevation is clamped to 1..90 degrees, which keeps the eye above the ground and not past
        // vertical.
        double e = Math.toRadians(Math.max(1.0f, Math.min(90.0f, m_position.getElevation())));
        double h = Math.toRadians(m_position.getHeading());
        // Heading 0 faces north (+y) and 90 faces east (+x). The eye sits behind the centre along
        // that direction, pulled in horizontally by cos(elevation).
        double fx = Math.sin(h), fy = Math.cos(h);
        m_eyeX = m_centerX - fx * distance * Math.cos(e);
        m_eyeY = m_centerY - fy * distance * Math.cos(e);
        m_eyeZ = distance * Math.sin(e);
        // Perpendicular to the line of sight (their dot product is 0). At 90 degrees elevation it
        // lies along the heading, so the top of the screen faces the heading.
        m_up = new Vector3((float) (fx * Math.sin(e)), (float) (fy * Math.sin(e)), (float) Math.cos(e));
        // Near and far planes bracket the eye distance with a fixed ratio of 100, so depth
        // precision scales with zoom.
        m_near = (float) (distance * 0.1);
        m_far = (float) (distance * 10.0);
        updateMatrices();
    }

    private void updateMatrices()
    {
        // Half the viewport in pixels; see the field's comment.
        m_viewportXScale = m_width * 0.5f;
        m_viewportYScale = m_height * 0.5f;
        m_projection.set(projection(m_near, m_far));
        m_view.setIdentity();
        m_view.lookAt(m_eyeX, m_eyeY, m_eyeZ, m_centerX, m_centerY, 0.0, m_up.x, m_up.y, m_up.z);
        // m_pv combines the projection and the view, and its inverse is rebuilt with it, so
        // worldToScreen and screenToWorld stay consistent.
        m_pv.set(m_projection);
        m_pv.postMultiply(m_view);
        m_pvInverse = new Matrix4x4(m_pv);
        m_pvInverse.invert();
    }

    private Matrix4x4 projection(float near, float far)
    {
        Matrix4x4 p = new Matrix4x4();
        Point2 offset = m_position.getFocalOffset();
        // One pixel is 2 / width in normalised device coordinates, and y is negated because screen
        // y grows downward. For example, an offset of (40, 0) at width 800 shifts the picture by
        // 0.1, which is 40 pixels.
        p.translate(2.0 * offset.x / m_width, -2.0 * offset.y / m_height, 0.0);
        p.perspective(m_fov, (double) m_width / m_height, near, far);
        return p;
    }
}
