// Part of the stand-in for ViseLog (com.vise.log, no registry serves it): the sink that writes to
// Android's logcat through android.util.Log.
package com.vise.log.inner;

import android.util.Log;

public class LogcatTree extends Tree {
    /** Logcat drops the tail of entries past about 4 KB, so long messages are split. */
    private static final int MAX_LENGTH = 4000;

    @Override
    protected void log(int priority, String tag, String message) {
        if (message == null) {
            message = "null";
        }
        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            Log.println(priority, tag, message.substring(i, Math.min(message.length(), i + MAX_LENGTH)));
        }
    }
}
