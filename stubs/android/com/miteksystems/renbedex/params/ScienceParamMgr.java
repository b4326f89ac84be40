// Stand-in for the capture SDK (not served by any registry): the analysis ("science") settings
// of the job, read from the job-settings JSON with plain defaults (see BaseParamMgr).
package com.miteksystems.renbedex.params;

import org.json.JSONObject;

public class ScienceParamMgr extends BaseParamMgr {
    public ScienceParamMgr(JSONObject settings) {
        super(settings);
    }

    public boolean isTestScienceCaptureMode() {
        return intParam("RenbeDexTestScienceCaptureMode") == 1;
    }

    public boolean isTestScienceReplayMode() {
        return intParam("RenbeDexTestScienceReplayMode") == 1;
    }
}
