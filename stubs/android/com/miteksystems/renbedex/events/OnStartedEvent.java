// Stand-in for the capture SDK (not served by any registry): EventBus event telling that
// capture has started, in the given capture mode.
package com.miteksystems.renbedex.events;

public class OnStartedEvent {
    public final int mode;
    public final int result;

    public OnStartedEvent(int mode, int result) {
        this.mode = mode;
        this.result = result;
    }
}
