// Stand-in for the capture SDK (not served by any registry): reads the job-settings JSON with
// plain defaults, and records the settings it had to replace.
package com.miteksystems.renbedex.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the job settings. Integer settings have a default and a range: a missing key gives the
 * default, and a value out of range or not a whole number is replaced by the default. Building a
 * manager checks every ranged key and keeps the replaced ones (key to value used), which
 * getChangedValues returns.
 */
public class BaseParamMgr {
    /** key, default, min, max */
    private static final Object[][] RANGES = {
        {"RenbeDexCaptureMode", 2, 1, 2},
        {"RenbeDexUseFrontCamera", 0, 0, 1},
        {"RenbeDexImageQuality", 50, 0, 100},
        {"RenbeDexImageDimensionMax", 1600, 1, Integer.MAX_VALUE},
        {"RenbeDexRequestedOrientation", 0, 0, 3},
        {"RenbeDexTestScienceCaptureMode", 0, 0, 1},
        {"RenbeDexTestScienceReplayMode", 0, 0, 1},
        {"RenbeDexImageInjectionGenerator", 0, 0, 1},
        {"RenbeDexImageInjectionFileType", 0, 0, 1},
        {"RenbeDexImageInjectionLocation", 0, 0, 1},
        {"RenbeDexImageInjectionOrientation", -1, -1, 14},
    };
    private static JSONObject changedValues;

    protected final JSONObject settings;

    public BaseParamMgr(JSONObject settings) {
        this.settings = settings;
        JSONObject changed = new JSONObject();
        for (Object[] range : RANGES) {
            String key = (String) range[0];
            Object given = settings.opt(key);
            int used = intParam(key);
            if (given != null && !String.valueOf(used).equals(String.valueOf(given))) {
                try {
                    changed.put(key, used);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        synchronized (BaseParamMgr.class) {
            changedValues = changed.length() > 0 ? changed : null;
        }
    }

    /** The settings replaced by defaults when the last manager was built, or null if none. */
    public static synchronized JSONObject getChangedValues() {
        return changedValues;
    }

    protected int intParam(String key) {
        for (Object[] range : RANGES) {
            if (range[0].equals(key)) {
                int fallback = (Integer) range[1];
                Object given = settings.opt(key);
                int value = settings.optInt(key, fallback);
                boolean whole = given == null || String.valueOf(value).equals(String.valueOf(given));
                return whole && value >= (Integer) range[2] && value <= (Integer) range[3] ? value : fallback;
            }
        }
        throw new IllegalArgumentException(key);
    }

    public String getRawDocumentType() {
        return settings.optString("RenbeDexDocumentType", "");
    }

    public String getAppVersion() {
        return settings.optString("AppVersion", "");
    }

    /** 0 landscape, 1 and 2 portrait, 3 any (see RenbeDexFragment.initJobParameters). */
    public int getRequestedOrientation() {
        return intParam("RenbeDexRequestedOrientation");
    }
}
