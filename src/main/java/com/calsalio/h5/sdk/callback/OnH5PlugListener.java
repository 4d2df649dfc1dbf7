/*
 * Turns plugin download results into OnHFiveListener calls. A successful H5DownBean is wrapped in
 * a new HFiveSDK built with the inherited context, and failures pass through with their code and
 * message. Neither path delivers anything when the inherited onHFiveDownListener is null.
 */
package com.calsalio.h5.sdk.callback;

import android.content.Context;

import com.calsalio.h5.sdk.down.bean.H5DownBean;
import com.calsalio.h5.sdk.down.callback.OnPlugDownloadListener;
import com.calsalio.library.hfive.IHFiveSDK;
import com.calsalio.library.hfive.callback.OnHFiveListener;

public class OnH5PlugListener extends OnPlugDownloadListener {

    public OnH5PlugListener(Context context) {
        super(context);
    }

    public OnH5PlugListener(OnHFiveListener onHFiveDownListener) {
        super(onHFiveDownListener);
    }

    @Override
    protected void onSucess(H5DownBean downBean) {
        HFiveSDK iHFiveSKD = new HFiveSDK(context, downBean);
        onSucess(iHFiveSKD);
    }

    @Override
    protected void onFailed(int code, String errorInfo) {
        if (onHFiveDownListener != null) {
            onHFiveDownListener.onFailed(code, errorInfo);
        }
    }

    /**
     * Protected overload, so subclasses can change where the built SDK goes.
     */
    protected void onSucess(IHFiveSDK hFiveSDK) {
        if (onHFiveDownListener != null) {
            onHFiveDownListener.onSucess(hFiveSDK);
        }
    }
}
