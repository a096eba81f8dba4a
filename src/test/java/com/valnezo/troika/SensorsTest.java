package com.valnezo.troika;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class SensorsTest extends AppTest {

	ShadowLocationManager locations() {
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	@Test
	public void locationUpdatesBringTheFixToGetLocation() {
		TroikaLocationListener.setUpdateDelay(5);
		assertEquals(5000, locations().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		locations().simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.25, 21.0));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new double[] {52.25, 21.0}, TroikaLocationListener.getLocation(), 0);

		locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50.0, 19.5));
		TroikaLocationListener.checkAvailability();
		assertArrayEquals(new double[] {50.0, 19.5}, TroikaLocationListener.getLocation(), 0);
	}

	@Test
	public void networkServesOnlyWithoutGpsAndInitPlacesAFixAtZero() {
		TroikaLocationListener.mLocationListener.deinit();
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		TroikaLocationListener.setUpdateDelay(1);
		assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(1, locations().getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

		TroikaLocationListener.init();
		assertEquals(0.0, TroikaLocationListener.mCurrentLocation.getLatitude(), 0);
		assertEquals(0.0, TroikaLocationListener.mCurrentLocation.getLongitude(), 0);
	}

	static float[] remapped(float[] rotation, int x, int y) {
		float[] expected = new float[16];
		SensorManager.remapCoordinateSystem(rotation, x, y, expected);
		return expected;
	}

	@Test
	public void rotationVectorFillsTheMatrixRemappedForTheDisplay() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		TroikaSensorManager.initSensors();
		assertTrue(shadowOf(sensors).hasListener(TroikaSensorManager.mTroikaSensorManager, rotation));

		float[] vector = {0.1f, 0.2f, 0.3f};
		float[] matrix = new float[16];
		SensorManager.getRotationMatrixFromVector(matrix, vector);
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
		assertArrayEquals(remapped(matrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y), TroikaSensorManager.mRotationMatrixFromSensor, 0);
		assertTrue(TroikaSensorManager.mIsFirstCorrectReading);
	}

	@Test
	public void withoutRotationVectorAccelerometerAndMagneticFieldFillTheMatrix() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadow.addSensor(accelerometer);
		shadow.addSensor(magnetic);
		TroikaSensorManager.initSensors();
		assertTrue(shadow.hasListener(TroikaSensorManager.mTroikaSensorManager, accelerometer));
		assertTrue(shadow.hasListener(TroikaSensorManager.mTroikaSensorManager, magnetic));

		float[] gravity = {1f, 2f, 9.5f};
		float[] field = {5f, 30f, -40f};
		float[] matrix = new float[16];
		SensorManager.getRotationMatrix(matrix, null, gravity, field);
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, field).build());
		assertArrayEquals(remapped(matrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X), TroikaSensorManager.mRotationMatrixFromSensor, 0);
	}
}
