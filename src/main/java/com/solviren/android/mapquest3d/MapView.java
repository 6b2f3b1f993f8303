package com.solviren.android.mapquest3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;
import com.solviren.android.scene.TextureLoader;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MapView extends RelativeLayout {

    public interface OnCompassClickListener {
        void onCompassClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location currentLocation);
    }

    public interface OnRenderReadyListener {
        void onRenderReady();
    }

    public interface OnFollowingChangeListener {
	void onFollowingChange(boolean isFollowing);
    }

    public interface OnMapClickListener {
        public void onMapClick(LatLng latLng);
    }

    public interface OnMapDoubleClickListener {
        public void onMapDoubleClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        public void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        public boolean onMarkerClick(Marker marker);
    }

    public interface OnMultipleMarkersClickedListener {
        /**
         * Called when multiple markers are clicked.  Return true if this event was consumed
         */
        public boolean onMarkersClicked(List<Marker> markers);
    }

    public interface OnInfoWindowClickListener {
        public void onInfoWindowClick(Marker targetMarker);
    }

    public interface OnCameraChangeListener {
        public void onCameraChange(CameraPosition cameraPosition);
    }

    public enum MapType {
        MAP,
        SAT,
        HYB,
        NGT
    }

    private static final String LOG_TAG = "mq.mapquest3d.mapview";

    /**
     * Maximum finger travel in pixels for a touch to still count as a click. It is 8dp converted
     * once at construction, e.g. 24px at density 3.0.
     */
    private final float m_clickTolerance;
    /**
     * A view that overlays the GL thread to display Markers and the map's compass heading.
     * All input events are handled by this view and dispatched either to itself for marker input or down into the GL thread.
     */
    private final MapCanvasView m_canvasView;

    final CameraPosition getCameraPosition() {
        return m_glView.getTargetCameraPosition();
    }
    public interface InfoWindowAdapter {
        public View getInfoContents(Marker m);
        public boolean onTouchEvent(MotionEvent ev);
        public View getInfoWindow(Marker m);
        //TODO: Break drawing code out
        public void drawInfoWindow(Canvas canvas, Marker marker);
    }

    /** Normalizes degrees by wrapping the value once by 360 toward the range -180 to +180.
     * @param degrees The degree value to normalize.
     * @return The wrapped degree value.
     */
    private float normalizeDegrees(float degrees){
	// Wraps only once: 200 becomes -160 and -190 becomes 170, but 600 becomes 240, still out of
	// range. Exactly 180 or -180 is returned unchanged.
	if(degrees > 180.0f){
	    degrees -= 360.0f;
	}
	else if(degrees < -180.0f){
	    degrees += 360.0f;
	}
	return degrees;
    }

    final void notifyOnCompassClickListeners(){
	// Iterates over a copy so a listener may add or remove listeners, itself included, during the
	// callback without a ConcurrentModificationException. The backing set is a HashSet, so call
	// order is unspecified and a listener added twice is called once.
	Iterator<OnCompassClickListener> it = new ArrayList<OnCompassClickListener>(mOnCompassClickListeners).iterator();
	while(it.hasNext()){
	    OnCompassClickListener listener = it.next();
	    listener.onCompassClick();
	}
    }

    void notifyMyLocationChangeListeners(Location currentLocation){
	// Same copy-then-iterate rule as the compass listeners.
	Iterator<OnMyLocationChangeListener> it = new ArrayList<OnMyLocationChangeListener>(mOnMyLocationChangeListeners).iterator();
	while(it.hasNext()){
	    OnMyLocationChangeListener listener = it.next();
	    listener.onMyLocationChange(currentLocation);
	}
    }

    final void setCompassHeading(float heading){
        // The needle turns opposite to the camera heading. Heading 90 gives -90, and heading 270
        // gives -270, wrapped to 90.
        float rotation = -heading;
        rotation = normalizeDegrees(rotation);

        boolean northIsUp = false;
        m_compass.setRotation(rotation);

        // Within half a degree of zero counts as north up, so tiny heading drift does not toggle
        // the compass.
        if(-0.5 < rotation && rotation < 0.5){
            northIsUp = true;
        }
        // Only switches between VISIBLE and INVISIBLE; a compass set to GONE is left as it is.
        if(northIsUp && mHideCompassWhenNorthIsUp){
            if (m_compass.getVisibility() == View.VISIBLE){
                setCompassVisibility(View.INVISIBLE);
            }
        }
        else if(m_compass.getVisibility() == View.INVISIBLE){
            setCompassVisibility(View.VISIBLE);
        }
    }

    private void setCompassVisibility(int visibility) {
        m_compassBackground.setVisibility(visibility);
        m_compass.setVisibility(visibility);
    }

    public static final int PERSPECTIVE_BUTTON_ID = 1002;

    /**
     * Defaults read once by the constructor: the location button, perspective button, logo and
     * terms start shown, while the zoom controls and compass start off.
     */
    private boolean m_zoomControlsVertical = false;
    private boolean m_zoomControlsEnabled = false;
    private boolean m_compassEnabled = false;
    private boolean m_perspectiveButtonEnabled = true;
    private boolean m_myLocationButtonEnabled = true;

    TextView m_compass;
    private RelativeLayout m_compassBackground;

    private RelativeLayout.LayoutParams m_compassLayoutParams;

    // Layout params to store in case view parent gets disconnected
    private RelativeLayout.LayoutParams m_zoomControlsLayoutParams;
    private RelativeLayout.LayoutParams m_logoLayoutParams;

    private View m_btnZoomIn;
    private View m_btnZoomOut;
    private boolean m_logoShown = true;
    private LinearLayout m_zoomControlsLayout;
    private ImageView m_logoImage;

    // Terms of service UI support
    private boolean m_termsShown = true;
    private TextView m_termsView;

    private boolean m_mapLocked = false;

    private static final int MY_LOCATION_BUTTON_ID = 1001;

    private ImageButton m_myLocationButton;

    protected CurrentLocationMarker m_myLocation;
    private TrafficManager m_trafficManager;
    private MapType m_mapType;

    /**
     * The GL thread.
     */
    private final MapQuest3DSurfaceView m_glView;
    private final MapController m_mapController;
    private final MapQuestMap mMap;
    private final OnCameraChangeListener m_cameraChangeListener;

    private final Set mOnMyLocationChangeListeners = new HashSet();
    private final Set mOnCompassClickListeners = new HashSet();
    private boolean mHideCompassWhenNorthIsUp;

    ImageButton m_perspectiveButton;

    /**
     * Programmatic Constructor
     *
     * @param context the context to use
     */
    public MapView(Context context)
    {
        this(context, null);
    }

    /**
     * Xml Constructor
     *
     * @param context the context to use
     * @param attrs attributes to set
     */
    public MapView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * MapView Default constructor
     *
     * @param context the context
     * @param attrs the attributes to set
     * @param defStyle the default style
     */
    public MapView(Context context, AttributeSet attrs, int defStyle){
	super(context, attrs, defStyle);
	// Instantiate views and put into the RelativeLayout
	LayoutInflater.from(context).inflate(R.layout.view_map, this, true);

	// Instantiate and configure compass View
	m_compass = new TextView(getContext());
	m_compassBackground = new RelativeLayout(getContext());

	//Obtain GL Surface from inflated layout
	m_glView = (MapQuest3DSurfaceView) findViewById(R.id.gl_surface);
	// setRenderMode relies on the GL thread that setRenderer creates, so the renderer must be set
	// first.
	m_glView.setRenderer(new MapQuest3DRenderer(getContext()));
	// Frames are drawn only when a render is requested, not continuously.
	m_glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	// Keeps the GL context across onPause where the device allows, so uploaded textures need not
	// be reloaded.
	m_glView.setPreserveEGLContextOnPause(true);
	// Obtain canvas view from inflated layout
	m_canvasView = (MapCanvasView) findViewById(R.id.canvas_overlay);
	//Register for events to be dispatched to GL thread
	m_canvasView.setGLView(m_glView);
	// The canvas and GL views hold references to each other; both links must exist before touch
	// events arrive.
	m_glView.setCanvasView(m_canvasView);
	m_mapController = new MapController(this);

	mMap = new MapQuestMapImpl(m_glView);

	// Show the controls that are enabled by default
	if(m_zoomControlsEnabled){
	    showZoomControls();
	}

	if(m_compassEnabled){
	    showCompass();
	}

	if(m_myLocationButtonEnabled){
	    showMyLocationButton();
	}

	if(m_perspectiveButtonEnabled){
	    // Created after the location button so its BELOW rule can anchor to that button's ID.
	    showPerspectiveButton();
	}

	if(m_logoShown){
	    showLogo();
	}

	if(m_termsShown){
	    showTermsView();
	}

	// When the position of the camera changes, update the perspective
	// button and re-orient the compass needle.
	m_cameraChangeListener = new OnCameraChangeListener() {
	    @Override
	    public void onCameraChange(CameraPosition position) {
		// Below 85 shows the 2D icon and 85 or more the 3D icon. The perspective button's click
		// handler uses the same 85 threshold.
		if (position.getElevation()<85){
		    // 2D
		    if (m_perspectiveButton != null) {
			m_perspectiveButton.setImageResource(R.drawable.btn_perspective_2d);
		    }
		}
		else {
		    // 3D
		    if (m_perspectiveButton != null) {
			m_perspectiveButton.setImageResource(R.drawable.btn_perspective_3d);
		    }
		}
		// Runs on every camera change, so the compass rotation and north-up hiding track the
		// heading continuously.
		setCompassHeading(position.getHeading());
	    }
	};
	// Kept in a field so destroy can remove this exact instance.
	addOnCameraChangeListener(m_cameraChangeListener);

	//We initialize the my location after render is ready
	this.addOnRenderReadyListener(new OnRenderReadyListener() {

	    @Override
	    public void onRenderReady() {
		// Removed first so the marker is created on the first render-ready event only.
		// m_myLocation stays null until then, and clearMarkers and destroy check for that.
		removeOnRenderReadyListener(this);
		initMyLocation();
	    }
	});

	m_canvasView.setAnnotationView(new AnnotationView(this));

	// Click move tolerance: 8dp converted to pixels
	m_clickTolerance = TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		8,
		context.getResources().getDisplayMetrics());

    }

    private void showCompass() {
	if (m_compassBackground.getParent() != null) {
	    return;
	}
	// These default params have zero margins and no alignment rules, which puts the compass
	// top-left. Unlike the logo's params they are not stored.
	if (m_compassLayoutParams == null) {
	    RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // TODO The Compass layout Params need to be able to be set for fine
	    // grained control of location
	    compassParams.setMargins(0, 0, 0, 0);
	    addView(m_compassBackground, compassParams);
	    m_compassBackground.addView(m_compass);
	}

	else {
	    addView(m_compassBackground, m_compassLayoutParams);
	    m_compassBackground.addView(m_compass);
	}
	// Starts INVISIBLE; setCompassHeading then shows it unless north is up and hiding is on.
	setCompassVisibility(View.INVISIBLE);

	setCompassHeading(getCameraPosition().getHeading());
    }

    private void showLogo() {
	Drawable logoDrawable = (Drawable) getResources().getDrawable(
		R.drawable.mq_map_logo);

	m_logoImage = new ImageView(getContext());
	m_logoImage.setImageDrawable(logoDrawable);

	// Built once and cached, so hiding and re-showing the logo keeps its position.
	// setLogoLayoutParams replaces them.
	if (m_logoLayoutParams == null) {
	    int bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.logo_bottom_margin);
	    m_logoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		    LayoutParams.WRAP_CONTENT);
	    m_logoLayoutParams.setMargins(0, 0, 0, bottomMargin);
	    m_logoLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
	    m_logoLayoutParams.addRule(CENTER_HORIZONTAL);
	}

	addView(m_logoImage, m_logoLayoutParams);
    }

    private void showMyLocationButton() {
	m_myLocationButton = new ImageButton(getContext());
	// The fixed ID lets the perspective button align BELOW this one.
	m_myLocationButton.setId(MY_LOCATION_BUTTON_ID);
	m_myLocationButton.setImageResource(R.drawable.btn_gps_find_me);

	RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);

	// These margins are raw pixels, not dp.
	btnLayoutParams.setMargins(0, 5, 5, 0);
	btnLayoutParams.addRule(ALIGN_PARENT_RIGHT);
	addView(m_myLocationButton, btnLayoutParams);

	m_myLocationButton.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		// Following stops following, enabled but not following starts it, and disabled changes
		// nothing. The icon is refreshed in every case.
		if (m_myLocation.isFollowing()) {
		    // Stop following
		    m_myLocation.disableFollow();
		} else if (m_myLocation.isEnabled()) {
		    // Find and follow mode
		    m_myLocation.enableFollow();
		}
		updateMyLocationButton();
	    }
	});
    }

    private void showPerspectiveButton() {
	m_perspectiveButton = new ImageButton(getContext());
	m_perspectiveButton.setImageResource(R.drawable.btn_perspective_3d);
	m_perspectiveButton.setId(PERSPECTIVE_BUTTON_ID);

	RelativeLayout.LayoutParams perspectiveBtnLayoutParams = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);

	perspectiveBtnLayoutParams.setMargins(0, 0, 5, 0);
	perspectiveBtnLayoutParams.addRule(ALIGN_PARENT_RIGHT);

	if (m_myLocationButton != null) {
	    perspectiveBtnLayoutParams.addRule(RelativeLayout.BELOW,
		    m_myLocationButton.getId());
	}

	addView(m_perspectiveButton, perspectiveBtnLayoutParams);

	m_perspectiveButton.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (MapView.this.getCameraPosition().getElevation()<85){
		    // 2D
		    getController().setViewType(1);
		    m_perspectiveButton.setImageResource(R.drawable.btn_perspective_3d);
		}
		else {
		    // 3D
		    getController().setViewType(0);
		    m_perspectiveButton.setImageResource(R.drawable.btn_perspective_2d);
		}
	    }
	});
    }

    private void showTermsView() {
	m_termsView = new TextView(getContext());

	String section = "Terms";
	SpannableString spannableString = new SpannableString(section);
	StyleSpan bold = new StyleSpan(Typeface.BOLD);
	spannableString.setSpan(bold, 0, section.length(),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	spannableString.setSpan(new URLSpan(
		"http://terms.example/terms-of-use/"), 0, section.length(),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	m_termsView.setText(spannableString);
	m_termsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	m_termsView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	// Taps on the URLSpan only open the link with this movement method set.
	m_termsView.setMovementMethod(LinkMovementMethod.getInstance());

	// The terms stay fully visible for 7000 ms, fade over 2000 ms, and stay at zero alpha from
	// 9000 ms on because of setFillAfter. The view itself remains in the layout.
	AlphaAnimation fadeAnim = new AlphaAnimation(1f, 0f);
	fadeAnim.setDuration(2000);
	fadeAnim.setStartOffset(7000);
	fadeAnim.setFillAfter(true);

	m_termsView.startAnimation(fadeAnim);

	RelativeLayout.LayoutParams termsParams = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	termsParams.setMargins(5, 0, 0, 5);
	termsParams.addRule(ALIGN_PARENT_BOTTOM);

	addView(m_termsView, termsParams);
    }

    private void showZoomControls() {

	if (m_btnZoomOut == null) {
	    ImageButton btnZoomOut = new ImageButton(getContext());
	    btnZoomOut.setBackgroundResource(R.drawable.btn_zoom_out);
	    m_btnZoomOut = btnZoomOut;

	}
	if (m_btnZoomIn == null) {
	    ImageButton btnZoomIn = new ImageButton(getContext());
	    btnZoomIn.setBackgroundResource(R.drawable.btn_zoom_in);
	    m_btnZoomIn = btnZoomIn;
	}
	// Listeners are set on every build, replacing any listener on buttons passed through
	// setZoomButtons.
	m_btnZoomOut.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		MapView.this.getController().zoomOut();
	    }
	});
	m_btnZoomIn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		MapView.this.getController().zoomIn();
	    }
	});
	m_zoomControlsLayout = new LinearLayout(getContext());

	// Vertical puts zoom-in on top; horizontal puts zoom-out on the left and zoom-in on the right.
	if (m_zoomControlsVertical) {
	    m_zoomControlsLayout.setOrientation(LinearLayout.VERTICAL);
	    m_zoomControlsLayout.addView(m_btnZoomIn);
	    m_zoomControlsLayout.addView(m_btnZoomOut);
	} else {
	    m_zoomControlsLayout.addView(m_btnZoomOut);
	    m_zoomControlsLayout.addView(m_btnZoomIn);
	}

	// Cached like the logo's params, so a rebuild keeps the same position.
	if (m_zoomControlsLayoutParams == null) {
	    int ctrlMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.zoom_controls_margin);
	    m_zoomControlsLayoutParams = new RelativeLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    m_zoomControlsLayoutParams.setMargins(ctrlMargin, 0, 0, ctrlMargin);
	    m_zoomControlsLayoutParams.addRule(ALIGN_PARENT_LEFT);
	    m_zoomControlsLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
	}

	addView(m_zoomControlsLayout, m_zoomControlsLayoutParams);
    }

    /**
     * Updates the location button based on location enabled and following state
     */
    final void updateMyLocationButton(){

	// Three icons: "on" while following, normal while enabled, "off" while disabled.
	if (m_myLocation.isEnabled() && m_myLocation.isFollowing()) {
	    m_myLocationButton
	    .setImageResource(R.drawable.btn_gps_find_me_on);

	} else if (m_myLocation.isEnabled() && !m_myLocation.isFollowing()) {
	    m_myLocationButton
	    .setImageResource(R.drawable.btn_gps_find_me);
	} else {
	    m_myLocationButton
	    .setImageResource(R.drawable.btn_gps_find_me_off);
	}

    }

    private void updateZoomControlsAppearance() {
	// Rebuilds by disabling then enabling. While the controls are off nothing happens, and the new
	// settings take effect the next time they are enabled.
	if (m_zoomControlsEnabled) { // rebuild
	    setZoomControlsEnabled(false);
	    setZoomControlsEnabled(true);
	}
    }

    /**
     * Adds a marker to the current list of markers.
     * @param marker The marker to add.
     */
    public void addMarker(Marker marker) {
	m_canvasView.addMarker(marker);
    }

    /**
     * Adds a list of markers to the current list.
     * @param markers The list of markers to add.
     */
    public void addMarkers(List<Marker> markers) {
	m_canvasView.addMarkers(markers);
    }

    public boolean addOnCameraChangeListener(OnCameraChangeListener listener) {
	return this.m_glView.addOnCameraChangeListener(listener);
    }

    public boolean addOnCompassClickListener(OnCompassClickListener listener) {
	return this.mOnCompassClickListeners.add(listener);
    }

    public boolean addOnFollowingChangeListener(OnFollowingChangeListener listener){
	return this.m_glView.addOnFollowingChangeListener(listener);
    }

    public boolean addOnMapClickListener(OnMapClickListener listener) {
	return this.m_glView.addOnMapClickListener(listener);
    }

    public boolean addOnInfoWindowClickListener(OnInfoWindowClickListener listener){
	return this.m_canvasView.addOnInfoWindowClickListener(listener);
    }

    public boolean addOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
	return this.m_glView.addOnMapDoubleClickListener(listener);
    }

    public boolean addOnMapLongClickListener(OnMapLongClickListener listener) {
	return this.m_glView.addOnMapLongClickListener(listener);
    }

    public boolean addOnMarkerClickListener(OnMarkerClickListener listener){
	return this.m_canvasView.addOnMarkerClickListener(listener);
    }

    public boolean addOnMultipleMarkersClickedListener(OnMultipleMarkersClickedListener listener){
	return this.m_canvasView.addOnMultipleMarkersClickedListener(listener);
    }

    public boolean addOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	return this.mOnMyLocationChangeListeners.add(listener);
    }

    public boolean addOnRenderReadyListener(OnRenderReadyListener listener) {
	return this.m_glView.addOnRenderReadyListeners(listener);
    }

    public void addOverlay(Overlay overlay) {
	this.m_glView.addOverlay(overlay);
    }

    public void addRouteHighlight(List<LatLng> shapePoints,
	    List<LatLng> congestionInfo, boolean pedestrian) {
	m_glView.addRouteHighlight(shapePoints, congestionInfo,
		pedestrian);
    }

    public void clearMarkers(){
	// The canvas clear removes every marker, the location marker included, which is added back
	// only while location is enabled.
	m_canvasView.clearMarkers();
	//The markers get cleared so we need to add our location icon back in if needed
	if(m_myLocation != null && m_myLocation.isEnabled()){
	    addMarker(m_myLocation);
	}
    }

    protected TrafficManager createTrafficManager() {
	return new TrafficManager(this);
    }

    public void destroy(){
	removeOnCameraChangeListener(m_cameraChangeListener);
	if(m_myLocation != null){
	    getMyLocation().disable();
	}
    }

    public MapCanvasView getCanvasView(){
	return m_canvasView;
    }

    public MapController getController(){
	return m_mapController;
    }

    public Marker getFirstMarkerFromGroup(String group){
	return m_canvasView.getFirstMarkerFromGroup(group);
    }

    public MapQuestMap getMap(){
	return this.mMap;
    }

    /**
     * Gets the LatLngExtent for the map
     * @return The LatLngExtent object representing the extent
     */
    public LatLngExtent getMapExtent() {
	int height, width;
	height = MapView.this.getHeight();
	width = MapView.this.getWidth();

	List<LatLng> screenLatLngs = new ArrayList<LatLng>();
	// All four corners are sampled because with heading or tilt the visible area is not aligned to
	// latitude and longitude. Before layout the size is 0 and all four corners are the same point.
	screenLatLngs.add(m_glView.getScreenLatLng(0, 0));
	screenLatLngs.add(m_glView.getScreenLatLng(0, height));
	screenLatLngs.add(m_glView.getScreenLatLng(width, 0));
	screenLatLngs.add(m_glView.getScreenLatLng(width, height));

	return new LatLngExtent(screenLatLngs);
    }

    public int getMapHeight() {
	return this.getHeight();
    }

    public MapProvider getMapProvider(){
	return m_glView.getMapProvider();
    }

    public int getMapWidth() {
	return this.getWidth();
    }

    public List<Marker> getMarkers(){
	return m_canvasView.getMarkers();
    }

    public List<Marker> getMarkersByGroup(String group){
	return m_canvasView.getMarkersByGroup(group);
    }

    /**
     * Gets the current location marker for this view.
     * @return The CurrentLocationMarker for this view
     */
    public CurrentLocationMarker getMyLocation(){
	return m_myLocation;
    }

    public TextureLoader.LoadedTexture getTexture(String textureName) {
	final TextureLoader.LoadedTexture loadedTexture = this.m_glView.getRenderer().m_textureMap.get(textureName);
	// Unknown names yield a fresh empty LoadedTexture, never null.
	return ((loadedTexture == null) ? new TextureLoader.LoadedTexture() : loadedTexture);
    }

    protected void initMyLocation(){
	m_myLocation = new CurrentLocationMarker(this);
    }

    /**
     *
     * @return true if the compass is currently enabled
     */
    public boolean isCompassEnabled() {
	return m_compassEnabled;
    }

    public boolean isLocked() {
	return this.m_mapLocked;
    }

    /**
     * @return true if the logo is shown.
     */
    public boolean isLogoShown() {
	return this.m_logoShown;
    }

    /**
     * Gets whether the find me button is enabled.
     * @return true if the find me button is shown.
     */
    public boolean isMyLocationButtonEnabled() {
	return this.m_myLocationButtonEnabled;
    }

    /**
     * @return isPerspectiveButtonEnabled
     */
    public boolean isPerspectiveButtonEnabled() {
	return m_perspectiveButtonEnabled;
    }

    public boolean isSatellite(){
	// Hybrid counts as satellite as well.
	return (m_mapType == MapType.SAT || m_mapType == MapType.HYB);
    }

    /**
     * @return true if the terms are displayed.
     */
    public boolean isTermsShown() {
	return this.m_termsShown;
    }

    /**
     *
     * @return true if the traffic display is enabled
     */
    public boolean isTrafficEnabled(){
	if(m_trafficManager == null){
	    return false;
	}
	return m_trafficManager.isEnabled();
    }

    /**
     * Returns true if the zoom controls are enabled.
     * @return true if the zoom controls are enabled.
     */
    public boolean isZoomControlsEnabled() {
	return this.m_zoomControlsEnabled;
    }

    /**
     * Uploads a texture to be referenced by a specific name.
     * @param textureBitmap the texture to be uploaded
     * @param textureName the name to associate with this texture
     */
    public void loadTextureFromBitmap(Bitmap textureBitmap,
	    String textureName){
	this.m_glView.loadTextureFromBitmap(textureBitmap, textureName);
    }

    /**
     * Disables user interaction.
     */
    public void lock(){
	// The flag is set first so touches are blocked before camera events stop. unlock reverses the
	// steps and clears the flag last.
	this.m_mapLocked  = true;
	this.m_glView.suspendCameraChangeEvents();
	this.m_glView.setGesturesEnabled(false);
    }

    public void onCreate(Bundle savedBundle){
	// TODO implement
    }

    public void onDestroy(){
	// nothing to do
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();

	// Detaching removes the camera listener and disables the location marker if it exists.
	destroy();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
	return m_mapLocked;
    }

    public void onLowMemory(){
    }

    public void onPause(){
	m_glView.onPause();
    }

    public void onResume(){
	m_glView.onResume();
    }

    public void onSaveInstanceState(Bundle outState){
	// TODO implement
    }

    private boolean checkMoveTolerance(MotionEvent ev){
	// Compares squared distances to avoid a square root. Requires an active click; onTouchEvent
	// checks hasActiveClick first.
	return m_canvasView.getActiveClick().squaredDistanceFrom(ev.getX(), ev.getY())
		<= (m_clickTolerance * m_clickTolerance);
    }

    //Simplified event handling is implemented between MapView & MapCanvasView & MapQuest3DSurfaceView.  Motion events are always dispatched down from
    //MapView. DOWN and UP events go to the canvas view first. While the canvas view holds an active click, small single pointer moves are consumed;
    //a larger move or a second pointer clears the click and passes a synthetic DOWN event to the GL view so it can start tracking the gesture.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	boolean eventConsumed = false;
	// getAction() carries the pointer index for secondary pointers, so POINTER_DOWN and POINTER_UP
	// never match the DOWN/UP test above and fall to the active-click branch instead.
	boolean retVal = false;
	// While locked, touches skip both the canvas and GL views and get RelativeLayout's default
	// handling. onInterceptTouchEvent also returns true then, so child buttons receive nothing.
	if(m_mapLocked){
	    return super.onTouchEvent(ev);
	}
	else if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP){
	    //Start or end of event passing tracking begins at an DOWN event or ends at UP event
	    //If not and we have an active click than a pinch or drag movement has begun
	    eventConsumed =  m_canvasView.handleTouchEvent(ev);
	}
	else if(m_canvasView.hasActiveClick()){
	    //check for movement
	    if(ev.getPointerCount() != 1 || !checkMoveTolerance(ev)){
		//clear the click and start the gesture in the GL view
		MotionEvent downEvent;
		// Leaving the tolerance, or adding a second finger, ends the click. The GL view never saw
		// the real DOWN, so a synthetic DOWN at the current point lets it start the drag or pinch
		// from here.
		long eventTime = ev.getEventTime();
		downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), ev.getMetaState());
		m_glView.handleTouchEvent(downEvent);
		// Cleared after the GL view has its DOWN, so later moves skip this branch and go straight
		// to the GL view.
		m_canvasView.resetClick();
		// Obtained events come from a shared pool and are returned once the GL view has handled
		// this one.
		downEvent.recycle();
	    }
	    else{
		// Small jitter during a tap is swallowed so the map does not pan. At density 2.0 the 8dp
		// tolerance is 16px, so moves up to 16px from the DOWN point (256 squared) keep the click.
		eventConsumed = true;
	    }
	}

	// When the click was just cleared, the current move also reaches the GL view right after the
	// synthetic DOWN. Because of the short-circuit, an event the canvas consumed never reaches the
	// GL view.
	if(eventConsumed || m_glView.handleTouchEvent(ev)){
	    retVal = true;
	}
	else{
	    retVal =  super.onTouchEvent(ev);
	}
	return retVal;
    }

    public void removeMarker(Marker marker) {
	m_canvasView.removeMarker(marker);
    }

    public void removeMarkersByGroup(String group){
	m_canvasView.removeMarkersByGroup(group);
    }

    public boolean removeOnCameraChangeListener(OnCameraChangeListener listener) {
	return this.m_glView.removeOnCameraChangeListener(listener);
    }

    public boolean removeOnCompassClickListener(OnCompassClickListener listener) {
	return this.mOnCompassClickListeners.remove(listener);
    }

    public boolean removeOnFollowingChangeListener(OnFollowingChangeListener listener){
	return this.m_glView.removeOnFollowingChangeListener(listener);
    }

    public boolean removeOnInfoWindowClickListener(OnInfoWindowClickListener listener){
	return this.m_canvasView.removeOnInfoWindowClickListener(listener);
    }

    public boolean removeOnMapClickListener(OnMapClickListener listener) {
	return this.m_glView.removeOnMapClickListener(listener);
    }

    public boolean removeOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
	return this.m_glView.removeOnMapDoubleClickListener(listener);
    }

    public boolean removeOnMapLongClickListener(OnMapLongClickListener listener) {
	return this.m_glView.removeOnMapLongClickListener(listener);
    }

    public boolean removeOnMarkerClickListener(OnMarkerClickListener listener){
	return this.m_canvasView.removeOnMarkerClickListener(listener);
    }

    public boolean removeOnMultipleMarkersClickedListener(OnMultipleMarkersClickedListener listener){
	return this.m_canvasView.removeOnMultipleMarkersClickedListener(listener);
    }

    public boolean removeOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	return this.mOnMyLocationChangeListeners.remove(listener);
    }

    public boolean removeOnRenderReadyListener(OnRenderReadyListener listener){
	return this.m_glView.removeOnRenderReadyListeners(listener);
    }

    public void removeOverlay(Overlay overlay) {
	this.m_glView.removeOverlay(overlay.getName());
    }

    public void removeOverlay(String overlayName) {
	this.m_glView.removeOverlay(overlayName);
    }

    public void removeRouteHighlight() {
	m_glView.removeRouteHighlight();
    }

    /**
     * Replaces all the markers that are associated with the given group with the passed list.
     * @param group the group for the markers to update/set.
     * @param newMarkers the new markers to be added to the map.
     */
    public void replaceMarkers(String group, List<Marker> newMarkers){
	    m_canvasView.replaceMarkers(group, newMarkers);
    }

    public void setCompassBackgroundColorId(int resourceId) {
	// The value goes straight to setBackgroundColor as a color int.
	m_compassBackground.setBackgroundColor(resourceId);
    }

    public void setCompassColor(int compassTextColor) {
	m_compass.setTextColor(compassTextColor);
    }

    public void setCompassEnabled(boolean enabled) {
	this.m_compassEnabled = enabled;
	// Removes the background from the map first, then the compass from the background.
	if(!this.m_compassEnabled){
	    if(m_compass != null){
		removeView(m_compassBackground);
		m_compassBackground.removeView(m_compass);
	    }
	}
	else{
	    showCompass();
	}
    }

    public void setCompassLayoutParams(RelativeLayout.LayoutParams layoutParams) {
	m_compassLayoutParams = layoutParams;
    }

    public void setCompassTextAppearance(Context context, int textAppearanceResourceStyle){
	m_compass.setTextAppearance(context, textAppearanceResourceStyle);
    }

    public void setHideCompassWhenNorthIsUp(boolean hideWhenNorthIsUp){
	mHideCompassWhenNorthIsUp = hideWhenNorthIsUp;
	// Turning hiding off shows a hidden compass at once. Turning it on waits for the next
	// setCompassHeading call.
	if(!mHideCompassWhenNorthIsUp && m_compass.getVisibility() == View.INVISIBLE){
	    setCompassVisibility(View.VISIBLE);
	}
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter){
	m_canvasView.infoWindowAdapter = adapter;
    }

    /**
     * Sets the logo's  layout params to the specified params
     * @param layoutParams the params to be set to the logo of the MapView
     */
    public void setLogoLayoutParams(RelativeLayout.LayoutParams layoutParams) {
	// Remove the logo from the MapView and change its params
	setLogoShown(false);
	// Hiding first removes the current logo; showing again adds a new ImageView with these params.
	m_logoLayoutParams = layoutParams;

	setLogoShown(true);
    }

    /**
     * Shows or hides the logo based on the input paramater
     * @param enabled true if the logo should be shown, false if the logo should be hidden
     */
    public void setLogoShown(boolean enabled) {
	this.m_logoShown = enabled;

	if (m_logoShown) {
	    if (m_logoImage == null) { // re create and add the logo
		showLogo();
	    }
	} else {
	    if (m_logoImage != null) { // hide the logo
		removeView(m_logoImage);
		m_logoImage = null;
	    }
	}
    }

    public void setMapProvider(MapProvider mapProvider){
	this.m_glView.setMapProvider(mapProvider);
    }

    public void setMapType(MapType mapT){
	// Only changes are forwarded. m_mapType starts null, so the first call always reaches the GL
	// view.
	if(mapT != m_mapType){
	    m_mapType = mapT;
	    m_glView.setMapType(mapT);
	}
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
	this.m_myLocationButtonEnabled = enabled;
	if (m_myLocationButtonEnabled) {
	    if (m_myLocationButton == null) { // re-create and add the button
		showMyLocationButton();
	    }
	} else {
	    if (m_myLocationButton != null) { // hide the button
		removeView(m_myLocationButton);
		m_myLocationButton = null;
	    }
	}
    }

    /**
     * @param isPerspectiveButtonEnabled the boolean to set to m_perspectiveButtonEnabled
     */
    public void setPerspectiveButtonEnabled(boolean isPerspectiveButtonEnabled) {
	this.m_perspectiveButtonEnabled = isPerspectiveButtonEnabled;
	if (m_perspectiveButtonEnabled) {
	    if (m_perspectiveButton == null) { // re-create and add the button
		// The re-created button anchors BELOW the location button only if that button exists right
		// now.
		showPerspectiveButton();
	    }
	} else {
	    if (m_perspectiveButton != null) { // hide the button
		removeView(m_perspectiveButton);
		m_perspectiveButton = null;
	    }
	}
    }

    public void setTermsShown(boolean enabled) {
	this.m_termsShown = enabled;

	if (m_termsShown) {
	    if (m_termsView == null) { // re-create and add the view
		showTermsView();
	    }
	} else {
	    if (m_termsView != null) { // hide the view
		removeView(m_termsView);
		m_termsView = null;
	    }
	}
    }

    public void setTrafficEnabled(boolean enabled){
	// A manager is created only when enabling; disabling with none is a no-op.
	// createTrafficManager is protected so subclasses can supply their own.
	if(m_trafficManager == null && enabled){
	    m_trafficManager = createTrafficManager();
	}
	if(m_trafficManager != null){
	    m_trafficManager.setTraffic(enabled);
	}
    }

    public void setTrafficManager(TrafficManager trafficManager){
	m_trafficManager = trafficManager;
    }

    public void setUpCompass(Typeface iconFont, String autoCompassStr) {
	// Creates fresh views; showCompass adds whichever pair these fields hold when it runs.
	m_compassBackground = new RelativeLayout(getContext());
	m_compassBackground.setGravity(Gravity.CENTER);
	m_compass = new TextView(getContext());
	m_compass.setGravity(Gravity.CENTER);
	m_compass.setBackgroundColor(Color.TRANSPARENT);
	m_compass.setTypeface(iconFont);
	m_compass.setText(autoCompassStr);
	m_compass.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		String message = "Compass View clicked: " + m_compass.getRotation();
		// Rotate the map back to north
		getController().setMapRotation(0f);
		notifyOnCompassClickListeners();
	    }
	});

    }

    public void setUpCompass(Typeface iconFont, String autoCompassStr,
	    Context context, int compassTextAppearance) {
	this.setUpCompass(iconFont, autoCompassStr);
	m_compass.setTextAppearance(context, compassTextAppearance);
	// A text appearance can set its own typeface, so the icon font is applied again afterwards.
	m_compass.setTypeface(iconFont);
    }

    /**
     * Sets whether the map is rendered with desaturated colors.
     *
     * @param useDesatColors
     *            true to use desaturated colors, false to turn them off
     */
    public void setUseDesatColors(boolean useDesatColors) {
	m_glView.setUseDesatColors(useDesatColors);
    }

    public void setZoomButtons(View zoomInBtn, View zoomOutBtn) {
	// A null argument keeps the current button. The change shows only while the zoom controls are
	// enabled.
	if (zoomInBtn != null) {
	    this.m_btnZoomIn = zoomInBtn;
	}
	if (zoomOutBtn != null) {
	    this.m_btnZoomOut = zoomOutBtn;
	}
	updateZoomControlsAppearance();
    }

    public void setZoomControlsEnabled(boolean areEnabled) {
	this.m_zoomControlsEnabled = areEnabled;
	if (m_zoomControlsEnabled) {
	    if (m_zoomControlsLayout == null) { // create and add
		showZoomControls();
	    }
	} else {
	    if (m_zoomControlsLayout != null) { // hide
		// Detaches the zoom buttons from the old LinearLayout. A View can have only one parent, so
		// without this a rebuild could not add the same buttons to the new layout.
		m_zoomControlsLayout.removeAllViews();
		removeView(m_zoomControlsLayout);
		m_zoomControlsLayout = null;
		invalidate();
	    }
	}
    }

    public void setZoomControlsHorizontal() {
	// Rebuilds only when the orientation actually changes.
	if (m_zoomControlsVertical) {
	    m_zoomControlsVertical = false;
	    updateZoomControlsAppearance();
	}
    }

    public void setZoomControlsLayoutParams(
	    RelativeLayout.LayoutParams layoutParams) {
	// Applied at once if the controls are shown, otherwise on the next enable.
	m_zoomControlsLayoutParams = layoutParams;
	updateZoomControlsAppearance();
    }

    public void setZoomControlsVertical() {
	if (!m_zoomControlsVertical) {
	    m_zoomControlsVertical = true;
	    updateZoomControlsAppearance();
	}
    }

    public void unlock(){
	this.m_glView.resumeCameraChangeEvents();
	this.m_glView.setGesturesEnabled(true);
	this.m_mapLocked = false;
    }

    public void updateRouteHighlight(LatLng currentPosition,
	    List<LatLng> congestionInfo) {
	m_glView.updateRouteHighlight(currentPosition, congestionInfo);
    }
}
