/*
 * Runs one capture session inside a fragment. On resume it registers a local broadcast receiver
 * and an EventBus subscription, validates the job settings JSON from the host activity's intent,
 * builds the frame source and capture controller, and sends the camera manager an init message.
 * Numbered broadcasts then step it through start, ready and started, while EventBus events switch
 * capture mode, request a frame, record failed frame checks and shut it down. A captured frame is
 * encrypted with tracker-built JSON into a result intent and posted as an OnCapturedFrameEvent.
 * Pause or shutdown releases the controller and both subscriptions and clears the static validity
 * flag, so the next resume validates again.
 */
package renbedex.capture;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sdk.misnap.capture.camera.AlternateFileFrameSource;
import sdk.misnap.capture.camera.CameraFrameSource;
import sdk.misnap.capture.camera.CaptureController;
import sdk.misnap.capture.camera.FileFrameSource;
import sdk.misnap.capture.camera.FrameSource;
import sdk.misnap.capture.tracking.Tracker;
import sdk.misnap.capture.tracking.TrackingException;
import sdk.misnap.imaging.ImageCipher;

import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzerResult;
import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzerResult.FrameChecks;
import com.miteksystems.renbedex.events.CaptureCurrentFrameEvent;
import com.miteksystems.renbedex.events.OnCapturedFrameEvent;
import com.miteksystems.renbedex.events.OnShutdownEvent;
import com.miteksystems.renbedex.events.OnStartedEvent;
import com.miteksystems.renbedex.events.SetCaptureModeEvent;
import com.miteksystems.renbedex.events.ShutdownEvent;
import com.miteksystems.renbedex.params.BaseParamMgr;
import com.miteksystems.renbedex.params.CameraParamMgr;
import com.miteksystems.renbedex.params.FrameLoaderParameters;
import com.miteksystems.renbedex.params.SDKConstants;
import com.miteksystems.renbedex.storage.CameraInfoCacher;
import com.miteksystems.renbedex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RenbeDexFragment
        extends Fragment {
    /**
     * Created by setupCamera only after the job parameters parse, so it stays null when validation
     * fails; buildMibiData, onConfigurationChanged and releaseResources check for that.
     */
    protected CaptureController controller;
    /**
     * Built from jobSettings in initJobParameters; most handlers dereference it without a null
     * check, so they rely on validation having succeeded.
     */
    protected CameraParamMgr paramMgr;
    protected JSONObject jobSettings;
    /**
     * Failed frame checks from the latest analyzer result. The list is replaced on each
     * RenbeDexAnalyzerResult, cleared on resume and on video captures, and reported both in the
     * tracker JSON and as ranked warnings.
     */
    protected List<FrameChecks> failedChecks = new ArrayList();
    FrameLayout.LayoutParams previewLayoutParams;
    /**
     * Static, so it is shared by every instance. It is set true when the parameters validate and
     * reset in releaseResources, so each resume after a pause parses the intent again.
     */
    static boolean jobValid = false;
    /**
     * Built in setupCamera for the chosen camera facing and read by buildResultIntent for the size
     * extras; buildMibiData creates its own instance instead.
     */
    private CameraInfoCacher cameraInfoCacher;

    /**
     * Dispatches local broadcasts by the integer extra RENBEDEX_BROADCAST_MESSAGE_ID; it is
     * registered in registerReceivers and unregistered in releaseResources.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context == null) || (intent == null)) {
                return;
            }

            // Only this action is handled, the same action the filter in registerReceivers
            // matches.
            if (!intent.getAction().equals("RENBEDEX_BROADCASTER"))
                return;

            // A missing id defaults to 0, which matches no case and is ignored.
            int messageId = intent.getIntExtra("RENBEDEX_BROADCAST_MESSAGE_ID", 0);

            // message ids sent by the camera manager and the host
            switch (messageId) {
                // 50000 is answered with message 20001, continuing the exchange that
                // sendInitCommand opens with 20000.
                case 50000:
                    sendStartCommand();
                    break;

                case 50001:
                    onCaptureReady();
                    break;

                case 50002:
                    onCaptureStarted();
                    break;

                // 50003 is passed on to the camera manager as 20003 with no other handling.
                case 50003:
                    Utils.sendMsgToCameraMgr(getActivity(), 20003);
                    break;

                // Uses the host-supplied text from PARAM1 as the result code, or Cancelled when
                // none is given; cancelWithMessage turns it into a reason-5 ShutdownEvent.
                case 50011:
                    String cancelledMessage = intent.getStringExtra("RENBEDEX_BROADCAST_MESSAGE_PARAM1");
                    if (cancelledMessage != null) {
                        cancelWithMessage(cancelledMessage);
                    } else {
                        cancelWithMessage("Cancelled");
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Keeps the input order, so the ranking from getRankedWarnings survives into the string-list
     * extra.
     */
    private ArrayList<String> frameCheckNames(ArrayList<FrameChecks> frameChecks) {
        ArrayList<String> checkNames = new ArrayList();

        for (FrameChecks frameCheck : frameChecks) {
            checkNames.add(frameCheck.name());
        }
        return checkNames;
    }

    /**
     * Same name mapping as frameCheckNames, but into a JSONArray for the tracker; an empty list
     * gives an empty array.
     */
    private JSONArray buildFailedChecksJson(List<FrameChecks> failedChecks) {
        JSONArray failedChecksJson = new JSONArray();
        for (FrameChecks failedCheck : failedChecks) {
            failedChecksJson.put(failedCheck.name());
        }
        return failedChecksJson;
    }

    private void resetTracker() {
        Tracker.getInstance().reset();
    }

    /**
     * Posts the shutdown notice first and then tears down the controller and subscriptions;
     * onEvent(ShutdownEvent) is the only caller and always passes reason 20.
     */
    private void shutdownWithReason(int reason, String resultCode) {
        EventBus.getDefault().post(new OnShutdownEvent(reason, resultCode));
        releaseResources();
    }

    /**
     * The tracker records SA for video mode and SS for still mode before the started event carries
     * the current capture mode to subscribers.
     */
    private void onCaptureStarted() {
        if (this.paramMgr.isCurrentModeVideo()) {
            Tracker.getInstance().addEvent("SA");
        } else {
            Tracker.getInstance().addEvent("SS");
        }
        OnStartedEvent onStartEvent = new OnStartedEvent(this.paramMgr.getCaptureMode(), SDKConstants.RESULT_SUCCESS);

        EventBus.getDefault().post(onStartEvent);
    }

    private void sendStartCommand() {
        Utils.sendMsgToCameraMgr(getActivity(), 20001);
    }

    /**
     * On failure it posts a reason-5 shutdown with code RESULT_ERROR_INTENT_PARAMETERS, which
     * onEvent(ShutdownEvent) copies as the result code; onResume still sends the init command
     * afterwards.
     */
    private void validateParameters() {
        if (initJobParameters() == SDKConstants.RESULT_SUCCESS) {
            jobValid = true;
        } else {
            cancelWithMessage("RESULT_ERROR_INTENT_PARAMETERS");
        }
    }

    private void sendInitCommand() {
        Utils.sendMsgToCameraMgr(getActivity(), 20000);
    }

    /**
     * Fills the Tracker singleton with job, camera and result details and returns its JSON. It
     * returns a JSON object with a single Error key when controller or paramMgr is null or when
     * any step throws, and returns the exception message when toJson fails. The app version comes
     * from a second parse of the intent extra, not from the jobSettings field.
     */
    protected String buildMibiData(Context context, String resultCode) {

        Tracker tracker = Tracker.getInstance();
        if ((this.controller == null) || (this.paramMgr == null)) {
            JSONObject errorMsg = new JSONObject();
            try {
                errorMsg.put("Error", "RenbeDex SDK error: Context or Camera Mgr or Parameters object is null");
                return errorMsg.toString();
            } catch (JSONException exception) {
                return "RenbeDex SDK error: Context or Camera Mgr or Parameters object is null";
            }
        }
        try {
            // A missing or malformed extra makes this throw, and the catch below returns the error
            // object instead of tracker data.
            JSONObject jobParameters = new JSONObject(getActivity().getIntent().getStringExtra("renbedex.miteksystems.com.JobSettings"));

            //add app version
            BaseParamMgr baseMgr = new BaseParamMgr(jobParameters);
            String appVersion = baseMgr.getAppVersion();
            // An empty app version leaves the tracker's value untouched.
            if (appVersion.length() > 0) {
                tracker.setAppVersion(appVersion);
            }

            //add video mode
            tracker.setVideoMode(this.paramMgr.isCurrentModeVideo() ? "1" : "0");


            //add document type
            tracker.setDocumentType(this.paramMgr.getRawDocumentType());

            //add torch mode
            CameraInfoCacher cameraInfoCacher = new CameraInfoCacher(getActivity().getApplicationContext(), this.paramMgr.getUseFrontCamera());

            // Torch is NA when this facing has no torch; otherwise the controller's live state is
            // reported, and controller is known to be non-null here from the check above.
            if (!cameraInfoCacher.hasTorch()) {
                tracker.setTorchMode("NA");
            } else if (this.controller != null) {
                tracker.setTorchMode(this.controller.isTorchOn() ? "ON" : "OFF");
            }


            //add preview resolution
            if (this.paramMgr.isCurrentModeVideo()) {
                // Video mode reports the preview size and still mode the picture size, the same
                // choice buildResultIntent makes for its WIDTH and HEIGHT extras.
                tracker.setImageWidth(cameraInfoCacher.getPreviewWidth());
                tracker.setImageHeight(cameraInfoCacher.getPreviewHeight());
            } else {
                tracker.setImageWidth(cameraInfoCacher.getPictureWidth());
                tracker.setImageHeight(cameraInfoCacher.getPictureHeight());
            }


            //add highres and lowres, and all "has" values
            tracker.setHighResSupported(cameraInfoCacher.isHighResSupported());
            tracker.setLowResSupported(cameraInfoCacher.isLowResSupported());
            //hasTorch added above
            tracker.setAutoFocusSupported(cameraInfoCacher.isAutoFocusSupported());
            tracker.setVideoFocusSupported(cameraInfoCacher.isVideoFocusSupported());
            tracker.setPictureFocusSupported(cameraInfoCacher.isPictureFocusSupported());

            //sdk version
            tracker.setSdkVersion(context.getString(ResourceIds.renbedex_versionName));
            //Tools version
            tracker.setToolsVersion("RenbeDex " + context.getString(ResourceIds.renbedex_versionName));

            //device orientation
            switch (Utils.getDeviceOrientation(context)) {
                // Any orientation value other than 0, 1, 8 or 9 leaves the tracker's device
                // orientation unset.
                case 0:
                    tracker.setDeviceOrientation("LAND_LEFT");
                    break;

                case 1:
                    tracker.setDeviceOrientation("PORTRAIT_NORMAL");
                    break;

                case 8:
                    tracker.setDeviceOrientation("LAND_RIGHT");
                    break;

                case 9:
                    tracker.setDeviceOrientation("PORTRAIT_UPSIDE_DOWN");

            }

            //put in the resultCode
            tracker.setResultCode(resultCode);
            //put in the failed checks
            tracker.setFailedChecks(buildFailedChecksJson(this.failedChecks));

            // A non-empty MD version takes precedence over the MIP version; when both are empty,
            // no analysis version is set.
            if (!"".equals(this.paramMgr.getMDVersion())) {
                tracker.setAnalysisVersion(this.paramMgr.getMDVersion());
            } else if (!"".equals(this.paramMgr.getMIPVersion())) {
                tracker.setAnalysisVersion(this.paramMgr.getMIPVersion());
            }

            if (this.jobSettings != null) {
                // The tracker gets a new JSONObject rebuilt from the settings string, and these
                // five keys are then dropped from the tracker's parameters.
                tracker.setParameters(new JSONObject(this.jobSettings.toString()));

                tracker.removeParameter("RequiredMaxImageSize");
                tracker.removeParameter("CameraViewFinderMinVericalFill");
                tracker.removeParameter("TutorialBrandNewUserDuration");
                tracker.removeParameter("SecurityResult");
                tracker.removeParameter("AppVersion");
            }

            // Read through a static accessor on BaseParamMgr; null means no changed parameters are
            // added.
            JSONObject outputJson = BaseParamMgr.getChangedValues();

            if (outputJson != null) {
                tracker.addChangedParameters(outputJson);
            }
        } catch (Exception exception) {
            JSONObject errorMsg = new JSONObject();
            try {
                errorMsg.put("Error", "Error preparing the MIBI data");
                return errorMsg.toString();
            } catch (JSONException e1) {
                return "Error preparing the MIBI data";
            }
        }

        try {
            // When TrackingException is thrown, its message is returned in place of JSON, so
            // callers can receive plain text.
            String json = tracker.toJson();
            String logMessage = "Mibi: " + json;
            return json;
        } catch (TrackingException e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Builds the reply for the host. The MIBI data and result code are always included; the
     * encrypted image, its size, quality, ranked warnings and optional corners are added only when
     * picture is non-null.
     */
    protected Intent buildResultIntent(int result, byte[] picture, String resultCode, int[][] cornerPoints) {
        String jsonData = buildMibiData(getActivity(), resultCode);

        Intent retData = new Intent();
        if (picture != null) {
            ImageCipher cipher = new ImageCipher();

            // The MIBI JSON built above is passed to encrypt with the picture, so it has to exist
            // before the picture is packed.
            byte[] encryptedPicture = cipher.encrypt(picture, jsonData);

            cipher.verify(encryptedPicture, false);

            // Without a cacher the size extras are left out; otherwise video mode reports the
            // preview size and still mode the picture size.
            if (this.cameraInfoCacher != null) {
                if (this.paramMgr.isCurrentModeVideo()) {
                    retData.putExtra("com.miteksystems.renbedex.HEIGHT", this.cameraInfoCacher.getPreviewHeight());
                    retData.putExtra("com.miteksystems.renbedex.WIDTH", this.cameraInfoCacher.getPreviewWidth());
                } else {
                    retData.putExtra("com.miteksystems.renbedex.HEIGHT", this.cameraInfoCacher.getPictureHeight());
                    retData.putExtra("com.miteksystems.renbedex.WIDTH", this.cameraInfoCacher.getPictureWidth());
                }
            }
            retData.putExtra("com.miteksystems.renbedex.PICTURE", encryptedPicture);

            retData.putExtra("com.miteksystems.renbedex.QUALITY", this.paramMgr.getImageQuality());

            // Ranks failedChecks as last set; deliverCapturedFrame clears it in video mode, so
            // video results rank an empty list.
            ArrayList<FrameChecks> ranked = RenbeDexAnalyzerResult.getRankedWarnings(this.failedChecks);

            retData.putStringArrayListExtra("RenbeDexResultWarnings", frameCheckNames(ranked));

            if (cornerPoints != null) {
                ArrayList cornerPointsArray = new ArrayList();
                // cornerPoints needs at least four rows of at least two values, and each row
                // becomes one Point in order; for example {{10,20},{300,20},{300,200},{10,200}}
                // gives Point(10,20) first and Point(10,200) last.
                cornerPointsArray.add(new Point(cornerPoints[0][0], cornerPoints[0][1]));
                cornerPointsArray.add(new Point(cornerPoints[1][0], cornerPoints[1][1]));
                cornerPointsArray.add(new Point(cornerPoints[2][0], cornerPoints[2][1]));
                cornerPointsArray.add(new Point(cornerPoints[3][0], cornerPoints[3][1]));

                retData.putParcelableArrayListExtra("com.miteksystems.renbedex.FourCorners", cornerPointsArray);
            }
        }
        retData.putExtra("com.miteksystems.renbedex.MIBI_DATA", jsonData);
        retData.putExtra("com.miteksystems.renbedex.ResultCode", resultCode);


        return retData;
    }


    /**
     * Sets the camera facing through Utils before the cacher reads camera info for that facing.
     * When image injection parameters exist, it uses a file-backed source, selected by generator
     * type 0 or 1, and forces their orientation; otherwise it uses the live camera configured from
     * paramMgr.
     */
    protected void setupCamera() {
        Utils.setCameraFacing(this.paramMgr.getUseFrontCamera());

        this.cameraInfoCacher = new CameraInfoCacher(getActivity().getApplicationContext(), this.paramMgr.getUseFrontCamera());

        FrameSource frameSource = null;

        FrameLoaderParameters frameLoaderParameters = this.paramMgr.getImageInjectionParams();

        if (frameLoaderParameters != null) {
            getActivity().setRequestedOrientation(frameLoaderParameters.getOrientation());

            if (frameLoaderParameters.getGeneratorType() == 0) {
                // getUseFrontCamera() == 0 is passed as the boolean flag, so a value of 0 gives
                // true.
                frameSource = new FileFrameSource(getActivity().getApplicationContext(), frameLoaderParameters.getPath(), frameLoaderParameters.getFileType(), frameLoaderParameters.getFileLocation(), this.paramMgr.getUseFrontCamera() == 0, frameLoaderParameters.getOrientation());
            } else if (frameLoaderParameters.getGeneratorType() == 1) {
                frameSource = new AlternateFileFrameSource(getActivity().getApplicationContext(), frameLoaderParameters.getPath(), frameLoaderParameters.getFileType(), frameLoaderParameters.getFileLocation(), this.paramMgr.getUseFrontCamera() == 0, frameLoaderParameters.getOrientation());
            }
        } else {
            frameSource = new CameraFrameSource(getActivity().getApplicationContext(), this.paramMgr);
        }

        this.controller = new CaptureController(getActivity(), frameSource, this.jobSettings);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.sendMsgToCameraMgr(getActivity().getApplicationContext(), 20012);

        if (this.controller != null) {
            this.controller.onOrientationChanged();
        }
    }


    /**
     * Subclass hook run on broadcast 50001; LocalBroadcastManager delivers it on the main thread.
     */
    public abstract void onCaptureReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.renbedex_fragment, container, false);
    }

    @Subscribe
    public void onEvent(RenbeDexAnalyzerResult result) {
        this.failedChecks = result.getFrameChecksFailed();
    }

    @Subscribe
    public void onEvent(CaptureCurrentFrameEvent event) {
        Utils.sendMsgToCameraMgr(getActivity(), 20011);
    }

    @Subscribe
    public void onEvent(SetCaptureModeEvent event) {
        if (event.mode == 1) {
            Tracker.getInstance().addEvent("MF");
        }
        this.controller.setCaptureMode(event.mode);
    }

    @Subscribe
    public void onEvent(ShutdownEvent event) {
        String resultCode = "Cancelled";
        switch (event.reason) {
            case 0:
                if (this.paramMgr.isCurrentModeVideo()) {
                    resultCode = "SuccessVideo";
                } else {
                    resultCode = "SuccessStillCamera";
                }
                break;
            case 1:
                // Reasons 1 and 2 both log TB, and reason 1 logs HB first when the extended reason
                // is help_button.
                if ("help_button".equals(event.extendedReason)) {
                    Tracker.getInstance().addEvent("HB");
                }
                Tracker.getInstance().addEvent("TB");
                break;
            case 2:
                Tracker.getInstance().addEvent("TB");
                break;
            case 3:
                Tracker.getInstance().addEvent("MF");
                break;
            case 4:
                Tracker.getInstance().addEvent("C");
                break;
            case 5:
                resultCode = event.extendedReason;
        }
        shutdownWithReason(20, resultCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always tears down and resets jobValid, so a later resume rebuilds the session
        // from the intent.
        releaseResources();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Must come before validateParameters, because a failed validation posts a ShutdownEvent
        // that reaches onEvent(ShutdownEvent) only once this fragment is registered.
        registerReceivers();

        if (!jobValid) {
            validateParameters();
        }

        // Sent even when validation failed; the camera manager's 50000 reply then triggers the
        // start command.
        sendInitCommand();

        // Drops checks from an earlier session, so warnings reflect only frames analysed after
        // this resume.
        this.failedChecks.clear();
    }


    /**
     * Stops and cleans the controller but keeps the reference, and unregisters from EventBus only
     * if registered. Registration used the application context and this call uses the activity,
     * but LocalBroadcastManager.getInstance resolves both to the same instance.
     */
    protected void releaseResources() {
        if (this.controller != null) {
            this.controller.stop();
            this.controller.cleanup();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
        }
        // Forces the next onResume to read and validate the job settings again.
        jobValid = false;
    }


    protected void cancelWithMessage(String message) {
        // Reason 5 makes onEvent(ShutdownEvent) use the message unchanged as the result code.
        EventBus.getDefault().post(new ShutdownEvent(5, message));
    }

    /**
     * EventBus.register throws if this fragment is already registered, so each call needs a
     * matching releaseResources. The Tracker reset at the end discards events recorded before a
     * pause.
     */
    protected void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("RENBEDEX_BROADCASTER");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(this.broadcastReceiver, filter);

        EventBus.getDefault().register(this);

        // Width wraps content, height matches the parent, and the preview is centred.
        this.previewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.previewLayoutParams.gravity = Gravity.CENTER;

        resetTracker();
    }

    protected void deliverCapturedFrame(byte[] picture, int[][] cornerPoints) {
        String resultCode = "SuccessStillCamera";
        // In video mode, failedChecks is cleared before the intent is built, so neither the MIBI
        // failed checks nor the warnings extra carry analyzer failures.
        if (this.paramMgr.isCurrentModeVideo()) {
            resultCode = "SuccessVideo";
            this.failedChecks.clear();
        }
        Intent retData = buildResultIntent(Activity.RESULT_OK, picture, resultCode, cornerPoints);

        // Subscribers to OnCapturedFrameEvent receive the intent built above.
        EventBus.getDefault().post(new OnCapturedFrameEvent(retData));
    }

    /**
     * Parses the JobSettings extra into jobSettings and paramMgr. Any exception, including a
     * missing extra or an empty document type, returns ERROR_PROCESSING_JOB_PARAMETERS before the
     * camera is set up. On success it builds the controller and sets the requested screen
     * orientation.
     */
    protected int initJobParameters() {
        try {
            String jobSettingsString = getActivity().getIntent().getStringExtra("renbedex.miteksystems.com.JobSettings");
            this.jobSettings = new JSONObject(jobSettingsString);

            this.paramMgr = new CameraParamMgr(this.jobSettings);

            // An empty raw document type counts as invalid; the thrown exception lands in the
            // catch below.
            if (this.paramMgr.getRawDocumentType().isEmpty()) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            e.printStackTrace();

            return SDKConstants.ERROR_PROCESSING_JOB_PARAMETERS;
        }

        // Runs only after parsing succeeds, because setupCamera reads paramMgr and jobSettings.
        setupCamera();
        // Orientation is requested only above API level FROYO; injected frames repeat the
        // orientation setupCamera already requested, overriding the job's own setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            if (this.paramMgr.getImageInjectionParams() != null) {
                getActivity().setRequestedOrientation(this.paramMgr.getImageInjectionParams().getOrientation());
            } else if (this.paramMgr.getRequestedOrientation() == 0) {
                // A requested value of 0 gives sensor landscape.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if ((this.paramMgr.getRequestedOrientation() == 1) || (this.paramMgr.getRequestedOrientation() == 2)) {
                // Requested values 1 and 2 give sensor portrait. Anything else leaves
                // orientation unspecified.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        return SDKConstants.RESULT_SUCCESS;
    }
}
