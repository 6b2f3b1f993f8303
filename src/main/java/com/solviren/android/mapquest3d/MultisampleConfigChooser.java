/*
 * Tries an attribute list with multisampling first and falls back to the same list without it. A
 * device that matches neither makes chooseConfig throw instead of returning null.
 */
package com.solviren.android.mapquest3d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the map's EGL config: OpenGL ES 2, RGB 565 or better, a 16-bit depth buffer and a
 * stencil buffer (the renderer clears and uses it), with 4x multisampling if the device has it,
 * else without.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * The renderable-type bit for OpenGL ES 2, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, new int[] {EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4});
        if (config == null) {
            config = choose(egl, display, new int[0]);
        }
        if (config == null) {
            throw new IllegalArgumentException("No EGL config for OpenGL ES 2 with depth and stencil");
        }
        return config;
    }

    /**
     * Builds base, then extra, then EGL_NONE as the terminator: 12 + 4 + 1 = 17 ints with
     * multisampling and 13 without. Only one config is asked for, so the first match EGL returns
     * is taken, and a failed call or zero matches both give null.
     */
    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] extra) {
        int[] base = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT};
        int[] spec = new int[base.length + extra.length + 1];
        System.arraycopy(base, 0, spec, 0, base.length);
        System.arraycopy(extra, 0, spec, base.length, extra.length);
        spec[spec.length - 1] = EGL10.EGL_NONE;
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] < 1) {
            return null;
        }
        return configs[0];
    }
}
