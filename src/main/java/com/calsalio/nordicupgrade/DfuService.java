/*
 * Subclass of the Nordic library's DfuBaseService, which is started through DfuServiceInitiator.
 * It only adds the notification channel on Android 8 and later and names the Activity that a tap
 * on the progress notification opens.
 */
package com.calsalio.nordicupgrade;

import android.app.Activity;
import android.os.Build;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * The Nordic DFU service that DfuServiceInitiator starts; the library does the whole transfer.
 */
public class DfuService extends DfuBaseService {

    @Override
    public void onCreate() {
        // From Android 8 the foreground notification of the service needs its channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        super.onCreate();
    }

    /**
     * Opened by a tap on the DFU notification.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
