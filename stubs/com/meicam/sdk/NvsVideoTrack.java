// Stand-in for the com.meicam.sdk streaming SDK's NvsVideoTrack.
package com.meicam.sdk;

public class NvsVideoTrack extends NvsTrack<NvsVideoClip> {

    public NvsVideoClip appendClip(String filePath) {
        return addClip(new NvsVideoClip(filePath));
    }
}
