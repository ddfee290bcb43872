/*
 * Plays a 2x2, three-frame GIF from a test resource through GifDrawable, using native graphics so
 * drawn pixels can be read back. It checks that GifUtils spots a GIF by its header, and that
 * decoding finishes inside waitForReady and removes stale decoder cache entries. It then checks
 * that frames advance by their delays on the background looper and loop, that hiding holds the
 * frame, and that a second drawable for the same path reuses decoded frames and stops on the last
 * one.
 */
package com.miui.zeus.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.miui.zeus.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDrawableTest {
    private File gif;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "three-frames.gif");
        // The resource is copied into the cache dir before each test because GifDrawable and
        // GifUtils are given a file path.
        InputStream in = getClass().getResourceAsStream("/gif/three-frames.gif");
        FileOutputStream out = new FileOutputStream(gif);
        byte[] buffer = new byte[256];
        // Copies until read returns -1; with a 256-byte buffer a read never returns 0.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }

    /**
     * Bounds match the 2x2 intrinsic size, so pixels come back row by row: [0] top-left, [1]
     * top-right, [2] bottom-left, [3] bottom-right.
     */
    private static int[] pixels(GifDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 2, 2);
        drawable.draw(new Canvas(bitmap));
        int[] pixels = new int[4];
        bitmap.getPixels(pixels, 0, 2, 0, 0, 2, 2);
        return pixels;
    }

    /**
     * Frame steps run on AppContext's background handler, so the tests advance time on that
     * looper.
     */
    private static Looper background() {
        return AppContext.getBackgroundHandler().getLooper();
    }

    @Test
    public void gifIsRecognisedByItsHeader() throws Exception {
        // A real PNG, so detection is judged by content; the missing file named .gif must still be
        // rejected.
        File png = new File(gif.getParentFile(), "image.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(GifUtils.isGifPath(gif.getAbsolutePath()));
        assertTrue(GifUtils.isGifStream(new FileInputStream(gif)));
        assertFalse(GifUtils.isGifFile(png));
        assertFalse(GifUtils.isGifPath(new File(gif.getParentFile(), "missing.gif").getAbsolutePath()));
    }

    @Test
    public void framesPlayInTurnAfterTheirDelaysAndLoop() throws Exception {
        // The stale dir is eight days old and the fresh one is new; after decoding, the background
        // work must delete only the stale one.
        File stale = new File(GifDecoder.CACHE_DIR, "stale");
        File fresh = new File(GifDecoder.CACHE_DIR, "fresh");
        stale.mkdirs();
        fresh.mkdirs();
        stale.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);

        final GifDrawable drawable = new GifDrawable(gif.getAbsolutePath());
        // waitForReady runs on another thread and is joined with a 10 s cap, so a hang fails the
        // test instead of blocking it.
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                drawable.waitForReady(5000);
            }
        });
        long start = System.currentTimeMillis();
        waiter.start();
        waiter.join(10000);
        // Under 5000 ms shows that waitForReady returned because decoding finished, not because
        // its timeout ran out.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(2, drawable.getIntrinsicWidth());
        shadowOf(background()).idle();
        assertFalse(stale.exists());
        assertTrue(fresh.exists());

        assertEquals(2, drawable.getIntrinsicWidth());
        assertEquals(2, drawable.getIntrinsicHeight());
        // First frame: red, green, blue, and a transparent bottom-right pixel.
        int[] frame = pixels(drawable);
        assertEquals(Color.RED, frame[0]);
        assertEquals(Color.GREEN, frame[1]);
        assertEquals(Color.BLUE, frame[2]);
        assertEquals(0, Color.alpha(frame[3]));

        // Advancing 100 ms shows the second frame, whose top-left pixel is blue.
        shadowOf(background()).idleFor(Duration.ofMillis(100));
        frame = pixels(drawable);
        assertEquals(Color.BLUE, frame[0]);
        assertEquals(Color.GREEN, frame[1]);

        // 200 ms more shows the third frame with a white bottom-right pixel; 300 ms after that it
        // wraps back to red, proving the loop.
        shadowOf(background()).idleFor(Duration.ofMillis(200));
        assertEquals(Color.WHITE, pixels(drawable)[3]);
        shadowOf(background()).idleFor(Duration.ofMillis(300));
        assertEquals(Color.RED, pixels(drawable)[0]);

        // hidden, as when its view is detached, it holds its frame; shown again, it plays on
        drawable.setVisible(false, false);
        // While hidden, 1000 ms pass with the red frame held; once shown again, one idle moves it
        // on to blue.
        shadowOf(background()).idleFor(Duration.ofMillis(1000));
        assertEquals(Color.RED, pixels(drawable)[0]);
        drawable.setVisible(true, false);
        shadowOf(background()).idle();
        assertEquals(Color.BLUE, pixels(drawable)[0]);

        // a second drawable of the path reuses the decoded frames, and without loop stops at the last
        new FileOutputStream(gif).close();
        // The file was just truncated to zero bytes, so the second drawable can show frames only
        // by reusing those decoded for the first; loop is turned off for the first drawable and
        // the second is built with false.
        drawable.setLoop(false);
        GifDrawable second = new GifDrawable(gif.getAbsolutePath(), false);
        shadowOf(background()).idle();
        // The second starts at red, reaches the last frame's white top-left after 300 ms, and
        // stays there 1000 ms later; the first, with loop off, also rests on white.
        assertEquals(Color.RED, pixels(second)[0]);
        shadowOf(background()).idleFor(Duration.ofMillis(300));
        assertEquals(Color.WHITE, pixels(second)[0]);
        shadowOf(background()).idleFor(Duration.ofMillis(1000));
        assertEquals(Color.WHITE, pixels(second)[0]);
        assertEquals(Color.WHITE, pixels(drawable)[0]);
        // Runs whatever is left on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
