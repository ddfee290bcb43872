/*
 * Reads frames and metadata from video files through MediaMetadataRetriever. Each call creates its
 * own retriever and releases it in a finally block, so native resources are returned even when
 * reading fails. Path-based methods first check that the file exists. The Uri-based width and
 * height go through extractMetadata with the application context. Failures are swallowed and
 * reported as a null bitmap, false or 0 instead of exceptions.
 */
package com.miui.zeus.utils.android;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.utils.AppContext;

import java.io.File;

public class VideoUtils {

    /**
     * The time is in microseconds, as MediaMetadataRetriever expects, and OPTION_CLOSEST asks for
     * the frame nearest that time rather than the nearest sync frame.
     */
    public static Bitmap getFrameAtTime(long time, String videoPath) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(videoPath) && (new File(videoPath)).exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(videoPath);
                bitmap = mediaMetadataRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (IllegalArgumentException ex) {
            } catch (RuntimeException ex) {
            } finally {
                release(mediaMetadataRetriever);
            }
        }
        return bitmap;
    }

    public static Bitmap getFrame(String videoPath) {
        // Asks for the frame at 1000 microseconds, one millisecond into the video.
        return getFrameAtTime(1000L, videoPath);
    }

    public static boolean hasVideo(String mp4Path) {
        boolean hasVideo = false;
        if (!TextUtils.isEmpty(mp4Path) && (new File(mp4Path)).exists()) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

            try {
                metadataRetriever.setDataSource(mp4Path);
                // Any non-empty value for the has-video key counts as true; a missing key or a
                // failed read leaves false.
                if (!TextUtils.isEmpty(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    hasVideo = true;
                }
            } catch (Exception e) {
            } finally {
                release(metadataRetriever);
            }
        }

        return hasVideo;
    }

    public static int getVideoHeight(Uri videoData) {
        String height = null;
        int videoHeight = 0;
        try {
            height = extractMetadata(videoData, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Only an all-digit string is parsed; anything else, or any exception from extraction
            // or parsing, leaves the result at 0.
            if (TextUtils.isDigitsOnly(height)) {
                videoHeight = Integer.valueOf(height);
            }
        } catch (Exception e) {

        }
        return videoHeight;
    }

    public static int getVideoWidth(Uri videoData) {
        String width = null;
        int videoWidth = 0;
        try {
            width = extractMetadata(videoData, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (TextUtils.isDigitsOnly(width)) {
                videoWidth = Integer.valueOf(width);
            }
        } catch (Exception e) {

        }
        return videoWidth;
    }

    private static String extractMetadata(Uri videoData, int key) {
        MediaMetadataRetriever metadataRetriever = null;
        String result = null;
        if (videoData != null) {
            metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(AppContext.getContext(), videoData);
                result = metadataRetriever.extractMetadata(key);
            } catch (Exception e) {
            } finally {
                release(metadataRetriever);
            }
        }
        return result;
    }

    /**
     * Release errors are ignored so that cleanup in the callers' finally blocks cannot replace
     * their return value with an exception.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ex) {
            // Ignore failures while cleaning up.
        }
    }
}
