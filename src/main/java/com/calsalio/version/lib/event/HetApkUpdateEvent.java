/*
 * Carries either byte counts or a failure message; the constructor used decides which. The fields
 * left unset keep their defaults, 0 for the counts and null for msg.
 */
package com.calsalio.version.lib.event;

/**
 * Progress and result of an APK download, posted by HetUpdateService under
 * "het_event_update_download".
 */
public class HetApkUpdateEvent {

    public enum ApkUpdateEventType {
        DOWNLOADING,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL
    }

    /**
     * Bytes read so far.
     */
    public long progress;
    /**
     * Size of the file in bytes.
     */
    public long total;
    /**
     * Why the download failed (failure events only).
     */
    public String msg;
    public ApkUpdateEventType eventType;

    /**
     * Used for progress and success events; msg stays null.
     */
    public HetApkUpdateEvent(long progress, long total, ApkUpdateEventType eventType) {
        this.progress = progress;
        this.total = total;
        this.eventType = eventType;
    }

    /**
     * Used for failure events; progress and total stay 0.
     */
    public HetApkUpdateEvent(String msg, ApkUpdateEventType eventType) {
        this.msg = msg;
        this.eventType = eventType;
    }
}
