package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valnezo.troika.render.TroikaRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ActivityTest extends AppTest {

	@Test
	public void startLaysOutTheScreenJoinsTheHelpersAndResumesTheEngine() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		RelativeLayout main = (RelativeLayout) content.getChildAt(0);
		assertEquals(3, main.getChildCount());
		assertTrue(((ViewGroup) main.getChildAt(0)).getChildAt(0) instanceof WebView);
		assertEquals(View.GONE, main.getChildAt(1).getVisibility());
		assertTrue(((ViewGroup) main.getChildAt(1)).getChildAt(0) instanceof ProgressBar);
		assertTrue(main.getChildAt(2) instanceof TroikaView);
		assertSame(activity.mRenderer, ReflectionHelpers.getField(main.getChildAt(2), "mRenderer"));

		for (Object helper : Arrays.asList(Utils.mContext, TexturesManager.mContext, NativeLibrary.mContext,
				HttpManager.mContext, TroikaSensorManager.mActivity, TroikaLocationListener.mActivity)) {
			assertSame(activity, helper);
		}
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(TroikaLocationListener.mLocationListener));
		assertEquals(Arrays.asList("resume"), calls());
	}

	@Test
	public void lifecyclePausesResumesAndTearsDown() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		TroikaSensorManager.initSensors();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		final List<String> glThread = new ArrayList<String>();
		MainActivity.mView = new GLSurfaceView(activity) {
			@Override
			public void onPause() {
				glThread.add("pause");
			}

			@Override
			public void onResume() {
				glThread.add("resume");
			}
		};
		clearCalls();

		host.pause();
		assertFalse(shadowOf(sensors).hasListener(TroikaSensorManager.mTroikaSensorManager));
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		host.resume();
		assertTrue(shadowOf(sensors).hasListener(TroikaSensorManager.mTroikaSensorManager));
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(TroikaLocationListener.mLocationListener));
		assertEquals(Arrays.asList("pause", "resume"), calls());
		assertEquals(Arrays.asList("pause", "resume"), glThread);

		assertEquals(1, NativeLibrary.initqcar());
		TroikaRenderer.mApplicationAlreadyInitialized = true;
		host.pause().stop().destroy();
		assertEquals("deinit", calls().get(calls().size() - 1));
		assertFalse(MainActivity.mQcarHasBeenInitialized);
		assertFalse(TroikaRenderer.mApplicationAlreadyInitialized);
	}

	@Test
	public void audioPlayingOnPauseIsPlayingAgainOnResume() throws Exception {
		DataSource song = DataSource.toDataSource("song");
		ShadowMediaPlayer.addMediaInfo(song, new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer playing = new MediaPlayer();
		MediaPlayer stopped = new MediaPlayer();
		for (MediaPlayer player : Arrays.asList(playing, stopped)) {
			player.setDataSource("song");
			player.prepare();
			AudioMediaPlayer.mMediaPlayers.add(player);
		}
		playing.start();

		host.pause();
		assertFalse(playing.isPlaying());
		host.resume();
		assertTrue(playing.isPlaying());
		assertFalse(stopped.isPlaying());
		AudioMediaPlayer.mMediaPlayers.clear();
	}

	private static void touch(int action, float[]... pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) pointers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
		}
		MainActivity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesReachTheEngineAsMoveThenPress() throws Exception {
		clearCalls();
		touch(MotionEvent.ACTION_DOWN, new float[] {0, 10, 20});
		touch(MotionEvent.ACTION_UP, new float[] {0, 30, 40});
		assertEquals(Arrays.asList("inputData 0 0 10 20", "inputData 1 0 10 20", "inputData 0 0 30 40", "inputData -1 0 30 40"), calls());
	}

	@Test
	public void secondPointerIsSentByItsIdAndMovesSendEveryPointer() throws Exception {
		clearCalls();
		float[] first = {0, 10, 20};
		float[] second = {1, 50, 60};
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first, second);
		touch(MotionEvent.ACTION_MOVE, first, second);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first, second);
		assertEquals(Arrays.asList("inputData 0 1 50 60", "inputData 1 1 50 60",
				"inputData 0 0 10 20", "inputData 0 0 10 20", "inputData 0 1 50 60",
				"inputData 0 1 50 60", "inputData -1 1 50 60"), calls());
	}

	@Test
	public void backAndMenuKeysReachTheEngine() throws Exception {
		clearCalls();
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
			assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals(Arrays.asList("inputKeyData -1 27", "inputKeyData 1 27", "inputKeyData -1 16", "inputKeyData 1 16"), calls());
	}

	@Test
	public void otherKeysAndModesReachNoEngineCall() throws Exception {
		clearCalls();
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		NativeLibrary.injectKeyEvent(0, KeyEvent.KEYCODE_BACK);
		assertTrue(calls().isEmpty());
	}

	@Test
	public void alarmVibratesFor500Milliseconds() {
		activity.new AlarmReciever().onReceive(activity, new Intent());
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
