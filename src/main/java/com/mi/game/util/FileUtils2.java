/*
 * Finds the app's storage directory and reads a text file in one piece; the game-list cache file
 * lives in that directory.
 */
package com.mi.game.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class FileUtils2 {
    public static File getStorageDir(Context context) {
        if (context == null) {
            return null;
        }
        // Prefers the app-specific external files dir and falls back to internal files when it is
        // null or external storage isn't mounted.
        File dir = context.getExternalFilesDir(null);
        if (dir == null
                || !"mounted".equals(Environment.getExternalStorageState())) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    public static String readFileText(String path) {
        FileReader r = null;
        BufferedReader br = null;
        try {
            r = new FileReader(path);
            br = new BufferedReader(r);
            String line = br.readLine();
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, which suits the single JSON document read from
            // the cache; any failure returns null instead of throwing.
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(r);
            IoUtils.closeQuietly(br);
        }
    }
}
