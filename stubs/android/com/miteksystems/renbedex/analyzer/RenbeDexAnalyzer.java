// Stand-in for the capture SDK (not served by any registry): a plain frame analyzer. A frame
// passes when it holds data of exactly the size its format and dimensions call for, and a manual
// picture when BitmapFactory can read its size; the document is then taken to fill the whole
// frame, so its four corners are the frame's.
package com.miteksystems.renbedex.analyzer;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;

import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzerResult.FrameChecks;

import java.util.ArrayList;
import java.util.List;

/**
 * Video frames are analysed only between init and deinit; manual pictures are analysed in any
 * state, since switching to manual mode deinitialises the analyzer. The analysis does not depend
 * on orientation, so setOrientation changes nothing.
 */
public class RenbeDexAnalyzer {
    private volatile boolean initialized;

    public void init() {
        initialized = true;
    }

    public void deinit() {
        initialized = false;
    }

    public void setOrientation(int displayQuarterTurns, int cameraQuarterTurns) {
    }

    public RenbeDexAnalyzerResult analyze(byte[] frame, int width, int height, int format) {
        if (!initialized) {
            return new RenbeDexAnalyzerResult(2, new ArrayList<FrameChecks>(), null);
        }
        List<FrameChecks> failed = new ArrayList<>();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        if (frame == null || frame.length == 0) {
            failed.add(FrameChecks.NO_FRAME_DATA);
        } else if (width <= 0 || height <= 0
                || (bitsPerPixel > 0 && frame.length != (long) width * height * bitsPerPixel / 8)) {
            failed.add(FrameChecks.WRONG_FRAME_SIZE);
        }
        return result(failed, width, height);
    }

    public RenbeDexAnalyzerResult onManualPictureTaken(byte[] picture) {
        List<FrameChecks> failed = new ArrayList<>();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (picture == null || picture.length == 0) {
            failed.add(FrameChecks.NO_FRAME_DATA);
        } else {
            BitmapFactory.decodeByteArray(picture, 0, picture.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                failed.add(FrameChecks.UNREADABLE_PICTURE);
            }
        }
        return result(failed, bounds.outWidth, bounds.outHeight);
    }

    private static RenbeDexAnalyzerResult result(List<FrameChecks> failed, int width, int height) {
        if (!failed.isEmpty()) {
            return new RenbeDexAnalyzerResult(1, failed, null);
        }
        int right = width - 1;
        int bottom = height - 1;
        return new RenbeDexAnalyzerResult(0, failed,
                new int[][] {{0, 0}, {right, 0}, {right, bottom}, {0, bottom}});
    }
}
