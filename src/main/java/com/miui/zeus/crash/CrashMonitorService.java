/*
 * Receives crash reports as intents and handles them on the IntentService worker thread: it logs
 * each one, shows a long toast in debug mode, and passes it to CrashRecorder. startCrashReport is
 * the sending side; it packs the trace, the debug flag and the module name into extras that
 * onHandleIntent reads back under the same keys.
 */
package com.miui.zeus.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.AppContext;

public class CrashMonitorService extends IntentService {

    private static final String TAG = "CrashMonitorService";
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_MODULE_NAME = "moduleName";
    private Handler mainHandler;

    public CrashMonitorService() {
        super("CrashMonitorService");
        mainHandler = AppContext.getMainHandler();
    }

    @Override
    public void onCreate() {
        // AppContext.init below must run before the first onHandleIntent, because the
        // CrashRecorder constructor reads AppContext.getContext().
        super.onCreate();
        // initialize global variables
        AppContext.init(this);
        Logger.debug(TAG, "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String errorInfo = intent.getStringExtra(KEY_EXCEPTION);
        boolean debug = intent.getBooleanExtra(KEY_DEBUG, false);
        if (debug) {
            // The toast is posted to the main thread through mainHandler, since onHandleIntent
            // runs on a worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CrashMonitorService.this, errorInfo, Toast.LENGTH_LONG).show();
                }
            });
        }

        // use logger
        Logger.error(TAG, errorInfo);
        // debugOn must be set before report, because report writes the local file only when it is
        // on.
        CrashRecorder.getInstance().setDebugOn(debug);
        CrashRecorder.getInstance().report(errorInfo, intent.getStringExtra(KEY_MODULE_NAME));
    }

    public static void startCrashReport(Context context, boolean debug, String errorInfo, String moduleName) {
        // A missing context, trace or module name drops the report with a log line, and no intent
        // is sent.
        if (context == null || TextUtils.isEmpty(errorInfo) || TextUtils.isEmpty(moduleName)) {
            Logger.error(TAG, "start error, param is null");
            return;
        }

        Intent intent = new Intent(context, CrashMonitorService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_EXCEPTION, errorInfo);
        intent.putExtra(KEY_DEBUG, debug);
        intent.putExtra(KEY_MODULE_NAME, moduleName);
        context.startService(intent);
    }

}
