/*
 * Static Android file and stream helpers: free-space and external-storage checks, Java object
 * serialization, age-based directory cleanup, and writing or reading whole files. Most helpers
 * catch failures themselves and report them as null, false or zero rather than throwing. The
 * stream helpers close the streams they are given.
 */
package com.xiaomi.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.miui.zeus.common.io.CloseUtils;
import com.miui.zeus.logger.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtil {

  private static final String TAG = "FileUtil";

  private static void closeInputStream(InputStream inputStream) {
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException ignored) {
      }
    }
  }

  private static void closeOutputStream(OutputStream outputStream) {
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Returns the available bytes on the volume that holds the file, or 0 when StatFs rejects the
   * path. The pre-API-18 branch casts to long before multiplying, so the product cannot overflow
   * int.
   */
  public static long diskFreeSize(File file) {
    long freeSize = 0L;
    try {
      long blockSize;
      StatFs statFs = new StatFs(file.getAbsolutePath());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        blockSize = statFs.getBlockSizeLong();
        return statFs.getAvailableBlocksLong() * blockSize;
      }
      return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    } catch (IllegalArgumentException e) {
      Log2.logException(TAG, "stackerror:", e);
    }
    return freeSize;
  }

  public static boolean isExistSdcard() {
    boolean result = false;
    String state = Environment.getExternalStorageState();
    // "mounted" is the value of Environment.MEDIA_MOUNTED.
    if ("mounted".equals(state)) {
      result = true;
    }
    return result;
  }

  public static boolean isFileExist(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    // A directory yields false even though it exists.
    return (file.exists() && !file.isDirectory());
  }

  /**
   * Closes the object stream and the caller's stream; null on any failure cannot be told apart
   * from a stored null.
   */
  public static Object deserialize(InputStream inputStream) {
    ObjectInputStream objectInputStream = null;
    try {
      ObjectInputStream newStream = new ObjectInputStream(inputStream);
      objectInputStream = newStream;
      return newStream.readObject();
    } catch (Exception exception) {
      Log2.logException(TAG, "stackError", exception);
      return null;
    } finally {
      try {
        if (objectInputStream != null) {
          objectInputStream.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * True only after writeObject and flush succeed; the caller's stream is closed either way.
   */
  public static boolean serialize(Object object, OutputStream outputStream) {
    ObjectOutputStream objectOutputStream = null;
    boolean success = false;
    try {
      ObjectOutputStream newStream = new ObjectOutputStream(outputStream);
      objectOutputStream = newStream;
      newStream.writeObject(object);
      newStream.flush();
      success = true;
    } catch (Exception exception) {
      Log2.logException(TAG, "stackError", exception);
    } finally {
      try {
        if (objectOutputStream != null) {
          objectOutputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (Exception exception) {
      }
    }
    return success;
  }

  /**
   * l is the maximum age in milliseconds, compared with each direct child's last-modified time.
   * Subdirectories are not entered, and failed deletes are ignored. Example: with l = 60000, a
   * file modified 90 s ago is deleted.
   */
  public static void removeExpiredFilesInDirectory(File file, long l) {
    if (file == null || !file.exists() || file.isFile()) {
      return;
    }
    File[] files = file.listFiles();
    if (files != null) {
      for (File file1 : files) {
        if (System.currentTimeMillis() - file1.lastModified() > l) {
          file1.delete();
        }
      }
    }
  }

  public static String readStringFromFile(File file) {
    FileInputStream fileInputStream = null;
    if (file != null && file.exists() && !file.isDirectory()) {
      try {
        FileInputStream newStream = new FileInputStream(file);
        fileInputStream = newStream;
        long length = file.length();
        // A file over Integer.MAX_VALUE bytes cannot fit in one array; an empty file also gives
        // null.
        if (length > 2147483647L)
          return null;
        if (length <= 0L)
          return null;
        byte[] array = new byte[(int) length];
        // A single read call fills the array, and the bytes are decoded with the platform default
        // charset.
        int read = newStream.read(array);
        String str = new String(array, 0, read);
        return str;
      } catch (Exception exception) {
        Log2.logException(TAG, "stackError", exception);
        return null;
      } finally {
        CloseUtils.closeQuietly(fileInputStream);
      }
    }
    return null;
  }

  public static String saveStringToFile(String path, String content) {
    // An empty path or empty content returns null without writing anything.
    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
      return null;
    }
    FileOutputStream out = null;
    File file = new File(path);
    if (file.exists()) {
      // If the old file cannot be deleted, the content goes to path with the current millisecond
      // time appended, and that new path is returned.
      if (!file.delete()) {
        file = new File(path + System.currentTimeMillis());
      }
    }
    try {
      out = new FileOutputStream(file);
      out.write(content.getBytes());
      out.flush();
      return file.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  public static void saveInputStreamToFile(InputStream in, File targetFile) {
    OutputStream output = null;
    try {
      output = new FileOutputStream(targetFile);
      // Copies in 8 KB chunks until end of stream, then closes both streams. Errors are only
      // printed, so a partial file may remain.
      byte[] buffer = new byte[8192];
      int length;
      while ((length = in.read(buffer, 0, buffer.length)) != -1) {
        output.write(buffer, 0, length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeInputStream(in);
      closeOutputStream(output);
    }
  }

}
