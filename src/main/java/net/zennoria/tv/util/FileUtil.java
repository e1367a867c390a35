package net.zennoria.tv.util;

import java.io.File;

public class FileUtil {
    /**
     * Deletes the file at path if there is one.
     */
    public static void rmoveFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
