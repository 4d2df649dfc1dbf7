/*
 * Runs an over-the-air firmware upgrade through a bound OtauBleService and turns the service's
 * numbered handler messages into IOtaProcedure callbacks. Calls must come in order: init creates
 * the context and handler, prepare stores the config and binds the service, and startOta sends the
 * configured file. When the binding connects, the handler is registered and the device connection
 * starts. The shared fields mService, config and iOtaProcedure are filled in by these steps, and
 * destroy releases them.
 */
package com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetcsrupgrade1024a06sdk.vmupgrade.UploadProgress;
import com.calsalio.log.Logc;

import java.io.File;

public class Csr1024a06Manager implements IOtaManager {

    private Context mContext;
    private IUpgradePrepareListener mListener;
    private ServiceHandler mHandler;
    private OtauBleService mService;
    /**
     * Set only by startOta, so any message that arrives before then is handled without a callback,
     * because each use checks for null.
     */
    private IOtaProcedure iOtaProcedure;
    private OtaConfig config;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that calls init, so
     * init must run on a thread that has a Looper.
     */
    private class ServiceHandler extends Handler {

        /**
         * Message code posted after the upgrade finished to report completion.
         */
        final int FINISH_DELAY = 100;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // GAIA supported
                case 1:
                    // For this case and case 2 the service sends an Integer, and 1 means
                    // supported.
                    int result = (Integer) msg.obj;
                    boolean supported = (result == 1);
                    Logc.d("GAIA_SUPPORT" + supported);
                    break;
                // Upgrade supported
                case 2:
                    result = (Integer) msg.obj;
                    supported = (result == 1);
                    Logc.d("UPGRADE_SUPPORT" + supported);
                    // The listener is passed true whatever value the service sent.
                    if (mListener != null) {
                        mListener.upgradePrepare(true);
                    }
                    break;
                // RWCP supported
                case 9:
                    // Unlike cases 1 and 2, the payload here is a Boolean.
                    supported = (Boolean) msg.obj;
                    Logc.d("RWCP_SUPPORTED" + supported);
                    break;
                // RWCP enabled
                case 10:
                    supported = (Boolean) msg.obj;
                    Logc.d("RWCP_ENABLED" + supported);
                    break;
                // Upgrade error
                case 6:
                    if (iOtaProcedure != null) {
                        iOtaProcedure.onError("upgrade_error");
                    }
                    break;
                // Upgrade finished
                case 3:
                    // Completion is not reported here; onCompleted fires only when message
                    // FINISH_DELAY arrives 7000 ms later.
                    this.sendEmptyMessageDelayed(FINISH_DELAY,7000);

                    Logc.d("UPGRADE_FINISHED");

                    break;
                // Upgrade requests a confirmation
                case 4:
                    int confirmationType = (Integer) msg.obj;
                    // Ask for confirmation.
                    askForConfirmation(confirmationType);
                    Logc.d("UPGRADE_REQUEST_CONFIRMATION" + confirmationType);

                    break;
                // Upgrade state update: 0 transfer start, 1 validation, 2 transfer complete
                case 5:
                    int state = (Integer) msg.obj;

                    // Only state 0 reaches the callback, and only if a procedure is set; states 1
                    // and 2 are just logged.
                    if (iOtaProcedure != null && state == 0) {
                        iOtaProcedure.onStartUpgrade();
                    } else if (state == 1) {
                        Logc.d("VALIDATION");

                    } else if (state == 2) {
                        Logc.d("TRANSFER_COMPLETE");

                    }

                    break;
                // Upload progress
                case 7:
                    final UploadProgress uploadProgress = (UploadProgress) msg.obj;
                    // Round up so the reported progress can reach 100%.
                    int percentage = (int) Math.ceil(uploadProgress.getPercentage());

                    // For example, 42.1 becomes 43 and 99.2 becomes 100.
                    if (iOtaProcedure != null) {
                        iOtaProcedure.onProgress(percentage);
                    }
                    Logc.d("UPGRADE_UPLOAD_PROGRESS" + percentage);

                    break;
                case FINISH_DELAY:
                    if (iOtaProcedure != null) {
                        iOtaProcedure.onCompleted();
                    }
                    Logc.d("FINISH_DELAY");

                    break;
            }
        }
    }

    /**
     * Ask for confirmation.
     *
     * @param confirmationType The confirmation type.
     */
    private void askForConfirmation(int confirmationType) {
        // Attention!
        // You need to add the confirmation dialog to ensure the upgrade process.

        // 升级确认
        // 您需要添加确认的对话框以确保升级过程。

        switch (confirmationType) {

            // Types 1 to 5 are all answered with true. Any other type gets no reply, so the
            // service is left waiting.
            case 1:
                mService.sendConfirmation(confirmationType, true);
                break;

            case 2:
                mService.sendConfirmation(confirmationType, true);
                break;

            case 3:
                mService.sendConfirmation(confirmationType, true);
                break;

            case 4:
                mService.sendConfirmation(confirmationType, true);
                break;

            case 5:
                mService.sendConfirmation(confirmationType, true);
                break;
        }

    }

    @Override
    public void init(Context context) {
        // The application context is kept so the binding is not tied to the caller's lifetime.
        this.mContext = context.getApplicationContext();
        mHandler = new ServiceHandler();
    }

    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        this.iOtaProcedure = iOtaProcedure;

        // If the service is not yet bound or prepare was never called, the callback is stored but
        // no upgrade starts.
        if (mService != null && config != null) {

            mService.startUpgrade(new File(config.getFilePath()));


        }
    }

    @Override
    public void prepare(OtaConfig config) {
        this.config = config;
        // Binding is asynchronous, and the work continues in the connection's onServiceConnected.
        bindService();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void destroy() {
        releaseService();
    }

    @Override
    public int getType() {
        return 1;
    }

    public interface IUpgradePrepareListener {
        void upgradePrepare(boolean ret);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works when the service runs in the same process and returns its
            // LocalBinder.
            mService = ((OtauBleService.LocalBinder) service).getService();
            if (mService != null) {
                // The handler is registered before the connection attempt so that early status
                // messages are not lost.
                mService.addHandler(mHandler);
                Csr1024a06Manager.this.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindService() {
        final Intent gattServiceIntent = new Intent(mContext, OtauBleService.class);
        mContext.getApplicationContext().bindService(gattServiceIntent, connection, Context.BIND_AUTO_CREATE);

    }

    private void onServiceConnected() {

        // config was stored by prepare before the bind, so it is available here.
        boolean succes = mService.connectToDevice(config.getOtaDevice());

        // A failed connection is reported only if startOta has already supplied a procedure;
        // otherwise it goes unnoticed.
        if (!succes && iOtaProcedure != null) {
            iOtaProcedure.onError("connect error");
        }
    }

    private void releaseService() {
        // Because mService is set to null below, a second destroy, or one without a binding, does
        // nothing.
        if (mService != null && mContext != null) {
            // The handler is removed first, so messages caused by the abort and disconnect never
            // reach the callbacks.
            mService.removeHandler(mHandler);
            mService.abortUpgrade();
            mService.disconnectDevice();
            mService.onDestroy();
            mService = null;
            mContext.unbindService(connection);
        }

    }

    /**
     * The listener is told when the service reports upgrade support (message 2), which signals
     * that startOta can be called.
     */
    public void setUpgradePrepareListener(IUpgradePrepareListener listener) {
        mListener = listener;
    }
}
