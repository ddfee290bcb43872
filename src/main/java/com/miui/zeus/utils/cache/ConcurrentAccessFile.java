/*
 * Wraps one path and performs each read, write or delete only after a FileLock on that path
 * reports it was acquired, unlocking in a finally block. When the lock is not obtained, the
 * operation does nothing. Errors are logged, not thrown.
 */
package com.miui.zeus.utils.cache;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Reads, writes and deletes a file while holding a {@link FileLock} on its path.
 */
public class ConcurrentAccessFile {
    public static final String TAG = "ConcurrentAccessFile";

    private File file;
    private String path;


    public ConcurrentAccessFile(String path) {
        this.path = path;
        this.file = new File(this.path);
    }

    /**
     * Returns the whole file content, or null when the lock is not acquired or reading fails; only
     * this method is synchronized on the instance.
     */
    public synchronized byte[] readBytes() {
        FileLock fl = new FileLock(path);
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            if (fl.lock()) {
                fis = new FileInputStream(file);
                buffer = IoUtils.readBytes(fis);
            }
        } catch (Exception e) {
            Logger.error(TAG, "read file by the concurrent access file failed.", e);
        } finally {
            fl.unlock();
            IoUtils.closeQuietly(fis);
        }
        return buffer;
    }

    public void writeBytes(byte[] bytes) {
        FileLock fl = new FileLock(path);
        FileOutputStream fos = null;
        try {
            if (fl.lock()) {
                // Opening without append truncates the file, so the bytes replace any previous
                // content.
                fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.flush();

            }
        } catch (Exception e) {
            Logger.error(TAG, "write file by the concurrent access file failed.", e);
        } finally {
            fl.unlock();
            IoUtils.closeQuietly(fos);
        }
    }

    public void delete() {
        FileLock fl = new FileLock(path);
        try {
            if (fl.lock()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "delete file by the concurrent access file failed.", e);
        } finally {
            fl.unlock();
        }
    }

    /**
     * Checks existence without taking the lock.
     */
    public boolean exists() {
        return this.file.exists();
    }
}
