/*
 * Connects the GL surface lifecycle to the native engine. On the first size change it passes
 * viewport, screen size and density to NativeLibrary and calls init, once per process. Each frame
 * calls NativeLibrary.step, and each surface creation initialises textures and sets the clear
 * colour.
 */
package com.valnezo.troika.render;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.qualcomm.QCAR.QCAR;
import com.valnezo.troika.NativeLibrary;
import com.valnezo.troika.TexturesManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TroikaRenderer implements GLSurfaceView.Renderer {

    public GL10          mGl;
    public GLSurfaceView mView;

    /**
     * Static, so every instance uses the activity from the most recently constructed renderer.
     */
    private static Activity mContext;

    private boolean         mTranslucentBackground;

    public TroikaRenderer(Activity context) {
        mContext = context;
    }

    public native void renderFrame();

    @Override
    public void onDrawFrame(GL10 gl) {
        NativeLibrary.step();
    }

    public static int mViewportWidth;
    public static int mViewportHeight;
    
    /**
     * Static, so native init is skipped when the surface or renderer is recreated; later size
     * changes only update the GL viewport and the stored width and height.
     */
    public static boolean mApplicationAlreadyInitialized = false;

    /**
     * Reads the size stored by onSurfaceChanged, so both values are 0 if this is called before the
     * first size change.
     */
    public static void setQCARProperties() {
        QCAR.onSurfaceChanged(mViewportWidth, mViewportHeight);
        QCAR.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        mViewportWidth = width;
        mViewportHeight = height;

        Log.w("RRR", "Android screen density 1: " + mContext.getResources().getDisplayMetrics().densityDpi);

        if (!mApplicationAlreadyInitialized) {
            Log.w("RRR", "setViewportProperties");
            NativeLibrary.setViewportProperties(0, 0, width, height);

            Log.w("RRR", "setScreenSize");
            NativeLibrary.setScreenSize(width, height);

            Log.w("RRR", "setDensity");
            NativeLibrary.setScreenDensity(mContext.getResources().getDisplayMetrics().densityDpi);

            Log.w("RRR", "init");
            NativeLibrary.init();

            mApplicationAlreadyInitialized = true;
        }

        Log.w("RRR", "Android screen size: " + width + " " + height);
        Log.w("RRR", "Android screen density: " + mContext.getResources().getDisplayMetrics().densityDpi);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.w("RRR", "OnSurfaceCreated");

        // Runs on the GL thread while the new context is current, each time a surface is created.
        TexturesManager.init(mContext, gl);
        mGl = gl;

        // Alpha 0 clears to transparent so views behind the surface show through; otherwise the
        // clear colour is opaque black.
        if (mTranslucentBackground) {
            gl.glClearColor(0, 0, 0, 0);
        } else {
            gl.glClearColor(0, 0, 0, 1);
        }

        Log.w("RRR", gl.glGetString(GL10.GL_EXTENSIONS));

    }

}
