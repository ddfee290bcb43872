/*
 * Checks that ErrorLogger writes an error as one log entry shaped as a box of 50-character rows
 * bordered by '+', holding the tag, the error code and the message, and that a given cause is
 * attached to that same entry. Logging may complete on another thread, so awaitLog polls the
 * Robolectric log for the tag before any check reads it.
 */
package com.xiaomi.ad.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorLoggerTest {

    /**
     * Polls every 10 ms for up to 5 seconds; if nothing arrives, logs.get(0) throws
     * IndexOutOfBoundsException and the test fails. The tag is looked up through Logger.getTag
     * because that is the form under which the entry is logged.
     */
    private static ShadowLog.LogItem awaitLog(String tag) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.getTag(tag));
        while (logs.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            logs = ShadowLog.getLogsForTag(Logger.getTag(tag));
        }
        return logs.get(0);
    }

    @Test
    public void errorIsLoggedInOneFramedBlockWithTheCause() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ErrorLogger.logError("tag-1", AdErrorCode.ERROR_1000);
        ShadowLog.LogItem item = awaitLog("tag-1");
        assertNull(item.throwable);
        String[] rows = item.msg.split("\n");
        // The top border is 50 plus signs: new char[50] holds 50 NUL characters, each replaced by
        // '+'.
        assertEquals(new String(new char[50]).replace('\0', '+'), rows[0]);
        StringBuilder text = new StringBuilder();
        for (String row : rows) {
            assertEquals(50, row.length());
            assertTrue(row.startsWith("+") && row.endsWith("+"));
            // Characters 1 to 48 are a row's inner text; joining them lets the contains checks
            // find text even if it is split across rows.
            text.append(row.substring(1, 49));
        }
        assertTrue(text.toString().contains("the tag id is [ tag-1 ]"));
        assertTrue(text.toString().contains("the error code is [ 1000 ]"));
        assertTrue(text.toString().contains(AdErrorCode.ERROR_1000.getErrorMessage()));

        final String longMessage = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!?";
        RuntimeException cause = new RuntimeException("boom");
        ErrorLogger.logErrorWithCause("tag-2", new IAdError() {
            @Override
            public int getErrorId() {
                return 7;
            }

            @Override
            public String getErrorMessage() {
                return longMessage;
            }
        }, cause);
        item = awaitLog("tag-2");
        assertSame(cause, item.throwable);
        rows = item.msg.split("\n");
        // blank row, tag row, code row, two rows of message, blank row
        assertEquals(6, rows.length);
        // With 48 inner characters per row, the 64-character message fills row 3 with its first 48
        // and row 4 with the last 16, padded with spaces that trim removes.
        assertEquals(longMessage.substring(0, 48), rows[3].substring(1, 49));
        assertEquals(longMessage.substring(48), rows[4].substring(1, 49).trim());
    }
}
