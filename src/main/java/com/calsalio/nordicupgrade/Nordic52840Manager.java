/*
 * Drives a two-step firmware upgrade over BLE. A connection is opened through the shared
 * BleManager and notifications are enabled. A queue of BLE tasks then runs one at a time: first
 * switching the device into DFU mode, then scanning for it. When the scan task finishes, its
 * result starts the Nordic DFU service with the configured zip file. Task results arrive through
 * the IBleResponse callbacks and connection events through IConnectCallback. A registered progress
 * listener forwards DFU service events to the caller's IOtaProcedure, and calls must run in the
 * order init, prepare, startOta.
 */
package com.calsalio.nordicupgrade;

import android.content.Context;
import android.net.Uri;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.nordicupgrade.bean.BleGattConfig;
import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.bletask.BaseBleTask;
import com.calsalio.nordicupgrade.bletask.ScanDfuTask;
import com.calsalio.nordicupgrade.bletask.SwitchToDfuTask;
import com.calsalio.nordicupgrade.callback.IBleResponse;
import com.calsalio.nordicupgrade.callback.IConnectCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class Nordic52840Manager implements IOtaManager, IBleResponse, IConnectCallback {
    private Context mContext;
    private DfuServiceInitiator starter;
    private IOtaProcedure iOtaProcedure;
    private BleManager bleManager;

    /**
     * Task now running, or null once the queue is drained; tasks leave the queue only in
     * doNextWork.
     */
    private BaseBleTask currentTask;
    /**
     * Pending tasks in run order, filled by prepare and consumed one per finish message.
     */
    private Queue<BaseBleTask> queue = new LinkedList<>();
    private OtaConfig config;
    /**
     * Set only when the scan finishes and the DFU service starts; cancel uses it to abort that
     * service.
     */
    private DfuServiceController dfuController;
    /**
     * Set by cancel and reset by prepare; while true, finish messages from tasks are ignored, so
     * no DFU start and no next task follow a cancel.
     */
    private boolean cancelled;

    @Override
    public void init(Context context) {
        // Keeps the application context rather than the one passed in, and BleManager is set up
        // with it before any connect.
        mContext = context.getApplicationContext();
        bleManager = BleManager.getInstance();
        bleManager.init(mContext);
        // DFU events reach mDfuProgressListener only after this registration; destroy undoes it.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }

    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        // Stored before connecting so that a connect failure can already be reported through
        // onError.
        this.iOtaProcedure = iOtaProcedure;
        // Requires prepare to have set config, since the target device comes from it; this manager
        // then receives onConnected, onDisconnect or onConnectFail.
        bleManager.connect(config.getOtaDevice(), this, false);
    }

    @Override
    public void prepare(OtaConfig config) {
        // Each call clears any leftover tasks before appending the pair, so a retry starts fresh.
        queue.clear();
        cancelled = false;
        this.config = config;
        // Run in order once connected: switch the device to DFU mode, then scan for it
        queue.add(new SwitchToDfuTask(mContext, this));
        queue.add(new ScanDfuTask(mContext, this));
    }

    @Override
    public void onConnected() {
        // Notifications must be enabled with the default GATT config before any task runs; on
        // failure the queue is left untouched and no task starts.
        boolean success = bleManager.setCharacteristicNotification(true, new BleGattConfig(), iOtaProcedure);
        if (!success) {
            onError("set characteristic fail");
            return;
        }
        doNextWork();
    }

    /**
     * Takes the head of the queue and starts it; each task reports back through onFinishMessage,
     * which calls this again, so tasks run strictly one after another. With prepare's two tasks,
     * the first call starts SwitchToDfuTask, the second ScanDfuTask, and the third finds the queue
     * empty and clears currentTask.
     */
    private void doNextWork() {
        if (!queue.isEmpty()) {
            currentTask = queue.poll();
            currentTask.work();
        } else {
            currentTask = null;
        }
    }

    @Override
    public void onDisconnect() {
        // A disconnect is passed on as a plain message, not as an error.
        onMessage("Disconnected");
    }

    @Override
    public void onConnectFail(String errorMessage) {
        onError("connet fail:" + errorMessage);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void cancel() {
        // Drops queued tasks, aborts a running DFU service, then unregisters the progress listener.
        queue.clear();
        cancelled = true;
        if (dfuController != null) {
            dfuController.abort();
        }
        destroy();
    }

    @Override
    public void destroy() {
        DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
    }

    /**
     * Shared error path for connection and task failures; dropped silently while startOta has not
     * yet stored a callback.
     */
    public void onError(String description) {
        if (iOtaProcedure != null) {
            iOtaProcedure.onError(description);
        }
    }

    public void onMessage(String msg) {
        if (iOtaProcedure != null) {
            iOtaProcedure.onMessage(msg);
        }
    }

    @Override
    public void onStartMessage(BleMessage message) {

    }

    @Override
    public void onFailMessage(BleMessage message) {
        // A failed task does not call doNextWork, so the remaining tasks stay queued and the
        // upgrade stops there. The text names the task class: a failing ScanDfuTask with
        // description "timeout" gives "ScanDfuTask : timeout".
        onError(message.target.getClass().getSimpleName() + " : " + message.description);
    }

    @Override
    public void onProgressMessage(BleMessage message) {

    }

    @Override
    public void onFinishMessage(BleMessage message) {
        if (cancelled) {
            return;
        }
        // After the scan the description holds the address of the device in DFU mode
        if (message.target.getClass().getSimpleName().equalsIgnoreCase(ScanDfuTask.class.getSimpleName())) {
            // The same file path is given to setZip both as a URI and as a plain path.
            final Uri fileStreamUri = Uri.fromFile(new File(config.getFilePath()));
            final DfuServiceInitiator starter = new DfuServiceInitiator(message.description)
                    .setDeviceName("DfuTarg").setDisableNotification(true).setZip(fileStreamUri, config.getFilePath());
            // Keeping the controller lets cancel abort the running DFU service; the service's
            // progress then arrives in mDfuProgressListener.
            dfuController = starter.start(mContext, DfuService.class);
        }
        // Runs for every finished task, including the scan, which as the last task leaves the
        // queue empty.
        doNextWork();
    }

    /**
     * Translates DFU service events into IOtaProcedure calls, with status messages read from
     * string resources; each handler does nothing while no callback is set.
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
                // The caller gets onStartUpgrade before the starting message.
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
            // Here the completed message is sent before onCompleted.
            if (iOtaProcedure != null) {

                if (mContext != null) {
                    iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_completed));
                }

                iOtaProcedure.onCompleted();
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
