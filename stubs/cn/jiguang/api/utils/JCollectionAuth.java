// Stands in for JCore's privacy switch (cn.jiguang.api.utils.JCollectionAuth; no registry serves the
// JPush/JCore SDK). It records whether the user has authorised the SDK; until it is true, JPush stays
// off: an init made before it does not register, and no push is delivered (see cn.jpush.android.api.JPushInterface).
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private static volatile boolean auth;

    private JCollectionAuth() {
    }

    /** Sets whether the SDK may run (collect device data, register, receive pushes). */
    public static void setAuth(Context context, boolean isAuth) {
        auth = isAuth;
    }

    /** Whether the SDK may run; false until setAuth(context, true). */
    public static boolean getAuth(Context context) {
        return auth;
    }
}
