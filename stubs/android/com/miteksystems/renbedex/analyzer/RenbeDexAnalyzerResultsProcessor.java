// Stand-in for the capture SDK (not served by any registry): turns a result's corners with the
// image, so they match the picture ImageCipher produces with the same rotation.
package com.miteksystems.renbedex.analyzer;

/**
 * Rotation is clockwise in degrees (0, 90, 180, 270), as Matrix.postRotate turns the picture in
 * ImageCipher. The stand-in does not mirror front-camera pictures, so the corners are not
 * mirrored either. Results without corners are left alone.
 */
public final class RenbeDexAnalyzerResultsProcessor {
    private RenbeDexAnalyzerResultsProcessor() {
    }

    public static void updateCorners(RenbeDexAnalyzerResult result, int rotation, int width, int height,
            boolean isFrontCamera) {
        if (result == null || result.fourCorners == null) {
            return;
        }
        int turns = ((rotation / 90) % 4 + 4) % 4;
        for (int[] corner : result.fourCorners) {
            int x = corner[0];
            int y = corner[1];
            switch (turns) {
                case 1:
                    corner[0] = height - 1 - y;
                    corner[1] = x;
                    break;
                case 2:
                    corner[0] = width - 1 - x;
                    corner[1] = height - 1 - y;
                    break;
                case 3:
                    corner[0] = y;
                    corner[1] = width - 1 - x;
                    break;
                default:
                    break;
            }
        }
    }
}
