// Stands in for JPush's app-side service (cn.jpush.android.service.JCommonService; no registry serves
// the JPush SDK). The app declares a subclass of it; JPush hands each push to that service, which
// shows a notification (opening it starts the message's intent, or the app's launcher screen as
// JPush does by default) or passes a custom message on to the app's own receivers. Pushes reach it
// from cn.jpush.android.api.LocalPushServer.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JCommonService extends Service {

    /** Extra of a push intent: the intent (URI) that opening the notification starts, if any. */
    public static final String EXTRA_OPEN_URI = "cn.jpush.android.standin.OPEN_URI";

    private static final String TAG = "JPush";
    private static final String CHANNEL_ID = "JPush";

    /** The app's service while the system has it running; pushes go to it then. */
    private static volatile JCommonService running;
    /** What opening each shown notification starts, by notification id. */
    private static final Map<Integer, PendingIntent> OPEN_INTENTS = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handle(this, intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Hands a push to the app's service on the main thread: to the running instance when the system
     * has started it, otherwise it is handled in the app's process with the application context,
     * as JPush does when its service is not up.
     */
    public static void dispatch(final Context appContext, final Intent push) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                JCommonService service = running;
                handle(service != null ? service : appContext, push);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Starts what opening the notification starts and removes the notification, as a tap on it
     * does. False when no such notification is showing.
     */
    public static boolean open(Context context, int notificationId) {
        PendingIntent open = OPEN_INTENTS.remove(notificationId);
        if (open == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
        try {
            open.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "notification " + notificationId + " could not be opened", e);
            return false;
        }
    }

    private static void handle(Context context, Intent push) {
        String action = push.getAction();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            showNotification(context, push);
            tellReceivers(context, push);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            tellReceivers(context, push);
        }
    }

    /** The app's own receivers for the action get the push (nothing outside the app does). */
    private static void tellReceivers(Context context, Intent push) {
        Intent broadcast = new Intent(push.getAction());
        broadcast.putExtras(push);
        broadcast.removeExtra(EXTRA_OPEN_URI);
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }

    private static void showNotification(Context context, Intent push) {
        int id = push.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        String title = push.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        String alert = push.getStringExtra(JPushInterface.EXTRA_ALERT);

        Intent target = openTarget(context, push.getStringExtra(EXTRA_OPEN_URI));
        if (target == null) {
            Log.e(TAG, "notification " + id + " has nothing to open");
            return;
        }
        target.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        target.putExtra(JPushInterface.EXTRA_ALERT, alert);
        target.putExtra(JPushInterface.EXTRA_EXTRA, push.getStringExtra(JPushInterface.EXTRA_EXTRA));
        target.putExtra(JPushInterface.EXTRA_MSG_ID, push.getStringExtra(JPushInterface.EXTRA_MSG_ID));
        target.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent open = PendingIntent.getActivity(context, id, target, flags);
        OPEN_INTENTS.put(id, open);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(open);
        nm.notify(id, builder.build());
    }

    /**
     * What opening starts: the push's intent URI ("intent:#Intent;...;end" or a deep link such as
     * scheme://host/path, kept to this app), or else the app's launcher screen.
     */
    private static Intent openTarget(Context context, String openUri) {
        Intent target;
        if (!TextUtils.isEmpty(openUri)) {
            if (openUri.startsWith("intent:")) {
                try {
                    target = Intent.parseUri(openUri, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    Log.e(TAG, "bad intent uri " + openUri, e);
                    return null;
                }
            } else {
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(openUri));
            }
            if (target.getComponent() == null) {
                target.setPackage(context.getPackageName());
            }
        } else {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (target == null) {
                return null;
            }
            target.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return target;
    }
}
