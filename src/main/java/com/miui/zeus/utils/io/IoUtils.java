/*
 * Stream and byte helpers: a quiet close, reading to end into an array, and lowercase hex
 * encoding. Their failures are logged or swallowed and come back as null.
 */
package com.miui.zeus.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

import com.miui.zeus.logger.Logger;

public final class IoUtils {
    private static final String TAG = "IoUtils";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks and leaves the stream open for the caller to close.
     */
    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.error(TAG, "readBytes exception", e);
        }
        // Reached on any read exception, so callers must handle null.
        return null;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf undoes sign extension: byte 0xAB is -85, b >> 4 is -6, and & 0xf
            // gives 10 ('a'); b & 0xf gives 11 ('b'), so the pair is "ab".
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
