/*
 * Flips BuildConfig.DEBUG to move Logger between release and debug behaviour, reading results from
 * ShadowLog and the log directory. In release mode a warning is logged under the prefixed tag but
 * a debug line is dropped. In debug mode the debug line is logged and also appended to a
 * yyyy-MM-dd.log file under files/zeus/logs.
 */
package com.miui.zeus.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.mimo.sdk.BuildConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void tearDown() {
        // Puts DEBUG back after each test, even a failing one, so later tests run in release mode.
        BuildConfig.DEBUG = false;
    }

    @Test
    public void releaseBuildDropsDebugAndDebugBuildAlsoWritesTheDayFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Clears earlier log items so the counts below start from zero.
        ShadowLog.clear();

        Logger.warn("Job", "a warning");
        Logger.debug("Job", "a debug line");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.getTag("Job"));
        // Only the warning passes: the release level is INFO, and DEBUG ranks above it.
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("a warning", logs.get(0).msg);

        // With DEBUG on, the level becomes ALL, and file writing is expected to start.
        BuildConfig.DEBUG = true;
        Logger.debug("Job", "now in debug");
        logs = ShadowLog.getLogsForTag(Logger.getTag("Job"));
        // Two items: the earlier warning plus the new debug line.
        assertEquals(2, logs.size());
        // The expected file name is today's date in yyyy-MM-dd form followed by ".log".
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        File file = new File(new File(app.getFilesDir(), "zeus/logs"), day);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file text is passed as the failure message; the line must hold the full tag, a
        // space, then the message.
        assertTrue(text, text.contains(Logger.getTag("Job") + " now in debug"));
    }
}
