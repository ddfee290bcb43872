/*
 * Factory for actions; AdAction's constructor is package-private, so code outside this package
 * gets one only through newAdAction.
 */
package com.xiaomi.analytics;

public final class Actions {
    private Actions() {
    }

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }

    public static AdAction newAdAction(String event) {
        return new AdAction(event);
    }
}
