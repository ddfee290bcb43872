package com.miui.zeus.pm.joiner;

/**
 * Marks a host-side interface whose implementation lives in a plugin.
 */
public interface IJoinerInterface {
}
