package com.dallelix.wztt.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the files directly in dir whose names start with prefix (old downloaded packages).
     */
    public static void delFileByName(String dir, String prefix) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }
}
