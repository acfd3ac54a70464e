/*
 * Deletes directory trees recursively: deleteDir empties a path through deleteAllFiles, which
 * recurses into subdirectories via deleteDir and removes plain files, then deletes the emptied
 * directory; every exception is swallowed.
 */
package com.xiaomi.analytics.internal.util;

import java.io.File;

public class FileUtils {

    public static void deleteFile(File filePath) {
        try {
            filePath.delete();
        } catch (Exception e) {
        }
    }

    public static void deleteAllFiles(String path) {
        File filePath = new File(path);
        deleteAllFiles(filePath);
    }

    public static void deleteAllFiles(File filePath) {
        try {
            // A non-directory path is left in place, so deleteAllFiles never removes its own
            // argument.
            if (!filePath.isDirectory()) {
                return;
            }
            File[] files = filePath.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getAbsolutePath());
                } else {
                    deleteFile(f);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void deleteDir(String path) {
        try {
            File filePath = new File(path);
            // Contents go first because File.delete will not remove a non-empty directory.
            deleteAllFiles(path);
            filePath.delete();
        } catch (Exception e) {
        }
    }
}
