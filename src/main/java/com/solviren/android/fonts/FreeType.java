/*
 * Wraps a native text engine reached through an opaque ByteBuffer handle. setup releases any
 * earlier handle and creates a new one from the style's main and fallback fonts. The texture and
 * metrics calls use that handle, and close or finalization frees it. All public methods are
 * synchronized on the instance, so changing the handle never interleaves with using it.
 */
package com.solviren.android.fonts;

import com.solviren.android.style.StyleParser;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FreeType {
    public FreeType() {}

    static {
        // Loading in the static block makes the library available before any native method can
        // run.
        System.loadLibrary("MapQuestNative");
    }

    private static final String LOG_TAG = "mq." + FreeType.class.getSimpleName();

    public synchronized int loadGLTextureForPage(int pageID) {
        // Returns -1 with no handle, that is before setup, after close or after a failed setup.
        if (m_nativeFreeTypePointer == null)
            return -1;
        else
            return nativeFTLoadGLTextureForPage(m_nativeFreeTypePointer, pageID);
    }

    public synchronized void setup(StyleParser styleParser, String storage_dir) {
        // Frees any earlier handle so a repeated setup does not leave the old native state
        // allocated.
        close();
        try {
            m_nativeFreeTypePointer = nativeFTInitFreeType(styleParser.getFont(), styleParser.getFallbackFont(), "abc", storage_dir);
        } catch (IOException e) {
            // If the call throws IOException, the handle stays null and the other methods return
            // their empty defaults.
            m_nativeFreeTypePointer = null;
        }
    }

    public synchronized StringMetrics getStringMetrics(String text, float size) {
        if (m_nativeFreeTypePointer == null)
            return new StringMetrics();
        else
            return nativeFTGetStringMetrics(m_nativeFreeTypePointer, text, size);
    }

    public synchronized void close() {
        if (m_nativeFreeTypePointer != null) {
            nativeFTDoneFreeType(m_nativeFreeTypePointer);
            // Clearing the handle lets close run again, for example from finalize, without freeing
            // it twice.
            m_nativeFreeTypePointer = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Opaque pointer to the native FreeType state.
     */
    private ByteBuffer m_nativeFreeTypePointer;

    // Return glBitmapID
    private native int nativeFTLoadGLTextureForPage(ByteBuffer dataPtr, int pageID);

    // Main font, fallback font, font family name, storage dir.
    private native ByteBuffer nativeFTInitFreeType(ByteBuffer dataPtr, ByteBuffer fallbackDataPtr, String fontFamily, String storage_dir);

    private native void nativeFTDoneFreeType(ByteBuffer streamPtr);

    private native StringMetrics nativeFTGetStringMetrics(ByteBuffer streamPtr, String text, float size);

}
