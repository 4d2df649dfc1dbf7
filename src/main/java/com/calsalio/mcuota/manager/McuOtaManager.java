/*
 * Drives a firmware update over Bluetooth as a fixed queue of three tasks: a handshake, a
 * total-package count and the data transfer, run one at a time. prepare builds the device link and
 * fills the queue, so it must follow setIndication and come before startOta, which connects with a
 * 15 second timeout. Once the link reports ready, each finished task starts the next one from the
 * queue. Task results arrive through the IBleResponse methods and are turned into IOtaProcedure
 * events for the caller. After the transfer task finishes, the link is torn down and completion is
 * reported from the disconnect callback.
 */
package com.calsalio.mcuota.manager;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.SpeedType;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.bletask.BaseBleTask;
import com.calsalio.mcuota.bletask.HandclaspTask;
import com.calsalio.mcuota.bletask.SetTotalPackagesTask;
import com.calsalio.mcuota.bletask.TransportDataTask;
import com.calsalio.mcuota.callback.IBleResponse;

import java.util.LinkedList;
import java.util.Queue;

public class McuOtaManager implements IOtaManager, IDeviceConnectCallback, IOtaProcedure, IBleResponse {
    private McuBluetoothDevice mcuBluetoothDevice;
    /**
     * Read only when prepare builds the device, so calling setIndication after prepare does not
     * change an already built link.
     */
    private boolean isIndication;
    //任务队列
    Queue<BaseBleTask> queue = new LinkedList<>();
    //当前任务
    BaseBleTask currentTask;
    OtaConfig config;
    /**
     * Set when the transfer task finishes, so the disconnect that destroy then causes is reported
     * as completion rather than as a plain message; startOta resets it.
     */
    private boolean isPredictCompleted = false;

    @Override
    public void init(Context context) {

    }

    IOtaProcedure iOtaProcedure;

    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        this.iOtaProcedure = iOtaProcedure;
        isPredictCompleted = false;
        // Needs prepare to have run first, because the device is only created there.
        mcuBluetoothDevice.connect(this, 15 * 1000);
    }

    @Override
    public void prepare(OtaConfig config) {
        String mac = config.getMac();
        // Only SpeedType.NORMAL passes false as the device's last flag; every other speed type
        // passes true.
        if (config.getSpeedType() == SpeedType.NORMAL) {
            mcuBluetoothDevice = new McuBluetoothDevice(mac, isIndication, false);
        } else {
            mcuBluetoothDevice = new McuBluetoothDevice(mac, isIndication, true);
        }
        // Queue order is run order: handshake, then package count, then data transfer, all sharing
        // this device and reporting back to this manager.
        queue.add(new HandclaspTask(mcuBluetoothDevice, this));
        queue.add(new SetTotalPackagesTask(mcuBluetoothDevice, this, config.getFilePath()));
        queue.add(new TransportDataTask(mcuBluetoothDevice, this, config.getFilePath()));
        this.config = config;
    }

    @Override
    public int getType() {
        return 2;
    }

    public McuOtaManager setIndication(boolean indication) {
        isIndication = indication;
        return this;
    }


    /**
     * Starts the head task, or clears currentTask when none is left; the first task is started
     * from onReady and each later one from onFinish.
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
    public void cancel() {
        destroy();
    }

    @Override
    public void destroy() {
        // Clearing first keeps doNextWork from starting further tasks after a cancel or after the
        // final task.
        queue.clear();
        if (currentTask != null) {
            currentTask.stopSyncTask();
        }

        if (mcuBluetoothDevice != null) {
            mcuBluetoothDevice.disconnect();
        }
    }

    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onReconnect(String ex) {

    }

    @Override
    public void onDenied(String ex) {

    }

    @Override
    public void onReady() {
        doNextWork();
    }

    @Override
    public void onConnectFailure(BleException ex) {
        onError("connect fail:" + ex.getDescription());
    }

    @Override
    public void onDisconnect(String ex) {
        // A disconnect after the transfer task finished counts as success; any earlier disconnect
        // only produces a message, not an error.
        if (isPredictCompleted) {
            onCompleted();
        } else {
            onMessage("Disconnected :" + ex);
        }
    }

    /**
     * Forwarded events are dropped while no IOtaProcedure is set, that is before startOta.
     */
    @Override
    public void onStartUpgrade() {
        if (iOtaProcedure != null)
            iOtaProcedure.onStartUpgrade();
    }

    @Override
    public void onProgress(int progress) {
        if (iOtaProcedure != null)
            iOtaProcedure.onProgress(progress);
    }

    @Override
    public void onCompleted() {
        if (iOtaProcedure != null)
            iOtaProcedure.onCompleted();

    }

    @Override
    public void onError(String description) {
        if (iOtaProcedure != null)
            iOtaProcedure.onError(description);
    }

    @Override
    public void onMessage(String msg) {
        if (iOtaProcedure != null)
            iOtaProcedure.onMessage(msg);
    }

    /**
     * The error text is the failing task's simple class name plus its description, e.g.
     * "HandclaspTask : <description>"; the queue is not advanced, so later tasks do not start.
     */
    @Override
    public void onFailed(BleMessage bleMessage) {
        if (bleMessage != null) {
            onError(bleMessage.target.getClass().getSimpleName() + " : " + bleMessage.description);
        }
    }

    @Override
    public void onProgress(BleMessage bleMessage) {
        // Only progress from the transfer task reaches the caller, using the message's what value;
        // tasks are matched by simple class name, ignoring case.
        if (bleMessage.target.getClass().getSimpleName().equalsIgnoreCase(TransportDataTask.class.getSimpleName())) {
            onProgress(bleMessage.what);
        }
    }

    @Override
    public void onFinish(BleMessage bleMessage) {
        if (bleMessage.target.getClass().getSimpleName().equalsIgnoreCase(HandclaspTask.class.getSimpleName())) {
            onStartUpgrade();
        }
        if (bleMessage.target.getClass().getSimpleName().equalsIgnoreCase(TransportDataTask.class.getSimpleName())) {
            // Set before destroy so the resulting disconnect reports completion; destroy also
            // empties the queue, so the doNextWork below only clears currentTask.
            isPredictCompleted = true;
            destroy();
        }
        doNextWork();
    }
}
