/*
 * Adapts a download result to IHFiveSDK by handing out its URL. The context argument is ignored;
 * only the H5DownBean is kept.
 */
package com.calsalio.h5.sdk.callback;

import android.content.Context;

import com.calsalio.h5.sdk.down.bean.H5DownBean;
import com.calsalio.library.hfive.IHFiveSDK;

/**
 * A downloaded device plug-in as handed to OnHFiveListener: the entry page URL built by the
 * download (file:///.../page/index.html).
 */
public class HFiveSDK implements IHFiveSDK {

    private final H5DownBean downBean;

    /**
     * @param context  the listener's context (the plug-in needs nothing from it)
     * @param downBean result of the download
     */
    public HFiveSDK(Context context, H5DownBean downBean) {
        this.downBean = downBean;
    }

    @Override
    public String getUrl() {
        // A null download yields a null URL rather than a NullPointerException.
        return downBean == null ? null : downBean.getUrl();
    }
}
