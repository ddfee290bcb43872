/*
 * Guards a file with an exclusive java.nio lock. lock() opens the file for append and blocks until
 * its channel is locked, and unlock() releases the lock and closes the stream.
 */
package com.miui.zeus.utils.cache;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.IoUtils;
import java.io.File;
import java.io.FileOutputStream;

class FileLock {
	private static final String TAG = "FileLock";
	private String filePath;
	private FileOutputStream outputStream = null;
	private java.nio.channels.FileLock lock = null;

	public FileLock(String filePath) {
		this.filePath = filePath;
	}

	public boolean lock() {
		boolean success = true;
		// Drops any lock already held first, so repeated calls don't leak a stream.
		unlock();

		try {
			// Append mode keeps the file's existing contents from being truncated.
			outputStream = new FileOutputStream(new File(filePath), true);
			lock = outputStream.getChannel().lock();
			success = (lock != null);
		} catch (Exception e) {
			Logger.error(TAG, "acquire the file lock failed." , e);
			success = false;
		}
		return success;
	}

	public void unlock() {
		if (lock != null) {
			try {
				lock.release();
			} catch (Exception e) {
				Logger.error(TAG, "release the file lock failed." , e);
			} finally {
				lock = null;
			}
		}

		if (outputStream != null) {
			IoUtils.closeQuietly(outputStream);
			outputStream = null;
		}
	}
}
