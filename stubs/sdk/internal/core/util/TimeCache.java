// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): when the
// licence server was last asked, per app id, kept in the app's shared preferences.
package sdk.internal.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class TimeCache {
    private static final String PREFERENCES = "qn_sdk_time_cache";
    private static TimeCache instance;

    private final SharedPreferences preferences;

    private TimeCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized TimeCache getInstance(Context context) {
        if (instance == null) {
            instance = new TimeCache(context);
        }
        return instance;
    }

    public long getTime(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putTime(String key, long time) {
        preferences.edit().putLong(key, time).apply();
    }
}
