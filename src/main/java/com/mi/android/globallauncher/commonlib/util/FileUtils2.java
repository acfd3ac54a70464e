/*
 * Copies files, reads a whole file into bytes and reads a UTF-8 asset into a string. copyFile
 * opens the source and hands it to writeStreamToFile, which replaces the destination, while
 * readStringFromAsset hands the asset stream to readStream. Copy failures come back as false and
 * asset failures as null, but readFileBytes throws.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public final class FileUtils2 {

    public static boolean copyFile(File source, File dest) {
        boolean success = false;
        // Try-with-resources closes the source stream; an IOException while opening or reading it
        // leaves the result false.
        try (FileInputStream inStream = new FileInputStream(source)) {
            success = writeStreamToFile(inStream, dest);
        } catch (IOException ignored) {
        }
        return success;
    }

    private static boolean writeStreamToFile(InputStream input, File file) {
        boolean success = false;
        try {
            // An existing destination is deleted first, and the copy stops with false if that
            // delete fails.
            if (file.exists()) {
                if (!file.delete()) {
                    return false;
                }
            }
            FileOutputStream chromiumOutputStream = new FileOutputStream(file);
            try {
                // Copies in 4 KiB chunks until read returns -1; success is set only after the
                // whole stream has been written.
                byte[] buffer = new byte[1024 * 4];
                for (int n; (n = input.read(buffer)) >= 0; ) {
                    chromiumOutputStream.write(buffer, 0, n);
                }
                success = true;
            } finally {
                // Flushes and syncs the descriptor to storage before closing, even when writing
                // failed; a sync error is ignored and does not change the result.
                chromiumOutputStream.flush();
                try {
                    chromiumOutputStream.getFD().sync();
                } catch (IOException ignored) {
                }
                chromiumOutputStream.close();
            }
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    public static byte[] readFileBytes(String fileName) throws IOException {
        final RandomAccessFile raf = new RandomAccessFile(fileName, "r");
        try {
            // The output buffer is presized to the file length and filled in 8 KiB reads until end
            // of file; an error while closing is ignored.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream((int) raf.length());
            final byte[] buf = new byte[0x2000];
            for (int i; (i = raf.read(buf)) != -1; baos.write(buf, 0, i)) {
            }
            return baos.toByteArray();
        } finally {
            try {
                raf.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readStringFromAsset(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            return readStream(inputStream, "utf-8");
        } catch (IOException e) {
            Log.e("FileUtils", "readStringFromAsset", e);
            return null;
        }
    }

    private static String readStream(InputStream is, String charset) throws IOException {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(is, charset);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[512];
            int readLength = 0;
            while ((readLength = inputStreamReader.read(buffer)) > 0) {
                builder.append(buffer, 0, readLength);
            }
            return builder.toString();
        } finally {
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        }
    }

}
