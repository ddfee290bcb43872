/*
 * Runs under Robolectric to check a set of media helpers against the application from
 * RuntimeEnvironment. It covers four areas: AES text round trips, copying and reading a bundled
 * asset, decoding a PNG whole or scaled, and reading video frames and metadata through
 * MediaMetadataRetriever. setUp hands that application to AppContext before every test, so helpers
 * that look it up find it. The video test swaps in a shadow that counts release calls, so it can
 * check that the retrievers it opens are released.
 */
package com.miui.zeus.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.crypto.AesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void aesRoundTripsTextThroughHex() {
        String key = "0123456789abcdef";
        String encrypted = AesUtils.encrypt("hello, 世界", key);
        // The ciphertext must be lowercase hex digits and differ from the input. The plain text
        // mixes ASCII with non-ASCII characters, so the round trip also checks that characters
        // survive encoding both ways.
        assertTrue(encrypted.matches("[0-9a-f]+"));
        assertNotEquals("hello, 世界", encrypted);
        assertEquals("hello, 世界", AesUtils.decrypt(encrypted, key));
        // Dropping the first two hex digits, one byte, must make decrypt return null rather than
        // throw. Text that is not hex at all must give null too.
        assertNull(AesUtils.decrypt(encrypted.substring(2), key));
        assertNull(AesUtils.decrypt("not hex", key));
    }

    @Test
    public void assetIsCopiedOnlyWhenItsContentChanged() throws Exception {
        File out = new File(app.getFilesDir(), "greeting.txt");
        // The first copy into the files dir reports true, and the read-back shows the asset landed
        // byte for byte, both newlines included.
        assertTrue(AssetUtils.copyAssetToFile(app, "greeting.txt", out.getAbsolutePath()));
        String asset = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertEquals("Hello, assets.\nSecond line.\n", asset);
        // With identical content already on disk, a second copy must report false.
        assertFalse(AssetUtils.copyAssetToFile(app, "greeting.txt", out.getAbsolutePath()));
        // Overwriting the target makes its content differ from the asset, so the next copy must
        // report true and put the asset's text back.
        Files.write(out.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(AssetUtils.copyAssetToFile(app, "greeting.txt", out.getAbsolutePath()));
        assertEquals(asset, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // readAssetAsString returns the lines joined without their line breaks, so the two lines
        // come back run together. A missing asset gives null.
        assertEquals("Hello, assets.Second line.", AssetUtils.readAssetAsString(app, "greeting.txt"));
        assertNull(AssetUtils.readAssetAsString(app, "missing.txt"));
    }

    @Test
    public void bitmapIsDecodedWholeOrScaledToTheAskedSize() throws Exception {
        // A 40 by 20 solid blue source is written as PNG, which is lossless, so the decoded pixel
        // colour can be compared exactly.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "image.png");
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Bitmap whole = BitmapDecoder.decodeFile(file.getAbsolutePath());
        assertEquals(40, whole.getWidth());
        assertEquals(Color.BLUE, whole.getPixel(3, 3));
        // Asking for 10 by 5, a quarter of 40 by 20 in each direction, must give a bitmap of
        // exactly that size.
        Bitmap scaled = BitmapDecoder.decodeFile(file.getAbsolutePath(), 10, 5);
        assertEquals(10, scaled.getWidth());
        assertEquals(5, scaled.getHeight());
        // A path with no file behind it decodes to null.
        assertNull(BitmapDecoder.decodeFile(new File(app.getCacheDir(), "none.png").getAbsolutePath()));
    }

    /**
     * Replaces release on the shadowed MediaMetadataRetriever with a counter and keeps the rest of
     * ShadowMediaMetadataRetriever's behaviour.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static because Robolectric creates the shadow instances itself, so the count has to live
         * on the class.
         */
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void videoFramesAndMetadataComeFromTheRetrieverWhichIsReleased() throws Exception {
        // Reset first, since a static count would otherwise carry over from any earlier test in
        // the same class loader.
        CountingRetriever.released = 0;
        File video = new File(app.getCacheDir(), "clip.mp4");
        File audio = new File(app.getCacheDir(), "sound.mp4");
        // The shadow retriever answers from the frames and metadata registered against each
        // DataSource below, not from the contents of these empty files.
        video.createNewFile();
        audio.createNewFile();
        Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        DataSource videoSource = DataSource.toDataSource(video.getAbsolutePath());
        // One 4 by 3 frame at time 1000 serves both getFrame and getFrameAtTime(1000) below.
        ShadowMediaMetadataRetriever.addFrame(videoSource, 1000L, frame);
        ShadowMediaMetadataRetriever.addMetadata(videoSource, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(audio.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        Uri uri = Uri.fromFile(video);
        // Width and height are registered against a DataSource built from the context and uri. The
        // uri overloads are therefore matched apart from the path-based sources.
        DataSource uriSource = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(uriSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(uriSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        assertEquals(3, VideoUtils.getFrame(video.getAbsolutePath()).getHeight());
        assertEquals(4, VideoUtils.getFrameAtTime(1000L, video.getAbsolutePath()).getWidth());
        assertNull(VideoUtils.getFrame(new File(app.getCacheDir(), "none.mp4").getAbsolutePath()));
        assertTrue(VideoUtils.hasVideo(video.getAbsolutePath()));
        // The audio file carries only HAS_AUDIO metadata, so hasVideo must be false for it.
        assertFalse(VideoUtils.hasVideo(audio.getAbsolutePath()));
        assertEquals(640, VideoUtils.getVideoWidth(uri));
        assertEquals(360, VideoUtils.getVideoHeight(uri));
        // The counting shadow shows that the VideoUtils calls above reached release, to the exact
        // total the test fixes.
        assertEquals(6, CountingRetriever.released);
    }
}
