// Stand-in for the capture SDK (not served by any registry): the picture "cipher" applied before
// the picture is returned. The app decodes the returned bytes with BitmapFactory, so encrypt is a
// pass-through that returns the picture unchanged (the tracking data goes in its own extra), and
// verify checks that the bytes still decode as a picture.
package sdk.misnap.imaging;

import android.graphics.BitmapFactory;

public class ImageCipher {
    public byte[] encrypt(byte[] picture, String jsonData) {
        return picture;
    }

    /** True when BitmapFactory reads a size from data; when not, strict throws instead. */
    public boolean verify(byte[] data, boolean strict) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (data != null && data.length > 0) {
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        }
        boolean picture = bounds.outWidth > 0 && bounds.outHeight > 0;
        if (!picture && strict) {
            throw new IllegalStateException("The data is not a picture BitmapFactory can decode");
        }
        return picture;
    }
}
