/*
 * Lifecycle hooks a capture component receives: create, resume, pause and destroy.
 */
package com.calsalio.qrcodelib;

public interface CaptureLifecycle {

    void onCreate();

    void onResume();

    void onPause();


    void onDestroy();
}
