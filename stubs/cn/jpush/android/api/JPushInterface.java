// Stands in for the JPush client API (cn.jpush.android.api.JPushInterface; no registry serves the
// JPush SDK). It keeps what the push service keeps for this device: whether init registered it, its
// registration id and its alias. Pushes come in through cn.jpush.android.api.LocalPushServer (the
// push server's side, called by a test or the start), which hands them to the app's JCommonService
// subclass the way JPush does.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.service.JCommonService;

import java.util.List;
import java.util.UUID;

public class JPushInterface {

    /** Broadcast (to the app's own receivers) when a notification has been shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Broadcast (to the app's own receivers) for a custom message, which shows no notification. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /** The action the app's JCommonService subclass is declared with in the manifest. */
    static final String USER_SERVICE_ACTION = "cn.jiguang.user.service.action";

    private static final String TAG = "JPush";
    private static final String PREFS = "cn.jpush.android.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";

    private static volatile boolean debugMode;
    private static volatile Context appContext;
    private static volatile ComponentName userService;
    private static volatile String registrationId;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Registers this device with the push service. As with JPush it needs the user's agreement
     * (JCollectionAuth.setAuth(context, true)) and a JCommonService subclass declared in the
     * manifest; without either it logs why and stays unregistered. The registration id is made once
     * and kept across starts.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = app;
        if (!JCollectionAuth.getAuth(app)) {
            Log.w(TAG, "init skipped: JCollectionAuth.setAuth(context, true) has not been called");
            return;
        }
        ComponentName service = findUserService(app);
        if (service == null) {
            Log.e(TAG, "init failed: the manifest declares no service extending "
                    + JCommonService.class.getName());
            return;
        }
        SharedPreferences prefs = prefs(app);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // Here the registration id is made on the device, from the first 19 characters of a
            // random UUID with its dashes dropped, and init registers at once. In JPush the id is
            // assigned by its server once registration there succeeds.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        registrationId = id;
        userService = service;
        debug("registered, registration id " + id + ", service " + service.getClassName());
        // JPush keeps the app's service running for its connection.
        try {
            app.startService(new Intent().setComponent(service));
        } catch (RuntimeException e) {
            // Starting a service from the background is refused on newer systems; pushes are then
            // handled in the app's process without it.
            debug("service not started: " + e);
        }
    }

    /**
     * Sets this device's alias (the push server addresses it by this name). The sequence number is
     * the caller's tag for the operation; it is only logged here.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == null) {
            appContext = app;
        }
        // The alias is only stored on the device and takes effect at once. JPush sends it to its
        // server and reports the outcome to the app's JPushMessageReceiver through
        // onAliasOperatorResult, which never happens here.
        prefs(app).edit().putString(KEY_ALIAS, alias).apply();
        debug("alias set to " + alias + " (sequence " + sequence + ")");
    }

    // ---- read by LocalPushServer ----

    /** True once init has registered the device and the user's agreement still stands. */
    static boolean isRegistered() {
        Context app = appContext;
        return app != null && userService != null && JCollectionAuth.getAuth(app);
    }

    static Context context() {
        return appContext;
    }

    static ComponentName userService() {
        return userService;
    }

    static String alias() {
        Context app = appContext;
        return app == null ? null : prefs(app).getString(KEY_ALIAS, null);
    }

    static void debug(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The app's service extending JCommonService: first by the declared action, as JPush looks it
     * up, then among all services the package declares.
     */
    private static ComponentName findUserService(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(USER_SERVICE_ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> found = pm.queryIntentServices(query, 0);
        if (found != null) {
            for (ResolveInfo info : found) {
                if (info.serviceInfo != null && isUserService(info.serviceInfo.name)) {
                    return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                }
            }
        }
        try {
            PackageInfo pkg = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (pkg.services != null) {
                for (ServiceInfo info : pkg.services) {
                    if (isUserService(info.name)) {
                        return new ComponentName(info.packageName, info.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    private static boolean isUserService(String className) {
        try {
            return JCommonService.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
