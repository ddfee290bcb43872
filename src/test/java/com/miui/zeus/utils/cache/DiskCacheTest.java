/*
 * Exercises the disk cache in four ways: storing bytes or moving in a file under a url key,
 * finding the stored path by key, trimming once a count limit is passed, and
 * ConcurrentAccessFile's locked write, read and delete. Each stored file is named by
 * DiskCache.hashKey of its key, so the tests can check files on disk directly.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miui.zeus.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void putThenGetGivesTheCachedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The AD_RESOURCE cache lives in zeus/ad under the app files dir, as the path check below
        // requires.
        DiskCache cache = CacheManager.getCache(app, CacheManager.CacheType.AD_RESOURCE);
        cache.putBytes("http://ad/1.png", new byte[]{1, 2, 3});
        String path = cache.get("http://ad/1.png");
        assertEquals(new File(app.getFilesDir(), "zeus/ad/" + DiskCache.hashKey("http://ad/1.png")).getAbsolutePath(), path);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
        // An unknown key gives null, not a path.
        assertNull(cache.get("http://ad/unknown.png"));

        File source = new File(app.getCacheDir(), "download.tmp");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[]{9});
        out.close();
        // putFile moves the source rather than copying it. Afterwards the temporary file must be
        // gone and its single byte must be found at the cached path.
        cache.putFile("http://ad/2.png", source);
        assertFalse(source.exists());
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(new File(cache.get("http://ad/2.png")).toPath()));
    }

    @Test
    public void pastTheMaximumCountTheOldestHalfGoes() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small");
        // This cache has its own directory and holds at most four entries.
        DiskCache cache = new DiskCache(dir.getAbsolutePath(), 4);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            cache.putBytes("key" + i, new byte[]{(byte) i});
            // Backdating gives a definite age order. For i from 0 to 3 the age is (10 - i)
            // minutes, so key0 is 10 minutes old, key1 9, key2 8 and key3 7.
            new File(dir, DiskCache.hashKey("key" + i)).setLastModified(now - (10 - i) * 60000L);
        }
        // The fifth put passes the limit of four. The asserts require the two oldest, key0 and
        // key1, to be removed, leaving key2, key3 and the new key4: three files.
        cache.putBytes("key4", new byte[]{4});
        assertEquals(3, dir.listFiles().length);
        assertFalse(new File(dir, DiskCache.hashKey("key0")).exists());
        assertFalse(new File(dir, DiskCache.hashKey("key1")).exists());
        assertTrue(new File(dir, DiskCache.hashKey("key2")).exists());
        assertTrue(new File(dir, DiskCache.hashKey("key4")).exists());
    }

    @Test
    public void concurrentAccessFileReadsWritesAndDeletesUnderItsLock() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.bin");
        ConcurrentAccessFile caFile = new ConcurrentAccessFile(file.getAbsolutePath());
        // Writing creates the file, the bytes read back must match, and delete must remove it.
        caFile.writeBytes(new byte[]{5, 6});
        assertTrue(caFile.exists());
        assertArrayEquals(new byte[]{5, 6}, caFile.readBytes());
        caFile.delete();
        assertFalse(caFile.exists());
    }
}
