// Stand-in for the capture SDK (not served by any registry): classifies a raw document type.
package com.miteksystems.renbedex.params;

/**
 * The stand-in analyses checks ("CheckFront", "CheckBack"). Any other document type is camera
 * only: the picture is taken as the camera gives it.
 */
public class DocType {
    private final String rawType;

    public DocType(String rawType) {
        this.rawType = rawType;
    }

    public boolean isCameraOnly() {
        return !"CheckFront".equals(rawType) && !"CheckBack".equals(rawType);
    }
}
