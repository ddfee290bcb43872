/*
 * Absolute storage paths: getRootDir is the "zeus" folder under the files dir, and getCacheDirPath
 * is the cache dir with no trailing slash.
 */
package com.miui.zeus.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private static final String ROOT_DIR = "zeus";

    private StorageUtils() {
    }

    public static String getRootDir(Context context) {
        return new File(context.getFilesDir(), ROOT_DIR).getAbsolutePath();
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
