// Stand-in for the capture SDK (not served by any registry): what the camera offers. There is
// no camera here: the sizes are those of the stand-in camera (CameraFrameSource), and the torch
// and focus come from the features the device declares. Nothing is cached.
package com.miteksystems.renbedex.storage;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraInfoCacher {
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;
    public static final int PICTURE_WIDTH = 1600;
    public static final int PICTURE_HEIGHT = 1200;

    private final PackageManager packageManager;
    private final boolean frontCamera;

    /** useFrontCamera: 1 for the front camera, 0 for the back one. */
    public CameraInfoCacher(Context context, int useFrontCamera) {
        this.packageManager = context.getPackageManager();
        this.frontCamera = useFrontCamera == 1;
    }

    public int getPreviewWidth() {
        return PREVIEW_WIDTH;
    }

    public int getPreviewHeight() {
        return PREVIEW_HEIGHT;
    }

    public int getPictureWidth() {
        return PICTURE_WIDTH;
    }

    public int getPictureHeight() {
        return PICTURE_HEIGHT;
    }

    /** The flash and autofocus features describe the back camera, so the front one has neither. */
    public boolean hasTorch() {
        return !frontCamera && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isAutoFocusSupported() {
        return !frontCamera && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    public boolean isVideoFocusSupported() {
        return isAutoFocusSupported();
    }

    public boolean isPictureFocusSupported() {
        return isAutoFocusSupported();
    }

    /** Still pictures larger than the preview frames. */
    public boolean isHighResSupported() {
        return PICTURE_WIDTH * PICTURE_HEIGHT > PREVIEW_WIDTH * PREVIEW_HEIGHT;
    }

    /** Preview frames of at least VGA size. */
    public boolean isLowResSupported() {
        return PREVIEW_WIDTH * PREVIEW_HEIGHT >= 640 * 480;
    }
}
