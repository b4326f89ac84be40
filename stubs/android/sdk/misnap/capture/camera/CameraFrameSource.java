// Stand-in for the capture SDK (not served by any registry): the live camera. The camera is a
// device, so this source generates plain frames instead: a uniform mid-grey NV21 preview frame
// of the stand-in camera's preview size, and a uniform grey JPEG of its picture size as still.
package sdk.misnap.capture.camera;

import android.content.Context;

import com.miteksystems.renbedex.params.CameraParamMgr;
import com.miteksystems.renbedex.storage.CameraInfoCacher;
import com.miteksystems.renbedex.utils.Utils;

import java.util.Arrays;

import renbedex.imaging.ImageCipher;

public class CameraFrameSource implements FrameSource {
    private final CameraInfoCacher cameraInfo;
    private final byte[] frame;

    public CameraFrameSource(Context context, CameraParamMgr paramMgr) {
        cameraInfo = new CameraInfoCacher(context, paramMgr.getUseFrontCamera());
        frame = greyNv21(getWidth(), getHeight());
    }

    /** Y, U and V all 128: mid grey. */
    private static byte[] greyNv21(int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        return nv21;
    }

    @Override
    public byte[] nextFrame() {
        return frame;
    }

    @Override
    public int getWidth() {
        return cameraInfo.getPreviewWidth();
    }

    @Override
    public int getHeight() {
        return cameraInfo.getPreviewHeight();
    }

    @Override
    public byte[] takePicture() {
        return ImageCipher.compressFrame(greyNv21(getPictureWidth(), getPictureHeight()),
                getPictureWidth(), getPictureHeight(), 100, 0, 0);
    }

    @Override
    public int getPictureWidth() {
        return cameraInfo.getPictureWidth();
    }

    @Override
    public int getPictureHeight() {
        return cameraInfo.getPictureHeight();
    }

    /** The device's own orientation. */
    @Override
    public int getOrientation(Context context) {
        return Utils.getDeviceOrientation(context);
    }
}
