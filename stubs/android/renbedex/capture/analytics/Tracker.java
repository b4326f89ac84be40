// Stand-in for the capture SDK (not served by any registry): the analytics entry point the frame
// analyzer uses; each tracked label becomes an event of the MIBI data
// (sdk.misnap.capture.tracking.Tracker).
package renbedex.capture.analytics;

public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void track(String event) {
        sdk.misnap.capture.tracking.Tracker.getInstance().addEvent(event);
    }
}
