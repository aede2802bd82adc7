// Stand-in for the com.meicam.sdk streaming SDK's NvsVideoClip: it keeps its built-in fx in order.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {

    private final List<NvsVideoFx> fxList = new ArrayList<>();

    NvsVideoClip(String filePath) {
        super(filePath);
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        NvsVideoFx fx = new NvsVideoFx(fxName);
        fxList.add(fx);
        return fx;
    }

    public int getFxCount() {
        return fxList.size();
    }

    public NvsVideoFx getFxByIndex(int index) {
        return fxList.get(index);
    }
}
