// Stand-in for the capture SDK (not served by any registry): ties a frame source to the camera
// manager and gives the fragment a preview view. The view is a plain grey View, since there is no
// camera picture to show.
package sdk.misnap.capture.camera;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.miteksystems.renbedex.params.CameraParamMgr;

import org.json.JSONException;
import org.json.JSONObject;

import renbedex.capture.camera.CameraManager;

/**
 * The camera manager listens for commands from the moment the controller is built, until
 * cleanup. The capture mode is kept in the job settings object given here, which the fragment's
 * parameter managers read.
 */
public class CaptureController {
    private final JSONObject jobSettings;
    private final CameraManager cameraManager;
    private final View cameraView;

    public CaptureController(Activity activity, FrameSource frameSource, JSONObject jobSettings) {
        this.jobSettings = jobSettings;
        this.cameraManager = new CameraManager(activity, frameSource, jobSettings);
        this.cameraView = new View(activity);
        this.cameraView.setBackgroundColor(Color.GRAY);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public View getCameraView() {
        return cameraView;
    }

    /** The stand-in has no torch to switch on. */
    public boolean isTorchOn() {
        return false;
    }

    /** 1 manual, 2 video. */
    public void setCaptureMode(int mode) {
        try {
            jobSettings.put(CameraParamMgr.CAPTURE_MODE, mode);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void onOrientationChanged() {
        cameraManager.updateOrientation();
    }

    /** Ends the capture: no more frames or pictures. */
    public void finishCapture() {
        cameraManager.finish();
    }

    public void stop() {
        cameraManager.stop();
    }

    /** Stops the camera manager for good and takes the preview view out of its layout. */
    public void cleanup() {
        cameraManager.release();
        if (cameraView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cameraView.getParent()).removeView(cameraView);
        }
    }
}
