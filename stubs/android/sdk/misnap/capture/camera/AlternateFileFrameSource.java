// Stand-in for the capture SDK (not served by any registry): injects frames loaded from the
// files of a folder, one file after the other in name order and then from the start again.
package sdk.misnap.capture.camera;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** path names a folder; the rest is read as in FileFrameSource. An empty folder gives no frames. */
public class AlternateFileFrameSource extends FileFrameSource {
    private final String[] files;
    private int next;

    public AlternateFileFrameSource(Context context, String path, int fileType, int fileLocation, boolean backCamera, int orientation) {
        super(context, path, fileType, fileLocation, backCamera, orientation);
        files = list(path);
        if (files.length > 0) {
            load(files[0]);
        }
    }

    private String[] list(String folder) {
        String[] names;
        try {
            names = inAssets() ? context.getAssets().list(folder) : new File(folder).list();
        } catch (IOException e) {
            names = null;
        }
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(folder, names[i]).getPath();
        }
        return paths;
    }

    @Override
    public byte[] nextFrame() {
        if (files.length == 0) {
            return null;
        }
        load(files[next]);
        next = (next + 1) % files.length;
        return super.nextFrame();
    }
}
