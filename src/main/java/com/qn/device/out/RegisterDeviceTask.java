/*
 * Registers a device with a server call in the background. doInBackground passes the three
 * parameters to RemoteFileClient.register and remembers the MAC. onPostExecute adds that MAC to
 * the shared list, stores the outcome in QNBleApi.checkStatus and then calls back.
 */
package com.qn.device.out;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.io.IOException;
import java.util.List;

import sdk.internal.core.util.ApiAsyncTask;
import sdk.internal.core.util.RemoteFileClient;

/**
 * Registers a dual-mode scale with the SDK maker's server. Parameters are app id, MAC and model id.
 * On success the MAC joins the registered list and the callback gets OK; otherwise it gets
 * ERROR_REGISTER_DEVICE. The callback runs on the main thread.
 */
class RegisterDeviceTask extends ApiAsyncTask<String, Integer, Boolean, QNBleApi> {
    private static final String TAG = "RegisterDeviceTask";

    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    /**
     * Written on the background thread and read in onPostExecute, hence volatile.
     */
    private volatile String mac;

    RegisterDeviceTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void onPreExecute(QNBleApi api) {
    }

    @Override
    protected Boolean doInBackground(QNBleApi api, String... values) {
        // Fewer than three parameters fail without a server call and leave mac null.
        if (values == null || values.length < 3) {
            return false;
        }
        mac = values[1];
        try {
            RemoteFileClient.register(values[0], values[1], values[2]);
            return true;
        } catch (IOException e) {
            QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--注册失败：" + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(QNBleApi api, Boolean registered) {
        CheckStatus status;
        if (registered != null && registered) {
            // Locks on the list the caller shares, and the contains check keeps a MAC that is
            // registered twice from appearing twice.
            synchronized (registeredMacs) {
                if (!registeredMacs.contains(mac)) {
                    registeredMacs.add(mac);
                }
            }
            status = CheckStatus.OK;
        } else {
            status = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        // The static status is set before the callback, so a callback that reads
        // QNBleApi.checkStatus sees this outcome.
        QNBleApi.checkStatus = status;
        callback.onResult(status.getCode(), status.getMsg());
    }
}
