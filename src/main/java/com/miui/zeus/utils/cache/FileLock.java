package com.miui.zeus.utils.cache;

import com.miui.zeus.logging.Logger;
import com.miui.zeus.utils.file.IoUtils;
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

	public boolean acquire() {
		boolean success = true;
		release();

		try {
			outputStream = new FileOutputStream(new File(filePath), true);
			lock = outputStream.getChannel().lock();
			success = (lock != null);
		} catch (Exception e) {
			Logger.error(TAG, "acquire the file lock failed." , e);
			success = false;
		}
		return success;
	}

	public void release() {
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
