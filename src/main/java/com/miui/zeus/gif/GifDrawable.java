/*
 * Animates a GIF by showing one frame at a time as a BitmapDrawable, and forwards every draw,
 * size, alpha and color-filter call to the frame shown now. The constructor creates the shared
 * GifState, whose own constructor posts a parse task to the background handler; that task decodes
 * the file unless the decoder already holds it, then loads frame 0. Each loaded frame schedules
 * the next one on the same handler after its own delay, wrapping to 0 when looping and stopping
 * after the last frame otherwise. Callers off the main thread can block in waitForReady until
 * loadFrame sets the first frame and notifies through the shared lock. While the drawable is
 * hidden the frame chain stops and records where to go on, which setVisible picks up.
 */
package com.miui.zeus.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ArrayUtils;
import com.miui.zeus.utils.ThreadPool;
import com.miui.zeus.utils.TimeUtils;
import com.miui.zeus.utils.android.AndroidUtils;
import com.miui.zeus.utils.android.BitmapDecoder;
import com.miui.zeus.utils.task.Task;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;

public class GifDrawable extends Drawable {
    private static final String TAG = "GifDrawable";
    /**
     * Used by waitForReady when the caller passes zero or a negative timeout.
     */
    private static final long WAIT_TIMEOUT = 2 * TimeUtils.SECOND;
    private GifState state;
    private String gifPath;
    /**
     * Monitor shared by waitForReady, which waits on it, and loadFrame, which notifies it once the
     * first frame exists.
     */
    private Object lock = new Object();
    private boolean loop;

    public GifDrawable(String gifPath) {
        this(gifPath, true);
    }

    public GifDrawable(String gifPath, boolean loop) {
        this.gifPath = gifPath;
        this.state = new GifState();
        this.loop = loop;
    }

    public void setLoop(boolean loop) {
        // Read only by the next-frame task once it passes the last frame; turning looping on after
        // playback has stopped does not restart it, because no task is left pending.
        this.loop = loop;
    }

    @Override
    public void draw(Canvas canvas) {
        // The volatile field is read once into a local so the null check and the drawing use the
        // same frame while the background thread swaps in new ones.
        Drawable d = state.currentDrawable;
        if (d != null) {
            Rect bound = d.getBounds();
            Logger.debug(TAG, "the currentDrawable bound is " + bound);
            // loadFrame gives each new frame its intrinsic size, so the first draw of every frame
            // stretches it to this drawable's bounds; for example a 100x50 frame under bounds
            // (0,0,200,100) is reset to 200x100.
            if (state.isBoundsChanged(bound)) {
                Logger.debug(TAG, "the gifdrawable bound is " + getBounds());
                d.setBounds(getBounds());
            }
            d.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable d = state.currentDrawable;
        // Reports -1, meaning no intrinsic size, until the first frame has been decoded.
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable d = state.currentDrawable;
        return d == null ? -1 : d.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the frame shown now receives the alpha; each later frame is a new BitmapDrawable
        // with its own default.
        Drawable d = state.currentDrawable;
        if (d != null) {
            d.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        Drawable d = state.currentDrawable;
        if (d != null) {
            d.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        Drawable d = state.currentDrawable;
        // Reports OPAQUE before any frame exists.
        return d == null ? PixelFormat.OPAQUE : d.getOpacity();
    }

    @Override
    public void invalidateSelf() {
        // loadFrame calls this from the background handler thread, so the base invalidation goes
        // through ThreadPool.post instead of running on the caller's thread.
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                GifDrawable.super.invalidateSelf();
            }
        });
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Resumes only on a hidden-to-visible change, and on the background handler, since
        // loadFrame asserts it is not on the main thread.
        if (visible && changed) {
            AppContext.getBackgroundHandler().post(new Task(TAG, "Resume the frames") {
                @Override
                protected void execute() throws Exception {
                    // pausedIndex is cleared before loading so a second resume does not start a
                    // second frame chain; isVisible is checked again because the drawable may be
                    // hidden before this task runs.
                    if (state.pausedIndex >= 0 && isVisible()) {
                        int index = state.pausedIndex;
                        state.pausedIndex = -1;
                        state.loadFrame(index);
                    }
                }
            });
        }
        return changed;
    }

    /**
     * Wait for the gif is ready to be displayed.
     * 
     * @param timeout the maximum time to wait, in milliseconds
     */
    public void waitForReady(long timeout) {
        AndroidUtils.assertNotMainThread();
        if (Looper.myLooper() != AppContext.getBackgroundHandler().getLooper()) { // Waiting on the handler thread would block the frame loading.
            synchronized (lock) {
                try {
                    // The check and the wait both happen under the lock that loadFrame notifies
                    // under, so a first frame set after the check still wakes this waiter; if a
                    // frame already exists it returns at once.
                    if (state.currentDrawable == null) {
                        timeout = timeout > 0 ? timeout : WAIT_TIMEOUT;
                        // Returns after the timeout even if no frame arrived; callers get no sign
                        // of which happened.
                        lock.wait(timeout);
                    }
                } catch (Exception e) {
                    // An interruption or other failure is only logged, and the method returns as
                    // if ready.
                    Logger.error(TAG, "Checking the gif is ready failed.", e);
                }
            }
        }
    }

    /**
     * newDrawable hands back this same GifDrawable, so every drawable made from this state shares
     * one playback.
     */
    protected class GifState extends ConstantState {
        private GifDecoder decoder;
        private int frameCount;
        /**
         * Delay of each frame in milliseconds, indexed by frame; isReady requires its length to
         * equal frameCount.
         */
        private int[] frameDelays;
        // The frame to go on from once shown again, or -1 while playing.
        private int pausedIndex = -1;

        /**
         * Two frame bitmaps stay live at a time, the shown one and the one before it; the older
         * bitmap is recycled only when yet another frame replaces the shown one.
         */
        private Drawable previousDrawable;
        /**
         * Written on the background handler and read from draw and other callers, hence volatile.
         */
        private volatile Drawable currentDrawable;

        private GifState() {
            this.decoder = GifDecoder.getInstance(gifPath);

            // Parsing starts as soon as the drawable is constructed, with no separate start call.
            AppContext.getBackgroundHandler().post(new ParseTask());
        }

        @Override
        public Drawable newDrawable() {
            return GifDrawable.this;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        private boolean isBoundsChanged(Rect rect) {
            // A null rectangle is compared as an empty one.
            Rect lastBounds = rect == null ? new Rect() : rect;
            return !lastBounds.equals(getBounds());
        }

        private void loadFrame(final int index) {
            AndroidUtils.assertNotMainThread();
            // Each frame is read back from the file the decoder returns for its index.
            Bitmap bitmap = BitmapDecoder.decodeFile(decoder.getFrameFile(index).getAbsolutePath());

            // If the frame file fails to decode, nothing changes and no next frame is scheduled,
            // so playback stops on the current frame.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Clear the previous bitmap.
                if (previousDrawable != null && previousDrawable instanceof BitmapDrawable) {
                    Bitmap previousBitmap = ((BitmapDrawable) previousDrawable).getBitmap();
                    if (previousBitmap != null && !previousBitmap.isRecycled()) {
                        previousBitmap.recycle();
                    }
                }

                // Captured before the swap so only the very first frame wakes waiters.
                boolean firstFrame = currentDrawable == null;
                previousDrawable = currentDrawable;
                currentDrawable = new BitmapDrawable(AppContext.getContext().getResources(),
                        bitmap);
                currentDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(),
                        currentDrawable.getIntrinsicHeight());
                if (firstFrame) {
                    // Wake up the threads waiting for the first frame.
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
                invalidateSelf();

                // Schedule the next frame after the current frame's delay.
                int delay = frameDelays[index];
                // The shown frame's own delay decides when the next one loads; for a GIF with
                // three frames showing frame 2, the task computes 3, which becomes 0 when looping
                // and ends playback otherwise.
                AppContext.getBackgroundHandler().postDelayed(
                        new Task(TAG, "Calculate the next level") {
                            @Override
                            protected void execute() throws Exception {
                                int nextLevel = index + 1;
                                if (nextLevel >= frameCount && loop) {
                                    nextLevel = 0;
                                } else if (nextLevel >= frameCount) {
                                    return;
                                }
                                // While hidden the index is stored instead of loaded, so no frames
                                // are decoded until setVisible resumes from it.
                                if (!isVisible()) {
                                    // Hidden or detached from its view: setVisible goes on from here.
                                    pausedIndex = nextLevel;
                                    return;
                                }
                                loadFrame(nextLevel);
                            }
                        }, delay);
            }
        }

        private boolean isReady() {
            // Unless the decoder has finished, gave at least one delay and the counts match, frame
            // 0 is never loaded and waitForReady runs out its timeout.
            return decoder.isDecoded() && frameDelays != null && frameDelays.length > 0
                    && frameCount == frameDelays.length;
        }

        private class ParseTask extends Task {
            public ParseTask() {
                super(TAG, "Parse the gif file[" + gifPath + "] failed.");
            }

            @Override
            protected void execute() throws Exception {
                // Cache cleaning runs before every parse, which means once for every constructed
                // drawable.
                cleanOldCache();

                FileInputStream source = null;
                try {
                    // Decode the gif file unless the decoder already holds it.
                    if (!decoder.isDecoded()) {
                        // An empty path or a missing file ends the task with no frame, leaving
                        // currentDrawable null.
                        if (TextUtils.isEmpty(gifPath)) {
                            return;
                        }
                        File file = new File(gifPath);
                        if (file.exists()) {
                            source = new FileInputStream(file);
                            // Decoding holds the decoder's monitor, so other code synchronizing on
                            // the same decoder object waits until decoding is done.
                            synchronized (decoder) {
                                decoder.decode(source);
                            }
                        } else {
                            return;
                        }
                    }

                    // Read both after a fresh decode and when the decoder was already decoded.
                    frameCount = decoder.getFrameCount();
                    frameDelays = decoder.getFrameDelays();
                    if (isReady()) {
                        // Load the first frame.
                        loadFrame(0);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Parse the gif file[" + gifPath + "] by GifDecoder failed.", e);
                } finally {
                    // source stays null when decoding was skipped or the file was missing.
                    IoUtils.closeQuietly(source);
                }
            }

            private void cleanOldCache() {
                File[] files = new File(GifDecoder.CACHE_DIR).listFiles();
                if (!ArrayUtils.isEmpty(files)) {
                    long modifyTime = 0L;
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        modifyTime = f.lastModified();
                        Logger.debug(TAG,"modifyTime = " + modifyTime);
                        // Only subdirectories of the cache directory are deleted, once
                        // TimeUtils.isExpired judges their modification time older than seven
                        // days; plain files are kept.
                        if (f != null && f.isDirectory() && TimeUtils.isExpired(modifyTime, 7 * TimeUtils.DAY )) {
                            FileUtils.delete(f);
                        }
                    }
                }
            }
        }
    }
}
