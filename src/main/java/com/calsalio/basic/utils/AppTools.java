/*
 * Starts an activity from the given one, optionally copying a Bundle's extras into the Intent and
 * optionally finishing the caller. The shorter startForwardActivity overloads pass a null bundle
 * to the four-argument one.
 */
package com.calsalio.basic.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * <p>描述：界面跳转工具</p>
 */
public class AppTools {

    /**
     * 跳转到目标界面，不关闭当前界面
     */
    public static void startForwardActivity(Activity activity, Class<?> desActivity) {
        startForwardActivity(activity, desActivity, null, false);
    }

    /**
     * 跳转到目标界面
     *
     * @param isFinish 是否关闭当前界面
     */
    public static void startForwardActivity(Activity activity, Class<?> desActivity, boolean isFinish) {
        startForwardActivity(activity, desActivity, null, isFinish);
    }

    /**
     * 跳转到目标界面并传值，bundle为null时不带参数
     */
    public static void startForwardActivity(Activity activity, Class<?> desActivity, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, desActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        if (isFinish) {
            // finish() runs after startActivity, so the new screen has already been requested
            // before the caller goes away.
            activity.finish();
        }
    }

    /**
     * 跳转到目标界面for result并传值
     */
    public static void startForResultActivity(Activity activity, Class<?> desActivity, int requestCode, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, desActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
        // With isFinish true the calling activity finishes right after the request, so it will not
        // be there to receive the result for requestCode.
        if (isFinish) {
            activity.finish();
        }
    }
}
