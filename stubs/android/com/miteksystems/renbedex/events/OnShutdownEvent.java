// Stand-in for the capture SDK (not served by any registry): EventBus event telling the host
// that capture has shut down, with the result code to report.
package com.miteksystems.renbedex.events;

public class OnShutdownEvent {
    public final int reason;
    public final String resultCode;

    public OnShutdownEvent(int reason, String resultCode) {
        this.reason = reason;
        this.resultCode = resultCode;
    }
}
