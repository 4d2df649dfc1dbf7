// Stand-in for the JPush push server's side (no part of the real SDK; JPush itself is not served by
// any registry). A test or the start calls it to push to this device: it checks what the server
// would check (device registered by JPushInterface.init, user's agreement, target alias) and hands
// the push to the app's JCommonService subclass, which shows it. openNotification does what a tap
// on the shown notification does.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.JCommonService;

import java.util.concurrent.atomic.AtomicInteger;

public final class LocalPushServer {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private LocalPushServer() {
    }

    /**
     * Pushes a notification.
     *
     * @param alias     the alias to push to, or null for this device whatever its alias
     * @param title     notification title (null: the app's name)
     * @param alert     notification text
     * @param extras    the push's extras, a JSON object as text (may be null)
     * @param openUri   what opening it starts: "intent:#Intent;...;end" or a deep link; null opens
     *                  the app's launcher screen
     * @return the notification id, or -1 when the push does not reach the device (not registered,
     *         not agreed to, or another alias)
     */
    public static int sendNotification(String alias, String title, String alert, String extras, String openUri) {
        Context context = JPushInterface.context();
        if (!reaches(alias)) {
            return -1;
        }
        int id = NEXT_ID.getAndIncrement();
        Intent push = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra(JCommonService.EXTRA_OPEN_URI, openUri);
        JCommonService.dispatch(context, push);
        return id;
    }

    /**
     * Pushes a custom message (no notification; the app's receivers for
     * JPushInterface.ACTION_MESSAGE_RECEIVED get it). False when it does not reach the device.
     */
    public static boolean sendMessage(String alias, String title, String message, String extras) {
        Context context = JPushInterface.context();
        if (!reaches(alias)) {
            return false;
        }
        Intent push = push(JPushInterface.ACTION_MESSAGE_RECEIVED, NEXT_ID.getAndIncrement())
                .putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        JCommonService.dispatch(context, push);
        return true;
    }

    /** Opens a shown notification as a tap on it does. False when it is not showing. */
    public static boolean openNotification(int notificationId) {
        Context context = JPushInterface.context();
        return context != null && JCommonService.open(context, notificationId);
    }

    private static boolean reaches(String alias) {
        if (!JPushInterface.isRegistered()) {
            JPushInterface.debug("push dropped: device not registered");
            return false;
        }
        if (alias != null && !alias.equals(JPushInterface.alias())) {
            JPushInterface.debug("push dropped: alias " + alias + " is not this device's");
            return false;
        }
        return true;
    }

    private static Intent push(String action, int id) {
        ComponentName service = JPushInterface.userService();
        return new Intent(action)
                .setComponent(service)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushInterface.EXTRA_MSG_ID, String.valueOf(System.currentTimeMillis()) + id);
    }
}
