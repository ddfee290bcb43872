/*
 * Lets callers supply their own cache key generation, optionally with a timestamp.
 */
package com.miui.zeus.utils.cache;

/**
 * 用户自定义key生成逻辑
 */
public interface KeyBuilder {
	String buildKey(final String src);

	String buildKeyWithTimestamp(final String src, final long timestamp);
}
