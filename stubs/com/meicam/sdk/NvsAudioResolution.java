// Stand-in for the com.meicam.sdk streaming SDK's NvsAudioResolution.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
