// Stand-in for the capture SDK (not served by any registry): EventBus event asking capture to
// shut down. Reasons as RenbeDexFragment reads them: 0 success, 1 to 4 user exits, 5 a result
// code given in extendedReason.
package com.miteksystems.renbedex.events;

public class ShutdownEvent {
    public final int reason;
    public final String extendedReason;

    public ShutdownEvent(int reason, String extendedReason) {
        this.reason = reason;
        this.extendedReason = extendedReason;
    }
}
