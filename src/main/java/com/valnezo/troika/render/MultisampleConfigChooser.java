package com.valnezo.troika.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB565, 16-bit depth, OpenGL ES 2 config with 2x multisampling, and falls back to the
 * same config without multisampling when the device has none.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = firstConfig(egl, display, true);
        if (config == null) {
            config = firstConfig(egl, display, false);
        }
        if (config == null) {
            throw new IllegalArgumentException("No OpenGL ES 2 config matched");
        }
        return config;
    }

    private static EGLConfig firstConfig(EGL10 egl, EGLDisplay display, boolean multisample) {
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, multisample ? 1 : 0,
                EGL10.EGL_SAMPLES, multisample ? 2 : 0,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] < 1) {
            return null;
        }
        return configs[0];
    }
}
