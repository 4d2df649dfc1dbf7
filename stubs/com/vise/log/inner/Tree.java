// Part of the stand-in for ViseLog (com.vise.log, no registry serves it): a log sink planted with
// ViseLog.plant; it receives every line ViseLog lets through.
package com.vise.log.inner;

public abstract class Tree {

    /**
     * @param priority an android.util.Log priority (Log.VERBOSE ... Log.ASSERT)
     */
    protected abstract void log(int priority, String tag, String message);

    public void println(int priority, String tag, String message) {
        log(priority, tag, message);
    }
}
