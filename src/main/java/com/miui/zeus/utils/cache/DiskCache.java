/*
 * Maps string keys to files inside one directory, each named by an unsigned hash of its key, and
 * uses file modification times as a recency record. get, putFile and putBytes refresh a file's
 * time. The put methods then trim the directory, so once it holds more entries than the limit, the
 * half touched least recently is deleted. get returns the cached file's path, not its content.
 * Public methods are synchronized on the instance, and trimming deletes through
 * ConcurrentAccessFile, which takes the same file lock that putBytes uses for writing.
 */
package com.miui.zeus.utils.cache;

import android.text.TextUtils;

import com.miui.zeus.utils.io.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A file cache in one directory, keyed by the hash of a string. When it holds more files than
 * the maximum count, the older half is deleted.
 */
public class DiskCache {

    private String directory;
    private int maxFileCount;

    public DiskCache(String directory, int maxFileCount) {
        this.directory = directory;
        // A trailing slash is added so that buildPath can append the hashed name directly.
        if (this.directory != null && !this.directory.endsWith("/")) {
            this.directory += "/";
        }
        // The limit is clamped to 0..100, so 250 becomes 100 and -5 becomes 0.
        this.maxFileCount = Math.min(100, Math.max(0, maxFileCount));
    }

    public synchronized String get(String key) {
        String path = buildPath(key);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            // Touching the file on read moves it toward the newer end of the age order that
            // trimOldest sorts by.
            file.setLastModified(System.currentTimeMillis());
            return path;
        }
        return null;
    }

    /**
     * put file to cache dir
     *
     * @param key KEY
     * @param oldFile SOURCE FILE
     */
    public synchronized void putFile(String key, File oldFile) {
        try {
            if (oldFile.exists()) {
                ensureDirectory();
                String filePath = buildPath(key);
                if (filePath != null && filePath.length() > 0) {
                    File newFile = new File(filePath);
                    // An existing entry is deleted first because File.renameTo can fail when the
                    // target already exists.
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    oldFile.renameTo(newFile);
                    // update last modified time
                    newFile.setLastModified(System.currentTimeMillis());
                    // trim cache
                    trimCache();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public synchronized void putBytes(String key, byte[] bytes) {
        try {
            ensureDirectory();
            String filePath = buildPath(key);
            // An empty byte array writes nothing and skips trimming.
            if (filePath != null && bytes.length > 0) {
                ConcurrentAccessFile caFile = new ConcurrentAccessFile(filePath);
                caFile.writeBytes(bytes);
                // update last modified time
                File file = new File(filePath);
                file.setLastModified(System.currentTimeMillis());


                // trim cache
                trimCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
}

    private void ensureDirectory() {
        try {
            File directoryFile = new File(this.directory);
            if (!directoryFile.exists()) {
                directoryFile.mkdirs();
            } else if (!directoryFile.isDirectory()) {
                directoryFile.delete();
                directoryFile.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    private String buildPath(String key) {
        String filePath = null;
        if (key != null) {
            key = hashKey(key);
            if (!TextUtils.isEmpty(key)) {
                filePath = directory + key;
            }
        }
        return filePath;
    }


    public static String hashKey(String key) {
        String ret = null;
        if (!TextUtils.isEmpty(key)) {
            long hashCode = key.hashCode();
            // Masking turns the signed hashCode into its unsigned 32-bit value, so a hashCode of
            // -1 becomes the name 4294967295; keys with equal hashCodes share one file.
            hashCode = hashCode & 0xFFFFFFFFL;
            ret = hashCode + "";
        }
        return ret;
    }

    /**
     * Returns the hashed key plus .tmp, or null for an empty key; the result is a bare name with
     * no directory.
     */
    String getTempName(String key) {
        String tempName = null;
        if (!TextUtils.isEmpty(key)) {
            key = hashKey(key);
            if (!TextUtils.isEmpty(key)) {
                tempName = key + ".tmp";
            }
        }
        return tempName;
    }

    boolean moveInto(String key, File file) {
        if (TextUtils.isEmpty(key) || file == null || file.isDirectory() || !file.exists()) {
            return false;
        }
        String filePath = buildPath(key);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Returns whatever FileUtils.moveFile reports; unlike the put methods, this neither
        // refreshes the time nor trims.
        return FileUtils.moveFile(file, new File(filePath));
    }


    private void trimCache() {
        File directoryFile = new File(this.directory);
        File[] files = directoryFile.listFiles();
        // Every entry listed in the directory counts toward the limit, including .tmp files and
        // subdirectories.
        if (files != null && files.length > this.maxFileCount) {
            trimOldest(files);
        }
    }


    private void trimOldest(final File[] files) {
        if (files == null || files.length <= 0) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return this.compareFiles(lhs, rhs);
            }

            public int compareFiles(File lhs, File rhs) {
                long lhsModified = lhs.lastModified();
                long rhsModified = rhs.lastModified();
                return Long.valueOf(lhsModified).compareTo(Long.valueOf(rhsModified));
            }
        });
        // With 101 files, the 50 oldest are deleted and 51 remain; an odd count rounds the deleted
        // half down.
        int trimTotal = files.length / 2;
        for (int i = 0; i < trimTotal; i++) {
            File deleteFile = files[i];
            if (deleteFile != null && deleteFile.exists()) {
                new ConcurrentAccessFile(deleteFile.getAbsolutePath()).delete();
            }
        }
    }
}
