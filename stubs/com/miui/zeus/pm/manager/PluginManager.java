/*
 * Stand-in for the plugin runtime's manager: the plugin is built in, so it is always loaded,
 * and its classes come from the SDK's own class loader.
 */
package com.miui.zeus.pm.manager;

public class PluginManager {
    private final IPlugin builtIn = new IPlugin() {
        @Override
        public ClassLoader getClassLoader() {
            return PluginManager.class.getClassLoader();
        }
    };

    public IPlugin loadPluginBlocked(String pluginInfo) {
        return builtIn;
    }
}
