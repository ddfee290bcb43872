/*
 * An action with no event name of its own, so its JSON carries only its params.
 */
package com.xiaomi.analytics;

public class CustomAction extends Action {
}
