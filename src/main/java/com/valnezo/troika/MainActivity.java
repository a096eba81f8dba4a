/*
 * Hosts the app's single screen. onCreate gives the helper managers static references to this
 * activity, then builds a full-screen container holding a JavaScript-enabled WebView, a hidden
 * centered progress spinner and, last and so on top, a GLSurfaceView drawn by TroikaRenderer.
 * Touches and the Back and Menu keys go to NativeLibrary. onPause stops sensors, location, the
 * native side, the GL view and audio, and onResume restarts them. onDestroy shuts down the native
 * and QCAR state and clears the static initialization flags.
 */
package com.valnezo.troika;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.qualcomm.QCAR.QCAR;
import com.valnezo.troika.render.ContextFactory;
import com.valnezo.troika.render.MultisampleConfigChooser;
import com.valnezo.troika.render.TroikaRenderer;

public class MainActivity extends Activity 
{

	protected TroikaRenderer mRenderer;
    /**
     * Static so other classes can reach the current activity and GL view; each onCreate overwrites
     * both.
     */
    public static MainActivity mActivity;
    public static GLSurfaceView mView;
    public AudioMediaPlayer mSoundManager = null;

    public RelativeLayout mMainContainer;
    String START_DIALOG = "start";
    /**
     * Set by NativeLibrary.initqcar from the QCAR result, and cleared by deinitqcar and onDestroy.
     */
    public static boolean mQcarHasBeenInitialized = false;
  
	/**
	 * Static handles to the views built in onCreate, so code outside this class can load pages or
	 * show the spinner.
	 */
	public static RelativeLayout mWebViewLayout = null;
	public static WebView mWebView = null;
	public static RelativeLayout mLoadingSpinnerLayout = null;
	public static WebView mLoadingSpinner = null;
	
	

	
	static void addVideoView()
	{
		
	}
	
	DialogInterface.OnClickListener dialogClickListener;

	@Override
	protected void onCreate(Bundle icicle) 
	{

		// Makes the hardware volume keys change the music stream rather than the ringer while this
		// activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		TexturesManager.mContext = this;
		FilesManager.init(this);
		AudioMediaPlayer.init(this);
		Utils.mContext = this;
		HttpManager.initContext(this);
		FilesManager.initExternalStorage();
		mActivity = this;
		TroikaSensorManager.mActivity = mActivity;
		// The instances are not kept here; onPause and onResume reach them only through their
		// static fields and skip them when those fields are null.
		new TroikaSensorManager();
		TroikaLocationListener.mActivity = mActivity;
		new TroikaLocationListener();
	
		//Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Log.i("RRR", "JJJ RRR: MainActivity onCreate");
		
		//Creating main empty container, where all later content will be added
		mMainContainer = new RelativeLayout(this);
		LayoutParams mainContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMainContainer.setLayoutParams(mainContainerParams);

		//Adding WebView layout first, so the OpenGL surface added later lies on top of it
		mWebViewLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams webViewLayoutParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebViewLayout.setLayoutParams(webViewLayoutParams);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebViewLayout.addView(mWebView);
		mMainContainer.addView(mWebViewLayout);
		
		//Adding hidden loading spinner, centered
		mLoadingSpinnerLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams spinnerLayoutParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mLoadingSpinnerLayout.setLayoutParams(spinnerLayoutParams);

		ProgressBar loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		mLoadingSpinnerLayout.addView(loadingSpinner);
		// Starts hidden; only code that changes the visibility of the static layout shows it.
		mLoadingSpinnerLayout.setVisibility(View.GONE);
		mLoadingSpinnerLayout.setGravity(Gravity.CENTER);
		mMainContainer.addView(mLoadingSpinnerLayout);
		
		// The GL view is appended to this container after setContentView, and because it is added
		// last it draws above the WebView and spinner.
		setContentView(mMainContainer);

		//Keep link navigation inside the WebView
		mWebView.setWebViewClient(new WebViewClient()
	      {
	          @Override
	          public boolean shouldOverrideUrlLoading(WebView view, String url) 
	          {
	        	  view.loadUrl(url);        
	              return false; 
	          }
	      });	


		super.onCreate(icicle);
		
		NativeLibrary.mContext = this;

		mView = new TroikaView(this);
		Utils.mView = mView;
        // GLSurfaceView accepts a context factory and config chooser only before setRenderer. If
        // either call throws, the exception is logged and the view keeps its default EGL setup.
        try
        {
            mView.setEGLContextFactory(new ContextFactory());
            mView.setEGLConfigChooser(new MultisampleConfigChooser());
        }
        catch(Exception ex)
        {
        	Log.v("tag", "exception");
        }

    	// Static fields outlive an activity instance, so the flag is cleared before the new
    	// renderer exists and a value left true by an earlier instance is not seen.
    	TroikaRenderer.mApplicationAlreadyInitialized = false;
		mRenderer = new TroikaRenderer(this);
		mView.setRenderer(mRenderer);
		mRenderer.mView = mView;

		//Add OpenGL surface in front of the previously added WebView
		mMainContainer.addView(mView);

		// Returning true consumes every touch on the GL view, so all gestures reach the native
		// side and none reach views below it.
		mView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NativeLibrary.injectMotionEvent(event);
				return true;
			}
		});
		
	
		
	
	}
	
	@Override
	protected void onDestroy() 
	{
		Log.i("RRR", "JJJ RRR: MainActivity onDestroy");
		super.onDestroy();
		// Native code is shut down before QCAR, then both flags are cleared so a later onCreate
		// and initqcar start from false.
		NativeLibrary.deinit();
		QCAR.deinit();
		MainActivity.mQcarHasBeenInitialized = false;
		TroikaRenderer.mApplicationAlreadyInitialized = false;
		// The check is on the location manager, but the call goes through the static listener
		// instance.
		if (TroikaLocationListener.mLocationManager != null)
		{
			TroikaLocationListener.mLocationListener.deinit();
		}
		System.gc();
	}

	@Override
	protected void onPause()
	{
		Log.i("RRR", "JJJ RRR: MainActivity onPause");
		super.onPause();
		if (TroikaSensorManager.mSensorManager != null)
		{
			TroikaSensorManager.mSensorManager.unregisterListener(TroikaSensorManager.mTroikaSensorManager);
		}
		if (TroikaLocationListener.mLocationManager != null)
		{
			TroikaLocationListener.mLocationListener.deinit();
		}
		NativeLibrary.pause();
		mView.onPause();
		AudioMediaPlayer.pauseAllAudioMedia();
	}

	@Override
	protected void onResume() {
		
		Log.i("RRR", "JJJ RRR: MainActivity onResume");
		super.onResume();
		if (TroikaSensorManager.mSensorManager != null)
		{
			// Re-registers the rotation-vector listener removed in onPause, at the fastest
			// delivery rate.
			TroikaSensorManager.mSensorManager.registerListener(TroikaSensorManager.mTroikaSensorManager, TroikaSensorManager.mRotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		if (TroikaLocationListener.mLocationManager != null)
		{
			TroikaLocationListener.mLocationListener.resume();
		}
		mView.onResume();
		NativeLibrary.resume();
		Log.i("RRR", "JJJ RRR: Done MainActivity onResume");
		AudioMediaPlayer.resumeAllPausesAudioMedia();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	/**
	 * Back and Menu are consumed and sent to native code with mode -1 (pointerUp). Consuming Back
	 * stops the system from closing the activity. Other keys return false and keep their default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent ev) 
	{
		boolean handled = false;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			NativeLibrary.injectKeyEvent(NativeLibrary.pointerUp, keyCode);
            handled = true;
            break;
		case KeyEvent.KEYCODE_MENU:
			NativeLibrary.injectKeyEvent(NativeLibrary.pointerUp, keyCode);
            handled = true;
            break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
	{
		// Every key release is sent with mode 1, but injectKeyEvent drops keys other than Back and
		// Menu. Returning false lets the system still handle the release.
		NativeLibrary.injectKeyEvent(1, keyCode);
		return false;
	}
	
	 /**
	  * An inner, non-static class: it uses the enclosing activity's getSystemService, so it can
	  * only be built with a MainActivity instance. Each broadcast vibrates for 500 ms.
	  */
	 public class AlarmReciever extends BroadcastReceiver 
	    {
	        
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	            System.out.println("in alarm reciever class");
	     
	            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	            vibrator.vibrate(500);
	            
	            Log.w("RRR", "ALARM!");
	     
	        }
	    }

 
	 
}
