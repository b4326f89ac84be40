// Stand-in for the capture SDK (not served by any registry): result codes of the SDK calls.
package com.miteksystems.renbedex.params;

public final class SDKConstants {
    public static final int RESULT_SUCCESS = 0;
    public static final int ERROR_PROCESSING_JOB_PARAMETERS = 1;

    private SDKConstants() {
    }
}
