/*
 * Stand-in for the plugin runtime's loaded plugin: it gives the class loader of the plugin's code.
 */
package com.miui.zeus.pm.manager;

public interface IPlugin {
    ClassLoader getClassLoader();
}
