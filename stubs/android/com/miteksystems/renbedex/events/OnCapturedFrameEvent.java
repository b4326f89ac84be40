// Stand-in for the capture SDK (not served by any registry): EventBus event carrying the result
// intent of a successful capture to the host activity.
package com.miteksystems.renbedex.events;

import android.content.Intent;

public class OnCapturedFrameEvent {
    public final Intent returnIntent;

    public OnCapturedFrameEvent(Intent returnIntent) {
        this.returnIntent = returnIntent;
    }
}
