// Stand-in for the capture SDK (not served by any registry): EventBus event asking for a manual
// still picture of the current frame (RenbeDexFragment turns it into command 20011).
package com.miteksystems.renbedex.events;

public class CaptureCurrentFrameEvent {
}
