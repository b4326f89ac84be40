// Stand-in for the capture SDK (not served by any registry): collects the tracking data of a
// capture and writes it as the MIBI JSON returned with the result.
package sdk.misnap.capture.tracking;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One shared instance; reset clears it for a new capture session. Values not set are left out of
 * the JSON. toJson writes:
 * Document, ResultCode, Events (in order), Parameters, ChangedParameters, FailedChecks,
 * VideoMode, TorchMode, ImageWidth, ImageHeight, DeviceOrientation, HighResSupported,
 * LowResSupported, AutoFocusSupported, VideoFocusSupported, PictureFocusSupported, SDKVersion,
 * ToolsVersion, AnalysisVersion, AppVersion, Platform, OS, Device, Manufacturer.
 */
public class Tracker {
    private static Tracker instance;

    private JSONArray events = new JSONArray();
    private JSONObject changedParameters = new JSONObject();
    private JSONObject parameters;
    private JSONArray failedChecks;
    private String appVersion;
    private String videoMode;
    private String documentType;
    private String torchMode;
    private String sdkVersion;
    private String toolsVersion;
    private String deviceOrientation;
    private String resultCode;
    private String analysisVersion;
    private Integer imageWidth;
    private Integer imageHeight;
    private Boolean highResSupported;
    private Boolean lowResSupported;
    private Boolean autoFocusSupported;
    private Boolean videoFocusSupported;
    private Boolean pictureFocusSupported;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public synchronized void reset() {
        events = new JSONArray();
        changedParameters = new JSONObject();
        parameters = null;
        failedChecks = null;
        appVersion = null;
        videoMode = null;
        documentType = null;
        torchMode = null;
        sdkVersion = null;
        toolsVersion = null;
        deviceOrientation = null;
        resultCode = null;
        analysisVersion = null;
        imageWidth = null;
        imageHeight = null;
        highResSupported = null;
        lowResSupported = null;
        autoFocusSupported = null;
        videoFocusSupported = null;
        pictureFocusSupported = null;
    }

    public synchronized void addEvent(String event) {
        events.put(event);
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public synchronized void setVideoMode(String videoMode) {
        this.videoMode = videoMode;
    }

    public synchronized void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public synchronized void setTorchMode(String torchMode) {
        this.torchMode = torchMode;
    }

    public synchronized void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public synchronized void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public synchronized void setHighResSupported(boolean supported) {
        this.highResSupported = supported;
    }

    public synchronized void setLowResSupported(boolean supported) {
        this.lowResSupported = supported;
    }

    public synchronized void setAutoFocusSupported(boolean supported) {
        this.autoFocusSupported = supported;
    }

    public synchronized void setVideoFocusSupported(boolean supported) {
        this.videoFocusSupported = supported;
    }

    public synchronized void setPictureFocusSupported(boolean supported) {
        this.pictureFocusSupported = supported;
    }

    public synchronized void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public synchronized void setToolsVersion(String toolsVersion) {
        this.toolsVersion = toolsVersion;
    }

    public synchronized void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public synchronized void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public synchronized void setFailedChecks(JSONArray failedChecks) {
        this.failedChecks = failedChecks;
    }

    public synchronized void setAnalysisVersion(String analysisVersion) {
        this.analysisVersion = analysisVersion;
    }

    public synchronized void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }

    public synchronized void removeParameter(String key) {
        if (parameters != null) {
            parameters.remove(key);
        }
    }

    public synchronized void addChangedParameters(JSONObject changed) throws JSONException {
        Iterator<String> keys = changed.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            changedParameters.put(key, changed.get(key));
        }
    }

    /** Document and result code are required. */
    public synchronized String toJson() throws TrackingException {
        if (documentType == null || resultCode == null) {
            throw new TrackingException("MIBI data needs the document type and the result code");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("Document", documentType);
            json.put("ResultCode", resultCode);
            json.put("Events", new JSONArray(events.toString()));
            json.put("Parameters", parameters);
            json.put("ChangedParameters", changedParameters.length() > 0 ? new JSONObject(changedParameters.toString()) : null);
            json.put("FailedChecks", failedChecks);
            json.put("VideoMode", videoMode);
            json.put("TorchMode", torchMode);
            json.put("ImageWidth", imageWidth);
            json.put("ImageHeight", imageHeight);
            json.put("DeviceOrientation", deviceOrientation);
            json.put("HighResSupported", highResSupported);
            json.put("LowResSupported", lowResSupported);
            json.put("AutoFocusSupported", autoFocusSupported);
            json.put("VideoFocusSupported", videoFocusSupported);
            json.put("PictureFocusSupported", pictureFocusSupported);
            json.put("SDKVersion", sdkVersion);
            json.put("ToolsVersion", toolsVersion);
            json.put("AnalysisVersion", analysisVersion);
            json.put("AppVersion", appVersion);
            json.put("Platform", "Android");
            json.put("OS", Build.VERSION.RELEASE);
            json.put("Device", Build.MODEL);
            json.put("Manufacturer", Build.MANUFACTURER);
            return json.toString();
        } catch (JSONException e) {
            throw new TrackingException(e.getMessage());
        }
    }
}
