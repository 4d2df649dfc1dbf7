/*
 * Runs a firmware upgrade directly through the Nordic DFU service, without a BLE task queue.
 * prepare builds a DfuServiceInitiator for the target address and zip file. startOta starts
 * DfuService and keeps its controller. A progress listener registered in init forwards service
 * events to the caller's IOtaProcedure. Calls must run in the order init, prepare, startOta, and
 * cancel or destroy end the manager's use of its context.
 */
package com.calsalio.nordicupgrade;

import android.content.Context;
import android.net.Uri;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NordicOtaManager implements IOtaManager {
    private Context mContext;
    private DfuServiceInitiator starter;
    /**
     * Null until startOta; cancel aborts through it only when set.
     */
    private DfuServiceController controller;
    private IOtaProcedure iOtaProcedure;


    @Override
    public void init(Context context) {
        // Keeps the context exactly as given; destroy later sets it to null, so init must run
        // again before status strings can be read.
        mContext = context;
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }

    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        this.iOtaProcedure = iOtaProcedure;
        // starter stays null until prepare runs, so prepare is required first; the callback is
        // stored before the service starts.
        controller = starter.start(mContext, DfuService.class);
    }

    @Override
    public void prepare(OtaConfig config) {
        String mac = config.getMac();
        // A non-null mac in the config takes priority over the OTA device's own address.
        if (mac != null) {
            starter = new DfuServiceInitiator(mac);
        } else {
            starter = new DfuServiceInitiator(config.getOtaDevice().getAddress());
        }
        final Uri fileStreamUri = Uri.fromFile(new File(config.getFilePath()));
        // The same file path serves as both the URI and the path for setZip.
        starter.setZip(fileStreamUri, config.getFilePath());
    }


    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void cancel() {
        // controller exists only after startOta, so cancelling a prepared but unstarted upgrade
        // only unregisters the listener.
        if (controller != null) {
            controller.abort();
        }
        destroy();
    }

    @Override
    public void destroy() {
        // After this, listener callbacks stop arriving, and mContext stays null until init runs
        // again.
        DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
        mContext = null;
    }


    /**
     * Each handler forwards one DFU service event to the caller and does nothing while no callback
     * is set.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_connecting));
            }
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onStartUpgrade();
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_starting));
            }
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_switching_to_dfu));
            }
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_validating));
            }
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_disconnecting));
            }
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            if (iOtaProcedure != null) {

                iOtaProcedure.onCompleted();
                // onCompleted may release this manager, which drops the context.
                if (mContext != null) {
                    iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_completed));
                }
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            if (iOtaProcedure != null) {
                // An abort is reported as a message, not through onError.
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_aborted));
            }
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            if (iOtaProcedure != null) {
                // Only the percentage is forwarded; speed and part counts are dropped.
                iOtaProcedure.onProgress(percent);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if (iOtaProcedure != null) {
                // Only the message text reaches the caller; the numeric error and error type are
                // dropped.
                iOtaProcedure.onError(message);
            }
        }
    };
}
