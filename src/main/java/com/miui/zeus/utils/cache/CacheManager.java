/*
 * Lazily creates and hands out one DiskCache per CacheType, each in its own folder under
 * StorageUtils.getRootDir(context). getCache picks the type's init method, which creates the cache
 * under the class lock if it is still null, and then returns the shared static field. The context
 * matters only for the first request of each type; later calls return the same instance whatever
 * context they pass.
 */
package com.miui.zeus.utils.cache;

import android.content.Context;

import com.miui.zeus.utils.StorageUtils;

import java.io.File;

/**
 * Provider of DiskCache
 *
 */
public class CacheManager {
    /**
     * Static so each cache, once created, is shared by every caller for as long as the class stays
     * loaded; each stays null until its type is first requested.
     */
    private static DiskCache apkCache;
    private static DiskCache adResourceCache;
    private static DiskCache tempCache;

    public enum CacheType {
        /**
         * The name becomes the sub-folder and the priority is handed to DiskCache, e.g.
         * AD_RESOURCE lives in "<root>/ad" with priority 100.
         */
        APK("apk", 10), AD_RESOURCE("ad", 100), TEMP("temp", 50);

        private String directoryName;
        private int priority;

        CacheType(String name, int priority) {
            directoryName = name;
            this.priority = priority;
        }

        public String getDirectoryName() {
            return directoryName;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Anything that is not APK or AD_RESOURCE, null included, falls through to the temp cache.
     */
    public static DiskCache getCache(Context context, CacheType cacheType) {
        DiskCache cache = null;
        if (cacheType == CacheType.APK) {
            initApkCache(context);
            cache = apkCache;
        } else if (cacheType == CacheType.AD_RESOURCE) {
            initAdResourceCache(context);
            cache = adResourceCache;
        } else {
            initTempCache(context);
            cache = tempCache;
        }
        return cache;
    }

    private static void initApkCache(Context context) {
        if (apkCache == null) {
            // The second null check inside the lock lets two threads that both saw null create
            // only one cache; all three init methods share this one lock.
            synchronized (CacheManager.class) {
                if (apkCache == null) {
                    apkCache = createCache(context, CacheType.APK);
                }
            }
        }
    }

    private static void initAdResourceCache(Context context) {
        if (adResourceCache == null) {
            synchronized (CacheManager.class) {
                if (adResourceCache == null) {
                    adResourceCache = createCache(context, CacheType.AD_RESOURCE);
                }
            }
        }
    }

    private static void initTempCache(Context context) {
        if (tempCache == null) {
            synchronized (CacheManager.class) {
                if (tempCache == null) {
                    tempCache = createCache(context, CacheType.TEMP);
                }
            }
        }
    }

    private static DiskCache createCache(Context context, CacheType cacheType) {
        // Example: if the root dir is "/data/x", TEMP gives "/data/x/temp" with priority 50.
        return new DiskCache(StorageUtils.getRootDir(context) + File.separator + cacheType.getDirectoryName(), cacheType.getPriority());
    }
}
