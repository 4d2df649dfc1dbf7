/*
 * Checks the app-wide notification switch through NotificationManagerCompat and sends the user to
 * the matching system settings page, choosing the intent by SDK level. The two functions share no
 * state, and openPush only logs when no activity handles the intent.
 */
package com.calsalio.yl.b.standard.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.calsalio.log.Logc

object NotificationsUtils {

    /**
     * Whether the user lets this app post notifications (the app-wide switch in the system
     * settings).
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // Reads only the app-level switch, so a single channel turned off is not reflected.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Opens the system page where the user turns this app's notifications on: the app
     * notification settings from Android O, the app details page before that.
     */
    fun openPush(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            // Before O, the app details page is addressed by a package: URI built from the package
            // name.
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
        }
        // A page opened from a non-activity context needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logc.e("no notification settings page: ${e.message}")
        }
    }
}
