// Stand-in for the capture SDK (not served by any registry): thrown when the tracking (MIBI)
// data cannot be built.
package sdk.misnap.capture.tracking;

public class TrackingException extends Exception {
    private static final long serialVersionUID = 1L;

    public TrackingException(String message) {
        super(message);
    }
}
