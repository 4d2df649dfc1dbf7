/*
 * Facade contract of the log SDK. It groups the switches, levelled log calls, crash saving, page
 * timing, event counting and upload control behind one interface.
 */
package com.calsalio.library.log;

import android.content.Context;

import java.util.HashMap;

/**
 * Log and statistics SDK: log switches, mobile log records, crash records, page and event
 * statistics, and the log upload service. L is the log level type of the implementation.
 */
public interface ILogSDK<L> {

    void setDebug(boolean debug);

    void setLogLevel(L logLevel);

    void setTag(int tag);

    void setFrameEnable(boolean enable);

    void setChannelId(int channelId);

    void hetMobLogVerbose(String msg);

    void hetMobLogInfo(String msg);

    void hetMobLogDebug(String msg);

    void hetMobLogWarn(String msg);

    void hetMobLogError(String msg);

    void saveException();

    void saveException(Throwable ex);

    /**
     * Page statistics come as onResume and onPause pairs, keyed either by a Context or by a page
     * name.
     */
    void onResume(Context context);

    void onResume(String pageName);

    void onPause(Context context);

    void onPause(String pageName);

    void onEvent(String eventId);

    void onEvent(String eventId, HashMap<String, String> map);

    /**
     * onEventStart and onEventStop take the same eventId and bracket one event. The onEvent
     * overloads with ms take a duration measured by the caller.
     */
    void onEventStart(String eventId);

    void onEventStart(String eventId, HashMap<String, String> map);

    void onEventStop(String eventId);

    void onEvent(String eventId, long ms);

    void onEvent(String eventId, long ms, HashMap<String, String> map);

    void startUploadLog();

    void stopUploadLog();
}
