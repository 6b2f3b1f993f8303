/*
 * Holds a marker's data and the screen state the map fills in. setScreenPosition places it,
 * setOnScreen marks whether it meets the visible area, and draw, drawSelected and the bounds
 * methods all read that position. Changing the icon or the anchor recomputes the drawables'
 * bounds, and the screen bounds are built from those.
 */
package com.solviren.android.mapquest3d;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geometry.Point2;

/**
 * A point on the map drawn by MapCanvasView: an icon at a LatLng, with a title and snippet for its
 * info window. The icon's bounds are set around the anchor (fractions of its width and height,
 * bottom centre by default), so drawing translates to the marker's screen position and draws the
 * icon there.
 */
public class Marker {
    protected Drawable icon;
    protected Drawable selectedIcon;

    private LatLng m_latLng;
    private String m_title;
    private String m_snippet;
    private String m_groupKey;
    private float m_anchorX = 0.5f;
    private float m_anchorY = 1.0f;
    private float m_bearing;
    private int m_zIndex;
    /**
     * Null until setScreenPosition is called; until then drawing does nothing and the bounds
     * methods return null.
     */
    private Point2 m_screenPosition;
    private boolean m_onScreen;
    private boolean m_visible = true;
    private boolean m_selected;
    private boolean m_infoWindowShown;
    private RectF m_infoWindowBounds;

    public Marker(LatLng latLng, String title, String snippet) {
        m_latLng = latLng;
        m_title = title;
        m_snippet = snippet;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
        // The first icon also becomes the selected icon when none is set yet, so drawSelected has
        // something to draw.
        if (selectedIcon == null) {
            selectedIcon = drawable;
        }
        setIconBounds();
    }

    public void setAnchor(float x, float y) {
        m_anchorX = x;
        m_anchorY = y;
        setIconBounds();
    }

    private void setIconBounds() {
        for (Drawable d : new Drawable[] {icon, selectedIcon}) {
            if (d != null) {
                int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
                // A 32 by 40 icon with the default anchor gets the bounds (-16, -40, 16, 0), so
                // its bottom centre sits on the origin that drawing translates to.
                int left = Math.round(-m_anchorX * w), top = Math.round(-m_anchorY * h);
                d.setBounds(left, top, left + w, top + h);
            }
        }
    }

    public String getGroupKey() {
        return m_groupKey;
    }

    public void setGroupKey(String groupKey) {
        m_groupKey = groupKey;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getSnippet() {
        return m_snippet;
    }

    public void setSnippet(String snippet) {
        m_snippet = snippet;
    }

    public LatLng getLatLng() {
        return m_latLng;
    }

    public void setLatLng(LatLng latLng) {
        m_latLng = latLng;
    }

    /** The marker's world point (Mercator metres), or null without a LatLng. */
    public Point2 getWorldPt() {
        // Projected again on every call; nothing is cached.
        return (m_latLng == null) ? null : MercatorProjection.transform2(m_latLng);
    }

    public Point2 getScreenPosition() {
        return m_screenPosition;
    }

    public void setScreenPosition(Point2 screenPosition) {
        m_screenPosition = screenPosition;
    }

    public void setOnScreen(boolean onScreen) {
        m_onScreen = onScreen;
    }

    /** On screen if the icon, at the screen position, meets the given box. */
    public void setOnScreen(Rect box) {
        Rect bounds = getBounds();
        // Rect.intersects needs a real overlap, so an icon that only touches the edge of the box
        // is off screen; a marker without bounds is off screen too.
        m_onScreen = bounds != null && Rect.intersects(bounds, box);
    }

    public boolean isVisible() {
        return m_visible;
    }

    public boolean isVisibleOnScreen() {
        return m_visible && m_onScreen;
    }

    /** The icon's area on the screen, or null before the marker has a position or an icon. */
    public RectF getScreenBounds() {
        if (m_screenPosition == null || icon == null) {
            return null;
        }
        // Measures the normal icon even when the selected one is drawn. With the bounds traced
        // above and a position of (100, 200), the result is (84, 160, 116, 200).
        RectF bounds = new RectF(icon.getBounds());
        bounds.offset(m_screenPosition.x, m_screenPosition.y);
        return bounds;
    }

    public Rect getBounds() {
        RectF bounds = getScreenBounds();
        if (bounds == null) {
            return null;
        }
        Rect r = new Rect();
        // roundOut floors left and top and ceils right and bottom, so the integer rectangle covers
        // the float one.
        bounds.roundOut(r);
        return r;
    }

    public boolean hasShadow() {
        return false;
    }

    /** Draws the shadow at the origin; the canvas is already at the marker. A plain marker has none. */
    public void drawShadow(Canvas canvas) {
    }

    public void draw(Canvas canvas) {
        drawIcon(canvas, icon);
    }

    public void drawSelected(Canvas canvas) {
        drawIcon(canvas, selectedIcon);
    }

    private void drawIcon(Canvas canvas, Drawable drawable) {
        // Nothing is drawn before the marker has a position, or when the drawable is missing.
        if (drawable == null || m_screenPosition == null) {
            return;
        }
        // save and restore keep the translation from carrying over to whatever the canvas draws
        // next.
        canvas.save();
        canvas.translate(m_screenPosition.x, m_screenPosition.y);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void showInfoWindow() {
        // Only records the state; the flag is read back through isInfoWindowShown.
        m_infoWindowShown = true;
    }

    public void hideInfoWindow() {
        m_infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return m_infoWindowShown;
    }

    public RectF getInfoWindowBounds() {
        return m_infoWindowBounds;
    }

    /**
     * Kept as given; the marker does not compute it.
     */
    public void setInfoWindowBounds(RectF bounds) {
        m_infoWindowBounds = bounds;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    public int getzIndex() {
        return m_zIndex;
    }

    /** Degrees clockwise from north that the icon points to. */
    public float getBearing() {
        return m_bearing;
    }
}
