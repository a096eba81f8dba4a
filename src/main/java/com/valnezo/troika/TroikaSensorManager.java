/*
 * Turns device motion sensors into a shared 4x4 rotation matrix that is remapped for the current
 * screen rotation. The constructor publishes the single listener instance, and mActivity must be
 * set before initSensors. initSensors then registers either the rotation vector sensor or, when
 * the device has none, the accelerometer and magnetic field pair. onSensorChanged writes each
 * usable result into the static mRotationMatrixFromSensor for other code to read, and
 * deinitSensors unregisters the listener.
 */
package com.valnezo.troika;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

public class TroikaSensorManager implements SensorEventListener {
    public static MainActivity mActivity;
    /**
     * Set by the constructor, and initSensors and deinitSensors register and unregister this
     * instance, so a TroikaSensorManager must be constructed before either is called.
     */
    public static TroikaSensorManager mTroikaSensorManager;
    
    static boolean gyroExists = false;

    public TroikaSensorManager() {
        mTroikaSensorManager = this;
    }

    static void deinitSensors() {
        try {
            Log.v("RRR", "SensorManager deinit");
            // If initSensors has not run yet, mSensorManager is still null; the resulting
            // exception is swallowed, so calling this early does nothing.
            mSensorManager.unregisterListener(mTroikaSensorManager);
        } catch (Exception e) {
        }
    }

    static void initSensors() {
        // Registration is posted to the UI thread through mActivity, so it happens after this
        // method returns and mSensorManager stays null until then.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
                    
                    mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                    if (mRotationVectorSensor != null) {
                        mSensorManager.registerListener(mTroikaSensorManager, mRotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    }
                    
                    // The fallback pair uses the slower GAME rate, and onSensorChanged needs a
                    // reading from each sensor before it can produce a matrix.
                    if (mRotationVectorSensor == null) { // Track with accelerometer and magnetic field.
                        Log.w("RRR", "SM rotationvector null, goinc acc + mf");
                        mSensorManager.registerListener(mTroikaSensorManager, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                SensorManager.SENSOR_DELAY_GAME);
                        mSensorManager.registerListener(mTroikaSensorManager, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                                SensorManager.SENSOR_DELAY_GAME);
                    }

                    Log.w("RRR", "SM :mSensorManager: " + mSensorManager.toString());
                    Log.w("RRR", "SM: :mRotationVectorSensor null?: " + (mRotationVectorSensor == null));
                } catch (Exception e) {
                    Log.w("RRR", "SM: init error");
                    Log.e("RRR", "RRR init sensors: ", e);
                }
                Log.w("RRR", "SM: init 4");

            }
        });
    }
    
    protected static final float EPSILON = 0.000001f;
    
    public static SensorManager mSensorManager = null;
    public static Sensor mRotationVectorSensor = null;
    /**
     * Holds 16 floats, so the platform helpers fill it as a 4x4 matrix rather than 3x3; it is
     * overwritten in place on each usable event.
     */
    public static float[] mRotationMatrixFromSensor = new float[16];
    public static boolean mIsFirstCorrectReading = false;
    public static float[] mOrientation = new float[3];
    
    private float[] accels, mags;
    private boolean sensorReady;


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The path is chosen by whether initSensors found a rotation vector sensor; in that mode
        // events from any other sensor type are ignored.
        if (mRotationVectorSensor != null) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

                Display display = mActivity.getWindowManager().getDefaultDisplay();

                float[] rotationMatrixTemp = new float[16];
                SensorManager.getRotationMatrixFromVector(rotationMatrixTemp, event.values);
                
                int x = SensorManager.AXIS_X;
                int y = SensorManager.AXIS_Y;
                try {
                    // An unmatched rotation keeps AXIS_X and AXIS_Y, an identity remap. For
                    // example, ROTATION_270 maps the new x axis to device minus Y and the new y
                    // axis to device X.
                    switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                        x = SensorManager.AXIS_Y;
                        y = SensorManager.AXIS_MINUS_X;
                        break;
                    case Surface.ROTATION_90:
                        x = SensorManager.AXIS_Y;
                        y = SensorManager.AXIS_MINUS_X;
                        break;
                    case Surface.ROTATION_180:
                        x = SensorManager.AXIS_MINUS_X;
                        y = SensorManager.AXIS_MINUS_Y;
                        break;
                    case Surface.ROTATION_270:
                        x = SensorManager.AXIS_MINUS_Y;
                        y = SensorManager.AXIS_X;
                        break;

                    default:
                        break;
                    }
    
                } catch (Throwable e) {
                    mIsFirstCorrectReading = false;
                }
                SensorManager.remapCoordinateSystem(rotationMatrixTemp, x, y, mRotationMatrixFromSensor);

                mIsFirstCorrectReading = true;
            }
        } else {
            switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copied because the framework may reuse the event's values array for later
                // events.
                accels = event.values.clone();
                // Only an accelerometer reading sets sensorReady, so magnetic readings alone never
                // trigger a computation.
                sensorReady = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mags = event.values.clone();
                break;
            }

            if (mags != null && accels != null && sensorReady) {
                Display display = mActivity.getWindowManager().getDefaultDisplay();

                float[] inclinationMatrix = new float[16];
                float[] R = new float[16];

                int x = SensorManager.AXIS_X;
                int y = SensorManager.AXIS_Y;
                // getRotationMatrix returns false when gravity and field cannot give an
                // orientation, as in free fall; the shared matrix then keeps its previous value.
                if (SensorManager.getRotationMatrix(R, inclinationMatrix, accels, mags)) {
                    switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                        x = SensorManager.AXIS_Y;
                        y = SensorManager.AXIS_MINUS_X;
                        break;
                    case Surface.ROTATION_90:
                        x = SensorManager.AXIS_Y;
                        y = SensorManager.AXIS_MINUS_X;
                        break;
                    case Surface.ROTATION_180:
                        x = SensorManager.AXIS_MINUS_X;
                        y = SensorManager.AXIS_MINUS_Y;
                        break;
                    case Surface.ROTATION_270:
                        x = SensorManager.AXIS_MINUS_Y;
                        y = SensorManager.AXIS_X;
                        break;

                    default:
                        break;
                    }
                    SensorManager.remapCoordinateSystem(R, x, y, mRotationMatrixFromSensor);
                }
            }

        }

    }
}
