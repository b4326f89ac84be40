// Stand-in for the capture SDK (not served by any registry): where the camera manager takes its
// frames from. Preview frames are NV21; the still picture is a JPEG.
package sdk.misnap.capture.camera;

import android.content.Context;

public interface FrameSource {
    /** The next preview frame (NV21 of getWidth x getHeight), or null when there is none. */
    byte[] nextFrame();

    int getWidth();

    int getHeight();

    /** A still picture (JPEG of getPictureWidth x getPictureHeight), or null when there is none. */
    byte[] takePicture();

    int getPictureWidth();

    int getPictureHeight();

    /** The orientation code of the frames (0, 1, 8 or 9, see Utils). */
    int getOrientation(Context context);
}
