/*
 * Splits a file name at its last dot: "a.b.mp3" gives "a.b" and ".mp3", and the extension keeps
 * its dot.
 */
package com.ixvorix;

public class Utils {

    public static String getPlainFilename(String fileWithEXT) {
        return fileWithEXT.substring(0, fileWithEXT.lastIndexOf('.'));
    }

    public static String getExtensionFromFilename(String filename) {
        return filename.substring(filename.lastIndexOf('.'), filename.length());
    }
}
