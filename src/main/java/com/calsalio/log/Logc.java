/*
 * Sends log lines to logcat and keeps some of them for upload. The hetMobLog family and e(msg,
 * true) also put timestamped lines into a bounded in-memory cache. A later saveException drains
 * that cache into one HetLogBean, adds a Base64 stack trace when a Throwable is given, and hands
 * the JSON to HetLogWriterImpl for the DEBUG_LOG file. Printing depends on DEBUG and mLogLevel,
 * while caching depends on HetLogRecord's per-level flags. The two filters are independent, so a
 * line hidden from logcat can still be cached. All state is static and shared by every caller.
 */
package com.calsalio.log;

import android.text.TextUtils;
import android.util.Log;

import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.log.statistic.StatisticManager;
import com.calsalio.log.utils.Base64Util;
import com.calsalio.log.utils.GsonUtil;
import com.calsalio.log.utils.HetLogDateUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

/**
 * 类说明：日志打印工具
 * d/i/w/e 只输出到 logcat；hetMobLog* 输出到 logcat 的同时缓存在内存中，
 * 调用 saveException 时连同异常堆栈一起写入日志文件（debug_log），由上传服务上传。
 */
public class Logc {

    /**
     * logcat 输出总开关
     */
    public static boolean DEBUG = true;

    private static final String DEFAULT_TAG = "Logc";
    private static final String MOB_TAG = HetLogRecord.TAG;

    /**
     * 内存中最多缓存的 hetMobLog 行数，超出时丢弃最早的行
     */
    private static final int MAX_CACHE_LINES = 200;

    /**
     * Shared by all threads and guarded by synchronizing on the list itself. It holds only lines
     * already formatted by cache, oldest first.
     */
    private static final LinkedList<String> mLogCache = new LinkedList<>();

    /** 当前输出级别，低于该级别的日志不输出 */
    private static LogLevel mLogLevel = LogLevel.VERBOSE;

    /** 业务标签，写入日志文件记录的 tag 字段 */
    private static int mTag;

    /**
     * 日志级别，数值与 android.util.Log 的优先级一致
     */
    public enum LogLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        /**
         * Integer.MAX_VALUE is above every android.util.Log priority, so NONE makes print drop
         * everything, ERROR included.
         */
        NONE(Integer.MAX_VALUE);

        private final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * 模块日志标签
     */
    public static final class HetLogRecordTag {
        public static final String INFO_WIFI = "INFO_WIFI";
        public static final String INFO_BLUETOOTH = "INFO_BLUETOOTH";
    }

    public static void setLogLevel(LogLevel logLevel) {
        // A null argument is ignored and the previous level stays in effect.
        if (logLevel != null) {
            mLogLevel = logLevel;
        }
    }

    public static void setTag(int tag) {
        mTag = tag;
    }

    public static int getTag() {
        return mTag;
    }

    /*********************************** logcat 输出 ***********************************/

    public static void d(String msg) {
        print(Log.DEBUG, null, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String msg) {
        print(Log.INFO, null, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String msg) {
        print(Log.WARN, null, msg, null);
    }

    public static void e(String msg) {
        print(Log.ERROR, null, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        // The logcat text is tr.toString() followed by the full stack trace that print appends. A
        // null Throwable prints the text null.
        print(Log.ERROR, tag, tr == null ? null : tr.toString(), tr);
    }

    /**
     * @param record 为 true 时该行同时进入缓存，随下一次 saveException 写入日志文件
     */
    public static void e(String msg, boolean record) {
        print(Log.ERROR, null, msg, null);
        if (record) {
            // Gated by the error flag and not by DEBUG or the log level, so the line is cached
            // even when logcat output is off.
            cache("E", msg, HetLogRecord.isErrorLogAvailable);
        }
    }

    /*********************************** 可上传的日志 ***********************************/

    public static void hetMobLog(String msg) {
        print(Log.INFO, MOB_TAG, msg, null);
        cache("I", msg, HetLogRecord.isInfoLogAvailable);
    }

    public static void hetMobLogVerbose(String msg) {
        print(Log.VERBOSE, MOB_TAG, msg, null);
        // Verbose lines are cached under the debug flag.
        cache("V", msg, HetLogRecord.isDebugLogAvailable);
    }

    public static void hetMobLogDebug(String msg) {
        print(Log.DEBUG, MOB_TAG, msg, null);
        cache("D", msg, HetLogRecord.isDebugLogAvailable);
    }

    public static void hetMobLogInfo(String msg) {
        print(Log.INFO, MOB_TAG, msg, null);
        cache("I", msg, HetLogRecord.isInfoLogAvailable);
    }

    public static void hetMobLogWarn(String msg) {
        print(Log.WARN, MOB_TAG, msg, null);
        // Warnings are cached under the error flag.
        cache("W", msg, HetLogRecord.isErrorLogAvailable);
    }

    public static void hetMobLogError(String msg) {
        print(Log.ERROR, MOB_TAG, msg, null);
        cache("E", msg, HetLogRecord.isErrorLogAvailable);
    }

    /**
     * 将缓存的日志写入日志文件，不带堆栈
     */
    public static void saveException() {
        save(null);
    }

    /**
     * 将缓存的日志连同异常堆栈写入日志文件
     */
    public static void saveException(Throwable ex) {
        save(ex);
    }

    /*********************************** 内部实现 ***********************************/

    private static void save(Throwable ex) {
        // 未初始化时写入器拿不到 context 与日志目录，缓存保留到初始化之后
        if (!HetLogRecord.isInitSuccess || !HetLogRecord.isLogcExceptionAvailable) {
            return;
        }
        String lines;
        // Joining and clearing under one lock means a line added by another thread lands in either
        // this record or the next one, never both and never neither.
        synchronized (mLogCache) {
            lines = TextUtils.join("\n", mLogCache);
            mLogCache.clear();
        }
        // With no exception and an empty cache there is nothing to write, so no empty Log record
        // is produced.
        if (ex == null && TextUtils.isEmpty(lines)) {
            return;
        }
        HetLogBean logBean = HetLogWriterImpl.getInstance().getBaseHetLogBean();
        logBean.setTag(mTag);
        logBean.setChannelId(StatisticManager.mChannelId + "");
        logBean.setMsg(lines);
        if (ex != null) {
            // A record with a Throwable becomes an Exception whose name is the Throwable's
            // toString, for example java.lang.IllegalStateException: closed.
            logBean.setTp("Exception");
            logBean.setName(ex.toString());
            logBean.setException(Base64Util.encodeData(getStackTraceString(ex)));
        } else {
            logBean.setTp("Log");
        }
        // Records with or without an exception both go to the DEBUG_LOG file as one JSON line.
        HetLogWriterImpl.getInstance().writeCrashAndWarnLog(GsonUtil.getInstance().toJson(logBean), LogConstant.DEBUG_LOG);
    }

    private static void cache(String level, String msg, boolean available) {
        // Lines refused here are dropped for good. They are not kept for a later time when the
        // flag turns on.
        if (!available) {
            return;
        }
        // Produces text such as "<current time> E/connect failed", with one of the letters V, D,
        // I, W or E after the timestamp.
        String line = HetLogDateUtil.getCurrentTime() + " " + level + "/" + msg;
        synchronized (mLogCache) {
            mLogCache.add(line);
            // Keeps at most MAX_CACHE_LINES lines. Adding the 201st line removes the oldest, so a
            // long run before saveException keeps only its latest 200 lines.
            while (mLogCache.size() > MAX_CACHE_LINES) {
                mLogCache.removeFirst();
            }
        }
    }

    private static String getStackTraceString(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing flushes the PrintWriter, so the StringWriter holds the whole trace before it is
        // read.
        printWriter.close();
        return writer.toString();
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // Priorities run from VERBOSE (2) up to ERROR (6). With mLogLevel at WARN (5), a d call
        // (3) is dropped while an e call (6) prints.
        if (!DEBUG || priority < mLogLevel.getPriority()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            // A null or empty tag is replaced by the caller's simple class name.
            tag = getCallerTag();
        }
        if (msg == null) {
            msg = "null";
        }
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
    }

    /**
     * 没有传 tag 时使用调用者的类名
     */
    private static String getCallerTag() {
        // Walks the current stack from the innermost frame and skips every Logc frame, so the
        // first other class is whoever called into Logc. For example, com.example.ui.MainActivity
        // gives MainActivity, and an inner class keeps its $ suffix, as in MainActivity$1.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        for (StackTraceElement element : elements) {
            String className = element.getClassName();
            if (!className.equals(Logc.class.getName())) {
                int dot = className.lastIndexOf('.');
                String simpleName = dot >= 0 ? className.substring(dot + 1) : className;
                return simpleName.isEmpty() ? DEFAULT_TAG : simpleName;
            }
        }
        return DEFAULT_TAG;
    }
}
