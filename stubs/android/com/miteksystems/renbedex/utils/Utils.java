// Stand-in for the capture SDK (not served by any registry): messages to the camera manager and
// orientation read from the device's display and configuration.
package com.miteksystems.renbedex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import renbedex.capture.camera.CameraManager;

/**
 * Orientation codes are ActivityInfo screen orientations: 0 landscape, 1 portrait, 8 reverse
 * landscape, 9 reverse portrait.
 */
public final class Utils {
    /** Usual mounting of camera sensors, in degrees clockwise. */
    static final int BACK_SENSOR_DEGREES = 90;
    static final int FRONT_SENSOR_DEGREES = 270;

    private static volatile boolean frontCamera;

    private Utils() {
    }

    /** Sends a command to the camera manager as a local broadcast (see CameraManager). */
    public static void sendMsgToCameraMgr(Context context, int messageId) {
        Intent intent = new Intent(CameraManager.COMMAND_ACTION);
        intent.putExtra(CameraManager.MESSAGE_ID, messageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** useFrontCamera: 1 for the front camera, 0 for the back one. */
    public static void setCameraFacing(int useFrontCamera) {
        frontCamera = useFrontCamera == 1;
    }

    /**
     * Degrees clockwise that turn the camera image upright on the display, from the sensor
     * mounting and the display rotation (front images are mirrored, so they turn the other way).
     */
    public static int getCameraRotationDegrees(Context context) {
        int displayDegrees = displayRotation(context) * 90;
        if (frontCamera) {
            return (360 - (FRONT_SENSOR_DEGREES + displayDegrees) % 360) % 360;
        }
        return (BACK_SENSOR_DEGREES - displayDegrees + 360) % 360;
    }

    /** The device's natural orientation, as a Configuration.ORIENTATION_ value. */
    public static int getDeviceBasicOrientation(Context context) {
        int current = context.getResources().getConfiguration().orientation;
        int rotation = displayRotation(context);
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return current;
        }
        return current == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /** The device's current orientation code (0, 1, 8 or 9). */
    public static int getDeviceOrientation(Context context) {
        boolean naturalPortrait = getDeviceBasicOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        switch (displayRotation(context)) {
            case Surface.ROTATION_90:
                return naturalPortrait ? 0 : 1;
            case Surface.ROTATION_180:
                return naturalPortrait ? 9 : 8;
            case Surface.ROTATION_270:
                return naturalPortrait ? 8 : 9;
            default:
                return naturalPortrait ? 1 : 0;
        }
    }

    /** True for the reverse orientation codes (8, 9), whose frames arrive upside down. */
    public static boolean needToRotateFrameBy180Degrees(int orientation) {
        return orientation == 8 || orientation == 9;
    }

    @SuppressWarnings("deprecation")
    private static int displayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }
}
