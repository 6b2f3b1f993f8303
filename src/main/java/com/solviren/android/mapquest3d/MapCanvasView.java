/*
 * Overlays 2D markers, their shadows and info-window bubbles on the map's 3D surface view,
 * projecting each marker's world point to screen pixels through a CameraNode that updateCamera and
 * onSizeChanged keep in step with the map. Markers live in one list that is re-sorted by z-index
 * after each add, and onDraw walks that list in passes: shadows, unselected markers, info windows,
 * then the selected marker last so it sits on top. Touch handling is split across two calls: a
 * down event records which markers or info windows were hit, and the following up event dispatches
 * them to the registered listeners and clears the pending click. Nothing is drawn until setGLView
 * has supplied the surface view.
 */
package com.solviren.android.mapquest3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.geometry.Point2;
import com.solviren.android.scene.CameraNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MapCanvasView extends View {

    private final static String LOG_TAG = "mq.mapquest3d.mapcanvasview";

    private MapQuest3DSurfaceView m_glView;

    /**
     * Holds Marker objects in draw order, which sortMarkers sets; getMarkers hands out this same
     * list, so changes made through it skip the shadow flag and the re-sort.
     */
    private final List m_markers = new ArrayList();

    /**
     * HashSets, so registering the same listener twice keeps one entry, and the add and remove
     * methods return whether the set changed; notifications iterate a copy, so a listener may
     * unregister itself during its callback.
     */
    private final Set mOnMarkerClickListeners = new HashSet();
    private final Set mOnInfoWindowClickListeners = new HashSet();
    private final Set mOnMultipleMarkersClickedListeners = new HashSet();

    /**
     * When set, this adapter draws every shown info window in place of drawInfoWindow and also
     * receives the up event of an info-window click.
     */
    MapView.InfoWindowAdapter infoWindowAdapter;
    private AnnotationView m_annotationView;
    /**
     * Pending-click state: handleTouchEvent fills it on a down event, and resetClick clears it on
     * the matching up event.
     */
    private Point2 activeClick;
    private List clickedMarkers;
    private List clickedInfoWindows;
    private CameraNode m_camera;
    /**
     * Saved by updateCamera so onSizeChanged can rebuild the view volume for a new size; they stay
     * 0 until updateCamera first runs.
     */
    private float m_fov;
    private float m_near;
    private float m_far;
    /**
     * Gates the info-window pass in onDraw; updateMarkerPositions recomputes it, and a handled
     * touch sets it.
     */
    private boolean m_infoWindowsExist;
    /**
     * Cached result of doShadowsExist, so onDraw can skip the shadow pass; it is recomputed on
     * removals and selection changes.
     */
    private boolean m_shadowsExist;
    private Marker mSelectedMarker;

    public MapCanvasView(Context context) {
        this(context, null);
    }

    public MapCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapCanvasView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // updateCamera later overwrites both this position and the 800 by 600 view volume, and
        // onSizeChanged overwrites the view volume.
        m_camera = new CameraNode(new CameraPosition(new Point2(0, 0), new LatLng(40.02670f, -76.53387f), 16f, 90f, 90f), 800, 600, 60f, 1f);
        ImageButton test1 = new ImageButton(getContext());
        test1.setImageResource(R.drawable.btn_gps_find_me);
        m_shadowsExist = false;
        mSelectedMarker = null;
        // Assigned here because the field is declared near the end of the class; sortMarkers needs
        // it to be non-null.
        comparator = new MarkerComparator();
    }
    /**
     * Stops at the first visible marker that has a shadow; an empty list yields false.
     */
    private boolean doShadowsExist() {
        for (Marker mark : (List<Marker>) m_markers) {
            if (mark.isVisible() && mark.hasShadow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the default bubble above the marker and records its screen rectangle for hit testing.
     * A null title or snippet is drawn as empty text.
     */
    private void drawInfoWindow(Canvas canvas, Marker marker) {

        // Draws in three stacked frames: the canvas moves to the marker's screen point, then by
        // adjustY minus half the pointer height, then left and up so that the box is centred above
        // the pointer. The marker must have an icon, since its bounds are read.
        RectF backgroundRect = new RectF();
        Point2 pos = marker.getScreenPosition();
        canvas.save();
        canvas.translate(pos.x, pos.y);

        // Converts dp to px, rounding by adding 0.5 before truncating; at density 2 the corner is
        // 16 px, the padding 40 px, the text 28 px and the pointer 100 px.
        float scale = getResources().getDisplayMetrics().density;
        int cornerRadius = (int) (8 * scale + 0.5f);
        int padding = (int) (20 * scale + 0.5f);
        int textSize = (int) (14 * scale + 0.5f);
        int triangleHeight = (int) (50 * scale + 0.5f);
        int color = Color.parseColor("#E6434343");

        Paint background = new Paint();
        background.setColor(color);
        background.setAntiAlias(true);

        int adjustY = marker.getIcon().getBounds().top;

        Paint txtTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface face = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        txtTitle.setTypeface(face);
        txtTitle.setTextAlign(Paint.Align.LEFT);
        // The title size reuses the padding value (20 dp), while the snippet uses textSize (14
        // dp).
        txtTitle.setTextSize(padding);
        txtTitle.setColor(Color.WHITE);

        Paint txtSnippet = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtSnippet.setTypeface(face);
        txtSnippet.setTextAlign(Paint.Align.LEFT);
        txtSnippet.setTextSize(textSize);
        txtSnippet.setColor(Color.WHITE);

        String title = marker.getTitle() != null ? marker.getTitle() : "";
        String snippet = marker.getSnippet() != null ? marker.getSnippet() : "";
        Rect titleRect = new Rect();
        txtTitle.getTextBounds(title, 0, title.length(), titleRect);

        Rect snippetRect = new Rect();
        txtSnippet.getTextBounds(snippet, 0, snippet.length(), snippetRect);

        canvas.translate(0, adjustY - (triangleHeight / 2));
        // A 90-degree wedge from 225 to 315 degrees of an oval half the pointer height wide; with
        // useCenter its tip is the oval centre, which lands at adjustY from the marker point, and
        // its arc opens upward toward the box.
        canvas.drawArc(new RectF(-triangleHeight / 4, 0f, (-triangleHeight / 4) + triangleHeight / 2, triangleHeight + 0), 225, 90, true, background);

        // Box size example at density 1: a title 100 px wide and 14 px high plus a snippet 60 by
        // 10 give maxWidth 100, a 120 by 44 box, bgTranslateX of -60 and bgTranslateY of -34, so
        // the box spans x from -60 to 60.
        int maxWidth = Math.max(titleRect.width(), snippetRect.width());
        backgroundRect.set(0f, 0f, maxWidth + padding, titleRect.height() + snippetRect.height() + padding);

        float bgTranslateX = (-(maxWidth / 2) - (padding / 2));
        float bgTranslateY = -(titleRect.height() + snippetRect.height() + (padding / 2));

        canvas.translate(bgTranslateX, bgTranslateY);

        // The canvas transform does not apply to a stored RectF, so the box is rebuilt in view
        // coordinates by adding all three translations; getClickedInfoWindows tests touches
        // against it, so it reflects the last draw made by this method.
        RectF infoWindowBounds = new RectF(backgroundRect.left + marker.getScreenPosition().x +  bgTranslateX, backgroundRect.top + (marker.getScreenPosition().y + (adjustY - (triangleHeight / 2))) + bgTranslateY, backgroundRect.right + marker.getScreenPosition().x + bgTranslateX, backgroundRect.bottom + marker.getScreenPosition().y + bgTranslateY + (adjustY - (triangleHeight / 2)));
        marker.setInfoWindowBounds(infoWindowBounds);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, background);
        // The title baseline sits at the title height plus half the padding, less 2 px; the
        // snippet baseline sits the snippet height plus 3 px below that.
        canvas.drawText(title, padding / 2, titleRect.height() + (padding / 2) - 2, txtTitle);
        canvas.drawText(snippet, padding / 2, (titleRect.height() + (padding / 2) - 2) + snippetRect.height() + 3, txtSnippet);
        canvas.restore();
    }

    private void drawSelectedMarker(Canvas canvas, Marker marker) {
        canvas.save();
        marker.drawSelected(canvas);
        canvas.restore();
    }

    /**
     * Markers without an icon get no shadow; Marker.drawShadow draws relative to the translated
     * origin at the marker's screen point.
     */
    private void drawShadow(Canvas canvas, Marker marker) {
        if (marker.getIcon() == null)
            return;
        Point2 pos = marker.getScreenPosition();
        canvas.save();
        canvas.translate(pos.x, pos.y);
        marker.drawShadow(canvas);
        canvas.restore();
    }

    /**
     * Uses the info-window rectangles recorded during the last draw, and returns every match in
     * list order.
     */
    private List getClickedInfoWindows(float x, float y) {
        List clicked = new ArrayList();
        for (Marker marker : (List<Marker>) m_markers) {
            if ((!marker.isVisible()) || (marker.getScreenPosition() == null) || (!marker.isInfoWindowShown()) || (marker.getInfoWindowBounds() == null) || (!marker.getInfoWindowBounds().contains(x, y))) {
                continue;
            }
            clicked.add(marker);
        }
        return clicked;
    }

    /**
     * Overlapping markers are all returned, in list order, and handleTouchEvent then treats them
     * as a multiple-marker click.
     */
    private List getClickedMarkers(float x, float y) {
        List clicked = new ArrayList();
        for (Marker marker : (List<Marker>) m_markers) {
            if ((!marker.isVisible()) || (marker.getScreenPosition() == null) || (marker.getScreenBounds() == null) || (!marker.getScreenBounds().contains(x, y))) {
                continue;
            }
            clicked.add(marker);
        }
        return clicked;
    }

    private void handleInfoWindowClicks(List clickedInfoWindows) {
        if (clickedInfoWindows != null) {
            notifyOnInfoWindowClickListeners(clickedInfoWindows);
        }
    }

    /**
     * The info window opens only if no click listener returned true and it is not already open;
     * the other windows close first, so only one shows. A redraw is requested in every case.
     */
    private void handleMarkerClicked(Marker m) {
        if (!notifyOnMarkerClickListeners(m) && !m.isInfoWindowShown()) {
            closeAllInfoWindows();
            m.showInfoWindow();
        }
        invalidate();
    }


    /**
     * Returns false when there are no listeners, and then the up event counts as unhandled.
     */
    private boolean handleMultipleMarkers(List clickedMarkers) {
        String msg = "Mulitple markers clicked: " + clickedMarkers.size();
        return notifyOnMultipleMarkersClickedListeners(clickedMarkers);
    }

    private List newList(Collection collection) {
        return new ArrayList(collection);
    }

    private void notifyOnInfoWindowClickListeners(List clickedInfoWindows) {
        List listeners = newList(mOnInfoWindowClickListeners);
        for (Marker m : (List<Marker>) clickedInfoWindows) {
            for (MapView.OnInfoWindowClickListener listener : (List<MapView.OnInfoWindowClickListener>) listeners) {
                listener.onInfoWindowClick(m);
            }
        }
    }

    private boolean notifyOnMarkerClickListeners(Marker m) {
        boolean handled = false;
        List listeners = newList(mOnMarkerClickListeners);
        for (MapView.OnMarkerClickListener listener : (List<MapView.OnMarkerClickListener>) listeners) {
            // The |= operator evaluates every listener even after one has returned true; one true
            // result is enough to mark the click handled.
            handled |= listener.onMarkerClick(m);
        }
        return handled;
    }

    private boolean notifyOnMultipleMarkersClickedListeners(List clickedMarkers) {
        boolean handled = false;
        List listeners = newList(mOnMultipleMarkersClickedListeners);
        for (MapView.OnMultipleMarkersClickedListener listener : (List<MapView.OnMultipleMarkersClickedListener>) listeners) {
            // Each listener receives a read-only view of the hit list.
            handled |= listener.onMarkersClicked(Collections.unmodifiableList(clickedMarkers));
        }
        return handled;
    }
    private void sortMarkers() {
        // The comparator puts higher z-index first, and the sort is stable, so markers with equal
        // z-index keep their insertion order; onDraw paints in list order, so later entries are
        // painted over earlier ones.
        Collections.sort(m_markers, comparator);
    }

    private void updateMarkerPosition(Marker marker, Rect boundsBox) {

        // A marker without a world point is parked at (-100, -100) and marked as off screen.
        if (marker.getWorldPt() == null) {
            marker.setScreenPosition(new Point2(-100, -100));
            marker.setOnScreen(false);
        } else {
            marker.setScreenPosition(m_camera.worldToScreen(marker.getWorldPt()));
            // On-screen status is decided against the view rectangle 0,0,width,height passed in by
            // the caller.
            marker.setOnScreen(boundsBox);
        }
        // This only ever raises the flag; updateMarkerPositions clears it first, so after a full
        // pass it is true only if some marker's window is shown.
        if (marker.isInfoWindowShown()) {
            m_infoWindowsExist = true;
        }
    }

    private void updateMarkerPositions() {
        m_infoWindowsExist = false;
        Rect boundsBox = new Rect(0, 0, getWidth(), getHeight());
        for (Marker marker : (List<Marker>) m_markers) {
            updateMarkerPosition(marker, boundsBox);
        }
    }

    public void addMarker(Marker marker) {
        // The shadow flag is only ever raised here; removals and selection changes are what lower
        // it.
        marker.setOnScreen(false);
        m_markers.add(marker);
        if ((!m_shadowsExist) && (marker.hasShadow()) && (marker.isVisible())) {
            m_shadowsExist = true;

        }
        // Projects with the current view size; before layout, width and height are 0, so the
        // marker is judged against an empty rectangle.
        updateMarkerPosition(marker, new Rect(0,0,getWidth(), getHeight()));
        sortMarkers();
        invalidate();
    }

    /**
     * Projects the new markers before adding them; the whole list is rescanned for shadows only
     * when the flag is not already set.
     */
    public void addMarkers(List markers) {
        Rect boundsBox = new Rect (0, 0, getWidth(), getHeight());
        for (Marker m: (List<Marker>) markers) {
            updateMarkerPosition(m, boundsBox);
        }
        m_markers.addAll(markers);
        if (!m_shadowsExist) {
            m_shadowsExist = doShadowsExist();
        }
        sortMarkers();
        invalidate();
    }

    boolean addOnInfoWindowClickListener(MapView.OnInfoWindowClickListener listener) {
        return mOnInfoWindowClickListeners.add(listener);
    }

    boolean addOnMarkerClickListener(MapView.OnMarkerClickListener listener) {
        return mOnMarkerClickListeners.add(listener);
    }

    boolean addOnMultipleMarkersClickedListener(MapView.OnMultipleMarkersClickedListener listener) {
        return mOnMultipleMarkersClickedListeners.add(listener);
    }

    /**
     * Deselects first so the selected marker's flag is cleared; registered listeners are kept.
     */
    public void clearMarkers() {
        deselectMarker();
        m_markers.clear();
        m_shadowsExist = false;
    }

    /**
     * Requires setAnnotationView to have been called, because the annotation view is hidden
     * unconditionally; returns true if at least one window was open.
     */
    public boolean closeAllInfoWindows() {
        m_annotationView.hide();
        boolean handled = false;
        for (Marker marker : (List<Marker>) m_markers) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Redraws only the deselected marker's bounds rather than the whole view.
     */
    public void deselectMarker() {
        if (mSelectedMarker != null) {
            mSelectedMarker.setSelected(false);
            invalidate(mSelectedMarker.getBounds());
            mSelectedMarker = null;
            m_shadowsExist = doShadowsExist();
        }
    }

    public void destroy() {
        clearMarkers();
        m_glView = null;
    }

    public Point2 getActiveClick() {
        return activeClick;
    }

    /**
     * Returns the first match in the current sort order; a null groupType never matches, so the
     * result is null.
     */
    Marker getFirstMarkerFromGroup(String groupType) {
        Marker foundMark = null;

        Iterator iter = m_markers.iterator();
        while(iter.hasNext()){
            Marker mark = (Marker) iter.next();
            if((mark.getGroupKey() != null) && (mark.getGroupKey().equals(groupType))){
                foundMark = mark;
                break;
            }
        }

        return foundMark;
    }
    public List getMarkers() {
        return m_markers;
    }
    List getMarkersByGroup(String groupType) {
        List markers = new ArrayList();
        for (Marker mark: (List<Marker>) m_markers) {
            if ((mark.getGroupKey() != null) && (mark.getGroupKey().equals(groupType))) {
                markers.add(mark);
            }
        }
        return markers;
    }

    public Marker getSelectedMarker() {
        return mSelectedMarker;
    }

    /**
     * Action 0 is ACTION_DOWN and 1 is ACTION_UP. On down, marker hits take precedence, so only
     * one of the two pending lists is filled. Any other action leaves the pending state as it is.
     */
    public boolean handleTouchEvent(MotionEvent me) {
        boolean handled = false;

        if (me.getAction() == 0) {

            float x, y;
            x = me.getX();
            y = me.getY();
            List markers = getClickedMarkers(x, y);

            if (markers.size() > 0) {
                clickedMarkers = markers;
                activeClick = new Point2(x, y);
                handled = true;
            } else {
                List infoWindows = getClickedInfoWindows(x, y);
                if (infoWindows.size() > 0) {
                    clickedInfoWindows = infoWindows;
                    activeClick = new Point2(x, y);
                    handled = true;
                }
            }
        } else if (me.getAction() == 1) {

            if ((clickedMarkers != null) && (clickedMarkers.size() > 0)) {

                if (clickedMarkers.size() == 1) {
                    handleMarkerClicked((Marker) clickedMarkers.get(0));
                    handled = true;
                } else {
                    handled = handleMultipleMarkers(clickedMarkers);
                }
            }
            // The adapter sees only the up event of an info-window click, after the listeners have
            // run.
            if ((clickedInfoWindows != null) && (clickedInfoWindows.size() > 0)) {
                handleInfoWindowClicks(clickedInfoWindows);
                if (infoWindowAdapter!= null) {
                    infoWindowAdapter.onTouchEvent(me);
                }
                handled = true;
            }
            resetClick();
        }

        // A handled touch may have opened a window, so the next draw runs the info-window pass.
        if (handled) {
            m_infoWindowsExist = true;
        }
        return handled;
    }

    public boolean hasActiveClick() {
        return activeClick != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawing waits for setGLView, and the view stays empty while there are no markers.
        if ((m_glView == null) || (m_markers.size() == 0)) {
            return;
        }

        try {

            // The selected marker is skipped in the main pass and drawn last, so it appears above
            // all the others.
            if (m_shadowsExist) {
                for (Marker marker : (List<Marker>) m_markers) {
                    if ((marker.hasShadow()) && (marker.isVisibleOnScreen())) {
                        drawShadow(canvas, marker);
                    }
                }

            }
            canvas.save();

            for (Marker marker : (List<Marker>) m_markers) {
                if (marker != mSelectedMarker && marker.isVisibleOnScreen()) {
                    marker.draw(canvas);
                }
            }
            canvas.restore();
            if (m_infoWindowsExist) {
                for (Marker marker : (List<Marker>) m_markers) {
                    if ((marker.isVisible()) && (marker.isInfoWindowShown())) {
                        if (infoWindowAdapter != null) {
                            infoWindowAdapter.drawInfoWindow(canvas, marker);
                        } else {
                            drawInfoWindow(canvas, marker);

                        }
                    }
                }
            }
            if ((mSelectedMarker != null) && (mSelectedMarker.isVisibleOnScreen())) {
                drawSelectedMarker(canvas, mSelectedMarker);
            }

        } catch (Exception ex) {
            String msg = "Error drawing marker: " + ex.getMessage();
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        String msg = "MapCanvasView.onSizeChanged(): " + w + "," + h;
        // Reuses the field of view and clip planes from the last updateCamera with the new pixel
        // size.
        m_camera.setViewVolume(w, h, m_fov, m_near, m_far);
        updateMarkerPositions();
        invalidate();
    }

    /**
     * If the removed marker was selected, deselectMarker redraws its bounds; otherwise no redraw
     * is requested.
     */
    public void removeMarker(Marker marker) {

        m_markers.remove(marker);
        if (marker == mSelectedMarker) {
            deselectMarker();
        }
        if (m_shadowsExist) {
            m_shadowsExist = doShadowsExist();
        }
    }
    /**
     * A null key removes nothing. Removal goes through the iterator so the list can shrink during
     * the loop.
     */
    public void removeMarkersByGroup(String key) {
        if (key != null) {
            Iterator iter =  m_markers.iterator();
            while(iter.hasNext()){
                Marker mark = (Marker) iter.next();
                if(key.equals(mark.getGroupKey())){
                    iter.remove();
                    if(mark == mSelectedMarker) {
                        deselectMarker();
                    }
                }
            }
        }
        if (m_shadowsExist) {
            m_shadowsExist = doShadowsExist();
        }
        invalidate();

    }

    boolean removeOnInfoWindowClickListener(MapView.OnInfoWindowClickListener listener) {
        return mOnInfoWindowClickListeners.remove(listener);
    }

    boolean removeOnMarkerClickListener(MapView.OnMarkerClickListener listener) {
        return mOnMarkerClickListeners.remove(listener);
    }

    boolean removeOnMultipleMarkersClickedListener(MapView.OnMultipleMarkersClickedListener listener) {
        return mOnMultipleMarkersClickedListeners.remove(listener);
    }

    /**
     * A null groupType removes nothing, but the new markers are still added, projected and sorted.
     */
    public void replaceMarkers(String groupType, List markers) {
        if (groupType != null) {
            Iterator iter =  m_markers.iterator();
            while(iter.hasNext()){
                Marker mark = (Marker) iter.next();
                if(groupType.equals(mark.getGroupKey())){
                    iter.remove();
                    if(mark == mSelectedMarker) {
                        deselectMarker();
                    }
                }
            }
        }
        addMarkers(markers);
    }

    public void resetClick() {
        activeClick = null;
        clickedMarkers = null;
        clickedInfoWindows = null;
    }

    /**
     * Passing null deselects; passing the marker that is already selected does nothing. Unlike
     * deselectMarker, this redraws the whole view.
     */
    public void selectMarker(Marker newMarker) {
        if (newMarker != this.mSelectedMarker) {
            if (this.mSelectedMarker != null) {
                this.mSelectedMarker.setSelected(false);
            }
            if (newMarker != null) {
                newMarker.setSelected(true);
            }
            mSelectedMarker = newMarker;
            this.m_shadowsExist = doShadowsExist();
            invalidate();
        }
    }
    public void setAnnotationView(AnnotationView annotationView) {
         m_annotationView = annotationView;
    }
    public void setGLView(MapQuest3DSurfaceView glView) {
        m_glView = glView;
        // glView must be non-null, because its pixel density is read straight away.
        m_camera.setPixelDensity(m_glView.getPixelDensity());
    }

    /**
     * Sets the view volume before the position, then re-projects every marker with the new camera.
     */
    public void updateCamera(CameraPosition position, int width, int height, float fov, float near, float far) {
        m_fov = fov;
        m_near = near;
        m_far = far;
        m_camera.setViewVolume(width, height, fov, near, far);
        m_camera.set(position);
        updateMarkerPositions();
        invalidate();
    }

    public void updateMarkerPosition(Marker marker) {
        updateMarkerPosition(marker, new Rect(0,0,getWidth(), getHeight()));
    }

	// Markers Sorting Class
    MarkerComparator comparator;
    /**
     * Compares z-index alone: the larger z-index sorts first (for example, 5 before 2), and equal
     * z-index returns 0.
     */
    private class MarkerComparator implements Comparator<Marker> {
        public int compare(Marker marker1, Marker marker2) {
            int result = 0;

            if(marker1.getzIndex() != marker2.getzIndex()){
                if (marker1.getzIndex() > marker2.getzIndex()) {
                    result = -1;
                } else if (marker1.getzIndex() < marker2.getzIndex()) {
                    result = 1;
                }
            }

            return result;
        }
    }

}
