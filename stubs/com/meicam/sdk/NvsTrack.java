// Stand-in for the com.meicam.sdk streaming SDK's NvsTrack: its clips, kept in order.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack<C extends NvsClip> {

    private final List<C> clips = new ArrayList<>();

    C addClip(C clip) {
        clips.add(clip);
        return clip;
    }

    public C getClipByIndex(int index) {
        return clips.get(index);
    }
}
