// Stand-in for the com.meicam.sdk streaming SDK's NvsVideoFx: it keeps its values by key and
// applies none of them.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoFx {

    private final String builtinVideoFxName;
    private final Map<String, Object> values = new HashMap<>();

    NvsVideoFx(String builtinVideoFxName) {
        this.builtinVideoFxName = builtinVideoFxName;
    }

    public String getBuiltinVideoFxName() {
        return builtinVideoFxName;
    }

    public void setStringVal(String key, String value) {
        values.put(key, value);
    }

    public String getStringVal(String key) {
        return (String) values.get(key);
    }

    public void setBooleanVal(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBooleanVal(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
