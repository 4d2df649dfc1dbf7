/*
 * Callback that an upgrade module drives while it runs: start, progress, completion or error, and
 * free status text.
 */
package com.calsalio.hetbleotasdk.callback;

/**
 * Events of one firmware upgrade.
 */
public interface IOtaProcedure {

    void onStartUpgrade();

    /**
     * @param progress 0..100
     */
    void onProgress(int progress);

    void onCompleted();

    void onError(String err);

    /**
     * Status text that is neither progress nor error.
     */
    void onMessage(String msg);
}
