/*
 * Version check contract: both checkVersionUpdate forms prompt on an Activity, while
 * checkLatestVersionInfo needs only a Context and reports through VersionListener.
 */
package com.calsalio.library.version;

import android.app.Activity;
import android.content.Context;

/**
 * App version SDK: update check with the SDK's own prompt, or the latest version handed to a
 * listener. T is the version bean of the implementation.
 */
public interface IVersionSDK<T> {

    void checkVersionUpdate(Activity context);

    void checkVersionUpdate(Activity context, boolean showTips);

    void checkLatestVersionInfo(Context context, VersionListener<T> versionListener);
}
