/*
 * Static bridge to the native "troika" library. The static initializer loads the native libraries.
 * The native methods pass viewport, matrices, screen, location, touch and key data into native
 * code. The Java helpers turn Android touch and key events into the integer codes that inputData
 * and inputKeyData take. initqcar runs QCAR initialization to completion and stores the outcome in
 * MainActivity.mQcarHasBeenInitialized. mContext must be set first, as MainActivity.onCreate does.
 */
package com.valnezo.troika;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qualcomm.QCAR.QCAR;

public class NativeLibrary
{
	private static final String DEBAG_TAG = null;
    public static Activity mContext = null;
 
    /**
     * Action codes passed to inputData, and also used as aMode for injectKeyEvent: move 0, down 1,
     * up -1.
     */
    final static int pointerMove = 0;
    final static int pointerDown = 1;
    final static int pointerUp = -1;
	
    /**
     * Load failures of vpx, Vuforia and openal are logged and ignored. A failure loading troika is
     * not caught, so class initialization fails and NativeLibrary cannot be used.
     */
    static 
	{
		try 
		{
			System.loadLibrary("vpx");
		} 
		catch (Throwable e)
		{
			Log.e("RRR","", e);
		}
		
		try 
		{
			System.loadLibrary("Vuforia");
		} 
		catch (Throwable e) 
		{
			Log.e("RRR","", e);
		}
		
		try 
		{
			System.loadLibrary("openal");
		} 
		catch (Throwable e) 
		{
			Log.e("RRR","", e);
		}
		
		System.loadLibrary("troika");
	}
	
	public static native void init();
	
	public static native void deinit();
	
	public static native void step();
	
	public static native void locationChanged();
	
	public static native void setViewportProperties(int x, int y, int width, int height);
	
	public static native void setViewAndProjectionMatrices(float view[], float proj[]);
	
	public static native void setReturnedTextureIdForJustTakenPhoto(int id);
	
	public static native void setReturnedFotoNameForJustTakenPhoto(String name);

	public static native void setScreenSize(int width, int height);
	
	public static native void setScreenDensity(int density);
	
	public static native void setLocation(double lon, double lat);
	
	public static native void inputData(int action, int id, float x, float y);
	
	public static native void inputKeyData(int aMode, int keyCode);
	
	public static void injectMotionEvent(final MotionEvent event) 
	{
		try 
		{
			// For down and up actions, the action index selects the pointer that changed. For
			// ACTION_DOWN, ACTION_UP and ACTION_MOVE it is 0.
			int index = event.getActionIndex();
			int id = event.getPointerId(index);
			int nbPointers = event.getPointerCount();
		
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			{
				Log.e("RRR", "ACTION_DOWN  " + index + "   "+ id + "     " + nbPointers);
				// Each press or release first sends a move to the same spot, then the state
				// change. Example: pointer id 2 lifting at (120, 300) sends inputData(0, 2, 120,
				// 300), then inputData(-1, 2, 120, 300).
				NativeLibrary.inputData(pointerMove, id, event.getX(index), event.getY(index));
				NativeLibrary.inputData(pointerDown, id, event.getX(index), event.getY(index));
			}	
			else if (event.getActionMasked() == MotionEvent.ACTION_UP)
			{
				Log.e("RRR", "ACTION_UP  " + index + "   "+ id + "     " + nbPointers);
				NativeLibrary.inputData(pointerMove, id, event.getX(index), event.getY(index));
				NativeLibrary.inputData(pointerUp, id, event.getX(index), event.getY(index));
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
			{
				Log.e("RRR", "ACTION_POINTER_DOWN  " + index + "   "+ id + "     " + nbPointers);
				NativeLibrary.inputData(pointerMove, id, event.getX(index), event.getY(index));
				NativeLibrary.inputData(pointerDown, id, event.getX(index), event.getY(index));
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
			{
				Log.e("RRR", "ACTION_POINTER_UP  " + index + "   "+ id + "     " + nbPointers);
				NativeLibrary.inputData(pointerMove, id, event.getX(index), event.getY(index));
				NativeLibrary.inputData(pointerUp, id, event.getX(index), event.getY(index));
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				NativeLibrary.inputData(pointerMove, id, event.getX(index), event.getY(index));
			}
			// On ACTION_MOVE, this loop sends the position of every pointer still down. A move
			// event carries no pointer index bits, so getAction() equals ACTION_MOVE here.
			for (int i = 0; i< event.getPointerCount(); i++) 
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					NativeLibrary.inputData(pointerMove, event.getPointerId(i), event.getX(i), event.getY(i));
				}
			}
		} 
		catch (Exception e) 
		{
			// Any exception is logged and the event is dropped, so nothing is thrown back to the
			// touch listener.
			Log.e("ERROR", "ERROR", e);
		}
	}
	
	/**
	 * Only modes -1 and 1 are forwarded, and only for Back (sent as 27) and Menu (sent as 16).
	 * Every other mode or key is ignored.
	 */
	public static void injectKeyEvent(int aMode, int keyCode)
	{
		if(aMode == -1)
		{
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_BACK:
					inputKeyData(-1, 27);
					break;
				case KeyEvent.KEYCODE_MENU:
					inputKeyData(-1, 16);
					break;
			}
		}
		if(aMode == 1)
		{
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_BACK:
					inputKeyData(1, 27);
					break;
				case KeyEvent.KEYCODE_MENU:
					inputKeyData(1, 16);
					break;
			}
		}
		
	}
	
	public static int initqcar()
	{
		Log.w("RRR", "Java initqcar");
		QCAR.setInitParameters(mContext, 2);
		int progressValue = -1;
        // Calls QCAR.init until it returns a negative value or one of 100 or more. Only exactly
        // 100 counts as success. Example: returns of 30, 70, then 100 make three calls, set the
        // flag to true and return 1. A negative return gives 0.
        do
        {
            progressValue = QCAR.init();
        } while (!(progressValue < 0 || progressValue >= 100));
        if(progressValue == 100)
        {
        	MainActivity.mQcarHasBeenInitialized = true;
        	return 1;
        }
        else
        {
        	MainActivity.mQcarHasBeenInitialized = false;
        	return 0;
        }
	}
	
	/**
	 * Only clears the flag; QCAR.deinit itself is called from MainActivity.onDestroy.
	 */
	public static void deinitqcar()
	{
		MainActivity.mQcarHasBeenInitialized = false;
	}
	
	/**
	 * Called from MainActivity.onResume, after the GL view resumes; pause is called from onPause
	 * before the GL view pauses.
	 */
	public static native void resume();
	
	public static native void pause();
	
}
