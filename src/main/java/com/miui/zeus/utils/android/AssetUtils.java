package com.miui.zeus.utils.android;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AssetUtils {
    private static final String TAG = "AssetUtils";


    private AssetUtils() {
    }

    /**
     * Copy asset file to given path file.
     *
     * @param context   The application context.
     * @param assetName The name of asset file.
     * @param output    The destination path.
     * @return True if the file was written, false if it was already up to date or the copy failed.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String output) {
        InputStream assetInputStream = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            assetInputStream = context.getAssets().open(assetName);
            // The whole asset is read into memory first, so the same bytes serve both the MD5
            // comparison and the write.
            byte[] assetBytes = IoUtils.readBytes(assetInputStream);
            File outputFile = new File(output);
            if (outputFile.exists()) {
                fileInputStream = new FileInputStream(outputFile);
                // An empty existing hash never counts as a match, so the file is rewritten rather
                // than skipped.
                String existMD5 = HashUtils.getMd5(IoUtils.readBytes(fileInputStream));
                String newFileMD5 = HashUtils.getMd5(assetBytes);

                // The output file is up to date, return directly.
                if (!TextUtils.isEmpty(existMD5) && existMD5.equals(newFileMD5)) {
                    return false;
                }
            }
            // FileOutputStream truncates an existing file, so a stale copy is replaced in full.
            fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(assetBytes);
            fileOutputStream.flush();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Extract asset file exception", e);
        } finally {
            IoUtils.closeQuietly(assetInputStream);
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
        // Reached only after an exception, so false covers a failed copy as well as an up-to-date
        // one.
        return false;
    }

    /**
     * Reads a UTF-8 asset with its line breaks dropped, so "a\nb" becomes "ab". Returns null if
     * the asset cannot be opened or read.
     */
    public static String readAssetAsString(Context context, String assetName) {
        InputStream input = null;
        BufferedReader reader = null;
        try {
            input = context.getResources().getAssets().open(assetName);
            StringBuilder result = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                result.append(line);
            }
            return result.toString();
        } catch (IOException e) {
            Logger.error(TAG, "Read asset file exception", e);
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(input);
        }
        return null;
    }
}
