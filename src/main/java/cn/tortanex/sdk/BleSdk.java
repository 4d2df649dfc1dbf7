/*
 * Routes SDK debug messages: with Constants.DEBUG set, prints them with a stack trace, otherwise
 * logs at debug level.
 */
package cn.tortanex.sdk;

import android.util.Log;

import cn.tortanex.sdk.blev5x.Constants;

public class BleSdk {
    public static void debugTrace(String msg) {
        if (Constants.DEBUG) {
            new Throwable(msg).printStackTrace();
        } else {
            Log.d("BleSdk", msg);
        }
    }
}
