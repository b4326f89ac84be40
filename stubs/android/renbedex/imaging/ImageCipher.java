// Stand-in for the capture SDK (not served by any registry): turns captured frames and pictures
// into the JPEG returned to the app, scaled down to a largest side and rotated.
package renbedex.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Rotations are clockwise degrees. A dimension max of 0 or less leaves the size alone. Quality is
 * the JPEG quality, kept within 0 to 100.
 */
public final class ImageCipher {
    private ImageCipher() {
    }

    /**
     * Portrait frames (flip) come from a landscape sensor: the back camera's turn 90 degrees, the
     * front camera's 270. Frames of a reverse orientation turn 180 degrees more.
     */
    public static int computeRotation(boolean rotateBy180, boolean flip, boolean isFrontCamera) {
        int rotation = flip ? (isFrontCamera ? 270 : 90) : 0;
        if (rotateBy180) {
            rotation += 180;
        }
        return rotation % 360;
    }

    /** NV21 frame to JPEG (YuvImage), then scaled and rotated through compressImage if needed. */
    public static byte[] compressFrame(byte[] nv21, int width, int height, int quality, int dimensionMax, int rotation) {
        boolean transform = rotation % 360 != 0 || (dimensionMax > 0 && Math.max(width, height) > dimensionMax);
        int jpegQuality = transform ? 100 : clamp(quality);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), jpegQuality, out)) {
            // Some runtimes lack YuvImage's encoder: the frame is then converted to ARGB here
            // (BT.601) and encoded by Bitmap.
            out.reset();
            Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(nv21, width, height), width, height, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            bitmap.recycle();
        }
        byte[] jpeg = out.toByteArray();
        return transform ? compressImage(jpeg, quality, dimensionMax, rotation) : jpeg;
    }

    private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int c = 298 * ((nv21[y * width + x] & 0xff) - 16);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = channel((c + 409 * v + 128) >> 8);
                int g = channel((c - 100 * u - 208 * v + 128) >> 8);
                int b = channel((c + 516 * u + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int channel(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Encoded picture (JPEG, PNG...) to JPEG at the given quality, scaled and rotated. Bytes that
     * BitmapFactory cannot decode are returned unchanged.
     */
    public static byte[] compressImage(byte[] image, int quality, int dimensionMax, int rotation) {
        if (image == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return image;
        }
        Matrix matrix = new Matrix();
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (dimensionMax > 0 && largest > dimensionMax) {
            float scale = (float) dimensionMax / largest;
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, clamp(quality), out);
        if (result != bitmap) {
            result.recycle();
        }
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(int quality) {
        return Math.max(0, Math.min(100, quality));
    }
}
