/*
 * Drives ResourceDownloadHelper against Robolectric's shadow DownloadManager and checks what a
 * finished, failed or removed download produces: a call on the registered DownloadListener and a
 * diagnosis event sent through the tracker, which Broadcasts.await collects. The test fakes
 * progress by editing the shadow request's status and firing content-change notifications on the
 * download's uri. change then waits for the helper's shared executor to get past those
 * notifications before it returns. Listener calls arrive asynchronously, so they are gathered into
 * a thread-safe list that awaitHeard polls.
 */
package com.miui.zeus.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.miui.zeus.testing.Broadcasts;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.cache.ResourceDownloadTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadHelperTest {
    /**
     * Copy-on-write, so listener callbacks on helper threads and reads on the test thread can
     * share the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private void awaitHeard(int count) throws Exception {
        // Polls every 10 ms for up to five seconds, then checks the count exactly, so too many
        // calls fail the test as well as too few.
        for (long deadline = System.currentTimeMillis() + 5000; heard.size() < count && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        assertEquals(count, heard.size());
    }

    /** Queues a task that holds the helper's executor until the gate opens; the returned latch opens when it has run. */
    private static CountDownLatch queueBehind(final CountDownLatch gate) {
        final CountDownLatch ran = new CountDownLatch(1);
        ExecutorHolder.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still counts down, so whoever waits on ran
                    // is not left blocked.
                    Thread.currentThread().interrupt();
                }
                ran.countDown();
            }
        });
        return ran;
    }

    /** Finds the download of the url, sets its status (or removes it when none is given) and has two change notifications queue before either is read. */
    private static void change(String url, Integer status) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager manager = shadowOf(downloads);
        long id = 0;
        // Scans request ids 0 to 99 for the one whose uri equals the url; the shadow returns null
        // for ids it never issued. If nothing matches, id stops at 100.
        while (id < 100 && (manager.getRequest(id) == null || !shadowOf(manager.getRequest(id)).getUri().toString().equals(url))) {
            id++;
        }
        if (status == null) {
            // Passing no status removes the download instead of giving it a new status.
            downloads.remove(id);
        } else {
            shadowOf(manager.getRequest(id)).setStatus(status);
        }
        // The gate blocks the executor before notifying, so both notices of the same change are
        // queued before either is handled. The exact counts in awaitHeard would catch a second
        // report caused by the duplicate.
        CountDownLatch gate = new CountDownLatch(1);
        queueBehind(gate);
        for (int i = 0; i < 2; i++) {
            app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        }
        gate.countDown();
        // Waiting on a second task queued after the notifications lets change return only once the
        // executor has got past them, or fail after five seconds.
        assertTrue(queueBehind(gate).await(5, TimeUnit.SECONDS));
    }

    private JSONObject download(ResourceDownloadHelper helper, String url, int status, int events) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tracker is flushed before recordAll, and the sent event must then carry the recorded
        // extra param and the ad id.
        ResourceDownloadTracker tracker = new ResourceDownloadTracker(app, url, "ad-1", true);
        tracker.flush();
        tracker.recordAll(Collections.singletonMap("extra", "x"));
        assertTrue(helper.tryDownload(url, DownloadManager.Request.NETWORK_WIFI,
                Uri.fromFile(new File(app.getCacheDir(), "res")), tracker));
        // A second request for a url already downloading still reports true. The request-count
        // check after the first download shows that only one download was queued.
        assertTrue(helper.tryDownload(url, DownloadManager.Request.NETWORK_WIFI, null));
        change(url, status);
        // Events pile up across calls, so the newest sits at index events minus one: 0 for the
        // first download and 1 for the second.
        JSONObject event = Broadcasts.await(events).get(events - 1);
        assertEquals("systemadsolution_sdkdiagnosislog", event.getString("configKey"));
        JSONObject params = event.getJSONObject("params");
        assertEquals("DOWNLOAD", params.getString("e"));
        assertEquals(url, params.getString("url"));
        assertEquals("x", params.getString("extra"));
        assertEquals("ad-1", params.getString("adId"));
        // dlat must be a non-negative duration under one minute.
        assertTrue(params.getLong("dlat") >= 0 && params.getLong("dlat") < 60000);
        return params;
    }

    @Test
    public void finishedAndFailedDownloadsReachTheListenerAndTheTracker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ResourceDownloadHelper helper = ResourceDownloadHelper.getInstance(app);
        ResourceDownloadHelper.addListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url) {
            }

            @Override
            public void onDownloadingProgress(String url, int progress) {
            }

            @Override
            public void onDownloadSuccess(String url) {
                heard.add("success " + url);
            }

            @Override
            public void onDownloadFail(String url, String reason) {
                heard.add("fail " + url + " " + reason);
            }
        });

        JSONObject params = download(helper, "http://res/ok.png", DownloadManager.STATUS_SUCCESSFUL, 1);
        assertEquals("download_success", params.getString("r"));
        awaitHeard(1);
        assertEquals("success http://res/ok.png", heard.get(0));
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        params = download(helper, "http://res/broken.png", DownloadManager.STATUS_FAILED, 2);
        assertEquals("download_fail", params.getString("r"));
        // A failed status gives the same UNKNOWN ERROR text in the event's msg and in the
        // listener's reason.
        assertEquals("UNKNOWN ERROR", params.getString("msg"));
        awaitHeard(2);
        assertEquals("fail http://res/broken.png UNKNOWN ERROR", heard.get(1));

        // a download removed before it ends fails, and the url can be downloaded again
        assertTrue(helper.tryDownload("http://res/gone.png", DownloadManager.Request.NETWORK_WIFI, null));
        change("http://res/gone.png", null);
        awaitHeard(3);
        assertEquals("fail http://res/gone.png Download removed", heard.get(2));
        assertTrue(helper.tryDownload("http://res/gone.png", DownloadManager.Request.NETWORK_WIFI, null));
        // The removed gone.png request no longer counts, so the three requests are ok.png,
        // broken.png and the retried gone.png.
        assertEquals(3, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        ResourceDownloadTracker tracker = new ResourceDownloadTracker(app, "", "ad-2", true);
        // An empty url is refused, yet the tracker still sends a third event, whose msg is
        // url_empty.
        assertFalse(helper.tryDownload("", DownloadManager.Request.NETWORK_WIFI, null, tracker));
        params = Broadcasts.await(3).get(2).getJSONObject("params");
        assertEquals("url_empty", params.getString("msg"));
    }
}
