// Stand-in for the capture SDK (not served by any registry): the camera settings of the job,
// read from the job-settings JSON with plain defaults (see BaseParamMgr).
package com.miteksystems.renbedex.params;

import org.json.JSONObject;

/**
 * Values are read from the JSON on every call, so a capture mode written into the same settings
 * object (CaptureController.setCaptureMode) is seen at once.
 */
public class CameraParamMgr extends BaseParamMgr {
    public static final String CAPTURE_MODE = "RenbeDexCaptureMode";
    /** Capture mode 2 (default): automatic capture from the video frames. */
    public static final int MODE_VIDEO = 2;

    public CameraParamMgr(JSONObject settings) {
        super(settings);
    }

    public int getCaptureMode() {
        return intParam(CAPTURE_MODE);
    }

    public boolean isCurrentModeVideo() {
        return getCaptureMode() == MODE_VIDEO;
    }

    /** 1 for the front camera, 0 (default) for the back one. */
    public int getUseFrontCamera() {
        return intParam("RenbeDexUseFrontCamera");
    }

    /** JPEG quality 0 to 100, default 50. */
    public int getImageQuality() {
        return intParam("RenbeDexImageQuality");
    }

    /** Largest side of the delivered image in pixels, default 1600. */
    public int getImageDimensionMax() {
        return intParam("RenbeDexImageDimensionMax");
    }

    public String getMDVersion() {
        return settings.optString("RenbeDexMDVersion", "");
    }

    public String getMIPVersion() {
        return settings.optString("RenbeDexMIPVersion", "");
    }

    /** Null unless the settings name an injection file in "RenbeDexImageInjectionFile". */
    public FrameLoaderParameters getImageInjectionParams() {
        String path = settings.optString("RenbeDexImageInjectionFile", "");
        if (path.isEmpty()) {
            return null;
        }
        return new FrameLoaderParameters(path,
                intParam("RenbeDexImageInjectionGenerator"),
                intParam("RenbeDexImageInjectionFileType"),
                intParam("RenbeDexImageInjectionLocation"),
                intParam("RenbeDexImageInjectionOrientation"));
    }
}
