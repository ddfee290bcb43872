/*
 * Stand-in for the plugin runtime, which downloads and loads the ad plugin in a real host:
 * here the plugin is built in, so loading it gives the SDK's own class loader.
 */
package com.miui.zeus.pm.manager;

public final class PluginFactory {
    private static final PluginManager MANAGER = new PluginManager();

    private PluginFactory() {
    }

    public static PluginManager getPluginManager() {
        return MANAGER;
    }
}
