/*
 * Runs document analysis on a single-thread executor, off the camera thread, for both streamed
 * frames and manually taken pictures. onFrame skips frames while the analyzing flag is set, and it
 * holds back success until a minimum interval has passed. onPreviewFrame always publishes its
 * result. finishAnalysis maps corners to the output rotation and posts every result on the event
 * bus. On success it compresses the image, posts it through LiveData, stops intake and shuts the
 * executor down. register must be called before frames arrive; release stops intake and
 * deinitialises the analyzer behind any running task.
 */
package app.capture;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzer;
import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzerResult;
import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzerResultsProcessor;
import com.miteksystems.renbedex.params.CameraParamMgr;
import com.miteksystems.renbedex.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;
import renbedex.capture.FrameCallback;
import renbedex.capture.FrameListener;
import renbedex.capture.analytics.Tracker;
import renbedex.imaging.ImageCipher;

class FrameAnalyzer implements FrameCallback {

  private ExecutorService executor;
  /**
   * Set inside the task, not at submission, so several frames can be queued before it turns true.
   */
  private volatile boolean analyzing = false;
  /**
   * Cleared after a published result or on release; both frame entry points then drop input.
   */
  private volatile boolean acceptingFrames = true;
  /**
   * Zero until the first successful detection; only the executor thread reads or writes it.
   */
  private long lastDetectionTime;
  /**
   * Static and mutable, so a change affects every instance; zero or less disables the hold-back.
   */
  static long minDetectionIntervalMs = 1000;
  private MutableLiveData<AnalyzedImage> resultLiveData = new MutableLiveData<>();
  private RenbeDexAnalyzer analyzer;
  private Context appContext;
  private CameraParamMgr paramMgr;
  private FrameListener listener;

  public FrameAnalyzer(
      Context context,
      FrameListener listener,
      RenbeDexAnalyzer renbeDexAnalyzer,
      JSONObject apiInfo) {
    this.appContext = context.getApplicationContext();
    this.listener = listener;
    this.analyzer = renbeDexAnalyzer;
    this.paramMgr = new CameraParamMgr(apiInfo);
    // One thread runs analyses in submission order and never two at once on the shared analyzer.
    executor = Executors.newSingleThreadExecutor();
  }

  private void finishAnalysis(
      final boolean manualCapture,
      final RenbeDexAnalyzerResult analysisResult,
      final int width,
      final int height,
      final int orientation,
      final byte[] image,
      final int displayOrientation,
      final int imageQuality,
      final int imageDimensionMax,
      final boolean isFrontCamera) {
    // Orientation values 1 and 9 count as flipped; the rotation combines this with the display's
    // 180-degree check and the camera facing.
    final boolean flip = (1 == orientation) || (9 == orientation);
    final boolean needToRotateFrameBy180Degrees =
        Utils.needToRotateFrameBy180Degrees(displayOrientation);
    final int rotation = ImageCipher.computeRotation(
        needToRotateFrameBy180Degrees, flip, isFrontCamera);
    RenbeDexAnalyzerResultsProcessor.updateCorners(
        analysisResult, rotation, width, height, isFrontCamera);
    // Posted before the success check, so subscribers see every attempt, including held-back ones.
    org.greenrobot.eventbus.EventBus.getDefault().post(analysisResult);
    if (manualCapture || analysisResult.analyzeSucceeded()) {
      trackCaptureMode(manualCapture, orientation);
      analyzer.deinit();
      byte[] compressedEncodedImage = null;
      // Manual pictures are compressed without dimensions, while streamed frames pass width and
      // height to compressFrame.
      if (manualCapture) {
        compressedEncodedImage =
            ImageCipher.compressImage(image, imageQuality, imageDimensionMax, rotation);
      } else {
        compressedEncodedImage =
            ImageCipher.compressFrame(image, width, height, imageQuality, imageDimensionMax, rotation);
      }
      resultLiveData.postValue(new AnalyzedImage(compressedEncodedImage, analysisResult.getFourCorners()));
      acceptingFrames = false;
      // shutdownNow discards frames still queued behind this one.
      executor.shutdownNow();
    }
  }

  /**
   * Maps orientation values 0, 1, 9 and 8 to tracker labels; any other value reports the same
   * label as 0.
   */
  private void reportOrientation(int orientation) {
    String result = "DL";
    if (orientation == 0) {
      result = "DL";
    } else if (orientation == 1) {
      result = "PU";
    } else if (orientation == 9) {
      result = "PD";
    } else if (orientation == 8) {
      result = "DR";
    }
    Tracker.getInstance().track(result);
  }

  @Override
  public void onFrame(byte[] bytes, int width, int height, int outputFormat, int orientation, int captureMode) {
    if (!analyzing && acceptingFrames) {
      try {
        executor.submit(new Runnable() {
          @Override
          public void run() {
            try {
              analyzing = true;
              analyzer.setOrientation(
                  OrientationUtil.getDisplayQuarterTurns(
                      appContext,
                      paramMgr.getRequestedOrientation()),
                  OrientationUtil.getCameraQuarterTurns(appContext));
              RenbeDexAnalyzerResult result =
                  analyzer.analyze(bytes, width, height, outputFormat);
              // A successful result counts only once the minimum interval since the first detection has passed
              if (result.analyzeSucceeded()) {
                // Example with the default 1000 ms: the first success at time t records t and
                // becomes error 5. A success at t+400 also becomes error 5, and one at t+1200
                // passes. The time is never reset, so later successes pass at once.
                if (lastDetectionTime == 0 && minDetectionIntervalMs > 0) {
                  lastDetectionTime = System.currentTimeMillis();
                  result.setErrorCode(5);
                } else {
                  long now = System.currentTimeMillis();
                  if (now - lastDetectionTime < minDetectionIntervalMs) {
                    result.setErrorCode(5);
                  }
                }
              }
              // The frame orientation is also passed as displayOrientation, and the front camera
              // counts as used only when the setting equals 1.
              finishAnalysis(false, result, width, height,
                  orientation, bytes,
                  orientation,
                  paramMgr.getImageQuality(),
                  paramMgr.getImageDimensionMax(),
                  1 ==
                      paramMgr.getUseFrontCamera());
            } finally {
              // Reset in finally so that an exception during analysis does not block later frames.
              analyzing = false;
            }
          }
        });
      } catch(RejectedExecutionException e) {
        // Submitting after shutdown throws, and the frame is simply dropped.
        e.toString();
      }
    }
  }

  @Override
  public void onPreviewFrame(
      final byte[] bytes,
      final int width,
      final int height,
      final int format,
      final int orientation) {
    // Unlike onFrame, this ignores the analyzing flag, so a manual picture queues behind any
    // running analysis.
    if (!acceptingFrames) {
      return;
    }
    try {
      executor.submit(new Runnable() {
        @Override
        public void run() {
          // Passes true as manualCapture, so finishAnalysis publishes whatever this result is.
          RenbeDexAnalyzerResult result = analyzer.onManualPictureTaken(bytes);
          finishAnalysis(true, result, width, height, orientation, bytes,
              orientation,
              paramMgr.getImageQuality(),
              paramMgr.getImageDimensionMax(),
              1 ==
                  paramMgr.getUseFrontCamera());
        }
      });
    } catch(RejectedExecutionException e) {
      e.toString();
    }
  }

  public void release() {
    acceptingFrames = false;
    if (analyzer != null) {
      try {
        // Queued behind a running analysis, so the analyzer is not torn down while in use.
        executor.execute(analyzer::deinit);
      } catch (RejectedExecutionException e) {
        // If the executor has already shut down, as after a published result, deinit runs on the
        // calling thread.
        analyzer.deinit();
      }
    }
    // shutdown, unlike shutdownNow, lets the queued deinit and any running analysis complete.
    executor.shutdown();
  }

  public LiveData<AnalyzedImage> getResultLiveData() {
    return resultLiveData;
  }

  public void trackCaptureMode(boolean manualCapture, int orientation) {
    if (!manualCapture) {
      Tracker.getInstance().track("MT");
    } else {
      Tracker.getInstance().track("ST");
    }
    reportOrientation(orientation);
  }

  public void register() {
    // Until this hands the object to the listener, neither frame method is called.
    listener.setFrameCallback(this);
  }
}
