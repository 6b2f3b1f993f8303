/*
 * Fetches traffic flow images for the area around the current map view and draws each one as a
 * stretched image overlay on the map. The constructor wires a MapTracker whose handler calls
 * refreshFlow with the tracked extent on each move. refreshFlow sizes the image, builds the
 * request URL and computes the image's geographic extent, then hands both to retrieveImage. A
 * FlowDownloadTask downloads and decodes the image, and imageReceived installs it on the overlay.
 * Only one download runs at a time: a request made while one is running is parked in queuedRequest
 * and is sent only if the received image does not already cover its extent.
 */
package com.solviren.android.mapquest3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;
import com.solviren.android.common.util.HttpUtil;
import com.solviren.android.geo.MercatorProjection;
import com.solviren.android.geometry.Point2;
import com.solviren.android.vectorsdk.VectorSdk;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads traffic flow images and shows them as a map overlay.
 * 
 */
public class TrafficManager
{
    private static final String LOG_TAG = "mq.android.maps.trafficmanager";

    /**
     * Sent as the opacity query parameter of every flow image request.
     */
    private static final int OPACITY = 128;
    /**
     * Upper bound on the flow image's side in pixels; refreshFlow also caps the size by the map's
     * maximum texture size.
     */
    protected static final int MAX_FLOW_IMAGE_SIZE = 2048;
    public static final String TRAFFIC_OVERLAY = "TRAFFIC_OVERLAY";

    private boolean highPixelDensity;
    private TrafficOverlay flowOverlay;
    /**
     * The most recently started download; only its construction and execution are done here.
     */
    private FlowDownloadTask flowDownloadTask;
    /**
     * Lowest rounded zoom level at which flow images are requested; below it refreshFlow takes the
     * overlay off the map.
     */
    private int m_minZL;

    private boolean enabled = false;
    /**
     * Set once in the constructor from the provider's key; setTraffic refuses to enable traffic
     * while it is false.
     */
    private boolean keyValid = false;
    protected MapTracker mapTracker;
    protected MapTracker.MapTrackerHandler handler;

    protected String baseUrl;
    protected String apiKey;
    protected MapView view;

    /**
     * True from the start of a download until imageReceived runs for it, so at most one
     * FlowDownloadTask is started at a time.
     */
    private boolean inFlight = false;
    /**
     * Only the latest request made during a download is kept; each new one replaces the previous.
     */
    private TrafficImage queuedRequest = null;
    // Roughly 72 dots per inch expressed as dots per meter
    public static final float FLOW_DOTS_PER_METER = 2834.64F;

    /**
     * Margin around the view, in pixels, passed to the MapTracker and added on both sides of the
     * flow image size.
     */
    protected static final int TRAFFIC_PADDING = 300;

    /**
     * Stops move callbacks; clearing view makes any later retrieveImage or imageReceived call
     * return without fetching or drawing.
     */
    public void destroy () {
        mapTracker.deactivate();
        view = null;
    }

    /**
     * Downloads one image on a background thread; onPostExecute then runs on the UI thread, where
     * the shared request state is updated.
     */
    private class FlowDownloadTask extends AsyncTask<Void, Void, Bitmap>
    {
        private TrafficImage trafficImage;
        private TrafficManager manager;

        public FlowDownloadTask (TrafficImage trafficImage,
                TrafficManager manager)
        {
            this.manager = manager;
            this.trafficImage = trafficImage;
        }

        @Override
        protected Bitmap doInBackground (Void... params)
        {
            Bitmap bitmap = null;

            InputStream stream = null;
            // Any exception or an out-of-memory error while fetching or decoding leaves bitmap
            // null, so the caller receives the image without a bitmap.
            try {
                stream = HttpUtil.executeAsStream(trafficImage.getUrl());
                bitmap = BitmapFactory.decodeStream(stream);
            }
            catch (OutOfMemoryError e) {
                // no image is returned
            }
            catch (Exception e) {
                // no image is returned
            }
            finally {
                try {
                    stream.close();
                }
                catch (Exception ignore) {
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute (Bitmap bitmap)
        {
            if (trafficImage != null && bitmap != null) {
                trafficImage.setBitmap(bitmap);
            }

            // Called even when decoding failed, so inFlight is always cleared after each download.
            manager.imageReceived(trafficImage);
        }
    }

    protected void imageReceived (TrafficImage trafficImage)
    {
        // Cleared before the early return so a failed download does not block later requests.
        inFlight = false;
        // Unbundle the traffic image.
        if (trafficImage.getBitmap() == null
                || flowOverlay == null || view == null) {
            return;
        }

        if (flowOverlay != null
                && trafficImage.getBitmap() != null) {

            // If the image just received covers the queued request's extent, the queued request is
            // dropped instead of fetched. retrieveImage starts it right away because inFlight was
            // cleared above.
            if (queuedRequest != null
                    && !trafficImage.getExtent().contains(
                            queuedRequest.getExtent())) {
                retrieveImage(queuedRequest.getUrl(), queuedRequest.getZoom(),
                        queuedRequest.getExtent());
            }

            queuedRequest = null;

            flowOverlay.setBitmap(trafficImage.getBitmap());
            flowOverlay.setPoints(trafficImage.getPoints());

            // Remove overlay then add it back to sort in any overlay elements
            // which have a z-order greater than the traffic layer, to keep the
            // existing order
            view.removeOverlay(flowOverlay);
            view.addOverlay(flowOverlay);
        }

    }

    /**
     * Constructor of the Traffic class.
     * 
     * @param mapView - MapView
     */
    public TrafficManager (MapView mapView)
    {
        this.view = mapView;

        baseUrl = VectorSdk.getInstance()
                .getMapProviderConfig(view.getMapProvider()).getTrafficUrl();
        apiKey = view.getMapProvider().getApiKey();

        if (apiKey != null && apiKey.length() > 0) {
            keyValid = true;
        }

        m_minZL = 8;

        highPixelDensity = view.getResources().getDisplayMetrics().density >= 1.5 ? true
                : false;
        handler = new MapTracker.MapTrackerHandler() {
            @Override
            public void moved (LatLngExtent extent)
            {
                refreshFlow(extent);
            }

        };

        mapTracker = new MapTracker(view, handler, TRAFFIC_PADDING);
    }

    /**
     * Starts a download when none is running, otherwise stores the request as the queued one;
     * nothing happens once the view or its context is gone.
     */
    private void retrieveImage (String url, int zoom, LatLngExtent extent)
    {
        if (view == null || view.getContext() == null) {
            // Don't bother fetching anything.
            return;
        }

        TrafficImage trafficImage = new TrafficImage(url, zoom, extent);

        if (inFlight) {
            queuedRequest = trafficImage;
        }
        else {
            inFlight = true;
            flowDownloadTask = new FlowDownloadTask(trafficImage, this);
            flowDownloadTask.execute((Void[]) null);
        }
    }

    /**
     * Construct the url to the Flow image.
     */
    public String constructUrl (LatLng center, int scale, int width, int height,
            int opacity)
    {
        StringBuilder url = new StringBuilder();

        url.append(baseUrl);
        url.append("/flow");
        // Add parameters for the query...
        url.append("?key=" + apiKey);
        url.append("&mapLat=" + center.lat);
        url.append("&mapLng=" + center.lng);
        url.append("&mapHeight=" + height);
        url.append("&mapWidth=" + width);
        url.append("&mapScale=" + scale);
        url.append("&opacity=" + opacity);
        url.append("&imageType=png");

        return url.toString();
    }

    /**
     * Converts scale to meters per dot by dividing it by FLOW_DOTS_PER_METER, multiplies by half
     * the image size to get half extents in projected units, and un-projects the centre minus and
     * plus those half extents. For example, scale 2834 with a 1000-pixel image gives about 0.99977
     * meters per dot and about 499.9 units each side of the centre.
     */
    public LatLngExtent getImageExtent (LatLng center, int scale,
            float imageWidth, float imageHeight)
    {
        float dots_per_deg_per_scale = scale / TrafficManager.FLOW_DOTS_PER_METER;

        float half_width_deg = dots_per_deg_per_scale
                * (imageWidth * 0.5f);
        float half_height_deg = dots_per_deg_per_scale
                * (imageHeight * 0.5f);

        Point2 pt = MercatorProjection.transform2(center);

        LatLngExtent extent = new LatLngExtent();

        LatLng min = MercatorProjection.inverseTransform(new Point2(pt.x
                - half_width_deg,
                pt.y - half_height_deg));
        extent.setMinLat(min.lat);
        extent.setMinLng(min.lng);

        LatLng max = MercatorProjection.inverseTransform(new Point2(pt.x
                + half_width_deg,
                pt.y + half_height_deg));
        extent.setMaxLat(max.lat);
        extent.setMaxLng(max.lng);

        return extent;
    }

    /**
     * Measures the visible width in projected units along the extent's minimum latitude, divides
     * it by the image size and multiplies by FLOW_DOTS_PER_METER. For example, 1000 units over a
     * 1000-pixel image gives a scale of 2834 after truncation.
     */
    public int getScale (LatLngExtent visibleExtent, float traffic_size)
    {
        Point2 pt = MercatorProjection.transform2(new LatLng(visibleExtent.getMinLat(), visibleExtent.getMinLng()));
        Point2 pt1 = MercatorProjection.transform2(new LatLng(visibleExtent.getMinLat(), visibleExtent.getMaxLng()));

        return (int) ((pt1.x - pt.x) / traffic_size * TrafficManager.FLOW_DOTS_PER_METER);
    }

    public boolean isEnabled ()
    {
        return enabled;
    }

    public void refreshFlow (LatLngExtent extent)
    {
        int zoom = Math.round(view.getController().getZoom());

        if (zoom >= m_minZL) {
            // The image is square and sized to the view's longer side plus padding on both sides;
            // for a 1080 by 1920 view that is 1920 + 600 = 2520, doubled to 5040 on a dense
            // screen, then capped at 2048 or the maximum texture size if that is smaller.
            int traffic_draw_size = Math.max(view.getWidth(), view.getHeight())
                    + (TRAFFIC_PADDING * 2);

            if (highPixelDensity) {
                traffic_draw_size *= 2;
            }

            traffic_draw_size = Math.min(traffic_draw_size, Math.min(
                    view.getMap().getMaxTextureSize(),
                    MAX_FLOW_IMAGE_SIZE));

            LatLng center = extent.getCenter();
            // The scale is computed for the final clamped size, so the extent computed next
            // matches the pixels actually requested.
            int scale = getScale(extent, traffic_draw_size);

            LatLngExtent e = getImageExtent(
                    center,
                    scale,
                    traffic_draw_size,
                    traffic_draw_size);

            String url = constructUrl(center, scale,
                    traffic_draw_size, traffic_draw_size, OPACITY);

            retrieveImage(url, zoom, e);
        }
        else {
            view.removeOverlay(flowOverlay);
            flowOverlay.destroy();
        }
    }

    protected void setApiKey (String key)
    {
        apiKey = key;
    }

    /**
     * API switch to disable/enable traffic drawing.
     * 
     * @param enable
     */
    public void setTraffic (boolean enable)
    {
        if (enable && keyValid) {
            flowOverlay = new TrafficOverlay();
            view.setUseDesatColors(true);
            view.addOverlay(flowOverlay);
            refreshFlow(mapTracker.activate());
            enabled = true;
        }
        else {
            view.setUseDesatColors(false);
            if (flowOverlay != null) {
                view.removeOverlay(flowOverlay);
                flowOverlay.destroy();
                flowOverlay = null;
            }
            enabled = false;
            mapTracker.deactivate();
        }
    }

    private class TrafficOverlay extends ImageOverlay
    {
        public TrafficOverlay ()
        {
            super(TrafficManager.TRAFFIC_OVERLAY);
            setzIndex(1);
        }
    }

    /**
     * One request's URL, zoom and extent, plus the bitmap once downloaded and the extent's four
     * corners used to place it on the overlay.
     */
    private class TrafficImage
    {
        private String url;
        private List points;
        private LatLngExtent extent;
        private Bitmap bitmap;
        private int zoom;

        public TrafficImage (String url, int zoom, LatLngExtent extent)
        {
            this.url = url;
            this.zoom = zoom;
            this.extent = extent;

            // Corners in the order (maxLat, minLng), (maxLat, maxLng), (minLat, maxLng), (minLat,
            // minLng); the overlay receives them in this order with the bitmap.
            points = new ArrayList();
            points.add(new LatLng(
                    extent.getMaxLat(),
                    extent.getMinLng()));
            points.add(new LatLng(
                    extent.getMaxLat(),
                    extent.getMaxLng()));
            points.add(new LatLng(
                    extent.getMinLat(),
                    extent.getMaxLng()));
            points.add(new LatLng(
                    extent.getMinLat(),
                    extent.getMinLng()));
        }

        public Bitmap getBitmap ()
        {
            return bitmap;
        }

        public LatLngExtent getExtent ()
        {
            return extent;
        }

        public List getPoints ()
        {
            return points;
        }

        public String getUrl ()
        {
            return url;
        }

        public int getZoom ()
        {
            return zoom;
        };

        public void setBitmap (Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }

    }

}
