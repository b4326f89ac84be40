// Stand-in for the capture SDK (not served by any registry): where injected frames are loaded
// from instead of the camera (see CameraParamMgr.getImageInjectionParams).
package com.miteksystems.renbedex.params;

public class FrameLoaderParameters {
    private final String path;
    private final int generatorType;
    private final int fileType;
    private final int fileLocation;
    private final int orientation;

    public FrameLoaderParameters(String path, int generatorType, int fileType, int fileLocation, int orientation) {
        this.path = path;
        this.generatorType = generatorType;
        this.fileType = fileType;
        this.fileLocation = fileLocation;
        this.orientation = orientation;
    }

    /** A file, or for generator 1 a folder of files. */
    public String getPath() {
        return path;
    }

    /** 0: FileFrameSource (one file), 1: AlternateFileFrameSource (the files of a folder in turn). */
    public int getGeneratorType() {
        return generatorType;
    }

    /** 0: an image BitmapFactory decodes, 1: raw NV21 of the preview size. */
    public int getFileType() {
        return fileType;
    }

    /** 0: the app's assets, 1: the file system. */
    public int getFileLocation() {
        return fileLocation;
    }

    /** An ActivityInfo screen orientation, -1 (unspecified) by default. */
    public int getOrientation() {
        return orientation;
    }
}
