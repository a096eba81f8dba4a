package com.valnezo.troika;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL surface that MainActivity lays over the WebView; MainActivity sets its EGL factory,
 * config chooser and renderer.
 */
public class TroikaView extends GLSurfaceView {

	public TroikaView(Context context) {
		super(context);
	}
}
