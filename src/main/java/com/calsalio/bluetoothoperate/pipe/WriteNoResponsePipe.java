/*
 * Sends write-without-response commands: each queued command is split into 20-byte fragments that
 * are written back to back, advancing on the return value of writeCharacteristic rather than on a
 * completion callback. The handler built here replaces the one WritePipe's constructor sets, so
 * message 1 dequeues the next command only when none is current, and no timeout is armed.
 * Fragments are spaced supervisionTime milliseconds apart. Writing the last one clears
 * currentCmdInfo and sends message 1 so the next command starts.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;

/**
 * <p/>
 * 写不需要回应的数据
 */
public class WriteNoResponsePipe extends WritePipe {

    private int supervisionTime = 15;

    public WriteNoResponsePipe(UuidPacket uuidPacket,int supervisionTime) {
        super(uuidPacket);
        this.supervisionTime = supervisionTime;
        gattKey.setType(DataType.OUT);

        // Unlike WritePipe's handler, this one has no -1 timeout branch, and it posts the first
        // fragment at once instead of 100 ms later.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logc.e("history:handleMessage------");
                switch (msg.what) {
                    // fill data
                    case 1:
                        Logc.e("history:currentCmdInfo------MSG_FILL_DATA--" +(currentCmdInfo==null));

                        if (cmdQueue.size() > 0 && currentCmdInfo == null) {
                            currentCmdInfo = cmdQueue.remove(0);
                            try {
                                // A send parameter that is not a byte array throws here and is
                                // reported to the command's callback as "error data".
                                dataInfoQueue.addAll(splitPacketFor20Byte(currentCmdInfo));
                                handler.post(writeRunnable);
                            } catch (Exception e) {
                                onFail(new InitiatedException().setDescription("error data"));
                                currentCmdInfo = null;
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void sendData() {
        if (!dataInfoQueue.isEmpty()) {
            // poll takes the fragment off the queue before writing it, so this method reports a
            // failed write and does not resend it.
            final DataInfo dataInfo = dataInfoQueue.poll();
            if (characteristic != null && viseBluetooth.writeCharacteristic(bluetoothGatt, characteristic, dataInfo.getData(), gattKey)) {
                // Sending packets succeeded
                if (!dataInfoQueue.isEmpty()) {
                    // Delay between fragments in milliseconds, for example 15. The next fragment
                    // is written by writeRunnable, which does nothing while isPauseTask is set.
                    handler.postDelayed(writeRunnable, supervisionTime);
                } else {
                    currentCmdInfo = null;
                    handler.sendEmptyMessage(1);
                }
            } else {
                // An error occurred while sending the packet
                onFail(new OtherException("Write on null characteristic"));
            }
        }
    }

    /**
     * Left empty because progress here is driven by sendData, not by write completions.
     */
    @Override
    public void onSuccess(byte[] data, int sendCount) {

    }

    @Override
    public void onFailure(BleException exception) {
        handler.removeMessages(-1);
        onFail(exception);
        currentCmdInfo = null;
    }

    private void onFail(BleException exception) {
        if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null)
            currentCmdInfo.getBleTaskCallback().onFailure(exception.setTag(currentCmdInfo));
    }

    @Override
    public void release() {
        cleanTask();
    }

    @Override
    public void cleanTask() {
        super.cleanTask();
        dataInfoQueue.clear();
    }
}
