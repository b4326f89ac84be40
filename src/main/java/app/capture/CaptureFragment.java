/*
 * Sets up document capture once the camera is ready. It builds an analyzer from the job settings,
 * wraps it in a FrameAnalyzer fed by the camera manager, and observes the results. When an image
 * arrives, it delivers the image and its corners and tells the controller to finish capture.
 * Capture-mode events pause or resume the analyzer. Release tears down the frame analyzer, or the
 * bare analyzer if none was created.
 */
package app.capture;

import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import org.json.JSONObject;
import renbedex.capture.RenbeDexFragment;
import renbedex.capture.camera.CameraManager;

import com.miteksystems.renbedex.analyzer.AnalyzerFactory;
import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzer;
import com.miteksystems.renbedex.events.SetCaptureModeEvent;
import com.miteksystems.renbedex.params.BaseParamMgr;
import com.miteksystems.renbedex.params.CameraParamMgr;
import com.miteksystems.renbedex.params.DocType;
import com.miteksystems.renbedex.params.ScienceParamMgr;

public class CaptureFragment extends RenbeDexFragment {
  private static final String TAG = CaptureFragment.class.getName();
  private FrameAnalyzer frameAnalyzer;
  private RenbeDexAnalyzer analyzer;

  private RenbeDexAnalyzer createAnalyzer(JSONObject apiInfo) {
    ScienceParamMgr scienceParamMgr = new ScienceParamMgr(apiInfo);
    BaseParamMgr paramMgr = new CameraParamMgr(apiInfo);
    // The first argument picks the analyzer kind: 98 in test science capture mode, 99 in replay
    // mode, otherwise 0 for camera-only document types and 1 for the rest.
    return AnalyzerFactory.createAnalyzer(
        scienceParamMgr.isTestScienceCaptureMode()
            ? 98
            : scienceParamMgr.isTestScienceReplayMode()
                ? 99
                : new DocType(scienceParamMgr.getRawDocumentType()).isCameraOnly()
                    ? 0 : 1,
        getActivity(),
        OrientationUtil.getDisplayQuarterTurns(
            getActivity().getApplicationContext(),
            paramMgr.getRequestedOrientation()),
        OrientationUtil.getCameraQuarterTurns(
            getActivity().getApplicationContext()),
        apiInfo);
  }

  @Override
  public void onEvent(SetCaptureModeEvent event) {
    // Mode 1 in video mode releases the analyzer, mode 2 outside video mode initializes it again
    if (1 == event.mode && paramMgr.isCurrentModeVideo()) {
      analyzer.deinit();
    } else if (2 == event.mode  && !paramMgr.isCurrentModeVideo()) {
      analyzer.init();
    }
    super.onEvent(event);
  }

  @Override
  protected void releaseResources() {
    super.releaseResources();
    // The frame analyzer releases the analyzer after any running analysis; the else covers the
    // case where no frame analyzer was ever created.
    if (frameAnalyzer != null) {
      frameAnalyzer.release();
      frameAnalyzer = null;
    } else if (analyzer != null) {
      analyzer.deinit();
    }
  }

  @Override
  protected void registerReceivers() {
    super.registerReceivers();
  }

  @Override
  public void onCaptureReady() {
    try {
      CameraManager cameraManager = controller.getCameraManager();
      if (cameraManager != null) {
        analyzer =
            createAnalyzer(jobSettings);
        // The analyzer is initialised before the frame analyzer is registered, so frames reaching
        // the callback find it ready.
        analyzer.init();
        frameAnalyzer = new FrameAnalyzer(
            getActivity().getApplicationContext(),
            cameraManager,
            analyzer,
            jobSettings);
        // With this fragment as lifecycle owner, values posted from the analysis thread reach
        // onChanged on the main thread.
        frameAnalyzer.getResultLiveData().observe(this, new Observer<AnalyzedImage>() {
          @Override
          public void onChanged(AnalyzedImage analyzedImage) {
            if (analyzedImage == null) {
              String mod = TAG;
            } else {
              // The frame is delivered before capture is finished, and finishing is skipped if the
              // controller is already gone.
              deliverCapturedFrame(analyzedImage.getImage(), analyzedImage.getCorners());
              if (controller != null) {
                controller.finishCapture();
              }
            }
          }
        });
        frameAnalyzer.register();
        ((ViewGroup) getView()).addView(controller.getCameraView());
      } else {
        cancelWithMessage("RESULT_ERROR_SDK_STATE_ERROR");
      }
    } catch (Exception e) {
      e.toString();
      // A missing camera manager and any exception during setup both end capture with the same
      // error.
      cancelWithMessage("RESULT_ERROR_SDK_STATE_ERROR");
    }
  }
}
