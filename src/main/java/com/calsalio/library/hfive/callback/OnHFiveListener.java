/*
 * Abstract result callback that also carries a context and an optional download listener, which
 * the loader reads before it starts. Both are fixed at construction. Subclasses supply onSucess
 * and onFailed.
 */
package com.calsalio.library.hfive.callback;

import android.content.Context;

import com.calsalio.library.hfive.IH5DownListener;
import com.calsalio.library.hfive.IHFiveSDK;

/**
 * Result of loading an H5 plug-in. Without a download listener the SDK shows its own loading and
 * new-version dialogs on the context, which then must be an Activity.
 */
public abstract class OnHFiveListener {

    /**
     * Held for the whole life of the listener, so passing an Activity keeps a reference to it for
     * as long as the listener is kept.
     */
    private final Context context;
    private final IH5DownListener downListener;

    public OnHFiveListener(Context context) {
        // Delegates with a null download listener.
        this(context, null);
    }

    public OnHFiveListener(Context context, IH5DownListener downListener) {
        this.context = context;
        // downListener may be null, and getDownListener returns it unchanged, so readers must
        // check for null.
        this.downListener = downListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the listener told of the download progress, or null to use the SDK's dialogs
     */
    public IH5DownListener getDownListener() {
        return downListener;
    }

    /**
     * The plug-in is ready to be opened.
     */
    public abstract void onSucess(IHFiveSDK hFiveSDK);

    /**
     * Loading failed.
     *
     * @param code      error code (3000xx from the download)
     * @param errorInfo description
     */
    public abstract void onFailed(int code, String errorInfo);
}
