package com.calsalio.library.hfive;

import com.calsalio.library.hfive.callback.OnH5UpdateHandle;

/**
 * Progress of an H5 plug-in download, for callers that show it themselves instead of the SDK's
 * loading and new-version dialogs.
 */
public interface IH5DownListener {

    /**
     * The download has started.
     */
    void onStart();

    /**
     * @param progress percent done, 0 to 100; called on the download thread
     */
    void onProgress(float progress);

    /**
     * The download has ended, with or without success.
     */
    void onComplete();

    /**
     * A newer plug-in version exists.
     *
     * @param version the version found (the H5 SDK passes its JsDeviceVersionBean)
     * @param handle  call handle.startUpdate() to download it
     */
    void onNewVersion(Object version, OnH5UpdateHandle handle);
}
