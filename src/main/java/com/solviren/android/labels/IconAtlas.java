package com.solviren.android.labels;

import java.nio.ByteBuffer;

import lombok.SneakyThrows;

/* class that wraps the native label metrics and icon atlas into an 
 * object that is easier to work with. */
public class IconAtlas
{
    // loads the native library
    static {
        // The static block loads the native library once, when the class loads. Every native
        // method below needs it loaded before it is called.
        System.loadLibrary("MapQuestNative"); 
    }
    private static final String LOG_TAG = "mq.IconAtlas";
    
    // declarations of our utility/accessor functions
    private native ByteBuffer nativeLoadManager();
    private native void nativeAddAtlas(ByteBuffer iconMgr, ByteBuffer atlas, int length); 
    private native void nativeFreeManager(ByteBuffer iconMgr);
    private native IconMetrics nativeLookupIcon(ByteBuffer iconMgr, String iconName);
    private native void nativeInstallGLTexture(ByteBuffer iconMgr);

    private ByteBuffer m_native_ptr = null;   // pointer to internal hidden icon manager
    
    /** Builds an empty IconAtlas object. Add valid atlas data
     * to it to make it usable for icon lookup operations.
     * @see #addAtlas(ByteBuffer)
     */
    @SneakyThrows
    public IconAtlas()
    {
        // create the native icon manager
        m_native_ptr = nativeLoadManager();
        // A null handle means the native manager could not be built. The checked Exception is
        // thrown through @SneakyThrows, so callers see it even though the constructor does not
        // declare it.
        if (m_native_ptr == null)
            throw new Exception("Unable to initialise native IconAtlas library.");
    }
   
    /** Adds an icon atlas to the present IconAtlas object.
     * @param atlas An icon atlas image, in whatever format nativeAddAtlas() expects. 
     */
    public void addAtlas(ByteBuffer atlas) {
        // A null atlas is ignored. The length passed is the buffer's remaining bytes, so it counts
        // from the buffer's current position.
        if (atlas != null)
            this.nativeAddAtlas(m_native_ptr, atlas, atlas.remaining());
    }
    
    /** Sets up the GL Texture section of the Icon Atlas for the current GL
     * context.
     */
    public void installGLTextures() {
       nativeInstallGLTexture(m_native_ptr);
    }

    /** Unloads the native icon atlas structure. Closing an
     * empty or already closed IconAtlas has no result.
     */
    public void close() {
        if (m_native_ptr != null) {
            nativeFreeManager(m_native_ptr);
            // Clearing the handle makes close() safe to repeat and keeps finalize() from freeing
            // the manager a second time.
            m_native_ptr = null;
        }
    }

    /** Finalises the IconAtlas and removes the underlying
     * native icon atlas structure.
     */
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
    
    /** Icon lookup operation: fetches information about the icon by name,
     * from the underlying atlas metrics.
     * @param iconName the name of the icon to look up.
     * @return an IconMetrics object corresponding to the icon, or null if
     * the given icon cannot be found in the underlying icon atlas data.
     * @see com.solviren.android.labels.IconMetrics
     */
    public IconMetrics getIconMetrics(String iconName) {
        IconMetrics i = nativeLookupIcon(m_native_ptr, iconName);
        // A result whose pageID is 0 or less is reported as not found, the same as a null lookup.
        if (i != null && i.pageID > 0) {
            return i;
        }
        
        return null;
    }
}
