// Stands in for the scale SDK's internals (com.qingniu.qnble.utils; no registry serves them): the
// SDK's logger. Every line goes to android.util.Log under the tag "QNSDK-<tag>"; logAndWrite and
// error also hand the line to the app's external log listener.
package com.qingniu.qnble.utils;

import android.util.Log;

public final class QNLogUtils {
    private static final String PREFIX = "QNSDK";

    private QNLogUtils() {
    }

    public static void log(String msg) {
        Log.d(PREFIX, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(PREFIX + "-" + tag, String.valueOf(msg));
    }

    /**
     * The message parts are joined without separator, so ("result:", s) reads "result:s".
     */
    public static void logAndWrite(String tag, String... msgs) {
        StringBuilder builder = new StringBuilder();
        if (msgs != null) {
            for (String msg : msgs) {
                builder.append(msg);
            }
        }
        String line = builder.toString();
        Log.i(PREFIX + "-" + tag, line);
        write(tag, line);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + "-" + tag, String.valueOf(msg));
        write(tag, String.valueOf(msg));
    }

    /**
     * Lines meant for the SDK maker's own diagnosis; they stay at verbose level and are not handed
     * on.
     */
    public static void companyLog(String tag, String msg) {
        Log.v(PREFIX + "-" + tag, String.valueOf(msg));
    }

    private static void write(String tag, String line) {
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(tag + ": " + line);
        }
    }
}
