/*
 * Lets an implementer be handed the FrameCallback it is to use.
 */
package renbedex.capture;

public interface FrameListener {
    void setFrameCallback(FrameCallback callback);
}
