/*
 * Both loaders open their stream in try-with-resources, so it is closed on every path, and pass it
 * to readText. Any exception is logged with the path, and then null is returned.
 */
package com.veltatix.photoalbum;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the text of a resource file, such as an album's info.json, from the app's assets or from
 * a file path. Each call returns null when the file cannot be read.
 */
public class NvUtil {

    private static final String logTag = NvUtil.class.getSimpleName();

    public static String loadFromAssetsFile(Context context, String path) {
        try (InputStream is = context.getAssets().open(path)) {
            return readText(is);
        } catch (Exception e) {
            Log.e(logTag, "loadFromAssetsFile: cannot read " + path);
            return null;
        }
    }

    public static String loadFromSDFile(String path) {
        try (InputStream is = new FileInputStream(path)) {
            return readText(is);
        } catch (Exception e) {
            Log.e(logTag, "loadFromSDFile: cannot read " + path);
            return null;
        }
    }

    private static String readText(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies only the n bytes that each read filled, and stops when read returns -1 at end of
        // stream.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps intact any UTF-8 character that is split across two
        // 4096-byte chunks.
        return out.toString("UTF-8");
    }
}
