// Stand-in for the capture SDK (not served by any registry): EventBus event switching the
// capture mode (1 manual, 2 video).
package com.miteksystems.renbedex.events;

public class SetCaptureModeEvent {
    public final int mode;

    public SetCaptureModeEvent(int mode) {
        this.mode = mode;
    }
}
