// Stand-in for the com.meicam.sdk streaming SDK's NvsAssetPackageManager. It reads plain,
// unencrypted templates: it is no decoder of the SDK's format and ignores the password.
package com.meicam.sdk;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NvsAssetPackageManager {

    /** The template file's text, or null when it cannot be read. */
    public String decodeFile(String filePath, String password, boolean flag) {
        try {
            return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
