/*
 * Formats an ad error into a framed text block and writes it through Logger from a thread-pool
 * task. logError delegates to logErrorWithCause with no throwable; the task stacks five blocks
 * from formatBlock: a solid bar, the tag id, the error id, the message and another bar.
 */
package com.xiaomi.ad.error;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.ThreadPool;
import com.miui.zeus.utils.task.Task;
import com.xiaomi.ad.api.IAdError;

public class ErrorLogger {
    private static final String TAG_FORMAT = "the tag id is [ %s ]";
    private static final String ERROR_CODE_FORMAT = "the error code is [ %s ]";
    private static final int LINE_WIDTH = 50;
    private static final char PAD_CHAR = '+';

    /**
     * 打印错误日志
     */
    public static void logError(final String tagId, final IAdError errorCode) {
        logErrorWithCause(tagId, errorCode, null);
    }

    /**
     * 打印错误日志（带异常）
     */
    public static void logErrorWithCause(final String tagId, final IAdError errorCode, final Throwable throwable) {
        // Runs asynchronously, so the log entry may appear after the caller returns and in any
        // order relative to other entries; a null errorCode fails inside the task, not here.
        ThreadPool.EXECUTOR.execute(new Task(tagId, "") {
            @Override
            protected void execute() throws Exception {
                StringBuffer sb = new StringBuffer();
                sb.append(formatBlock(""));
                sb.append(formatBlock(String.format(TAG_FORMAT, tagId)));
                sb.append(formatBlock(String.format(ERROR_CODE_FORMAT, errorCode.getErrorId())));
                sb.append(formatBlock(errorCode.getErrorMessage()));
                sb.append(formatBlock(""));

                if (null == throwable) {
                    Logger.error(tagId, sb.toString());
                } else {
                    Logger.error(tagId, sb.toString(), throwable);
                }
            }
        });
    }

    /**
     * 日志打印格式化
     */
    private static String formatBlock(String content) {
        StringBuffer sb = new StringBuffer();
        int valueLength = TextUtils.isEmpty(content) ? 0 : content.length();
        // Each row holds LINE_WIDTH - 2 = 48 content characters; 10 characters give 10/48+1 = 1
        // row of 50 columns, while exactly 48 give 2 rows, the second blank.
        int textLines = valueLength / (LINE_WIDTH - 2) + 1;
        int dashNum = textLines * LINE_WIDTH;
        for (int i = 0; i < dashNum; i++) {
            int column = i % LINE_WIDTH;
            // Columns 0 and 49 get the border character, and a newline follows column 49 to end
            // each row.
            if (column <= 0 || column >= (LINE_WIDTH - 1)) {
                sb.append(PAD_CHAR);
                if (column == LINE_WIDTH - 1) {
                    sb.append("\n");
                }
            } else {
                // Empty content fills the inner columns with '+' too, producing the solid bar used
                // above and below.
                if (0 == valueLength) {
                    sb.append(PAD_CHAR);
                } else {
                    // Maps row and column to a content index: i = 51 is row 1, column 1, giving
                    // 1*48 + 1 - 1 = 48, the first character after the first row's 48.
                    int valueIndex = i / LINE_WIDTH * (LINE_WIDTH - 2) + column - 1;
                    if (valueIndex < valueLength) {
                        sb.append(content.charAt(valueIndex));
                    } else {
                        sb.append(" ");
                    }
                }
            }
        }
        return sb.toString();
    }
}
