/*
 * Appends one tagged line per call to a per-day file named yyyy-MM-dd.log under a folder the
 * caller gives. The folder is created on demand and wiped once the day's file grows past 100 KB.
 * Each call opens, writes and closes its own writer, so no state is kept between calls.
 */
package com.miui.zeus.logger;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 写日志到文件
 *
 */
final class LogToFile {

    private static final String TAG = "LogToFile";
    /**
     * 100 * 1024 = 102,400 bytes.
     */
    private static final long MAX_FILE_SIZE = 100 * 1024;

    private LogToFile(){

    }

    public static void writeLog(String logFileDir, String subFileDir, String tag, String msg){
        if(TextUtils.isEmpty(logFileDir) || TextUtils.isEmpty(subFileDir)){
            Log.e(TAG,"Empty log path");
            return;
        }

        if(TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)){
            Log.e(TAG,"invalid log info");
            return;
        }

        // The path is joined without separators, so logFileDir and subFileDir must each end with a
        // separator for it to point into the folder created below.
        final String logPath = logFileDir + subFileDir + currentLogFileName();

        BufferedWriter bw = null;
        File file = new File(logFileDir,subFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // clear the log folder once today's file grows too large
        File logFile = new File(file, currentLogFileName());
        if (logFile.length() > MAX_FILE_SIZE) {
            // Every file in the folder is deleted, today's included, so the next write starts an
            // empty file.
            for (File f : file.listFiles()) {
                f.delete();
            }
            logFile.renameTo(new File(file,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                    + "02.log"));
        }
        try {
            // Append mode keeps the earlier lines of the same day.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true)));

            // Each line starts with the day's file name as its date stamp, followed by the tag and
            // the message.
            bw.write(currentLogFileName() + " " + tag + " " + msg + "\n");

            Log.d(TAG, " log to file !");

        } catch (Exception e) {
            Log.e(TAG, "writeToFile : ",e);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "writeToFile : ", e);
            }
        }
    }

    private static String currentLogFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
    }

}
