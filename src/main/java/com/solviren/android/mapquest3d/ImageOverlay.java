package com.solviren.android.mapquest3d;

import android.graphics.Bitmap;

import com.solviren.android.scene.TextureLoader;
import com.solviren.android.util.OnZoomListener;

/**
 * An overlay that shows a user-defined image on the map at a specified world coordinate, 
 * rotation and optional pixel size
 */
public class ImageOverlay extends Overlay {

    public enum Alignment {
    	/** view space aligned */
        SCREEN,    
        /** plane of the map */
        MAP_PLANE  
    }

    public enum OriginBase {
        CENTER,        
        BOTTOM_CENTER   
    }

    private Alignment alignment;
    private float rotation;
    private int pixelHeight;
    private int pixelWidth;
    private byte[] image;
    /**
     * Starts as a new LoadedTexture instance rather than null.
     */
    private TextureLoader.LoadedTexture texture = new TextureLoader.LoadedTexture();
    private OriginBase originBase;
    private OnZoomListener zoomListener;
    /**
     * Stays null until setBitmap; destroy recycles it only when set.
     */
    private Bitmap bitmap = null;

    /**
     * Instantiate a ImageOverlay with the specified key
     * @param key the overlay key.
     */
    public ImageOverlay(String key) {
        super(key);
        type = OverlayType.IMAGE;
        alignment = Alignment.MAP_PLANE;
        originBase = OriginBase.CENTER;
    }

    /**
     * Clean up the overlay when done with it.
     */
    @Override
    public void destroy() {
        // Clears the listener and image buffer before the base cleanup.
        zoomListener = null;
        image = null;
        // recycle frees the bitmap's pixel memory now rather than at garbage collection.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.destroy();
    }

    /**
     * Retrieve the image overlay alignment (MAP_PLANE or SCREEN)
     * @return the current alignment value
     */
    public Alignment getAlignment() {
        return alignment;
    }

    /**
     * Retrieve image bitmap
     * @return the bitmap, or null if none was set
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Retrieve the byte[] image buffer
     * @return image buffer
     */
    public byte[] getImage() {
        return image;
    }

    /**
     * Retrieve the origin base orientation (either CENTER or BOTTOM_CENTER)
     * @return the current origin base
     */
    public OriginBase getOriginBase() {
        return originBase;
    }

    /**
     * Retrieve the current pixel height of the overlay
     * @return pixel height
     */
    public int getPixelHeight() {
        return pixelHeight;
    }

    /**
     * Retrieve the current pixel width of the overlay
     * @return pixel width
     */
    public int getPixelWidth() {
        return pixelWidth;
    }

    /**
     * Retrieve the rotation value in degrees for this overlay.
     * @return the rotation angle of the overlay
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * Retrieve the texture resource for this overlay
     * @return resource
     */
    public TextureLoader.LoadedTexture getTexture() {
        return texture;
    }

    /**
     * Retrieve the object attached (if any) as a zoom listener for this overlay
     * @return the zoom listener, or null
     */
    public OnZoomListener getZoomListener() {
        return zoomListener;
    }

    /**
     * Sets the alignment of the overlay.  Default is MAP_PLANE.
     * 
     * @param alignment MAP_PLANE to align the overlay to the map plane,
     *           SCREEN to align to the screen.
     */
    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Explicitly set the image using a bitmap
     * @param bitmap resource
     */
    public void setBitmap(Bitmap bitmap) {
        // The overlay takes ownership: destroy recycles this bitmap, so the caller must not draw
        // it afterwards.
        this.bitmap = bitmap;
    }

    /**
     * Explicitly set the image using a byte[] buffer
     * @param image buffer
     */
    public void setImage(byte[] image) {
        // Stores the caller's array itself, so later changes to that array show through.
        this.image = image;
    }

    /**
     * Sets the origin base of the overlay.  Default is CENTER.
     * 
     * @param originBase CENTER or BOTTOM_CENTER
     */
    public void setOriginBase(OriginBase originBase) {
        this.originBase = originBase;
    }

    /**
     * Set the width and height of the overlay in pixels.
     * @param width width
     * @param height height
     */
    public void setPixelSize(int width, int height) {
        // Width and height are set together and stored as given, with no check for zero or
        // negative values.
        pixelWidth = width;
        pixelHeight = height;
    }

    /**
     * Sets the rotation of the image in degrees.
     *  Default is 0 degrees.
     * @param rotation overlay rotation in degrees
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Sets the bitmap texture.
     * @param texture The texture to display at the overlay.
     */
    public void setTexture(TextureLoader.LoadedTexture texture) {
        this.texture = texture;
    }
    /**
     * Specify an observer (if any) for this overlay to notify when zooming is taking place
     * @param zoomListener object or null
     */
    public void setZoomListener(OnZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
}
