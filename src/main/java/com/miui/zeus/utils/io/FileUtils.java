/*
 * File helpers that log failures instead of throwing: existence checks, a delete through
 * LoggerUtils, a move with a copy fallback, and permission widening for directories and files.
 */
package com.miui.zeus.utils.io;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.logger.LoggerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    public static boolean exists(String path) {
        // A null or empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    public static void delete(File file) {
        LoggerUtils.deleteRecursively(file);
    }

    public static boolean moveFile(File from, File to) {
        // renameTo is tried first; when it fails, for instance across file systems, the contents
        // are copied.
        if (from.renameTo(to)) {
            return true;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // The whole file is read into memory; if reading fails, readBytes returns null, write
            // throws NullPointerException, and the catch logs it and returns false.
            out.write(IoUtils.readBytes(in));
            out.flush();
        } catch (Exception e) {
            Logger.error(TAG, "moveFile exception", e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // After a good copy the result depends on deleting the source, so false here can leave
        // both files in place.
        return from.delete();
    }

    /**
     * Lets the app's other processes (the crash monitor's) use the directory.
     */
    public static void prepareDirectory(File dir) {
        // ownerOnly false grants each permission to all users; the boolean results are not
        // checked.
        dir.setReadable(true, false);
        dir.setWritable(true, false);
        dir.setExecutable(true, false);
    }

    /**
     * Same as prepareDirectory but without execute.
     */
    public static void prepareFile(File file) {
        file.setReadable(true, false);
        file.setWritable(true, false);
    }
}
