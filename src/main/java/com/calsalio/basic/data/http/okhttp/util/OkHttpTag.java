/*
 * Holds the per-request loading settings that HeTNetworkLoadingInterceptor reads: whether to show
 * the indicator, its message, the path it is limited to and the activity to show it on. The
 * name-only constructor leaves the indicator on with no message; the other sets both but no name.
 * getActivity prefers the weakly held activity and falls back to the tag object.
 */
package com.calsalio.basic.data.http.okhttp.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * <p>描述：请求标记</p>
 * Tells HeTNetworkLoadingInterceptor whether a request shows the loading indicator, on which
 * activity and with which message. A tag with a path applies only to the request sent to that
 * path; a tag without one applies to every request. The activity is held weakly, because tags
 * stay in the shared client after the screen is gone.
 */
public class OkHttpTag implements Cloneable {

    /**
     * Owner of the tag, normally the class name of the API or activity that created it.
     */
    private String name;
    /**
     * Compared by the interceptor, after slashes and any query are trimmed, against the end of the
     * request's path; null or empty applies the tag to all requests.
     */
    private String path;
    private boolean needProgressBar = true;
    private String showMsg;
    /**
     * Any caller object; when it is an Activity it is held strongly, unlike the activity field.
     */
    private Object tag;
    private WeakReference<Activity> activity;

    public OkHttpTag(String name) {
        this.name = name;
    }

    public OkHttpTag(boolean needProgressBar, String showMsg) {
        this.needProgressBar = needProgressBar;
        this.showMsg = showMsg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public void setNeedProgressBar(boolean needProgressBar) {
        this.needProgressBar = needProgressBar;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The activity set with setActivity(), or else the tag object when that is an activity. Null
     * once the activity has been collected.
     */
    public Activity getActivity() {
        Activity current = activity == null ? null : activity.get();
        if (current == null && tag instanceof Activity) {
            current = (Activity) tag;
        }
        return current;
    }

    public void setActivity(Activity activity) {
        this.activity = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * A copy with the same settings; changing the copy leaves this tag as it is.
     */
    @Override
    public OkHttpTag clone() {
        try {
            // OkHttpTag implements Cloneable, so Object.clone copies every field here. The copy
            // shares the same WeakReference and tag object, and setActivity on either one replaces
            // only its own reference.
            return (OkHttpTag) super.clone();
        } catch (CloneNotSupportedException e) {
            OkHttpTag copy = new OkHttpTag(name);
            copy.path = path;
            copy.needProgressBar = needProgressBar;
            copy.showMsg = showMsg;
            copy.tag = tag;
            copy.activity = activity;
            return copy;
        }
    }

    @Override
    public String toString() {
        return "OkHttpTag{name='" + name + "', path='" + path + "', needProgressBar=" + needProgressBar
                + ", showMsg='" + showMsg + "'}";
    }
}
