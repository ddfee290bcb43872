package com.xiaomi.ad.common;

import android.content.Context;

/**
 * Reports a message under a tag, alone or with a throwable, for a given context.
 */
public interface ITracker {
    void trackMessage(Context context, String tag, String message);

    void trackException(Context context, String tag, String message, Throwable tr);
}
