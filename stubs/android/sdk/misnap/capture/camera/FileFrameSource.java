// Stand-in for the capture SDK (not served by any registry): injects a frame loaded from a file
// in place of the camera. The same frame is given every time; the still picture is that frame as
// JPEG.
package sdk.misnap.capture.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miteksystems.renbedex.storage.CameraInfoCacher;
import com.miteksystems.renbedex.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import renbedex.imaging.ImageCipher;

/**
 * fileType 0: an image BitmapFactory decodes, converted to NV21 (cropped to even sides);
 * otherwise raw NV21 of the preview size. fileLocation 0: the path is in the app's assets,
 * otherwise on the file system. orientation is the frames' orientation code; below 0 the device's
 * own is used. A file that cannot be read gives no frames. The camera flag picks whose preview
 * size raw frames have (true: back camera).
 */
public class FileFrameSource implements FrameSource {
    protected final Context context;
    private final int fileType;
    private final int fileLocation;
    private final boolean backCamera;
    private final int orientation;
    private byte[] frame;
    private int width;
    private int height;

    public FileFrameSource(Context context, String path, int fileType, int fileLocation, boolean backCamera, int orientation) {
        this.context = context;
        this.fileType = fileType;
        this.fileLocation = fileLocation;
        this.backCamera = backCamera;
        this.orientation = orientation;
        load(path);
    }

    /** Makes the file at path the current frame, or leaves no frame when it cannot be read. */
    protected void load(String path) {
        frame = null;
        width = 0;
        height = 0;
        try {
            byte[] data = read(path);
            if (fileType != 0) {
                CameraInfoCacher cameraInfo = new CameraInfoCacher(context, backCamera ? 0 : 1);
                if (data.length == cameraInfo.getPreviewWidth() * cameraInfo.getPreviewHeight() * 3 / 2) {
                    frame = data;
                    width = cameraInfo.getPreviewWidth();
                    height = cameraInfo.getPreviewHeight();
                }
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && bitmap.getWidth() >= 2 && bitmap.getHeight() >= 2) {
                width = bitmap.getWidth() & ~1;
                height = bitmap.getHeight() & ~1;
                frame = toNv21(bitmap, width, height);
                bitmap.recycle();
            }
        } catch (IOException e) {
            frame = null;
        }
    }

    protected boolean inAssets() {
        return fileLocation == 0;
    }

    private byte[] read(String path) throws IOException {
        try (InputStream in = inAssets() ? context.getAssets().open(path) : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /** ARGB to NV21 (BT.601): a Y plane, then V and U interleaved for each 2x2 block. */
    private static byte[] toNv21(Bitmap bitmap, int width, int height) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    @Override
    public byte[] nextFrame() {
        return frame;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public byte[] takePicture() {
        return frame == null ? null : ImageCipher.compressFrame(frame, width, height, 100, 0, 0);
    }

    @Override
    public int getPictureWidth() {
        return width;
    }

    @Override
    public int getPictureHeight() {
        return height;
    }

    @Override
    public int getOrientation(Context context) {
        return orientation < 0 ? Utils.getDeviceOrientation(context) : orientation;
    }
}
