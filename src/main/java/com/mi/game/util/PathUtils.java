package com.mi.game.util;

import java.io.File;

public final class PathUtils {

    /**
     * The path with a trailing separator, so a file name can be appended to it.
     */
    public static String toDirPath(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
