// Stand-in for ViseLog (com.vise.log, no registry serves it): a switchable logger that hands each
// message to every planted Tree (LogcatTree writes to android.util.Log), tagged with the calling class.
package com.vise.log;

import android.util.Log;

import com.vise.log.config.LogConfig;
import com.vise.log.inner.Tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViseLog {
    private static final String TAG_PREFIX = "ViseLog";
    private static final LogConfig logConfig = new LogConfig();
    private static final List<Tree> forest = new CopyOnWriteArrayList<>();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        forest.add(tree);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        if (!logConfig.isEnable() || forest.isEmpty()) {
            return;
        }
        String tag = TAG_PREFIX + "-" + callerClass();
        for (Tree tree : forest) {
            tree.println(priority, tag, message);
        }
    }

    /** Simple name of the class that called the public logging method. */
    private static String callerClass() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String name = element.getClassName();
            if (!name.equals(ViseLog.class.getName())) {
                return name.substring(name.lastIndexOf('.') + 1);
            }
        }
        return TAG_PREFIX;
    }
}
