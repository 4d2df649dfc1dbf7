/*
 * Implements ILogSDK purely by forwarding. The debug flag, level, tag, per-level messages and
 * exception saving go to Logc's static methods. Frame, channel, page and event calls go to the
 * Hetlogmanager singleton, and upload start and stop go to HetLogRecord. It holds no fields, so
 * every instance behaves the same. setFrameEnable only logs an error until Hetlogmanager.init has
 * run.
 */
package com.calsalio.hetlogmanagersdk;

import android.content.Context;

import com.calsalio.library.log.ILogSDK;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;

import java.util.HashMap;

public class LogSDK implements ILogSDK<Logc.LogLevel>{
    @Override
    public void setDebug(boolean debug) {
        // This is a static flag, so it changes debug output for every Logc user in the process,
        // not only calls made through this class.
        Logc.DEBUG=debug;
    }

    @Override
    public void setLogLevel(Logc.LogLevel logLevel) {
        Logc.setLogLevel(logLevel);
    }

    @Override
    public void setTag(int tag) {
        Logc.setTag(tag);
    }

    @Override
    public void setFrameEnable(boolean enable) {
        // This passes no dropped-frame listener, so it clears any listener set earlier through
        // Hetlogmanager directly.
        Hetlogmanager.getInstance().setFrameEnable(enable);
    }

    @Override
    public void setChannelId(int channelId) {
        // The channel only reaches statistics started by a later Hetlogmanager.init(Context),
        // which reads it back.
        Hetlogmanager.getInstance().setChannelId(channelId);
    }

    @Override
    public void hetMobLogVerbose(String msg) {
        Logc.hetMobLogVerbose(msg);
    }

    @Override
    public void hetMobLogInfo(String msg) {
        Logc.hetMobLogInfo(msg);
    }

    @Override
    public void hetMobLogDebug(String msg) {
        Logc.hetMobLogDebug(msg);
    }

    @Override
    public void hetMobLogWarn(String msg) {
        Logc.hetMobLogWarn(msg);
    }

    @Override
    public void hetMobLogError(String msg) {
        Logc.hetMobLogError(msg);
    }

    @Override
    public void saveException() {
        Logc.saveException();
    }

    @Override
    public void saveException(Throwable ex) {
        Logc.saveException(ex);
    }

    @Override
    public void onResume(Context context) {
        // A null context is ignored. The class name becomes the page name, so all instances of one
        // Activity class report as the same page.
        if (context != null) {
            onResume(context.getClass().getName());
        }
    }

    @Override
    public void onResume(String pageName) {
        Hetlogmanager.getInstance().onResume(pageName);
    }

    @Override
    public void onPause(Context context) {
        // This must name the same page as the matching onResume for the two to pair up, and it
        // does so here because both use the class name.
        if (context != null) {
            onPause(context.getClass().getName());
        }
    }

    @Override
    public void onPause(String pageName) {
        Hetlogmanager.getInstance().onPause(pageName);
    }



    @Override
    public void onEvent(String eventId) {
        Hetlogmanager.getInstance().onEvent(eventId);
    }

    @Override
    public void onEvent(final String eventId, final HashMap<String,String> map) {
        Hetlogmanager.getInstance().onEvent(eventId,map);
    }

    @Override
    public void onEventStart(final String eventId) {
        Hetlogmanager.getInstance().onEventStart(eventId);
    }

    @Override
    public void onEventStart(String eventId, HashMap<String, String> map) {
        Hetlogmanager.getInstance().onEventStart(eventId,map);
    }

    @Override
    public void onEventStop(String eventId) {
        // Stops a timed event begun with onEventStart under the same eventId.
        Hetlogmanager.getInstance().onEventStop(eventId);
    }


    @Override
    public void onEvent(final String eventId, final long ms) {
        Hetlogmanager.getInstance().onEvent(eventId,ms);
    }

    @Override
    public void onEvent(final String eventId, final long ms, final HashMap<String,String> map) {
        Hetlogmanager.getInstance().onEvent(eventId,ms,map);
    }


    @Override
    public void startUploadLog() {
        // Starts the upload service that Hetlogmanager.destroy also stops.
        HetLogRecord.getInstance().startUploadService();
    }

    @Override
    public void stopUploadLog() {
        HetLogRecord.getInstance().stopUploadService();
    }





}
