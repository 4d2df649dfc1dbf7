/*
 * Opens no screen of its own: it only restarts the app when needed and then finishes.
 */
package com.calsalio.nordicupgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the DFU notification: brings the app to the front and closes itself.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not running any more this is the task root, so the app is started anew;
        // otherwise finishing shows the screen that was open.
        if (isTaskRoot()) {
            // The launch intent is null when the package has no launcher activity; then nothing is
            // started.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
        // Finishes on every path, so this activity never stays visible.
        finish();
    }
}
