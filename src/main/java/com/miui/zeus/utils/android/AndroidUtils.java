/*
 * Static helpers that wrap Android system services, the package manager, settings, system
 * properties and reflection so callers get plain values with fallbacks instead of exceptions. Most
 * lookups catch their own errors and return a sentinel such as null, an empty string, -1 or false.
 * Device identifiers (IMEI and the hashed Wi-Fi MAC) go through a three-level lookup: an in-memory
 * volatile field first, then a lazily created PrefStore, and the live system service last. Only
 * non-empty results are written back to either level. Display measurements are cached in volatile
 * ints where 0 means "not yet measured", so a failed or zero measurement is retried on the next
 * call.
 */
package com.miui.zeus.utils.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.PrefStore;
import com.miui.zeus.utils.TimeUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Non-instantiable holder of static utilities; all shared state lives in the volatile static
 * fields below.
 */
@SuppressWarnings("unused")
public final class AndroidUtils {
    private static final String LOG_TAG = "AndroidUtils";

    /**
     * Sentinel returned by the version-code lookups when the package or archive cannot be read.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Sentinel returned by getVersionCode when the package is installed but its application is
     * disabled, kept distinct from NOT_FOUND so callers can tell the two cases apart.
     */
    private static final int APP_DISABLED = -2;

    /**
     * Compared with Build.VERSION.SDK_INT to choose how the Wi-Fi MAC is read.
     */
    private static final int ANDROID_M = 23;
    /**
     * Name passed to PrefStore for the record store that holds the cached IMEI and hashed MAC.
     */
    private static final String PREF_NAME = "_m_rec";
    private static final String IMEI_KEY = "imei";
    private static final String MAC_KEY = "wlan_mac";
    private static final String UNKNOWN_VALUE = "UNKNOWN";

    // Cached display sizes
    private static volatile int minScreenSize = 0;
    /**
     * Like minScreenSize, 0 means not yet measured; once set, the value is kept for the life of
     * the process.
     */
    private static volatile int maxScreenSize = 0;
    /**
     * Shared by getStatusBarHeight and getStatusBarHeightRes, so whichever of them succeeds first
     * fills the cache for both.
     */
    private static volatile int statusBarHeight = 0;
    private static volatile int navigationBarHeight = 0;

    /**
     * Created lazily by getRecordStore with double-checked locking; volatile makes sure other
     * threads see a fully built instance.
     */
    private static volatile PrefStore recordStore;
    /**
     * Holds the hash of the MAC, never the raw address, and the same hash is what gets persisted
     * under MAC_KEY.
     */
    private static volatile String hashedMac;
    private static volatile String imei;

    private AndroidUtils() {}

    public static Context getAppContext(Context ctx) {
        // Prefers the application context so a long-lived holder does not keep an Activity alive;
        // a context without one is returned as is, and null stays null.
        return ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static PackageInfo getPackageInfo(Context context, String pkg, int flags) {
        PackageInfo packageInfo = null;
        try {
            // Any failure, including NameNotFoundException for an unknown package, is swallowed,
            // so a null result is the only signal that the package could not be read.
            packageInfo = context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (Exception e) {
            //silently fail if there is no such package
        }
        return packageInfo;
    }

    public static String getOwnVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String pkg) {
        PackageInfo packageInfo = getPackageInfo(context, pkg, 0);
        // Null when the package is not installed or could not be read.
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static String getMccMnc(Context context) {
        String mccMnc = null;
        try {
            if (context != null) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception, such as one thrown when the phone-state permission is missing or
                // the service is absent, is caught below and leaves the result null.
                String simNumeric = manager.getSubscriberId();
                // The first five digits are taken as MCC plus a two-digit MNC; for example,
                // "123456789012345" yields "12345". Shorter or empty IDs leave the result null.
                if (!TextUtils.isEmpty(simNumeric) && simNumeric.length() >= 5) {
                    mccMnc = simNumeric.substring(0, 5);
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Get MCC/MNC exception", e);
        }
        return mccMnc;
    }

    public static long getFileSizeKb(File file) {
        // Integer division truncates, so a 2047-byte file reports 1 KB and anything under 1024
        // bytes reports 0.
        return file == null ? 0 : file.length() / 1024;
    }

    public static long getDataFreeSpace() {
        File dataDir = Environment.getDataDirectory();
        return AndroidUtils.getFreeSpace(dataDir);
    }

    private static long getFreeSpace(File dir) {
        long size = 0;
        if (dir != null) {
            StatFs statFs = new StatFs(dir.getPath());
            long blockSize = statFs.getBlockSize();
            // The int block count is widened to long before the multiply, so large volumes do not
            // overflow; for example, 1000 blocks of 4096 bytes gives 4096000 / 1024 = 4000 KB.
            size = statFs.getAvailableBlocks() * blockSize / 1024;
        }
        return size;
    }

    public static int getOwnVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static int getVersionCode(Context context, String pkg) {
        PackageInfo packageInfo = getPackageInfo(context, pkg, 0);
        if (packageInfo == null) {
            // The package is not installed or could not be read.
            return NOT_FOUND;
        } else {
            // An installed but disabled application reports APP_DISABLED (-2) instead of its real
            // version code.
            return packageInfo.applicationInfo.enabled ? packageInfo.versionCode : APP_DISABLED;
        }
    }

    public static Signature[] getSignatures(Context context, String pkg) {
        // GET_SIGNATURES is required; without it PackageInfo.signatures would not be filled in.
        PackageInfo packageInfo = getPackageInfo(context, pkg, PackageManager.GET_SIGNATURES);
        return packageInfo != null ? packageInfo.signatures : null;
    }

    public static PackageInfo getArchiveInfo(Context context, String apkPath, int flags) {
        PackageInfo packageInfo = null;
        if (context != null && apkPath != null) {
            try {
                // Parses an APK file that does not need to be installed; a null context or path
                // skips the call and returns null.
                packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
            } catch (Exception e) {
                //silently fail if there is no such package
            }
        }
        return packageInfo;
    }

    public static String getArchivePackageName(Context context, String apkPath) {
        PackageInfo packageInfo = getArchiveInfo(context, apkPath, 0);
        return packageInfo != null ? packageInfo.packageName : null;
    }

    public static String getArchiveVersionName(Context context, String apkPath) {
        PackageInfo packageInfo = getArchiveInfo(context, apkPath, 0);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static int getArchiveVersionCode(Context context, String apkPath) {
        PackageInfo packageInfo = getArchiveInfo(context, apkPath, 0);
        // No enabled check here, because an archive that is not installed has no enabled state;
        // only NOT_FOUND can signal failure.
        return packageInfo != null ? packageInfo.versionCode : NOT_FOUND;
    }

    public static Signature[] getArchiveSignatures(Context context, String apkPath) {
        PackageInfo packageInfo = getArchiveInfo(context, apkPath, PackageManager.GET_SIGNATURES);
        return packageInfo != null ? packageInfo.signatures : null;
    }

    public static String getSignatureHash(Context context, String path) {
        Signature[] signatures = getArchiveSignatures(context, path);
        if (signatures != null && signatures.length > 0) {
            // Only the first signing certificate is hashed; any further signers do not affect the
            // result.
            return HashUtils.hash(signatures[0].toByteArray());
        }
        return null;
    }

    public static void assertNotMainThread() {
        // Compares Looper identities, so a background thread that has its own Looper still passes.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    public static void assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Must run on main thread.");
        }
    }

    public static boolean isForeground(Context context, String pkg)
    {
        // Stays false when the lookup throws, so any failure reads as "not in foreground".
        boolean isForeground = false;
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }

        try {
            // From Lollipop on, usage statistics are used; older releases go straight to the
            // running-task check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Comparator<UsageStats> usageStatsComparator = new Comparator<UsageStats>() {
                    @SuppressLint("NewApi")
                    @Override
                    public int compare(UsageStats left, UsageStats right) {
                        // Sorts in descending order of last use: a left entry used at 5000 ms
                        // against a right one at 3000 ms returns -1, so the most recently used
                        // package ends up at index 0.
                        return left.getLastTimeUsed() > right.getLastTimeUsed() ? -1 : (left.getLastTimeUsed() == right.getLastTimeUsed() ? 0 : 1);
                    }
                };
                long now = System.currentTimeMillis();
                // queryUsageStats is looked up and invoked through reflection on the object
                // returned for USAGE_STATS_SERVICE.
                Class<?> serviceManagerClass = Class.forName("android.app.usage.UsageStatsManager");
                Object usageStatsService = context.getSystemService(Context.USAGE_STATS_SERVICE);
                Method getStatsListMethod = serviceManagerClass.getDeclaredMethod("queryUsageStats", int.class, long.class, long.class);

                @SuppressWarnings("unchecked")
                List<UsageStats> statList = (List<UsageStats>) getStatsListMethod.invoke(usageStatsService, UsageStatsManager.INTERVAL_BEST, now - 60 * TimeUtils.SECOND, now);
                // A null or empty list, which is what comes back when no stats are available for
                // the window, falls back to the running-task check.
                if (statList == null || statList.size() == 0) {
                    Logger.error(LOG_TAG, "Query usage data fail");
                    isForeground = isTopActivity(context, pkg);
                } else {
                    Collections.sort(statList, usageStatsComparator);
                    // The package with the latest last-used time is taken as the foreground one.
                    String topPackage = statList.get(0).getPackageName();
                    Logger.error(LOG_TAG, "top : " + topPackage);
                    isForeground = topPackage.equals(pkg);
                }

            } else {
                isForeground = isTopActivity(context, pkg);
            }

        } catch (Exception exception) {
            Logger.error(LOG_TAG, "isForeground exception", exception);
        }

        return isForeground;
    }

    private static boolean isTopActivity(Context context, String pkg) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the single top task, then checks that its top activity belongs to pkg; any
        // missing link in that chain yields false.
        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
        return taskInfos != null && !taskInfos.isEmpty()
                && taskInfos.get(0) != null && taskInfos.get(0).topActivity != null
                && TextUtils.equals(taskInfos.get(0).topActivity.getPackageName(), pkg);
    }

    public static boolean isOwnForeground(Context context) {
        // Throws if context is null, because getPackageName is called before isForeground can
        // check for null.
        return isForeground(context, context.getPackageName());
    }

    public static boolean isProcessRunning(Context context, String pkg) {
        // An empty name returns false before the ActivityManager is queried; a null context is not
        // checked and throws.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapList = am.getRunningAppProcesses();
        for (int i = 0; rapList != null && i < rapList.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = rapList.get(i);
            // A match on either the process name or any package hosted in that process counts as
            // running, so a package that shares another app's process is still found.
            if (pkg.equals(info.processName)) {
                return true;
            }
            String[] pkgList = info.pkgList;
            for (int j = 0; pkgList != null && j < pkgList.length; j++) {
                if (pkg.equals(pkgList[j])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInstalled(Context context, String pkg) {
        PackageInfo packageInfo = getPackageInfo(context, pkg, 0);
        // Also requires applicationInfo, so a PackageInfo returned without one does not count as
        // installed.
        return packageInfo != null && packageInfo.applicationInfo != null;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean granted = false;
        try {
            // Checks a permission for this app's own package name, not for the calling process; an
            // exception leaves the result denied.
            granted = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Check permission exception", e);
        }

        // Logs the outcome on every call, whether granted or denied.
        Logger.info(LOG_TAG, String.format("Check permission %s %s %s",
                context.getPackageName(), permission, granted ? "granted" : "denied"));

        return granted;
    }

    @SuppressLint("InlinedApi")
    public static boolean requestsInstallPermission(Context context, String filePath) {
        // Unlike getArchiveInfo, this call is not wrapped in a try, so a failure while parsing the
        // archive is passed to the caller.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_PERMISSIONS);

        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (String permission : packageInfo.requestedPermissions) {
                // Returns true as soon as the archive's manifest requests INSTALL_PACKAGES;
                // whether that permission would be granted is not checked.
                if (Manifest.permission.INSTALL_PACKAGES.equals(permission)) {
                    return true;
                }
            }
        }

        Logger.debug(LOG_TAG, "no INSTALL_PACKAGES permission!");
        return false;
    }

    /**
     * 判断给定的context和当前进程名是否相等：
     * 比较packageName和currentProcessName：
     * 如果相等则证明是主进程
     */
    public static boolean isMainProcess(Context context) {
        // getCurrentProcessName returns "" on failure, which never equals a package name, so a
        // failed lookup reads as "not the main process".
        String currentProcessName = getCurrentProcessName(context);
        return TextUtils.equals(context.getPackageName(), currentProcessName);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getCurrentProcessName(Context context) {
        // Stays "" when no running process matches this pid or the lookup throws.
        String result = "";
        int pid = android.os.Process.myPid();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Walks the running processes and stops at the one whose pid matches the current
            // process.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    result = process.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "get current process name exception ", e);
        }
        Logger.info(LOG_TAG, "current process name " + result + ", pid=" + pid);
        return result;
    }

    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        // Tests only FLAG_SYSTEM; an updated system app still has that flag set.
        return applicationInfo != null && ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        boolean isSystemPackage = false;
        try {
            // getPackageInfo returns null for an unknown package, and the NullPointerException
            // that follows is swallowed, leaving the result false.
            ApplicationInfo applicationInfo = getPackageInfo(context, packageName, 0).applicationInfo;
            isSystemPackage = isSystemApp(applicationInfo);
        } catch (Exception ignore) {
        }
        return isSystemPackage;
    }

    public static Bitmap drawableToBitmap (Drawable drawable) {
        // Width and height must be positive, because Bitmap.createBitmap rejects non-positive
        // sizes; a drawable with no intrinsic size reports -1 here.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // An opaque drawable needs no alpha channel, so it uses 16-bit RGB_565 instead of 32-bit
        // ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds reach 2 pixels past every edge, so a 48x48 drawable is drawn over 52x52 and
        // the canvas keeps only its inner 48x48.
        drawable.setBounds(-2, -2, width + 2, height + 2);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 通过MiuiNotification设置通知的目标包名
     */
    public static void setNotificationTargetPackage(Notification notification, String pkg) {
        try {
            // Every member is found by reflection, so on a system without this class the lookup
            // throws, the error is logged, and the notification is left unchanged.
            Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field targetPkg = miuiNotificationClass.getDeclaredField("targetPkg");
            targetPkg.setAccessible(true);

            targetPkg.set(miuiNotification, pkg);

            // Also marks the icon as customized on the same reflected object before it is
            // attached.
            Field customizedIcon = miuiNotificationClass.getDeclaredField("customizedIcon");
            customizedIcon.setAccessible(true);
            customizedIcon.set(miuiNotification, Boolean.TRUE);

            // The notification is modified only by this last assignment, so it changes only after
            // every earlier reflective step has succeeded.
            Field extraNotification = notification.getClass().getField("extraNotification");
            extraNotification.setAccessible(true);
            extraNotification.set(notification, miuiNotification);

        } catch (Exception e) {
            Logger.error(LOG_TAG, "fakeNotificationTargetPackage exception", e);
        }
    }

    public static boolean openUrl(String urlStr, Context context) {
        try {
            Logger.debug(LOG_TAG, "open Url " + urlStr);
            // An empty or null URL skips the launch and returns false.
            if (!TextUtils.isEmpty(urlStr)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlStr));
                // NEW_TASK is needed when the context is not an Activity, for example an
                // application context; without it startActivity throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Returns true once startActivity returns without throwing; failing to resolve an
                // activity throws and is caught, giving false.
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "openUrl exception", e);
        }
        return false;
    }

    public static boolean startAppByPackageName(Context context, String pkg) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // A null launch intent means the package has no launchable activity or is not
            // installed, and the method returns false.
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "startAppWithPackageName exception", e);
        }
        return false;
    }

    public static List<String> getCallerPackageNames(Context context, int uid) {
        List<String> packageNames = null;
        try {
            String[] namesArray = context.getPackageManager().getPackagesForUid(uid);
            if (namesArray != null) {
                // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
                // or remove entries.
                packageNames = Arrays.asList(namesArray);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getCallerPackageNames exception", e);
        }
        return packageNames;
    }

    public static String getCallerPackageName(Context context, int uid, int pid) {
        List<String> packages = getCallerPackageNames(context, uid);
        if (packages == null || packages.isEmpty()) {
            return null;
        }

        // With a single package for the uid, there is nothing to tell apart and pid is not
        // consulted.
        if (packages.size() == 1) {
            return packages.get(0);
        }

        //If several packages have the same uid
        String[] pkgList = null;
        // Several packages share this uid, so the packages hosted in the caller's process (found
        // by pid) are used to pick one.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : apps) {
                if (app.pid == pid) {
                    pkgList = app.pkgList;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "get caller pkgList exception ", e);
        }

        if (pkgList != null) {
            for (String pkg : pkgList) {
                // Returns the first package in the process's list that also belongs to the uid.
                if (packages.contains(pkg)) {
                    return pkg;
                }
            }
        }

        // When the pid is not found or no entry matches, the first package for the uid is returned
        // as a best guess.
        return packages.get(0);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Only NameNotFoundException is caught; any other exception is passed to the caller.
            drawable = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(LOG_TAG, "getAppIconDrawable exception", e);
        }
        return drawable;
    }

    public static String getLauncherActivityName(Context context, String pkg) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.setPackage(pkg);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            PackageManager manager = context.getPackageManager();
            // Resolves activities in pkg that handle MAIN with the LAUNCHER category; when several
            // match, the first in the returned list is used.
            List<ResolveInfo> apps = manager.queryIntentActivities(launcher, 0);
            if (apps != null && !apps.isEmpty()) {
                return apps.get(0).activityInfo.name;
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getLauncherActivity exception", e);
        }

        return null;
    }

    public static String getAppLabel(Context context, String pkg) {
        String label = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
            // Any failure, including an unknown package, is logged and gives a null label.
            label = (String) pm.getApplicationLabel(appInfo);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getApplicationName exception", e);
        }
        return label;
    }

    public static boolean isDeviceProvisioned(Context context) {
        // Defaults to true, so a failure to read the setting reports the device as provisioned.
        boolean result = true;
        boolean deviceProvisioned = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            // From Jelly Bean MR1 on, the flag is read from Settings.Global, and from
            // Settings.Secure on earlier releases; a missing value reads as 0, meaning not
            // provisioned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                deviceProvisioned = Settings.Global.getInt(resolver,
                        Settings.Global.DEVICE_PROVISIONED, 0) != 0;
            } else {
                deviceProvisioned = Settings.Secure.getInt(resolver,
                        Settings.Secure.DEVICE_PROVISIONED, 0) != 0;
            }

            if (!deviceProvisioned) {
                Logger.warn(LOG_TAG, "Provisioned: " + deviceProvisioned);
            }
            result = deviceProvisioned;

        } catch (Exception e) {
            Logger.error(LOG_TAG, "isDeviceProvisioned exception", e);
        }
        return result;
    }

    public static String getImei(Context context) {
        // The lookup order is memory first, then the persisted store, then the TelephonyManager;
        // an empty value at any level falls through to the next.
        if (TextUtils.isEmpty(imei)) {
            PrefStore store = getRecordStore();
            imei = store.getString(IMEI_KEY, null);
            if (TextUtils.isEmpty(imei)) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getDeviceId();
                    // Only a non-empty ID is persisted, so a device that has none is queried again
                    // on every call.
                    if (!TextUtils.isEmpty(imei)) {
                        store.putString(IMEI_KEY, imei);
                    }
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "Get android id exception", e);
                }
            }
        }
        return imei;
    }

    public static String getHashedImei(Context context) {
        // Null when no IMEI is available; otherwise the IMEI passed through HashUtils.hash.
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return HashUtils.hash(imei);
        }
        return null;
    }

    public static String getHashedMac(Context context) {
        if (TextUtils.isEmpty(hashedMac)) {
            // The store holds the already-hashed value, so a cache hit skips reading the MAC
            // entirely.
            hashedMac = getRecordStore().getString(MAC_KEY, null);
            if (TextUtils.isEmpty(hashedMac)) {
                String mac = getWlanMac(context);
                if (!TextUtils.isEmpty(mac)) {
                    hashedMac = HashUtils.hash(mac);
                    // Only the hash is written to the store; the raw MAC stays local to this call.
                    getRecordStore().putString(MAC_KEY, hashedMac);
                }
            }
        }
        Logger.info(LOG_TAG, "hashedMac: " + hashedMac);
        return hashedMac;
    }

    private static String getWlanMac(Context context) {
        String mac = null;
        try {
            // From API level 23 on, the address is read from the wlan0 network interface; earlier
            // releases ask WifiManager for the connection's MAC.
            if (Build.VERSION.SDK_INT >= ANDROID_M) {
                mac = getWlanMacFromInterfaces();
            } else {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Get the mac exception", e);
        }
        return mac;
    }

    private static String getWlanMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return null;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // Only the interface named wlan0 is considered; the address of any other interface
                // is ignored.
                if (networkInterface != null && TextUtils.equals("wlan0", networkInterface.getName())) {
                    byte[] macBytes = networkInterface.getHardwareAddress();

                    if (macBytes != null && macBytes.length > 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte mac : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon, with
                            // negative bytes shown unsigned; for example, bytes 0x02, 0x1A, 0xFF
                            // build "02:1A:FF:".
                            buf.append(String.format("%02X:", mac));
                        }
                        int length = buf.length();
                        if (length > 0) {
                            // Removes the trailing colon, turning "02:1A:FF:" into "02:1A:FF".
                            buf.deleteCharAt(length - 1);
                        }
                        return buf.toString();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Get the mac address on android M failed.", e);
        }
        return null;
    }

    private static PrefStore getRecordStore() {
        // The first check skips the lock once the store exists, and the second check inside the
        // lock stops two threads from both creating one.
        if (recordStore == null) {
            synchronized (AndroidUtils.class) {
                if (recordStore == null) {
                    recordStore = new PrefStore(PREF_NAME);
                }
            }
        }
        return recordStore;
    }

    public static String getHashedAndroidId(Context context) {
        String androidId = "";
        try {
            // Any failure, including during hashing, leaves the result as the empty string instead
            // of null.
            androidId = HashUtils.hash(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            //silently fail if there is no such info
        }
        return androidId;
    }

    public static String getOsVersion(Context context) {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getBuildIncremental() {
        // An empty or null incremental build string is replaced with "UNKNOWN".
        return TextUtils.isEmpty(android.os.Build.VERSION.INCREMENTAL) ? UNKNOWN_VALUE : android.os.Build.VERSION.INCREMENTAL;
    }

    public static String getMiuiVersionName() {
        return SystemPropUtils.get("ro.miui.ui.version.name", UNKNOWN_VALUE);
    }

    public static String isMiui() {
        Logger.debug(LOG_TAG, "ro.miui.ui.version.name = " + SystemPropUtils.get("ro.miui.ui.version.name"));
        Logger.debug(LOG_TAG, "ro.miui.ui.version.code = " + SystemPropUtils.get("ro.miui.ui.version.code"));
        // Either of the two UI version properties being non-null is enough to return the first
        // string; otherwise "android" is returned.
        if (SystemPropUtils.get("ro.miui.ui.version.name") != null || SystemPropUtils.get("ro.miui.ui.version.code") != null) {
            return "xiaomi";
        }
        return "android";
    }

    /**
     * Gets the device model.
     *
     * @return Device Model
     */

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Gets the device name.
     *
     * @return the device name
     */

    public static String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    public static String getLocaleString() {
        // Locale.toString yields forms like "en_US".
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    public static String getSystemLanguage() {
        // The system property wins; only when it is empty does the default locale's language (for
        // example "en") get used.
        String language = SystemPropUtils.get("persist.sys.language", "");
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getRegion() {
        // The system property wins; an empty value falls back to the first locale in the system
        // locale list, and then to the default locale.
        String region = SystemPropUtils.get("ro.miui.region", "");
        try {
            if (TextUtils.isEmpty(region)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // LocaleList is reached through reflection; only its first entry's country is
                    // used, and only when the list is not empty.
                    Class<?> clazz = Class.forName("android.os.LocaleList");
                    Object localeList = clazz.getMethod("getDefault").invoke(null);
                    Object size = localeList.getClass().getMethod("size").invoke(localeList);
                    if (size instanceof Integer && ((Integer) size) > 0) {
                        Object locale = localeList.getClass().getMethod("get", int.class).invoke(localeList, 0);
                        Object country = locale.getClass().getMethod("getCountry").invoke(locale);
                        if (country instanceof String) {
                            region = (String) country;
                        }
                    }
                }
                if (TextUtils.isEmpty(region)) {
                    // Still empty, for example before Nougat or when the first locale has no
                    // country, so the default locale's country is used.
                    region = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            // On an exception, region keeps whatever it held at that point, which may be the empty
            // property value.
            Logger.error(LOG_TAG, "getRegion e : ", e);
        }
        return region;
    }

    public static String getCarrierName() {
        return SystemPropUtils.get("ro.carrier.name", "");
    }

    public static float getDeviceDensity(Context context) {
        // Returns -1 when the resources cannot be read, so callers can tell a failure from a real
        // density.
        float result = -1f;
        try {
            Resources resources = context.getResources();
            result = resources.getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getDeviceDensity exception", e);
        }
        return result;
    }

    public static int getScreenMinSize(Context context) {
        // Measured once and then cached; 0 means not yet measured, and the result is independent
        // of orientation, so 1080x2340 gives 1080 either way.
        if (minScreenSize == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // getRealMetrics reports the full physical display, including areas used by system
                // decorations, while the pre-KitKat branch uses the resource metrics instead.
                display.getRealMetrics(displayMetrics);
                minScreenSize = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            } else {
                minScreenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return minScreenSize;
    }

    public static int getScreenMaxSize(Context context) {
        // Same caching as getScreenMinSize, but keeps the larger side; for example, 1080x2340
        // gives 2340.
        if (maxScreenSize == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(displayMetrics);
                maxScreenSize = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
            } else {
                maxScreenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return maxScreenSize;
    }

    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // Rounds dp times density; for example, 16 dp at density 2.75 is 44.0, which rounds to 44
        // px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public static boolean isDebugBuild() {
        boolean isDebug = false;
        try {
            // Loads the BuildConfig class named after the application's package and reads its
            // static DEBUG field; a missing class or field leaves the result false.
            String packageName = AppContext.getContext().getPackageName() + ".BuildConfig";
            Class<?> buildConfig = Class.forName(packageName);
            Field debugFld = buildConfig.getField("DEBUG");
            isDebug = (Boolean) debugFld.get(null);
        } catch (Exception ignore) {
        }
        return isDebug;
    }

    public static int getStatusBarHeight() {
        // The lock-free fast path applies only once a positive height is cached; until then each
        // call takes the lock.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        synchronized (AndroidUtils.class) {
            if (statusBarHeight == 0) {
                try {
                    // Reads the status bar dimension's resource id from the platform's internal
                    // R$dimen class by reflection, then resolves it to pixels.
                    Class<?> dimensionClass = Class.forName("com.android.internal.R$dimen");
                    Object dimension = dimensionClass.newInstance();
                    Field statusBarHeightField = dimensionClass.getField("status_bar_height");
                    Object object = statusBarHeightField.get(dimension);
                    int fieldId = Integer.parseInt(object.toString());
                    statusBarHeight = AppContext.getContext().getResources().getDimensionPixelSize(fieldId);
                    if (statusBarHeight == 0) {
                        // A resolved size of 0 falls back to 20 dp in system display metrics; for
                        // example, density 3.0 gives 60 px.
                        statusBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Resources.getSystem().getDisplayMetrics());
                    }
                    Logger.debug(LOG_TAG, "statusBarHeight:" + statusBarHeight);
                } catch (Exception e) {
                    // On failure, the cache stays 0, so the next call tries again.
                    Logger.error(LOG_TAG, "getStatusBarHeight exception", e);
                }
            }
        }
        return statusBarHeight;
    }

    public static int getStatusBarHeightRes(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        synchronized (AndroidUtils.class) {
            if (statusBarHeight == 0) {
                // Looks the id up by name in the "android" package; 0 means not found, which
                // leaves the cache at 0 so the next call retries.
                int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (id > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(id);
                }
            }
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        if (navigationBarHeight > 0) {
            return navigationBarHeight;
        }

        synchronized (AndroidUtils.class) {
            if (navigationBarHeight == 0) {
                // Same by-name lookup as for the status bar; a device without this resource keeps
                // returning 0.
                int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (id > 0) {
                    navigationBarHeight = context.getResources().getDimensionPixelSize(id);
                }
            }
        }

        return navigationBarHeight;
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // setBackground exists only from Jelly Bean on; older releases use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Returns the raw value from Settings.Secure; only an exception keeps the empty-string
            // default.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "getAndroidId Exception: ", ex);
        }
        return androidId;
    }
}
