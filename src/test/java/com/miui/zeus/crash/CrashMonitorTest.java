/*
 * Runs the crash monitor end to end under Robolectric. It checks that init rejects a null context
 * and installs the monitor as the default uncaught handler, that only crashes whose stack matches
 * a keyword are counted and reported, and that every crash is handed on to the handler that was
 * default before. The service intent it starts is then fed to CrashMonitorService, which must
 * broadcast an analytics event. With the debug extra, the service must also append to the day's
 * file, rotating a full one and pruning old files.
 */
package com.miui.zeus.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miui.zeus.testing.Broadcasts;
import com.miui.zeus.utils.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {

    @Test
    public void keywordCrashIsCountedReportedThroughTheServiceAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // The recording handler is installed before init so the monitor takes it as the one to
        // hand crashes on to; the saved original is put back in finally.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        Intent started;
        try {
            // init(null) must throw IllegalArgumentException; fail() is reached only if it
            // returns.
            CrashMonitor monitor = CrashMonitor.getInstance();
            try {
                monitor.init(null, "ad_module");
                fail();
            } catch (IllegalArgumentException expected) {
            }
            monitor.init(app, "ad_module");
            // The keyword matches this test's own frames, which live in com.miui.zeus.crash, so a
            // throwable created here counts as the module's crash.
            monitor.addKeyword("com.miui.zeus").setKillSelf(false);
            assertSame(monitor, Thread.getDefaultUncaughtExceptionHandler());
            // Starts the count from zero so the later assertions of 0 and then 1 hold whatever
            // count was there before.
            monitor.resetCrashCount();

            RuntimeException elsewhere = new RuntimeException("elsewhere");
            // A single frame in org.other.Main contains no "com.miui.zeus", so this crash must be
            // neither counted nor reported, yet still handed on as handedOn.get(0).
            elsewhere.setStackTrace(new StackTraceElement[]{new StackTraceElement("org.other.Main", "run", "Main.java", 1)});
            monitor.uncaughtException(Thread.currentThread(), elsewhere);
            assertEquals(0, monitor.getCrashCount());
            assertNull(shadowOf(app).getNextStartedService());
            assertSame(elsewhere, handedOn.get(0));

            // Its stack keeps this test's frames, so it matches the keyword: the count goes to 1
            // and a service is started.
            RuntimeException ours = new RuntimeException("ours");
            monitor.uncaughtException(Thread.currentThread(), ours);
            assertEquals(1, monitor.getCrashCount());
            assertSame(ours, handedOn.get(1));
            // getNextStartedService takes the intent off the queue; it is kept to drive the
            // service after the default handler is restored.
            started = shadowOf(app).getNextStartedService();
            assertEquals(CrashMonitorService.class.getName(), started.getComponent().getClassName());
            assertEquals("ad_module", started.getStringExtra("moduleName"));
            assertTrue(started.getStringExtra("exception").contains("ours"));
            monitor.resetCrashCount();
            assertEquals(0, monitor.getCrashCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }

        // Running the service once with the reported intent must send exactly one analytics event;
        // without the debug extra no crash file is written, so the directory must not exist.
        Robolectric.buildService(CrashMonitorService.class, started).create().startCommand(0, 1);
        JSONObject event = Broadcasts.await(1).get(0);
        assertEquals("systemadsolution_crash", event.getString("configKey"));
        assertEquals("com.miui.systemAdSolution", event.getString("appId"));
        JSONObject params = event.getJSONObject("params");
        assertTrue(params.getString("exception").contains("ours"));
        assertEquals("ad_module", params.getString("module_name"));
        assertEquals(app.getPackageName(), params.getString("package_name"));
        File crashDir = new File(app.getFilesDir(), "zeus/monitor/crash/");
        assertFalse(crashDir.exists());

        // with debug on, the crash is also appended to the day's file, rotated past 1 MB, 30 files kept
        crashDir.mkdirs();
        // The day file's name is today in yyyyMMdd form, the name the service is expected to
        // append to.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // Filling the day file to exactly 1 MB makes the next append rotate it to day + "@1".
        RandomAccessFile big = new RandomAccessFile(new File(crashDir, day), "rw");
        big.setLength(1024 * 1024);
        big.close();
        // Files old0 to old30 are one to 31 minutes old, so their ages rank them, with old0 the
        // newest.
        for (int i = 0; i < 31; i++) {
            File old = new File(crashDir, "old" + i);
            old.createNewFile();
            old.setLastModified(System.currentTimeMillis() - (i + 1) * 60000L);
        }
        // The debug extra turns on writing to the crash directory.
        started.putExtra("debug", true);
        Robolectric.buildService(CrashMonitorService.class, started).create().startCommand(0, 2);
        Broadcasts.await(2);
        File dayFile = new File(crashDir, day);
        // The file may appear after startCommand returns, so this polls for up to five seconds,
        // then waits 100 ms more for the write to finish.
        for (long deadline = System.currentTimeMillis() + 5000; !dayFile.exists() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        String text = new String(Files.readAllBytes(dayFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("exception:"));
        assertTrue(text.contains("module_name:ad_module"));
        // The rotated file keeps its full 1 MB.
        assertEquals(1024 * 1024, new File(crashDir, day + "@1").length());
        // the 30 newest are kept, then today's file is written
        assertEquals(31, crashDir.listFiles().length);
        // Worked count: after rotation, day@1 is newest, followed by old0 to old28, which makes
        // the 30 kept; old29 and old30 go; the new day file makes 31.
        assertTrue(new File(crashDir, "old28").exists());
        assertFalse(new File(crashDir, "old29").exists());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
