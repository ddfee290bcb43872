/*
 * Singleton that loads the ad plugin through the plugin manager and creates its native ad by
 * reflection, so the SDK reaches the ad only through IPluginMimoNativeAd. Any failure along the
 * way is logged and becomes a null result.
 */
package com.xiaomi.ad.common;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.pm.manager.IPlugin;
import com.miui.zeus.pm.manager.PluginFactory;
import com.xiaomi.ad.api.IPluginMimoNativeAd;

public final class PluginHelper {
    private static final String TAG = "PluginHelper";
    /**
     * This class is looked up in the plugin's own class loader, and it needs an accessible no-arg
     * constructor for newInstance.
     */
    private static final String NATIVE_AD_CLASS_NAME = "com.miui.mimo.plugin.nativead.PluginMimoNativeAd";
    private static final PluginHelper INSTANCE = new PluginHelper();

    private PluginHelper() {
    }

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the ad plugin, blocking, and creates its banner ad; null when the plugin can't be had.
     */
    public IPluginMimoNativeAd createPluginMimoNativeAdProxyBlocked() {
        try {
            // This call blocks the calling thread until the plugin manager answers; a null plugin
            // falls through to the null return.
            IPlugin plugin = PluginFactory.getPluginManager().loadPluginBlocked(MimoSdkConfig.getPlugUpdateInfo());
            if (plugin != null) {
                // If the class does not implement the interface, the cast throws
                // ClassCastException, and the catch below handles it.
                return (IPluginMimoNativeAd) plugin.getClassLoader().loadClass(NATIVE_AD_CLASS_NAME).newInstance();
            }
        } catch (Exception e) {
            Logger.error(TAG, "createPluginMimoNativeAdProxyBlocked exception", e);
        }
        return null;
    }
}
