/*
 * Pairs image bytes with the corner coordinates the analyzer found, as published by FrameAnalyzer
 * and read by CaptureFragment.
 */
package app.capture;

public class AnalyzedImage {
  private final byte[] image;
  private final int[][] corners;
  public AnalyzedImage(byte[] image, int[][] corners) {
    this.corners = corners;
    this.image = image;
  }

  public byte[] getImage() {
    return image;
  }

  public int[][] getCorners() {
    return corners;
  }
}
