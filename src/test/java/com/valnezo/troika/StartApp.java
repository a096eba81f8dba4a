package com.valnezo.troika;

import android.view.View;
import android.view.ViewGroup;

import com.valnezo.troika.render.ContextFactory;
import com.valnezo.troika.render.MultisampleConfigChooser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Gpu;

/**
 * The start: does the host's part, as Android does, with Robolectric as the host. It launches
 * MainActivity, plays the GL thread once with the GPU stand-in, prints the screen's view tree,
 * then pauses and destroys the activity. The engine stand-in's lines show what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		MainActivity activity = host.get();

		Gpu gpu = new Gpu(new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, 4});
		EGL10 egl = gpu.egl();
		GL10 gl = gpu.gl();
		EGLConfig config = new MultisampleConfigChooser().chooseConfig(egl, null);
		new ContextFactory().createContext(egl, null, config);
		activity.mRenderer.onSurfaceCreated(gl, config);
		activity.mRenderer.onSurfaceChanged(gl, 480, 800);
		for (int frame = 0; frame < 3; frame++) {
			activity.mRenderer.onDrawFrame(gl);
		}

		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		host.pause().stop().destroy();
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " "
				+ (view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
