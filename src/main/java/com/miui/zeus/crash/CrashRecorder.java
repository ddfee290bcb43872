/*
 * Sends each crash report to an analytics tracker and, when debugging is on, also appends it to a
 * daily local text file. report gathers the exception, app version code, package name, timestamp,
 * APK SHA-1, system version name, module name and build type into a custom action and tracks it.
 * It then calls saveToFile with the same trace. saveToFile picks a storage folder, rotates today's
 * file once it reaches 1 MB, prunes the folder to the 30 newest files, and appends the fields as
 * key:value lines. The instance is a lazy singleton, and the caller sets its debugOn flag before
 * each report.
 */
package com.miui.zeus.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ArrayUtils;
import com.miui.zeus.utils.android.AndroidUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class CrashRecorder {

    private static final String TAG = "CrashMonitorRecorder";

    private static final String TRACKER_NAME = "systemadsolution_crash";
    // the field names in crash event
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME = "time";
    private static final String KEY_SHA1 = "sha1";
    private static final String KEY_MIUI_NAME = "miui_name";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String CONFIG_KEY = "com.miui.systemAdSolution";
    private static final String KEY_DEBUG = "debug";

    private static final String SEPARATOR = ":";
    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes; a daily file at or above this size is renamed to a backup
     * before the next write.
     */
    private static final long MAX_FILE_SIZE = 1 * 1024 * 1024;

    /**
     * Cap on the number of files in the crash folder, rotated backups included.
     */
    final private static int MAX_FILES = 30;
    private static final String CRASH_DIR = "zeus/monitor/crash/";

    private static CrashRecorder instance;

    /**
     * Days are formatted as yyyyMMdd, so all crashes of one calendar day go to one file named by
     * those eight digits.
     */
    private DateFormat dateFormat;
    private Context context;
    /**
     * Set after the first successful hash; it stays null on failure, so the hash is tried again on
     * the next report.
     */
    private String cachedSha1;

    private boolean debugOn;

    // whether crash files are kept in the internal files dir
    private boolean usingInternalDir;

    // Singleton
    private CrashRecorder() {
        dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // AppContext must be initialized before the first getInstance call.
        context = AppContext.getContext();
    }

    public static CrashRecorder getInstance() {
        // Double-checked lazy creation: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (CrashRecorder.class) {
                if (instance == null) {
                    instance = new CrashRecorder();
                }
            }
        }
        return instance;
    }

    public void report(String errorInfo, String moduleName) {
        // Must run off the main thread, because hashing the APK and writing files both happen
        // inside this call.
        AndroidUtils.assertNotMainThread();
        if (TextUtils.isEmpty(errorInfo)) {
            return;
        }

        CustomAction action = Actions.newCustomAction();
        action.addParam(KEY_EXCEPTION, errorInfo);
        action.addParam(KEY_VERSION, AndroidUtils.getOwnVersionCode(context));
        action.addParam(KEY_PACKAGE_NAME, context.getPackageName());
        action.addParam(KEY_TIME, System.currentTimeMillis());
        action.addParam(KEY_SHA1, getApkSha1());
        action.addParam(KEY_MIUI_NAME, AndroidUtils.getMiuiVersionName());
        action.addParam(KEY_MODULE_NAME, moduleName);
        action.addParam(KEY_DEBUG, "" + AndroidUtils.isDebugBuild());

        Analytics analytics = Analytics.getInstance(context);
        analytics.setDebugOn(debugOn);
        // The analytics report is sent whatever debugOn is; only the local copy below depends on
        // it.
        analytics.getTracker(TRACKER_NAME).track(CONFIG_KEY, action);

        // 存到本地文件
        saveToFile(errorInfo, moduleName);
    }

    private void saveToFile(String errorInfo, String moduleName) {
        // The local file is written only when debugOn is set for this report.
        if (context == null || TextUtils.isEmpty(errorInfo) || !debugOn) {
            return;
        }

        File file = getCrashDir();
        String fileName = dateFormat.format(new Date());

        File targetFile = new File(file, fileName);
        // Rotation runs before the write, so an oversized file is moved to a backup and the record
        // starts a fresh file. Pruning runs after rotation, so the new backup is counted.
        rotateFile(file, fileName, targetFile);
        pruneOldFiles(file);

        // getCrashDir sets usingInternalDir just above, so this check reflects the folder chosen
        // in this call.
        if (usingInternalDir) {
            if (targetFile.exists()) {
                FileUtils.prepareFile(targetFile);
            }
        }

        StringBuffer sb = new StringBuffer();
        // Each field becomes one line such as "version:123", and a dashed line closes the record.
        appendField(sb, KEY_EXCEPTION, errorInfo);
        appendField(sb, KEY_VERSION, AndroidUtils.getOwnVersionCode(context));
        appendField(sb, KEY_PACKAGE_NAME, context.getPackageName());
        appendField(sb, KEY_TIME, System.currentTimeMillis());
        appendField(sb, KEY_SHA1, getApkSha1());
        appendField(sb, KEY_MIUI_NAME, AndroidUtils.getMiuiVersionName());
        appendField(sb, KEY_MODULE_NAME, moduleName);
        appendField(sb, KEY_DEBUG, AndroidUtils.isDebugBuild());
        sb.append("----------------------------------------------\n");

        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(targetFile, "rw");
            long fileLength = randomFile.length();

            // Seeking to the current length appends the record. rw mode creates a missing file
            // empty, in which case the record starts at offset 0.
            randomFile.seek(fileLength);
            // getBytes encodes with the platform default charset.
            randomFile.write(sb.toString().getBytes());
        } catch (Exception e) {
            Logger.error(TAG, "saveCrash", e);
        } finally {
            IoUtils.closeQuietly(randomFile);
        }
    }

    private void pruneOldFiles(File logDir) {
        File[] files = logDir.listFiles();
        // listFiles counts every entry, backups included, and at most 30 remain afterwards.
        if (files.length > MAX_FILES) {
            // newest first
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    return compareByModified(lhs, rhs);
                }

                public int compareByModified(File lhs, File rhs) {
                    long lmod = lhs.lastModified();
                    Long rMod = rhs.lastModified();
                    // Comparing the right file against the left sorts by modification time in
                    // descending order, newest first.
                    return rMod.compareTo(lmod);
                }
            });

            // Every file from index 30 on is older than the 30 kept; for example, 33 files means
            // the 3 oldest are deleted.
            for (int i = MAX_FILES; i < files.length; ++i) {
                files[i].delete();
            }
        }
    }

    private void rotateFile(File dir, final String fileName, File file) {
        // A file that does not exist has length 0, so the first write of a new day never triggers
        // rotation.
        if (file.length() < MAX_FILE_SIZE) {
            return;
        }

        File backFile = null;
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Backups are named fileName@N, and this filter selects the backups for today's
                // name.
                return name.startsWith(fileName) && name.contains("@");
            }
        });

        if (ArrayUtils.isEmpty(files)) {
            // The first rotation of the day produces fileName@1.
            backFile = new File(dir, fileName + "@" + 1);
        } else {
            // get max index
            int max = 0;

            for (File f : files) {
                String[] parts = f.getName().split("@");
                if (parts.length > 1) {
                    String indexValue = parts[1];
                    // Non-numeric suffixes are skipped, so they never raise the index.
                    if (TextUtils.isDigitsOnly(indexValue)) {
                        int index = Integer.valueOf(indexValue);
                        if (index > max) {
                            max = index;
                        }
                    }
                }
            }

            // For example, backups @1 and @3 give max 3, so the file becomes fileName@4; gaps are
            // not reused.
            backFile = new File(dir, fileName + "@" + (max + 1));
        }

        // After the rename the target path is free, so the next append creates a new file.
        file.renameTo(backFile);
    }

    private File getCrashDir() {
        File dir = null;
        int writePermission = context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getPackageName());
        // External storage is used only when write permission is granted and the media is mounted;
        // otherwise files go under the app's files dir.
        boolean hasSdcard = writePermission == PackageManager.PERMISSION_GRANTED &&
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (hasSdcard) {
            StringBuffer sb = new StringBuffer();
            // The external path is <external root>/zeus/monitor/crash/<package>/, which keeps apps
            // that share the storage apart.
            sb.append(CRASH_DIR).append(context.getPackageName()).append("/");
            dir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath(),
                    sb.toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            dir = new File(context.getFilesDir(), CRASH_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileUtils.prepareDirectory(dir);
            usingInternalDir = true;
        }

        return dir;
    }

    private void appendField(StringBuffer sb, String key, Object value) {
        // append turns the Object value into text with String.valueOf, so null prints as "null".
        sb.append(key).append(SEPARATOR).append(value).append("\n");
    }

    private String getApkSha1() {
        String sha1 = null;
        if (!TextUtils.isEmpty(cachedSha1)) {
            return cachedSha1;
        }

        File f = new File(context.getPackageResourcePath());
        if (!f.exists()) {
            // Returns null when the APK path does not exist, and report then sends a null sha1.
            return sha1;
        }

        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // Reads the APK in 512 KiB chunks, so the whole file is never held in memory at once.
            byte[] buffer = new byte[1024 * 512];
            int len;
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md = digest.digest();
            StringBuffer sb = new StringBuffer(md.length * 2);
            for (int i = 0; i < md.length; i++) {
                byte b = md[i];
                // Each byte is written as its high nibble, then its low nibble, in lowercase. Byte
                // -1 gives (0xf0 >> 4) = 15 and 0xf, which produce "ff", and the 20-byte SHA-1
                // becomes 40 hex characters.
                sb.append(hexDigits[(b & 0xf0) >> 4]);
                sb.append(hexDigits[b & 0xf]);
            }

            String value = sb.toString();
            cachedSha1 = value;
            sha1 = value;
        } catch (Exception ex) {
            Logger.error(TAG, "getApkSHA1", ex);
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return sha1;
    }

    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

}
