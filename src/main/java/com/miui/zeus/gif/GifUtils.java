package com.miui.zeus.gif;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Tells gif content apart by its leading magic text.
 */
public class GifUtils {
    private static final String TAG = "GifUtils";

    private static final String GIF_MAGIC = "GIF";

    private GifUtils() {
    }

    /**
     * Checks if the file specified by the file path is a gif file.
     * 
     * @param filePath the file path in file system.
     * @return True if the file specified by the file path is a gif file.
     */
    public static boolean isGifPath(String filePath) {
        // A path that does not exist gives false.
        return FileUtils.exists(filePath) && isGifFile(new File(filePath));
    }

    /**
     * Checks if the file is a gif file.
     * 
     * @param file file in file system.
     * @return True if the file is a gif file.
     */
    public static boolean isGifFile(File file) {
        boolean isGifFile = false;
        if (FileUtils.isFile(file)) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                isGifFile = isGifStream(is);
            } catch (Exception e) {
                Logger.error(TAG, "Counld not check if the file[" + file.getAbsolutePath()
                        + "] is a gif.", e);
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        return isGifFile;
    }

    /**
     * Checks if the stream content is a gif stream.
     * 
     * @param is stream.
     * @return True if the stream content is a gif stream.
     */
    public static boolean isGifStream(InputStream is) {
        boolean isGifFile = false;

        if (is != null) {
            try {
                StringBuffer header = new StringBuffer();
                // Six bytes are read but only the first three are compared. At end of stream, read
                // returns -1, which is cast to a char that never matches, so short input gives
                // false. The caller's stream is left advanced by up to six bytes.
                for (int i = 0, size = GIF_MAGIC.length() * 2; i < size; i++) {
                    header.append((char) is.read());
                }
                isGifFile = header.toString().startsWith(GIF_MAGIC);
            } catch (Exception e) {
                Logger.error(TAG, "isGifFile", e);
            }
        }

        return isGifFile;
    }
}
