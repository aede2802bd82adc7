// Stand-in for the com.meicam.sdk streaming SDK's NvsAudioTrack.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack<NvsClip> {

    public NvsClip appendClip(String filePath) {
        return addClip(new NvsClip(filePath));
    }
}
