/*
 * Queues characteristic reads and runs them one at a time. The handler takes the head of cmdQueue
 * when no read is in flight, starts the GATT read through gattKey and arms a timeout. onSuccess
 * clears the timeout, delivers the result and posts MSG_FILL_DATA for the next read. read() blocks
 * its caller until such a result arrives.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReadPipe extends Pipe {

    private byte[] inData;
    /**
     * This is set while a read is in flight, which stops the handler from starting a second one.
     */
    private AtomicBoolean isReading = new AtomicBoolean(false);

    public ReadPipe(UuidPacket uuid) {
        super(uuid);
        gattKey.setType(DataType.READ);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == MSG_FILL_DATA) {

                    // A paused pipe reads nothing, as WritePipe sends nothing.
                    if (isPauseTask) {
                        return;
                    }
                    if (!isReading.get() && cmdQueue.size() != 0) {
                        isReading.set(true);
                        currentCmdInfo = cmdQueue.remove(0);

                        boolean flag = viseBluetooth.readCharacteristic(bluetoothGatt, characteristic, gattKey);

                        if (flag) {
                            listenAndTimer(currentCmdInfo, MSG_TIME_OUT);
                        } else {
                            // A read that could not be started fails its command and frees the
                            // slot.
                            ReadPipe.this.onFailure(new OtherException("read fail ！"));
                            currentCmdInfo = null;
                            isReading.set(false);
                        }
                    }
                }
                if (msg.what == MSG_TIME_OUT) {//超时
                    ReadPipe.this.onFailure(new TimeoutException());
                    currentCmdInfo = null;
                    isReading.set(false);
                    // After a timeout, the next queued read is tried.
                    sendEmptyMessage(MSG_FILL_DATA);
                }
            }
        };
    }

    public void read(CmdInfo cmdInfo) {
        // The command's limit time serves as both its queue delay and its timeout. For example,
        // 3000 schedules it 3 seconds out and arms a 3-second timer.
        insert(cmdInfo, cmdInfo.getLimitTime());
    }

    public byte[] read() throws Exception {
        synchronized (this) {
            // This must not run on the handler's looper thread, which has to process MSG_FILL_DATA
            // while this thread waits.
            insert(0);
            wait();
        }
        // A copy is returned, so the caller cannot change the stored result.
        return inData == null ? null : inData.clone();
    }

    @Override
    public void onSuccess(byte[] data, int status) {

        handler.removeMessages(MSG_TIME_OUT);
        isReading.set(false);
        // A blocking placeholder wakes the waiting read() after gattKey is removed from
        // viseBluetooth.
        if (currentCmdInfo != null && currentCmdInfo.isBlock().get()) {
            viseBluetooth.removeCallback(gattKey);
            synchronized (this) {
                inData = data.clone();
                notify();
            }
        } else if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null) {
            // Ordinary commands receive the packet stored in them, and the command itself is
            // passed to their callback.
            currentCmdInfo.setReceivePacket(data);
            currentCmdInfo.getBleTaskCallback().onSuccess(currentCmdInfo, status);
        }
        handler.sendEmptyMessage(MSG_FILL_DATA);
        BluetoothDeviceManager.getInstance().onSuccess();
    }

    @Override
    public void onFailure(BleException exception) {
        if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null) {
            // Every failure, timeouts included, reaches the callback as a read-fail
            // OtherException, and the given exception is not passed on.
            currentCmdInfo.getBleTaskCallback().onFailure(new OtherException("read fail ！").setTag(currentCmdInfo));
        }
        BluetoothDeviceManager.getInstance().onFail();
    }

    @Override
    public void release() {
        super.release();
        isReading.set(false);
        // An empty array rather than null means a later read() returns an empty copy.
        inData = new byte[0];
    }
}
