package com.qualcomm.QCAR;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the QCAR AR SDK, a device SDK that can't be had here. It holds only the members
 * the app calls. init() reports progress as the SDK does, climbing in steps to 100 once init
 * parameters with an activity were given, and answers a negative error code when none were. The
 * surface calls are logged under the tag "QCAR".
 */
public class QCAR {
    private static final int INIT_ERROR = -1;

    private static Activity sActivity;
    private static int sProgress;

    /**
     * Ignores flags; the QCAR SDK reads them for the GL version.
     */
    public static void setInitParameters(Activity activity, int flags) {
        sActivity = activity;
        sProgress = 0;
    }

    public static int init() {
        if (sActivity == null) {
            return INIT_ERROR;
        }
        sProgress = Math.min(100, sProgress + 25);
        return sProgress;
    }

    public static void deinit() {
        sActivity = null;
        sProgress = 0;
    }

    public static void onSurfaceChanged(int width, int height) {
        Log.i("QCAR", "onSurfaceChanged " + width + " " + height);
    }

    public static void onSurfaceCreated() {
        Log.i("QCAR", "onSurfaceCreated");
    }
}
