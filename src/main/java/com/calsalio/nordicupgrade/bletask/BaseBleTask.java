/*
 * Runs one Bluetooth LE job on BleManager's executor and passes its start, progress, finish and
 * fail messages to the caller's IBleResponse. work() clears isStopTask and schedules run(). run()
 * checks that Bluetooth is on and a device is connected, registers the task as BleManager's
 * observer, calls the subclass's doWork() and then unregisters. Notifications reach parseData()
 * through onNotify(), and setting mDeviceRespondOk or isStopTask ends the polling in
 * waitResponse().
 */
package com.calsalio.nordicupgrade.bletask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.nordicupgrade.BleManager;
import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.callback.DeviceReponseObserver;
import com.calsalio.nordicupgrade.callback.IBleResponse;

import java.util.concurrent.ExecutorService;

public abstract class BaseBleTask implements Runnable, DeviceReponseObserver, IBleResponse {

    public static final String TAG = "BleTask";
    /**
     * Reply timeout in milliseconds for waitResponse(), so 3000 ms is 300 polls of 10 ms.
     */
    public static final int TIME_OUT = 1000 * 3;
    protected Context mContext;
    protected BleManager bleManager;
    private ExecutorService taskExecutorService;
    /**
     * Static, so every task shares one adapter, fetched once from the context of the first task
     * built.
     */
    protected static BluetoothAdapter mBluetoothAdapter;
    /**
     * True while the task is idle. work() clears it, and run(), stopSyncTask() or a subclass sets
     * it again, which also ends a waitResponse() in progress.
     */
    protected boolean isStopTask;
    protected boolean taskStatus;
    protected  boolean isConnected;

    protected IBleResponse response;

    private BaseBleTask bleTask;

    protected byte[] sendDataArray;
    protected byte[] receiveDataArray;
    protected boolean mDeviceRespondOk;

    public BaseBleTask( Context context, IBleResponse callBack) {
        this.mContext = context;
        this.bleTask = this;
        this.response = callBack;
        isStopTask = true;
        taskStatus = true;
        bleManager = BleManager.getInstance();
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

    }

    public void registerObserver(){
        if(bleManager != null){
            bleManager.registerObserver(bleTask);
        }
    }



    @Override
    public void run() {
        taskStatus = true;
        // Each early exit reports failure through the callback so the caller learns that doWork()
        // never ran.
        if (!mBluetoothAdapter.isEnabled()) {
            unregisterObserver();
            onFailMessage(new BleMessage(this));
            isConnected = false;
            return;
        }

        if (bleManager == null) {
            bleManager = BleManager.getInstance();
            unregisterObserver();
            onFailMessage(new BleMessage(this));
            return;
        }

        isConnected = bleManager.isConnected();
        if (!isConnected) {
            onFailMessage(new BleMessage("ble not connected", this));
            unregisterObserver();
            return;
        }
        //注册当前事件观察者
        registerObserver();
        doWork();
        unregisterObserver();
        isStopTask = true;
    }


    /**
     * Reports failure itself only when there is no BleManager; otherwise the write result is
     * returned as it is.
     */
    public boolean sendCmdToBleDevice(byte[] reCmdArray) {
        if (bleManager != null) {
            return bleManager.write(reCmdArray);
        } else {
            onFailMessage(new BleMessage(this));
            return false;
        }
    }

    public void stopSyncTask() {
        isStopTask = true;
        unregisterObserver();
    }

    public void unregisterObserver(){
        if(bleManager != null){
            bleManager.unRegisterObserver();
        }

    }

    /**
     * Polls every 10 ms for milliseconds/10 rounds and stops when isStopTask or mDeviceRespondOk
     * is set. It returns true if it stopped before the rounds ran out. For example, 3000 gives 300
     * rounds, and any value below 10 gives 0 rounds and returns false at once.
     */
    public boolean waitResponse(int milliseconds) {
        int loop = milliseconds / 10;
        while (!isStopTask && loop > 0 && !mDeviceRespondOk) {
            loop--;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return loop > 0;
    }
    /**
     * Clears isStopTask first so that waitResponse() will poll; without an executor the task never
     * runs.
     */
    public void work() {
        BleLog.i(" -----------in work here ---------------");
        isStopTask = false;
        taskExecutorService = bleManager.getExecutorService();
        if (taskExecutorService == null) { return; }
        taskExecutorService.execute(this);
    }

    /**
     * Expects loadStatus to equal 1 + 2 + ... + (size - 1). For size 4 that is 6, and for size 0
     * or 1 it is 0.
     */
    public boolean checkCompleteness(int size, int loadStatus) {
        int theory = 0;
        for (int i = 1; i < size; i++) {
            theory += i;
        }
        if (theory != loadStatus) {
            return false;
        } else {
            return true;
        }
    }

    public abstract void doWork();

    protected abstract void parseData(byte[] value);

    @Override
    public void onNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        parseData(characteristic.getValue());
    }
    @Override
    public void onOperationFail(String cause) {
    }

    /**
     * Each message method forwards to the caller's callback and skips it when the callback is
     * null.
     */
    @Override
    public void onStartMessage(BleMessage msg) {
        if (response != null) {
            response.onStartMessage(msg);
        }
    }

    @Override
    public void onFailMessage(BleMessage msg) {
        if (response != null) {
            response.onFailMessage(msg);
        }
    }

    @Override
    public void onProgressMessage(BleMessage msg) {
        if (response != null) {
            response.onProgressMessage(msg);
        }
    }

    @Override
    public void onFinishMessage(BleMessage msg) {
        if (response != null) {
            response.onFinishMessage(msg);
        }
    }
    public boolean isAlive() {
        return !isStopTask;
    }
}
