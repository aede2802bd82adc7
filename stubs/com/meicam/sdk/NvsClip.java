// Stand-in for the com.meicam.sdk streaming SDK's NvsClip: a clip keeps the path it plays.
package com.meicam.sdk;

public class NvsClip {

    private final String filePath;

    NvsClip(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
