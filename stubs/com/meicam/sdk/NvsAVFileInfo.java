// Stand-in for the com.meicam.sdk streaming SDK's NvsAVFileInfo: what the stand-in context tells
// of an image file.
package com.meicam.sdk;

public class NvsAVFileInfo {

    public static final int AV_FILE_TYPE_IMAGE = 2;

    private final int avFileType;
    private final NvsSize dimension;
    private final int rotation;

    NvsAVFileInfo(int avFileType, int width, int height, int rotation) {
        this.avFileType = avFileType;
        this.dimension = new NvsSize(width, height);
        this.rotation = rotation;
    }

    public int getAVFileType() {
        return avFileType;
    }

    /**
     * Always 1 here; the SDK reports the file's real video stream count.
     */
    public int getVideoStreamCount() {
        return 1;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return dimension;
    }

    public int getVideoStreamRotation(int streamIndex) {
        return rotation;
    }
}
