/*
 * Receives raw frame bytes with width, height, format and orientation, with separate methods for
 * captured frames and preview frames.
 */
package renbedex.capture;

public abstract interface FrameCallback
{
  public abstract void onFrame(byte[] frameData, int width, int height, int format, int orientation, int captureMode);
  
  public abstract void onPreviewFrame(byte[] frameData, int width, int height, int format, int orientation);
}
