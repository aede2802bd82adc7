// Stand-in for the com.meicam.sdk streaming SDK's NvsStreamingContext: a plain replacement that
// lets the library run without the SDK's engine. It renders nothing and authorises nothing by itself.
package com.meicam.sdk;

import android.media.ExifInterface;

import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NvsStreamingContext {

    private static NvsStreamingContext instance;
    private static boolean authorisedForTest;

    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();

    public static synchronized NvsStreamingContext getInstance() {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    /** The SDK's licence check: the stand-in holds no licence, so it authorises nothing. */
    public static boolean functionalityAuthorised(String functionality) {
        return authorisedForTest;
    }

    /** For tests alone: lets a test begin behind the licence check. */
    public static void setAuthorisedForTest(boolean authorised) {
        authorisedForTest = authorised;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        return new NvsTimeline(videoRes, videoFps, audioRes);
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    /** Describes an image that javax.imageio reads; null for any other file. */
    public NvsAVFileInfo getAVFileInfo(String path) {
        try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = input == null ? null : ImageIO.getImageReaders(input);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                return new NvsAVFileInfo(NvsAVFileInfo.AV_FILE_TYPE_IMAGE, reader.getWidth(0), reader.getHeight(0), rotationOf(path));
            } finally {
                reader.dispose();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static int rotationOf(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 1;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 2;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 3;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
