// Stand-in for the com.meicam.sdk streaming SDK's NvsTimeline: it keeps its settings and tracks
// in order and renders nothing.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the video resolution and frame rate it is given but drops the audio resolution; tracks are
 * indexed from zero in append order.
 */
public class NvsTimeline {

    private final NvsVideoResolution videoRes;
    private final NvsRational videoFps;
    private final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();

    NvsTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.videoFps = videoFps;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsRational getVideoFps() {
        return videoFps;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return audioTracks.get(index);
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return videoTracks.get(index);
    }
}
